/*
 * Hosts the live chat panel. initView gives the chat widget the delegate's user id and hands it to
 * the player. Until initView has run, toggleLimit and sendMessage do nothing.
 */
package com.jalvidor.base.ui.fragment.live;

import android.view.View;

import com.jalvidor.base.R;
import com.gensee.view.GSImplChatView;

/**
 * 互动
 */
public class LiveChatFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> {

    private GSImplChatView chatView;
    private boolean limited = false;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_chat;
    }

    @Override
    public void initView(View view) {
        chatView = (GSImplChatView)view.findViewById(R.id.gsChatView);
        chatView.setUserId(mDelegate.getUid());
        mDelegate.getPlayer().setGSChatView(chatView);
    }

    public void toggleLimit() {
        if (chatView != null) {
            // The flag is flipped here, not read back from the widget, so isLimited reflects only
            // calls made through this method.
            limited = !limited;
            chatView.onLimitMySelf();
        }
    }

    public boolean isLimited() {
        return limited;
    }

    public void sendMessage(String msg) {
        if (chatView != null) {
            chatView.onSendMessage(msg);
        }
    }
}
