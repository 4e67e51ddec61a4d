package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.lib.base.BaseApplication;

/**
 * Base of the app's fragments. The host activity is both mActivity and the delegate T the
 * fragment talks to; appRuntime is the application's runtime.
 */
public class BaseFragment<T> extends Fragment {

    protected T mDelegate;
    protected BaseActivity mActivity;
    protected AppRuntime2 appRuntime = (AppRuntime2) BaseApplication.getInstance().getAppRuntime();

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        mDelegate = (T) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFixTransparentStatusBar()) {
            fixTransparentStatusBar(view);
        }
    }

    /**
     * A fragment that draws under a transparent status bar returns true and places its views in
     * fixTransparentStatusBar.
     */
    protected boolean isFixTransparentStatusBar() {
        return false;
    }

    protected void fixTransparentStatusBar(View rootView) {
    }

    /**
     * @return true when the fragment handled Back itself
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isActive() {
        return isResumed();
    }
}
