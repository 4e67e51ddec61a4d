/*
 * Shows questions and answers for a recorded session: the Q&A view gets the delegate's user id
 * before it is handed to the delegate's player, which then fills it.
 */
package com.jalvidor.base.ui.fragment.vod;

import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.fragment.live.LiveBaseFragment;
import com.gensee.view.GsVodQaView;
import com.gensee.wrap.IPlayer;

public class VodQaFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vod_qa;
    }

    @Override
    public void initView(View root) {
        GsVodQaView chatView = (GsVodQaView) root.findViewById(R.id.vod_qa_view);
        IPlayer player = mDelegate.getPlayer();
        chatView.setUserId(mDelegate.getUid());
        player.setGSQaView(chatView);
    }

}
