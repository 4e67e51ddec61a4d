package com.jalvidor.lib.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.lib.R;

/**
 * A toast with a message, a progress bar at a percentage and a count beside it.
 */
public final class NewToast {

    private NewToast() {
    }

    /**
     * percent is 0 to 100; count is shown as given; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static Toast makeText(Context context, int percent, String count, String msg, int duration) {
        Context appContext = context.getApplicationContext();
        View view = LayoutInflater.from(appContext).inflate(R.layout.lib_new_toast, null);
        ((TextView) view.findViewById(R.id.lib_toast_msg)).setText(msg);
        ((ProgressBar) view.findViewById(R.id.lib_toast_progress)).setProgress(percent);
        ((TextView) view.findViewById(R.id.lib_toast_count)).setText(count);
        Toast toast = new Toast(appContext);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }
}
