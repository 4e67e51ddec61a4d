// Stand-in for the Gensee live SDK: shared part of the chat and Q&A views, a plain vertical list
// of message lines for one user. Nothing is sent anywhere.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

abstract class GSMessageListView extends LinearLayout {
    private final List<String> messages = new ArrayList<>();
    private long userId;

    GSMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public List<String> getMessages() {
        return messages;
    }

    void addMessage(String message) {
        messages.add(message);
        TextView line = new TextView(getContext());
        line.setText(message);
        addView(line);
    }
}
