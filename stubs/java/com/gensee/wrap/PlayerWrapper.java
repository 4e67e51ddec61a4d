// Stand-in for the Gensee SDK wrapper around the live player. Nothing connects to a network: calls
// record the player's state, and results come back on the main thread through the OnPlayListener
// given to join and the OnTaskRet of each call. join succeeds (onJoin(6)); openMic reports
// onMicNotify(1 or 2); handUp succeeds only while joined. After release nothing is reported.
package com.gensee.wrap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.player.OnPlayListener;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSImplChatView;
import com.gensee.view.GSImplQaView;
import com.gensee.view.GSImplVoteView;
import com.gensee.view.GSVideoView;
import com.gensee.view.GsVodChatView;
import com.gensee.view.GsVodQaView;

import java.util.ArrayList;
import java.util.List;

public class PlayerWrapper implements IPlayer {
    private static final int JOIN_OK = 6;
    private static final int MIC_OPENED = 1;
    private static final int MIC_CLOSED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> questions = new ArrayList<>();
    protected OnPlayListener listener;
    private InitParam initParam;
    private boolean joined;
    private boolean handUp;

    public void join(Context context, InitParam param, OnPlayListener playListener) {
        initParam = param;
        listener = playListener;
        joined = true;
        report(new Runnable() {
            @Override
            public void run() {
                listener.onJoin(JOIN_OK);
            }
        });
    }

    public void leave() {
        joined = false;
        handUp = false;
    }

    public void release(Context context) {
        leave();
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void handUp(final boolean up, final OnTaskRet ret) {
        final boolean done = joined;
        if (done) {
            handUp = up;
        }
        reportTask(ret, done, "handUp");
    }

    @Override
    public void openMic(Context context, final boolean open, OnTaskRet ret) {
        report(new Runnable() {
            @Override
            public void run() {
                listener.onMicNotify(open ? MIC_OPENED : MIC_CLOSED);
            }
        });
        reportTask(ret, true, "openMic");
    }

    @Override
    public void inviteAck(int type, boolean accept, OnTaskRet ret) {
        reportTask(ret, joined, "inviteAck");
    }

    @Override
    public void question(String question) {
        questions.add(question);
    }

    @Override
    public void openVideo() {
    }

    @Override
    public void closeVideo() {
    }

    @Override
    public void setGSChatView(GSImplChatView chatView) {
    }

    @Override
    public void setGSChatView(GsVodChatView chatView) {
    }

    @Override
    public void setGSQaView(GSImplQaView qaView) {
    }

    @Override
    public void setGSQaView(GsVodQaView qaView) {
    }

    @Override
    public void setGSDocViewGx(GSDocViewGx docView) {
    }

    @Override
    public void setGSVideoView(GSVideoView videoView) {
    }

    @Override
    public void setGSVoteView(GSImplVoteView voteView) {
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public boolean isHandUp() {
        return handUp;
    }

    public List<String> getQuestions() {
        return questions;
    }

    /** Runs the callback on the main thread, unless the player is released by then. */
    protected void report(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }

    private void reportTask(final OnTaskRet ret, final boolean success, final String action) {
        if (ret != null) {
            report(new Runnable() {
                @Override
                public void run() {
                    ret.onTaskRet(success, success ? 0 : -1, action);
                }
            });
        }
    }
}
