/*
 * Shows chat for a recorded session by tagging the chat view with the delegate's user id and
 * handing the view to the delegate's player, which fills it from then on.
 */
package com.jalvidor.base.ui.fragment.vod;

import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.fragment.live.LiveBaseFragment;
import com.gensee.view.GsVodChatView;

public class VodChatFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vod_chat;
    }

    @Override
    public void initView(View root) {
        GsVodChatView chatView = (GsVodChatView) root.findViewById(R.id.vod_chat_view);
        chatView.setUserId(mDelegate.getUid());
        mDelegate.getPlayer().setGSChatView(chatView);
    }


}
