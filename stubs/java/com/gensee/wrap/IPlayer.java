// Stand-in for the Gensee SDK wrapper: what the live and recorded lecture screens ask of a player
// (binding the SDK views, video on/off, questions, microphone invites).
package com.gensee.wrap;

import android.content.Context;

import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSImplChatView;
import com.gensee.view.GSImplQaView;
import com.gensee.view.GSImplVoteView;
import com.gensee.view.GSVideoView;
import com.gensee.view.GsVodChatView;
import com.gensee.view.GsVodQaView;

public interface IPlayer {
    void setGSChatView(GSImplChatView chatView);

    void setGSChatView(GsVodChatView chatView);

    void setGSQaView(GSImplQaView qaView);

    void setGSQaView(GsVodQaView qaView);

    void setGSDocViewGx(GSDocViewGx docView);

    void setGSVideoView(GSVideoView videoView);

    void setGSVoteView(GSImplVoteView voteView);

    void question(String question);

    void openVideo();

    void closeVideo();

    void openMic(Context context, boolean open, OnTaskRet ret);

    void inviteAck(int type, boolean accept, OnTaskRet ret);
}
