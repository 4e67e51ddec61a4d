/*
 * Builds a shared screen frame for browser fragments. onCreateView inflates a title bar with back
 * and share buttons, asks subclasses for an optional content view and bottom control bar, and
 * stacks them in a RelativeLayout root. When isActionBarCoverContent returns true the content
 * fills the root and the title bar is added after it, so the bar draws on top; otherwise the
 * content is laid out below the title bar. The show and hide methods and showFullScreen toggle
 * those bars later on. First-use flags are kept in global preferences under a key the subclass
 * supplies, and subclasses implement course hooks such as refreshView, resumeCourse, pauseCourse
 * and hasRead.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.ui.activity.BrowserHomeActivity;
import com.jalvidor.base.ui.activity.InviteRegisterActivity;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.base.ui.fragment.BaseFragment;

/**
 * 此类是统一样式的Fragment
 * Content整体包裹着标题栏
 * 可以在content上添加一个自己需要的自定义操作
 */
public abstract class BaseBrowserFragment<T> extends BaseFragment<T> implements View.OnClickListener {
    /**主体*/
    protected RelativeLayout mRootView;
    /**标题栏*/
    protected View mTitleBar;
    /**内容视图*/
    protected View mContentView;
    /**底部控制栏*/
    protected View mControlBar;
    /**
     * Title text inside mTitleBar; it is null until onCreateView runs, which setTitle checks for.
     */
    private TextView mTitleView;
    /**
     * Share button on the right of the title bar, GONE until setShareState(true); it is
     * dereferenced without a null check, so setShareState needs onCreateView to have run.
     */
    private ImageView mRightBtn;

    /**
     * 标题栏包裹内容
     */
    protected boolean isActionBarCoverContent(){return true;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitleBar = inflater.inflate(R.layout.browser_title_layout, container, false);
        mTitleBar.findViewById(R.id.left_btn).setOnClickListener(this);
        mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
        mRightBtn = (ImageView) mTitleBar.findViewById(R.id.right_btn);
        // The share button starts as GONE rather than INVISIBLE, so it takes no room in the title
        // bar.
        mRightBtn.setBackgroundResource(R.drawable.btn_share);
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setOnClickListener(this);

        // The root is built in code with mActivity as context; children are drawn in the order
        // they are added, with later views over earlier ones.
        mRootView = new RelativeLayout(mActivity);
        mRootView.setBackgroundColor(getResources().getColor(R.color.browser_bg));
        // Both subclass hooks are called after the title views are bound, so a hook may call
        // setTitle or setShareState; either hook may return null to leave that part out.
        mContentView = onCreateContentView(inflater, container, savedInstanceState);
        mControlBar = onCreateControlBarView(inflater, container, savedInstanceState);
        boolean actionBarCovered = isActionBarCoverContent();
        // Covered mode adds the content first with default params and the title bar second, so the
        // bar overlays the top of the content.
        if (actionBarCovered){
            if(mContentView!=null){
                mRootView.addView(mContentView);
            }
            mRootView.addView(mTitleBar);
        }else{
            // Stacked mode places the content BELOW the sibling with id title_rl, which must be
            // the title bar's own id for the rule to take effect.
            mRootView.addView(mTitleBar);
            if(mContentView!=null){
                RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                contentViewParams.addRule(RelativeLayout.BELOW, R.id.title_rl);
                mRootView.addView(mContentView, contentViewParams);
            }
        }
        // The control bar is added last in either mode, pinned to the bottom and drawn over the
        // content.
        if(mControlBar!=null){
            RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mRootView.addView(mControlBar, controlBarParams);
        }

        return mRootView;
    }

    /**
     * 创建内容视图
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default returns null, leaving a frame with only the title bar.
        return null;
    }

    /**
     * 创建控制栏视图
     */
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * An empty key turns off first-use tracking: isFirstUse then returns false and
     * setFirstUseFalse writes nothing.
     */
    protected String getFirstUseKey(){return "";}

