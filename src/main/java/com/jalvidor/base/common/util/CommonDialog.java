/*
 * Shows a full-width dialog with no title bar. Its content is either the built-in layout (title,
 * message, one or two buttons) or a view the caller supplies. Builder collects texts, listeners,
 * background and cancel flags; create() inflates the layout, wires both buttons to one shared
 * click listener and stores the background and content view on the dialog, and onCreate applies
 * them when the dialog is first shown. The static helpers are one-call shortcuts over Builder: the
 * show… ones display the dialog at once, the build… ones return it unshown. A button callback can
 * call suppressDismiss() to keep the dialog open after its click.
 */
package com.jalvidor.base.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;

public class CommonDialog extends Dialog {

    /**
     * Window features must be requested before any content is set, so the no-title request is made
     * here, ahead of setContentView in onCreate. The window is also made full width, pans for the
     * soft keyboard, and uses a lighter 0.3 dim on API 14 and above.
     */
    public CommonDialog(Context context) {
        super(context);

        Window dialogWindow = this.getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= 14)
            dialogWindow.setDimAmount(0.3f);
    }

    private Drawable background;
    private View contentView;
    /**
     * Cleared before every button callback, so it is true only when that callback called
     * suppressDismiss().
     */
    private boolean keepOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from Builder.create(); contentView is either the inflated built-in
        // layout or the custom view.
        this.getWindow().setBackgroundDrawable(background);

        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Only delegates, so back behaves as the cancelable flag set by the Builder allows.
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    /**
     * Assigned only by Builder.create() for the built-in layout; the negative listener is assigned
     * only when a negative text was given.
     */
    private OnDialogButtonClick positiveListener;
    private OnDialogButtonClick negativeListener;

    public interface OnDialogButtonClick {
        void onClick(CommonDialog dialog, View v);
    }

    /**
     * Shared by both built-in buttons and dispatched by view id. The negative path calls cancel(),
     * which also notifies any cancel listener before dismissing; the positive path only dismisses.
     * In both paths keepOpen is reset before the callback, so only a suppressDismiss() made during
     * this click keeps the dialog open.
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_negative:
                    keepOpen = false;
                    if (negativeListener != null)
                        negativeListener.onClick(CommonDialog.this, v);
                    if (!keepOpen) CommonDialog.this.cancel();
                    break;
                case R.id.dialog_positive:
                    keepOpen = false;
                    if (positiveListener != null)
                        positiveListener.onClick(CommonDialog.this, v);
                    if (!keepOpen) {
                        CommonDialog.this.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Meant to be called inside an OnDialogButtonClick callback; a call made at any other time is
     * cleared by the reset at the start of the next click.
     */
    public void suppressDismiss() { keepOpen = true; }

    /**
     * The id belongs to the built-in layout. For a custom view the result depends on that view.
     * Looked up in the content the Builder made, so it works before show() too.
     */
    public TextView getContentTextView() {
        return (TextView) contentView.findViewById(R.id.dialog_content);
    }

    /**
     * Shows one positive button with no listener, so clicking it just dismisses the dialog.
     */
    public static CommonDialog showSimpleDialog(Context context, String title, CharSequence content,
                                                String buttonTitle) {
        return showDialog(context, title, content, buttonTitle, null);
    }

    public static CommonDialog showDialog(Context context, String title, CharSequence content,
                                          String buttonTitle,
                                          CommonDialog.OnDialogButtonClick click) {
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(buttonTitle, click)
                .show();
    }

    /**
     * Returns the dialog unshown, with both cancel flags on; the caller must call show().
     */
    public static CommonDialog showDefaultDialog(Context context, String title, CharSequence content,
                                                 String buttonTitle,
                                                 CommonDialog.OnDialogButtonClick click) {
        return buildDialog(context, title, content, buttonTitle, click, true, true);
    }

    public static CommonDialog buildDialog(Context context, String title, CharSequence content,
                                           String buttonTitle,
                                           CommonDialog.OnDialogButtonClick click,
                                           boolean cancelable, boolean canceledOnTouchOutside) {
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(buttonTitle, click)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .create();
    }

    /**
     * Shown at once; buildTwoButtonDialog below takes the same arguments but returns the dialog
     * unshown.
     */
    public static CommonDialog showTwoButtonDialog(Context context, String title, CharSequence content,
                                                   String positiveTitle, OnDialogButtonClick positiveClick,
                                                   String negativeTitle, OnDialogButtonClick negativeClick) {
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveTitle, positiveClick)
                .setNegativeButton(negativeTitle, negativeClick)
                .show();
    }

    public static CommonDialog buildTwoButtonDialog(Context context, String title, CharSequence content,
                                                    String positiveTitle, OnDialogButtonClick positiveClick,
                                                    String negativeTitle, OnDialogButtonClick negativeClick) {
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveTitle, positiveClick)
                .setNegativeButton(negativeTitle, negativeClick)
                .create();
    }

    /**
     * create() wires no button listeners for a custom view, so any buttons inside it need their
     * own handlers.
     */
    public static CommonDialog showViewDialog(Context context, View customView) {
        return new CommonDialog.Builder(context)
                .setCustomView(customView)
                .show();
    }


    /**
     * Collects the dialog settings; every setter returns this for chaining, and nothing touches a
     * dialog until create().
     */
    public static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private OnDialogButtonClick positiveListener;
        private OnDialogButtonClick negativeListener;

        private Drawable background;

        private View customView;
        private View titleView;
        private View inflatedContent;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
            // Defaults to the dialog_background drawable; setBackground replaces it.
            this.background = context.getResources().getDrawable(R.drawable.dialog_background);
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * setMessage and setLayoutRes exclude each other: each clears the other's value, so the
         * last call decides the content.
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            this.inflatedContent = null;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            // Inflated right away with no parent, so the root's layout params from the resource
            // are not applied; create() adds the view with its own params.
            inflatedContent = LayoutInflater.from(context).inflate(layoutRes, null);
            this.message = null;
            return this;
        }

        /**
         * A null text still leaves the positive button visible with an empty label.
         */
        public Builder setPositiveButton(String text, OnDialogButtonClick listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnDialogButtonClick listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * When set, create() ignores the title, message, layout and buttons and uses this view
         * alone.
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setBackground(Drawable drawable) {
            this.background = drawable;
            return this;
        }

        /**
         * The cancel flags apply in both branches; the built-in layout is inflated only when no
         * custom view is set.
         */
        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            View view;

            if (customView != null) {
                view = customView;
            } else {
                LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.generate_dialog_main, null);
                view = dialogView;

                TextView titleText = (TextView) dialogView.findViewById(R.id.dialog_title);
                View titleLine = dialogView.findViewById(R.id.dialog_title_line);
                // The stock title and its divider line are hidden when there is no title text or a
                // titleView is present; a titleView is inserted as the child right after the
                // divider line.
                if (titleView != null || title == null) {
                    titleText.setVisibility(View.GONE);
                    titleLine.setVisibility(View.GONE);

                    if (titleView != null) {
                        dialogView.addView(titleView, dialogView.indexOfChild(titleLine) + 1);
                    }
                } else {
                    titleText.setText(title);
                }

                TextView contentText = (TextView) dialogView.findViewById(R.id.dialog_content);
                // Inflated content replaces the message text: the message view is hidden and the
                // content is placed right after it, with a 5-pixel top margin.
                if (inflatedContent != null) {
                    contentText.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = 5;
                    dialogView.addView(inflatedContent, dialogView.indexOfChild(contentText) + 1, lp);
                } else {
                    contentText.setText(message);
                }

                final TextView positive = (TextView) dialogView.findViewById(R.id.dialog_positive);
                final TextView negative = (TextView) dialogView.findViewById(R.id.dialog_negative);
                // Without negative text the button is hidden and its listener is never assigned.
                if (negativeText == null) {
                    negative.setVisibility(View.GONE);
                } else {
                    negative.setText(negativeText);
                    dialog.negativeListener = negativeListener;
                }

                dialog.positiveListener = positiveListener;
                positive.setText(positiveText == null ? "" : positiveText);
                positive.setOnClickListener(dialog.buttonClickListener);
                // Both buttons share one listener, which tells them apart by view id.
                negative.setOnClickListener(dialog.buttonClickListener);
            }
            // Stored here and applied in onCreate, so they take effect when the dialog is shown.
            dialog.background = this.background;
            dialog.contentView = view;
            return dialog;
        }

        public CommonDialog show() {
            CommonDialog dialog = this.create();
            dialog.show();
            return dialog;
        }
    }
}
