/*
 * Hosts the player's vote view in a full-screen dialog that is added to the given FragmentManager
 * as soon as it is constructed and hidden again in onStart, so it stays bound to the player while
 * invisible. The vote view reports incoming votes and closes to the delegate, and the host reacts
 * by calling showDialog or hideDialog, which change the dialog window and the fragment's shown
 * state together. Survey URLs from the view open in a web activity.
 */
package com.jalvidor.base.ui.fragment.live;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.Survey2WebActivity;
import com.jalvidor.base.ui.fragment.DialogFragment;
import com.gensee.view.GSImplVoteView;
import com.gensee.wrap.IPlayer;

/**
 * Suppressed because the only constructor takes an argument, which Lint's ValidFragment check
 * flags.
 */
@SuppressLint("ValidFragment")
public class LiveVoteFragment extends DialogFragment<LiveBaseFragment.LiveDelegate> implements GSImplVoteView.OnVoteViewListener {

    private FragmentManager fragmentManager;

    /**
     * Constructing the object commits the add, so the manager must be able to commit at that
     * moment.
     */
    public LiveVoteFragment(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        attachToManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = 1;
        int theme = R.style.custom_dlg;
        setDialogStyle(style, theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Neither back nor an outside touch closes the dialog; it is hidden only through
        // hideDialog.
        getDialogInstance().setCanceledOnTouchOutside(false);
        getDialogInstance().setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root);
        return root;
    }

    public int getLayoutId() {
        return R.layout.fragment_live_vote;
    }

    /**
     * mDelegate must be set before the view is created, because the player is fetched from it
     * here.
     */
    public void initViews(View root) {
        IPlayer player = mDelegate.getPlayer();
        GSImplVoteView voteView = (GSImplVoteView) root.findViewById(R.id.gsVoteView);
        voteView.setOnVoteViewListener(this);
        player.setGSVoteView(voteView);
    }

    /**
     * The tag matches the one showDialog passes to addAndShow.
     */
    private void attachToManager() {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.add(this, "LiveVoteFragment");
        trans.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialogInstance();
        // The window fills the screen and is then hidden, so attaching the fragment never shows it
        // on its own.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.hide();
    }

    public void showDialog() {
        if (isAdded()) {
            dismissed = false;
            shownByMe = true;
            fragmentManager.beginTransaction().show(this).commit();
        } else {
            addAndShow(fragmentManager, "LiveVoteFragment");
        }

        // Runs on both paths, because onStart leaves the window hidden even after the fragment is
        // shown.
        getDialogInstance().show();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void hideDialog() {
        // Repeated calls do nothing until showDialog clears dismissed.
        if (dismissed) {
            return;
        }

        dismissed = true;
        shownByMe = false;
        Dialog dialog = getDialogInstance();
        if (dialog != null) {
            dialog.hide();
        }
        viewDestroyed = true;
        // The fragment is hidden, not removed, so the vote view stays registered with the player
        // for the next vote.
        getFragmentManager().beginTransaction().hide(this).commit();
    }


    @Override
    public void onReceiveVote() {
        mDelegate.onVoteVisibilityChanged(true);
    }

    @Override
    public void onVotePostUrl(String url) {
        // getActivity and getString need the fragment attached, so URLs that arrive while detached
        // are ignored.
        if (isAdded()) {
            Survey2WebActivity.launchByUrl(getActivity(), url, getString(R.string.survey));
        }
    }

    @Override
    public void onVoteClose() {
        mDelegate.onVoteVisibilityChanged(false);
    }

}
