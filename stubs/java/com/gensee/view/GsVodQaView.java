// Stand-in for the Gensee recorded-lecture SDK: the question-and-answer view of a recording, a plain list view.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

public class GsVodQaView extends GSMessageListView {
    public GsVodQaView(Context context) {
        this(context, null);
    }

    public GsVodQaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
