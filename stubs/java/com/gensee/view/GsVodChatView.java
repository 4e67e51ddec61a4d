// Stand-in for the Gensee recorded-lecture SDK: the chat view of a recording, a plain list view.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

public class GsVodChatView extends GSMessageListView {
    public GsVodChatView(Context context) {
        this(context, null);
    }

    public GsVodChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
