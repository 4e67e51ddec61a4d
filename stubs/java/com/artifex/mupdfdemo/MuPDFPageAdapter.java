// Stand-in for the MuPDF viewer library: the reader's adapter, one page view for each page of the
// core. The stand-in does not render pages: a page view is a plain label with the page number.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView view = convertView instanceof PageView ? (PageView) convertView : new PageView(context);
        view.setText((position + 1) + " / " + getCount());
        return view;
    }

    static class PageView extends TextView implements MuPDFView {
        PageView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void releaseBitmaps() {
            // The label holds no page bitmap.
        }
    }
}
