// Stand-in for the Gensee live SDK: the question-and-answer view of a live room. A sent line is shown in the view
// itself (the echo a room would send back).
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

public class GSImplQaView extends GSMessageListView {
    public GSImplQaView(Context context) {
        this(context, null);
    }

    public GSImplQaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
