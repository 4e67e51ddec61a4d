/*
 * Hosts one HomeLiveFragment and passes live-list responses from the app runtime on to it. The
 * observer is registered before the fragment transaction and removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.LiveItem;
import com.jalvidor.base.ui.fragment.HomeLiveFragment;

import java.util.List;

public class LiveActivity extends BaseActivity {

    private HomeLiveFragment homeFragment = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initFragment();
    }

    private void initFragment() {
        appRuntime.addObserver(liveCallback);
        // After recreation the fragment is found again by its tag and reused, so no second copy is
        // added.
        homeFragment = (HomeLiveFragment) fragmentManager.findFragmentByTag("LIVE_TAG");
        if (homeFragment == null) {
            homeFragment = new HomeLiveFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds the fragment when it is not yet attached, and only shows it otherwise.
        if (!homeFragment.isAdded()) {
            transaction.add(R.id.fl_live_content, homeFragment, "LIVE_TAG").commitAllowingStateLoss();
        } else {
            transaction.show(homeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(liveCallback);
    }

    private ResponseDispatcher liveCallback = new ResponseDispatcher() {
        @Override
        public void onLiveList(boolean isSuccess, ApiResponse<List<LiveItem>> response) {
            // Responses are passed on only when a fragment exists.
            if (homeFragment != null) {
                homeFragment.onLiveListLoaded(isSuccess, response);
            }
        }
    };
}
