/*
 * Wraps each screen's content in a RelativeLayout that stacks a status bar strip, a title bar, the
 * content and a hidden progress/empty overlay, and offers helpers for the title bar and the
 * overlay. setContentView builds this tree, and initTitlebarIDs caches the title bar views.
 * setContentViewNoTitlebar instead uses a title_rl group found inside the given layout, if there
 * is one. The setTitlebar* methods pick a part by a small integer: 0 is the whole bar, 1 the left
 * side, 2 the right side and 3 the title text. setCustomTitleBar takes effect only if it is called
 * before setContentView, and setTitle works only after one of the content setters has run.
 */
package com.jalvidor.base.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ViewFilter;

public class TitlebarActivity extends BaseActivity {
    protected TextView rightTitleText;
    protected ImageView leftTitleIcon;
    protected ImageView rightTitleIcon;
    private boolean customTitleBarEnabled;
    private View progressLayout;
    private View progressBar;
    private TextView loadingText;
    private TextView emptyDataText;
    private int customTitleBarLayoutId;
    protected View contentView;
    protected RelativeLayout titlebarLayout;
    protected TextView titleText;
    protected RelativeLayout leftButton;
    protected RelativeLayout rightButton;
    protected TextView leftTitleText;
    /**
     * Here it is registered only on leftButton. Any of the three left-side ids routes to
     * onBackPressed, and other ids are ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_btn:
                case R.id.title_left_iv:
                case R.id.title_left_tv:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's XML layout params are dropped and replaced by
        // contentLp below.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        contentView = view;

        // Root container. Children are positioned by BELOW rules, and later children draw over
        // earlier ones.
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // 状态栏部分
        statusBarBackground = getTransparentStatusBarView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.status_bar_height));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addView(statusBarBackground, lp);
        // title 部分
        int idl = customTitleBarEnabled ? customTitleBarLayoutId : R.layout.title_layout;
        // Content and overlay are placed below the id title_rl, so a custom bar layout needs that
        // id on its root for them to sit under it. Inflating against rl without attaching yields
        // RelativeLayout.LayoutParams from the XML, and the cast on the next line relies on that.
        titlebarLayout = (RelativeLayout) LayoutInflater.from(this).inflate(idl, rl, false);
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titlebarLayout.getLayoutParams();
        // Puts the bar under the status bar strip, matched through the id status_bar_background.
        titleLp.addRule(RelativeLayout.BELOW, R.id.status_bar_background);
        rl.addView(titlebarLayout, titleLp);
        initTitlebarIDs(titlebarLayout);

        // 中间内容部分
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLp.addRule(RelativeLayout.BELOW, R.id.title_rl);
        rl.addView(view, contentLp);

        // progressbar 部分 默认不显示
        progressLayout = LayoutInflater.from(this).inflate(R.layout.progress_bar_layout, rl, false);
        // Added last so that, when shown, the overlay covers the area below the title bar. It
        // starts GONE and is later toggled between VISIBLE and INVISIBLE.
        progressLayout.setVisibility(View.GONE);

        progressBar = progressLayout.findViewById(R.id.progress_bar);
        loadingText = (TextView) progressLayout.findViewById(R.id.loading_text);
        emptyDataText = (TextView) progressLayout.findViewById(R.id.empty_no_data);

        RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        progressLp.addRule(RelativeLayout.BELOW, R.id.title_rl);
        rl.addView(progressLayout, progressLp);

        super.setContentView(rl);
    }

    @Override
    public void setTitle(int titlebarName) {
        setTitle(getString(titlebarName));
    }

    @Override
    public void setTitle(CharSequence titlebarName) {
        // titleText is set only by initTitlebarIDs, so a call before a content setter throws here.
        if (titleText == null) {
            throw new AndroidRuntimeException("titlebarName is null. Do u call setContentView() or setContentViewNoTitlebar()/initTitlebarIDs() first?");
        }
        titleText.setText(titlebarName);
    }

    /**
     * Only stores the layout id; setContentView reads it, so this must be called first.
     */
    public void setCustomTitleBar(int layoutId) {
        customTitleBarEnabled = true;
        customTitleBarLayoutId = layoutId;
    }