    protected boolean isFirstUse(){
        String key = getFirstUseKey();
        if (TextUtils.isEmpty(key))
            return false;
        // An unset key defaults to true, so a new key reads as first use until setFirstUseFalse
        // stores false.
        return PrefsHelper.getInstance().getGlobalBoolean(key, true);
    }

    protected void setFirstUseFalse(){
        String key = getFirstUseKey();
        if (!TextUtils.isEmpty(key)){
            PrefsHelper.getInstance().putGlobalBoolean(key, false).commit();
        }
    }

    /**
     * 显示标题栏
     */
    public void showTitleBar() {
        if (mTitleBar != null && mTitleBar.getVisibility() != View.VISIBLE)
            mTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        // INVISIBLE keeps the bar's space in the layout, so content laid out below it does not
        // move up when the bar hides.
        if (mTitleBar != null && mTitleBar.getVisibility() != View.INVISIBLE)
            mTitleBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示底部控制栏
     */
    public void showControlBar() {
        if (mControlBar != null && mControlBar.getVisibility() != View.VISIBLE)
            mControlBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏底部控制栏
     */
    public void hideControlBar() {
        if (mControlBar != null && mControlBar.getVisibility() != View.INVISIBLE)
            mControlBar.setVisibility(View.INVISIBLE);
    }

    public void setTitle(CharSequence text) {
        if (mTitleView != null) mTitleView.setText(text);
    }

    /**
     * true hides both bars and false shows both; the null and current-visibility checks in each
     * helper make repeated calls harmless.
     */
    public void showFullScreen(boolean fullScreen) {
        if (fullScreen) {
            hideTitleBar();
            hideControlBar();
        } else {
            showTitleBar();
            showControlBar();
        }
    }

    public boolean needHardwareAcceleration(){
        return false;
    }

    /**
     * 是否需要切换全屏
     */
    protected boolean needFullScreen() {
        // Returns true while the title bar is visible, meaning a switch to full screen is still
        // possible; mTitleBar is read without a null check, so onCreateView must have run.
        return mTitleBar.getVisibility() == View.VISIBLE;
    }

    protected void setShareState(boolean canShare) {
        if (canShare) {
            mRightBtn.setVisibility(View.VISIBLE);
        } else {
            mRightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_btn){
            mActivity.onBackPressed();
        }else if(v.getId() == R.id.right_btn){
            // Sharing works only when the delegate is a BrowserHomeActivity with a current event;
            // otherwise the tap does nothing.
            if (mDelegate instanceof BrowserHomeActivity) {
                BrowserEvent event = ((BrowserHomeActivity) mDelegate).getEvent();
                if (event != null) {
                    // node_share_content is filled with the app name, the event title and the
                    // event url, in that order.
                    String shareContent = String.format(mActivity.getString(R.string.node_share_content), mActivity.getString(R.string.app_name), event.title, event.url);
                    InviteRegisterActivity.start(mActivity, mActivity.getString(R.string.app_name), shareContent);
                }
            }
        }
    }

    /**
     * 刷新视图
     */
    public abstract void refreshView();
    /**
     * 继续学习
     */
    public abstract void resumeCourse();
    /**
     * 暂停学习
     */
    public abstract void pauseCourse();
    /**
     * 标记课程是否已学习
     */
    public abstract boolean hasRead();
    /**
     * 是否进行学习状态检测
     */
    public boolean needCheckRead(){return true;}
    /**
     * Does nothing by default; subclasses override it to react when a course ends.
     */
    public void notifyCourseFinish(boolean passed){}

    /**
     * Callbacks the host provides, reached through mDelegate by the subclasses; getEvent may
     * return null, and several callers check for that.
     */
    public static interface BrowserDelegate{
        BrowserEvent getExerciseInfo();
        BrowserEvent getEvent();
        void onEventChanged(BrowserEvent event);
        void onEventLoaded(BrowserEvent event);
        void setFullScreenState(boolean fullScreen, boolean forceChange);
        void showGuide(int landGuideRes, int portGuideRes);
        void onCourseStarted();
        void onCourseReset();
        void completeReading();
    }
}
