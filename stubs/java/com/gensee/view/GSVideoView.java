// Stand-in for the Gensee live SDK: the surface a player draws the lecture video on, a plain frame.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GSVideoView extends FrameLayout {
    public GSVideoView(Context context) {
        this(context, null);
    }

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
