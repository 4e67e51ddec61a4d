/*
 * Keeps a row view and runs initViews at construction so subclasses can cache children through
 * findView.
 */
package com.jalvidor.base.ui.binder;

import android.view.View;

public class BaseViewHolder {
    protected View view;

    public BaseViewHolder(View view) {
        this.view = view;
        initViews();
    }

    protected void initViews() {
    }

    protected View findView(int id) {
        return view.findViewById(id);
    }
}
