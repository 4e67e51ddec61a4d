/*
 * Builds a reward dialog from a CourseStudyEn and keeps it in one field, so a second show, the
 * close button and a successful share all go through dismiss. Credit is printed with at most two
 * decimals, so 2.5 shows as "2.5" and 3.0 as "3". onShareResult acts only while the dialog is up:
 * it toasts the outcome and closes the dialog on success.
 */
package com.jalvidor.base.ui.display;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.CourseStudyEn;

import java.text.DecimalFormat;

/**
 * Reward popup shown when a course is finished: the experience, coins and credit it earned.
 */
public class DisplayHelper {

    private Dialog dialog;

    public void show(Activity activity, CourseStudyEn study) {
        // A finishing activity or a missing study shows nothing and leaves any current dialog as
        // it is.
        if (activity == null || activity.isFinishing() || study == null) {
            return;
        }
        // Closes the previous popup so this helper holds one dialog at a time.
        dismiss();
        dialog = new Dialog(activity, R.style.widget_reward_dialog);
        dialog.setContentView(R.layout.widget_course_reward);
        ((TextView) dialog.findViewById(R.id.widget_reward_exp))
                .setText(activity.getString(R.string.widget_reward_exp, study.exp));
        ((TextView) dialog.findViewById(R.id.widget_reward_coin))
                .setText(activity.getString(R.string.widget_reward_coin, study.coin));
        ((TextView) dialog.findViewById(R.id.widget_reward_credit))
                .setText(activity.getString(R.string.widget_reward_credit, new DecimalFormat("0.##").format(study.credit)));
        dialog.findViewById(R.id.widget_reward_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isShowing stays false until the next
        // show.
        dialog = null;
    }

    /**
     * Result of sharing the achievement while the popup is up: the popup closes once it is shared.
     */
    public void onShareResult(boolean shared) {
        if (!isShowing()) {
            return;
        }
        // Uses the dialog's context, which the isShowing check above guarantees is there.
        Toast.makeText(dialog.getContext(), shared ? R.string.widget_reward_shared : R.string.widget_reward_share_failed,
                Toast.LENGTH_SHORT).show();
        if (shared) {
            dismiss();
        }
    }
}
