// Stand-in for the Gensee live SDK: the chat view of a live room. A sent line is shown in the view
// itself (the echo a room would send back).
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

public class GSImplChatView extends GSMessageListView {
    public GSImplChatView(Context context) {
        this(context, null);
    }

    public GSImplChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