    public void setContentViewNoTitlebar(int layoutResID) {
        setContentViewNoTitlebar(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    public void setContentViewNoTitlebar(View view) {
        super.setContentView(view);
        // findViewById may return null when the layout has no title_rl; initTitlebarIDs then
        // leaves every title field null.
        initTitlebarIDs((ViewGroup) view.findViewById(R.id.title_rl));
    }

    protected void initTitlebarIDs(ViewGroup vg) {
        // Expects vg to contain left_btn, because the back listener is set on it unconditionally.
        if (vg != null) {
            titleText = (TextView) vg.findViewById(R.id.title);
            leftButton = (RelativeLayout) vg.findViewById(R.id.left_btn);
            rightButton = (RelativeLayout) vg.findViewById(R.id.title_right_rl);
            leftTitleIcon = (ImageView) vg.findViewById(R.id.title_left_iv);
            leftTitleText = (TextView) vg.findViewById(R.id.title_left_tv);
            leftButton.setOnClickListener(backClickListener);
            rightTitleIcon = (ImageView) vg.findViewById(R.id.right_btn);
            rightTitleText = (TextView) vg.findViewById(R.id.title_right_tv);
        }
    }

    public void setTitlebarClickListener(int id, final ViewFilter filter) {
        View v = null;
        // Id 1 throws because the left button is already bound to onBackPressed. Id 2 sets the
        // right button, and other ids do nothing. A click closes the keyboard and finishes the
        // activity unless filter is non-null and accepts the view, so returning true from
        // acceptView keeps the screen open.
        switch (id) {
            case 1:
                throw new AndroidRuntimeException("Please override 'onBackPressed()' instead.");
            case 2:
                v = rightButton;
                break;
            default:
                break;
        }
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean accept = filter != null && filter.acceptView(view);
                    if (!accept) {
                        BaseActivity.closeInputMethod(TitlebarActivity.this);
                        finish();
                    }
                }
            });
        }
    }

    public void setTitlebarText(int id, int textResId) {
        setTitlebarText(id, getString(textResId));
    }

    public void setTitlebarText(int id, CharSequence text) {
        // Ids 1 and 2 set the left and right labels, and 3 goes through setTitle; other ids are
        // ignored.
        switch (id) {
            case 1:
                leftTitleText.setText(text);
                break;
            case 2:
                rightTitleText.setText(text);
                break;
            case 3:
                setTitle(text);
                break;
            default:
                break;
        }
    }

    public void setTitlebarDrawable(int id, Drawable res, Drawable bgRes) {
        // Null drawables clear the image or background, and missing icon views are skipped.
        switch (id) {
            case 1:
                if (leftTitleIcon != null) {
                    leftTitleIcon.setImageDrawable(res);
                    leftTitleIcon.setBackgroundDrawable(bgRes);
                }
                break;
            case 2:
                if (rightTitleIcon != null) {
                    rightTitleIcon.setImageDrawable(res);
                    rightTitleIcon.setBackgroundDrawable(bgRes);
                }
                break;
            default:
                break;
        }
    }

    public void setTitlebarDrawable(int id, int resId, int bgResId) {
        // A resource id of 0 or less becomes null, e.g. (2, someIcon, 0) sets the right icon and
        // clears its background.
        setTitlebarDrawable(id, resId > 0 ? getResources().getDrawable(resId) : null,
                bgResId > 0 ? getResources().getDrawable(bgResId) : null);
    }

    public void setTitlebarVisibility(int id, int visibility) {
        View v = null;
        // 0 is the whole bar, 1 the left button and 2 the right button. Visibility is written only
        // when it changes.
        switch (id) {
            case 0:
                v = titlebarLayout;
                break;
            case 1:
                v = leftButton;
                break;
            case 2:
                v = rightButton;
                break;
            default:
                break;
        }
        if (v != null && visibility != v.getVisibility()) {
            v.setVisibility(visibility);
        }
    }

    public void setTitlebarShowTextOrDrawable(int id, int option) {
        View iv = null;
        View tv;
        switch (id) {
            case 1:
                tv = leftTitleText;
                iv = leftTitleIcon;
                break;
            case 2:
                tv = rightTitleText;
                iv = rightTitleIcon;
                break;
            default:
                tv = null;
                break;
        }
        if (tv != null && iv != null) {
            // Option 0 hides both label and icon, 1 shows only the label and 2 only the icon.
            // INVISIBLE keeps their space in the bar, and unknown ids or options change nothing.
            switch (option) {
                case 0:
                    if (tv.getVisibility() != View.INVISIBLE) {
                        tv.setVisibility(View.INVISIBLE);
                    }
                    if (iv.getVisibility() != View.INVISIBLE) {
                        iv.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    if (tv.getVisibility() != View.VISIBLE) {
                        tv.setVisibility(View.VISIBLE);
                    }
                    if (iv.getVisibility() != View.INVISIBLE) {
                        iv.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (tv.getVisibility() != View.INVISIBLE) {
                        tv.setVisibility(View.INVISIBLE);
                    }
                    if (iv.getVisibility() != View.VISIBLE) {
                        iv.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setTitlebarTextColor(int id, int color) {
        // Uses the same id mapping as setTitlebarText.
        switch (id) {
            case 1:
                leftTitleText.setTextColor(color);
                break;
            case 2:
                rightTitleText.setTextColor(color);
                break;
            case 3:
                titleText.setTextColor(color);
                break;
            default:
                break;
        }
    }

    public void setTitlebarTextColorStateList(int id, int resId) {
        setTitlebarTextColorStateList(id, getResources().getColorStateList(resId));
    }

    public void setTitlebarTextColorStateList(int id, ColorStateList csl) {
        switch (id) {
            case 1:
                leftTitleText.setTextColor(csl);
                break;
            case 2:
                rightTitleText.setTextColor(csl);
                break;
            case 3:
                titleText.setTextColor(csl);
                break;
            default:
                break;
        }
    }

    private void setProgressVisible(boolean visible) {
        // 如果没有设置setContentView不报异常
        if (progressLayout != null) {
            // Hiding uses INVISIBLE, not the GONE set when the overlay was created.
            progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void showProgress() {
        // Switches the overlay to spinner plus loading text, while the content stays visible
        // underneath. It uses the overlay views cached by setContentView, so it must follow that
        // call.
        setProgressVisible(true);
        if (emptyDataText.getVisibility() == View.VISIBLE) {
            emptyDataText.setVisibility(View.INVISIBLE);
        }
        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loadingText.getVisibility() == View.INVISIBLE) {
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgress(CharSequence text) {
        showProgress();
        loadingText.setText(text);
    }

    protected void dismissProgress() {
        // Hides the whole overlay but leaves the content's visibility as it is, so after
        // showNoDataView use showContentLayout instead.
        setProgressVisible(false);
    }

    /**
     * 显示空数据view
     */
    protected void showNoDataView() {
        // Unlike showProgress, this hides the content and shows the empty-data text alone.
        contentView.setVisibility(View.INVISIBLE);
        setProgressVisible(true);
        if (emptyDataText.getVisibility() == View.INVISIBLE) {
            emptyDataText.setVisibility(View.VISIBLE);
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (loadingText.getVisibility() == View.VISIBLE) {
            loadingText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示空数据view
     */
    protected void showNoDataView(CharSequence text) {
        showNoDataView();
        emptyDataText.setText(text);
    }

    /**
     * 显示正常布局
     */
    protected void showContentLayout() {
        // Restores both views that showNoDataView changed.
        contentView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
    }
}
