package com.jalvidor.base.ui.fragment.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.ui.fragment.BaseFragment;
import com.gensee.wrap.IPlayer;

/**
 * Base of the live and recorded-lecture panes: inflates getLayoutId() and hands the view to
 * initView. The host activity is the delegate.
 */
public abstract class LiveBaseFragment<T> extends BaseFragment<T> {

    /**
     * What the player screens (LivePlayActivity, VodPlayActivity) offer their panes.
     */
    public interface LiveDelegate {
        IPlayer getPlayer();

        long getUid();

        /**
         * True while a landscape (full-screen) layout is showing.
         */
        boolean isControlsHidden();

        void toggleControls();

        /**
         * Switches the landscape view between the document and the video.
         */
        void switchDoc();

        void setFullScreen(boolean fullscreen, int mode);

        void handUp();

        void onVoteVisibilityChanged(boolean visible);
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }
}
