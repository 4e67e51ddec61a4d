// Stand-in for the Gensee live SDK: the document view variant the live screen lays out.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.pdu.GSDocView;

public class GSDocViewGx extends GSDocView {
    public GSDocViewGx(Context context) {
        this(context, null);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        setDocListener(listener);
    }
}
