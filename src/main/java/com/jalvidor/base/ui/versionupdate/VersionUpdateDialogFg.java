/*
 * Dialog fragment carrying a VersionEn in its arguments. newInstance parcels the version in.
 * onCreateView unparcels it and fills the title and description, and onClick reads download_url
 * from it. Either button dismisses the dialog. onDismiss then calls a host activity that
 * implements the listener, so the host hears both choices and any other way the dialog closes.
 */
package com.jalvidor.base.ui.versionupdate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.CustomDialogFragment;

/**
 * Offers the new version: "update" starts UpdateService on its download address, "later" closes.
 * A host activity that implements VersionUpdateListener hears when the dialog closes.
 */
public class VersionUpdateDialogFg extends CustomDialogFragment implements View.OnClickListener {

    public interface VersionUpdateListener {
        void onUpdateDialogClosed();
    }

    /**
     * Set in onCreateView. onClick relies on it because the buttons exist only after that call.
     */
    private VersionEn version;

    public static VersionUpdateDialogFg newInstance(VersionEn version) {
        VersionUpdateDialogFg dialog = new VersionUpdateDialogFg();
        Bundle args = new Bundle();
        args.putParcelable("version", version);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(FragmentManager manager, String tag) {
        // Allowing state loss means showing after the host has saved its state does not throw, but
        // the added fragment may not be restored later.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments instead of a constructor so it survives re-creation of the
        // fragment.
        version = getArguments().getParcelable("version");
        View view = inflater.inflate(R.layout.dialog_version_update, container, false);
        ((TextView) view.findViewById(R.id.tv_version_title)).setText(getString(R.string.new_version_found, version.new_version));
        ((TextView) view.findViewById(R.id.tv_version_desc)).setText(version.description);
        // Both buttons share this listener; onClick tells them apart by view id.
        view.findViewById(R.id.btn_update_now).setOnClickListener(this);
        view.findViewById(R.id.btn_update_later).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the update button starts a download; "later" goes straight to dismissal.
        if (v.getId() == R.id.btn_update_now) {
            Intent intent = new Intent(getActivity(), UpdateService.class);
            intent.putExtra("url", version.download_url);
            // UpdateService ignores a start while it already has a url, so a second tap does not
            // start a second download.
            getActivity().startService(intent);
        }
        // Allowing state loss avoids an exception when a click arrives after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is null once detached, and instanceof is false for null, so no callback is
        // made then.
        if (getActivity() instanceof VersionUpdateListener) {
            ((VersionUpdateListener) getActivity()).onUpdateDialogClosed();
        }
    }
}
