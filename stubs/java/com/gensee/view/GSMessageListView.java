// Stand-in for the Gensee live SDK: shared part of the chat and Q&A views, a plain vertical list
// of message lines for one user. Nothing is sent anywhere, so every line shown is the user's own.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

abstract class GSMessageListView extends LinearLayout {
    private final List<String> messages = new ArrayList<>();

    GSMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setUserId(long userId) {
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Shows only the user's own lines, which are all the lines here. */
    public void onLimitMySelf() {
    }

    public void onSendMessage(String message) {
        messages.add(message);
        TextView line = new TextView(getContext());
        line.setText(message);
        addView(line);
    }
}
