// Stand-in for the Gensee live SDK: the question-and-answer view of a live room. A sent line is shown in the view
// itself (the echo a room would send back); onLimitMySelf toggles showing only the user's own lines.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

public class GSImplQaView extends GSMessageListView {
    private boolean limitMySelf;

    public GSImplQaView(Context context) {
        this(context, null);
    }

    public GSImplQaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onLimitMySelf() {
        limitMySelf = !limitMySelf;
    }

    public boolean isLimitMySelf() {
        return limitMySelf;
    }

    public void onSendMessage(String message) {
        addMessage(message);
    }
}
