/*
 * A RelativeLayout that, while the linked DragLayout is in any status other than Close, takes
 * every touch event away from its children and closes the DragLayout when the finger lifts.
 */
package com.jalvidor.base.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
    private DragLayout dragLayout;
    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the first touch reaches this view, because both touch methods use
     * dragLayout without a null check.
     */
    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }
/*
*在父容器判断，只要在展开的状态，所有事件就由父容器来消费，不传递给子容器
*/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragLayout.getStatus()!= DragLayout.DragStatus.Close) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果slidelayout已经被打开了，就自己处理touch事件，否则可以传递给子view,继续执行onInterceptTouchEvent
        if (dragLayout.getStatus()!= DragLayout.DragStatus.Close) {
            // Only ACTION_UP triggers close, so a drag across this view while it is open is
            // swallowed, and closing waits for the lift.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dragLayout.close();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
