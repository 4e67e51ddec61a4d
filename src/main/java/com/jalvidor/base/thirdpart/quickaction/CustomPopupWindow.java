/*
 * Wraps an Android PopupWindow that is anchored to a view and closes itself when a touch lands
 * outside it. A subclass sets content with setContentView and may override the init and onPreShow
 * hooks. It must call prepareWindow before showing the wrapped popupWindow, and prepareWindow
 * applies the size, touch and focus settings and then attaches the content.
 */
package com.jalvidor.base.thirdpart.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CustomPopupWindow {
    /**
     * Optional drawable for the popup; when it is left null, prepareWindow installs an empty
     * BitmapDrawable instead.
     */
    public Drawable background = null;
    protected final View anchorView;
    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    private View contentView;

    public CustomPopupWindow(View anchor) {
        anchorView = anchor;
        popupWindow = new PopupWindow(anchorView.getContext());

        // when a touch even happens outside of the window
        // make the window go away
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandled = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();

                    isHandled = true; // no further processing
                }

                return isHandled;
            }
        });

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        init();
    }

    /**
     * Runs from inside this constructor, before a subclass constructor body, so a subclass
     * override still sees its own fields unassigned.
     */
    protected void init() {
    }

    protected void onPreShow() {
    }

    /**
     * Throws IllegalStateException unless setContentView was called first; onPreShow runs before
     * any of the window settings below are applied.
     */
    protected void prepareWindow() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        onPreShow();

        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    public void setContentView(View aContentView) {
        contentView = aContentView;

        popupWindow.setContentView(contentView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
