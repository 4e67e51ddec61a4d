// Stand-in for the Gensee live SDK: the vote view of a live room, a plain frame. Votes come only
// from a room, so without one its listener is never called.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GSImplVoteView extends FrameLayout {
    public GSImplVoteView(Context context) {
        this(context, null);
    }

    public GSImplVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVoteViewListener(OnVoteViewListener listener) {
    }

    public interface OnVoteViewListener {
        void onReceiveVote();

        void onVotePostUrl(String url);

        void onVoteClose();
    }
}
