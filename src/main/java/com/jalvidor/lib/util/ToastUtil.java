/*
 * Builds toasts from a string, a string resource or a custom view, always with the application
 * context. Each toast is built and shown through runOnMain, which runs it at once on the main
 * thread and otherwise posts it to the handler that ThreadPool.getUIHandler returns.
 */
package com.jalvidor.lib.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.jalvidor.lib.thread.ThreadPool;

/**
 * Shows toasts; a call from a worker thread is moved to the main thread.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        // The resource string is resolved on the calling thread, before any hand-off to the main
        // thread.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * Shows the given view as a short toast placed by gravity.
     */
    public static void showViewToast(Context context, final View view, final int gravity) {
        // Only the application context is captured for the toast; the view passed in is used as
        // given.
        final Context appContext = context.getApplicationContext();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(appContext);
                toast.setView(view);
                toast.setGravity(gravity, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private static void show(Context context, final String msg, final int duration) {
        final Context appContext = context.getApplicationContext();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the toast is shown before this returns; from any other thread it is
        // posted and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            ThreadPool.getUIHandler().post(action);
        }
    }
}
