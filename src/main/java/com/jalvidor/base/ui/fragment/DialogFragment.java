package com.jalvidor.base.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Support DialogFragment whose host activity is the delegate T. The flags tell whether the
 * dialog was dismissed, shown by this fragment's own call, and whether its view was dropped.
 */
public class DialogFragment<T> extends android.support.v4.app.DialogFragment {

    protected T mDelegate;
    protected boolean dismissed;
    protected boolean shownByMe;
    protected boolean viewDestroyed;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        mDelegate = (T) context;
    }

    public void setDialogStyle(int style, int theme) {
        setStyle(style, theme);
    }

    public Dialog getDialogInstance() {
        return getDialog();
    }

    public void addAndShow(FragmentManager manager, String tag) {
        dismissed = false;
        shownByMe = true;
        manager.beginTransaction().add(this, tag).commit();
    }

    /**
     * @return true when the dialog handled Back itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public void hideDialog() {
        dismissed = true;
        shownByMe = false;
        dismiss();
    }
}
