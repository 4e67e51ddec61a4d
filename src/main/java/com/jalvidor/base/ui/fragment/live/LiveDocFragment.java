/*
 * Shows the shared document of a live or on-demand session, with an empty placeholder, a
 * hand-raise button and a right-side menu. initView wires the layout and registers the doc view
 * with the delegate's player. After that, the host drives what is shown through setDocVisible,
 * setRightMenuVisible and updateHandUpTime, each of which returns early while the fragment is not
 * attached. Clicks and doc gestures go back to the delegate, to reveal hidden controls, switch
 * views, leave full screen or raise a hand.
 */
package com.jalvidor.base.ui.fragment.live;

import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.gensee.pdu.GSDocView;
import com.gensee.view.GSDocViewGx;
import com.gensee.wrap.IPlayer;
import com.gensee.wrap.VodPlayerWrapper;

/**
 * 文档视图 包括视频和文档
 */
public class LiveDocFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate>
        implements View.OnClickListener, GSDocView.OnDocViewEventListener {

    private GSDocViewGx docView;
    private View emptyView;
    private TextView handUpView;
    private View rightMenu;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_doc;
    }

    @Override
    public void initView(View view) {
        emptyView = view.findViewById(R.id.layout_doc_empty);
        rightMenu = view.findViewById(R.id.layout_live_right_menu);
        // The right menu starts hidden and is only shown later through setRightMenuVisible.
        rightMenu.setVisibility(View.GONE);

        View tvOpenCloseScreen = view.findViewById(R.id.tv_live_open_close);
        tvOpenCloseScreen.setVisibility(View.GONE);
        TextView tvVideoSwitch = (TextView) view.findViewById(R.id.tv_live_doc_switch);
        tvVideoSwitch.setBackgroundResource(R.drawable.icon_live_video_switch_selector);
        tvVideoSwitch.setVisibility(View.VISIBLE);
        tvVideoSwitch.setOnClickListener(this);
        TextView tvFullScreen = (TextView) view.findViewById(R.id.tv_live_full_screen);
        tvFullScreen.setOnClickListener(this);
        tvFullScreen.setBackgroundResource(R.drawable.icon_live_fullscreen_close_selector);
        handUpView = (TextView) view.findViewById(R.id.tv_hand_up);
        handUpView.setOnClickListener(this);

        docView = (GSDocViewGx)view.findViewById(R.id.gsDocView);
        emptyView.setOnClickListener(this);
        docView.showAdaptViewWidthAlignTop();
        docView.setOnDocViewClickedListener(this);
        int color = view.getResources().getColor(R.color.b_2_g);
        docView.setBackgroundColor(color);
        IPlayer player = mDelegate.getPlayer();
        // The player renders document pages into this view, so the view must be registered before
        // any page arrives.
        player.setGSDocViewGx(docView);
        // On-demand playback has no hand-raise, so the button is hidden when the player is the VOD
        // wrapper.
        if (player instanceof VodPlayerWrapper) {
            view.findViewById(R.id.tv_hand_up).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onDoubleClicked(final GSDocView gsDocView) {
        // A double tap resets the zoom to fit the view width, aligned to the top.
        gsDocView.showAdaptViewWidthAlignTop();
        return true;
    }

    @Override
    public boolean onSingleClicked(final GSDocView gsDocView) {
        // A single tap on the document only reveals hidden controls; it never hides them.
        if (mDelegate.isControlsHidden()) {
            mDelegate.toggleControls();
        }

        return true;
    }

    @Override
    public boolean onEndHDirection(final GSDocView gsDocView, final int page, final int total) {
        // Returning false leaves horizontal edge swipes to the doc view's default handling.
        return false;
    }

    public void hideDoc() {
        // This guard, like those in the other public setters, prevents touching views before
        // initView has run or after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (docView.getVisibility() != View.GONE) {
            docView.setVisibility(View.GONE);
        }
    }

    public void showDoc() {
        if (!isAdded()) {
            return;
        }
        if (docView.getVisibility() != View.VISIBLE) {
            docView.setVisibility(View.VISIBLE);
        }
    }

    public void setDocVisible(boolean visible) {
        if (!isAdded()) {
            return;
        }

        // The placeholder's state is read once, then flipped only when it disagrees with the
        // document, so the placeholder and the document end up showing the opposite of each other.
        int emptyVisible = emptyView.getVisibility();
        if (visible) {
            showDoc();
            if (emptyVisible == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            hideDoc();
            if (emptyVisible == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRightMenuVisible(boolean visible) {
        if (!isAdded() || rightMenu == null) {
            return;
        }

        if (visible) {
            if (rightMenu.getVisibility() != View.GONE) {
                rightMenu.setVisibility(View.GONE);
            }
        } else {
            if (rightMenu.getVisibility() != View.VISIBLE) {
                rightMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateHandUpTime(long handUpTime) {
        if (!isAdded()) {
            return;
        }

        if (handUpTime > 0) {
            // The time is in milliseconds and is shown as whole seconds, for example 4500 becomes
            // "4s". Zero or a negative value resets the button.
            handUpView.setText(String.valueOf(handUpTime / 1000) + "s");
            setHandUpState(true);
        } else {
            setHandUpState(false);
        }
    }

    private void setHandUpState(boolean isHandUp) {
        if (isHandUp) {
            handUpView.setBackgroundResource(R.drawable.icon_handup_2);
        } else {
            // Clearing the text removes the countdown left by the last positive update.
            handUpView.setText("");
            handUpView.setBackgroundResource(R.drawable.icon_handup_1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_doc_switch:
                mDelegate.switchDoc();
                break;
            case R.id.layout_doc_empty:
                if (mDelegate.isControlsHidden()) {
                    mDelegate.toggleControls();
                }
                break;
            case R.id.tv_live_full_screen:
                mDelegate.setFullScreen(false, 2);
                setRightMenuVisible(true);
                break;
            case R.id.tv_hand_up:
                mDelegate.handUp();
                break;
        }
    }
}
