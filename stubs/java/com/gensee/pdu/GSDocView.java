// Stand-in for the Gensee live SDK: the view that shows the room's shared document, a plain frame.
// Single and double taps are reported to the registered listener.
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GSDocView extends FrameLayout {
    private OnDocViewEventListener docListener;
    private final GestureDetector detector;

    public GSDocView(Context context) {
        this(context, null);
    }

    public GSDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return docListener != null && docListener.onSingleClicked(GSDocView.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return docListener != null && docListener.onDoubleClicked(GSDocView.this);
            }
        });
    }

    /** Fits the page to the view's width, aligned to the top. */
    public void showAdaptViewWidthAlignTop() {
    }

    protected void setDocListener(OnDocViewEventListener listener) {
        docListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public interface OnDocViewEventListener {
        boolean onDoubleClicked(GSDocView docView);

        boolean onSingleClicked(GSDocView docView);

        boolean onEndHDirection(GSDocView docView, int page, int total);
    }
}
