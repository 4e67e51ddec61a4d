/*
 * Shows a network-error screen whose title comes from an ErrorDelegate, and lets the user retry,
 * open the system wireless settings or go back. onCreateView inflates the layout, binds the four
 * views and wires their clicks before returning the root. onResume retries by itself whenever
 * NetworkUtil reports a connection, so coming back from the settings screen with a network reloads
 * without a tap. Every reload and the title text go through mDelegate, so it must be set before
 * the view is created.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.fragment.BaseFragment;
import com.jalvidor.lib.util.network.NetworkUtil;

public class NetErrorFragment extends BaseFragment<NetErrorFragment.ErrorDelegate> implements View.OnClickListener {

    private View rootView;

    private TextView retryButton;
    private TextView setNetButton;
    private TextView titleView;
    private RelativeLayout leftButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browser_net_error_layout, container, false);
        bindViews();
        setListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, so the delegate is asked to reload as
        // soon as any connection exists.
        if (NetworkUtil.isNetworkConnected(mActivity)) {
            mDelegate.retryLoad();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_retry:
                mDelegate.retryLoad();
                break;

            case R.id.tv_error_set_net:
                showNetSettingDialog(mActivity);
                break;
            case R.id.left_btn:
                // The back arrow is handled exactly like the activity's own back press.
                mActivity.onBackPressed();
                break;
        }
    }

    public void refreshTitle(){
        // titleView stays null until onCreateView has run, so a call before that does nothing.
        if(null != titleView){
            titleView.setText(mDelegate.getErrorTitle());
        }
    }

    private void bindViews() {
        retryButton = (TextView) rootView.findViewById(R.id.tv_error_retry);
        setNetButton = (TextView) rootView.findViewById(R.id.tv_error_set_net);
        titleView = (TextView) rootView.findViewById(R.id.title);
        leftButton = (RelativeLayout) rootView.findViewById(R.id.left_btn);
    }

    private void setListeners() {
        retryButton.setOnClickListener(this);
        setNetButton.setOnClickListener(this);
        // The title is set only once here; a title that changes later needs refreshTitle.
        titleView.setText(mDelegate.getErrorTitle());
        leftButton.setOnClickListener(this);
    }

    /**
     * Static so any Context can show it. The positive button starts the system wireless settings
     * activity and the negative one only dismisses the dialog.
     */
    public static void showNetSettingDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.net_setting_info))
                .setMessage(context.getString(R.string.net_unuse_try_set))
                .setPositiveButton(context.getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * retryLoad is called on a retry click and on each resume with a network; getErrorTitle
     * supplies the heading text.
     */
    public interface ErrorDelegate {
        void retryLoad();
        String getErrorTitle();
    }
}
