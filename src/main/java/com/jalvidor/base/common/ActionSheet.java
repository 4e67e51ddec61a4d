/*
 * Bottom sheet dialog fragment: the Builder puts the titles and the outside-touch flag in the
 * fragment arguments and sets the listener straight on the field. onCreateDialog shapes the
 * window, onStart makes it full width, and onCreateView adds one button per title. The isCancel
 * flag, reset to true on each resume and cleared by an item tap, tells onDismiss whether the sheet
 * closed by a choice or was cancelled. The listener lives only in a field, so a sheet the system
 * recreates from its arguments has none.
 */
package com.jalvidor.base.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button below them. Built with
 * {@link Builder}; the listener hears which button was tapped and whether the sheet was cancelled.
 */
public class ActionSheet extends DialogFragment {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener listener;
    /**
     * Starts true, so closing by the cancel button, back or an outside touch reports a cancel;
     * only an item tap sets it false.
     */
    private boolean isCancel = true;

    public void show(FragmentManager manager) {
        show(manager, "ActionSheet");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Needs the arguments that Builder.build() sets, so the sheet must come from the Builder.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE_OUTSIDE));
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window lets the layout's own background show; the gravity pins the
            // sheet to the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The width is stretched to the screen here, once the dialog exists; the height wraps
            // the buttons.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.widget_action_sheet, container, false);
        LinearLayout buttons = (LinearLayout) root.findViewById(R.id.widget_action_sheet_buttons);
        String[] titles = getArguments().getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // Copied into a final local so each click listener reports its own position, e.g.
                // the second title reports 1.
                final int index = i;
                TextView button = (TextView) inflater.inflate(R.layout.widget_action_sheet_item, buttons, false);
                button.setText(titles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before dismiss() so the onDismiss that follows reports a choice,
                        // not a cancel.
                        isCancel = false;
                        dismiss();
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                    }
                });
                buttons.addView(button);
            }
        }
        TextView cancel = (TextView) root.findViewById(R.id.widget_action_sheet_cancel);
        // The title is null when setCancelButtonTitle was never called, which leaves the button
        // blank.
        cancel.setText(getArguments().getString(ARG_CANCEL_TITLE));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves isCancel true, so the listener's onDismiss gets isCancel = true.
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so only a tap during the current showing counts as a choice.
        isCancel = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle;
        private String[] otherTitles;
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        /**
         * The FragmentManager is not kept; pass it to show() when the sheet is built.
         */
        public Builder(Context context, FragmentManager manager) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(int resId) {
            cancelTitle = context.getString(resId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Titles and the flag go into the arguments, which survive recreation; the listener does
         * not.
         */
        public ActionSheet build() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherTitles);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            return sheet;
        }
    }
}
