/*
 * Hosts the live Q&A panel. initView gives the Q&A widget the user id and registers it with the
 * delegate's player, which it also keeps. toggleLimit and sendQuestion then forward to the widget
 * and the player.
 */
package com.jalvidor.base.ui.fragment.live;

import android.view.View;

import com.jalvidor.base.R;
import com.gensee.view.GSImplQaView;
import com.gensee.wrap.IPlayer;

/**
 * 问答
 */
public class LiveQaFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> {

    private GSImplQaView qaView;
    private boolean limited = false;
    private IPlayer player;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_qa;
    }

    @Override
    public void initView(View view) {
        qaView = (GSImplQaView)view.findViewById(R.id.gsQaView);
        qaView.setUserId(mDelegate.getUid());
        player = mDelegate.getPlayer();
        player.setGSQaView(qaView);
    }

    public void toggleLimit() {
        if (qaView != null) {
            limited = !limited;
            qaView.onLimitMySelf();
        }
    }

    public boolean isLimited() {
        return limited;
    }

    public void sendQuestion(String quiz) {
        if (qaView != null) {
            qaView.onSendMessage(quiz);
        }

        // Unlike the widget call above, this call is not guarded, so it needs initView to have
        // stored the player first.
        player.question(quiz);
    }
}
