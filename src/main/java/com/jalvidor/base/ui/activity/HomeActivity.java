/*
 * Keeps one fragment per tab inside fl_home_content, tagged with its TAB_* name, and switches
 * among them through a RadioGroup. The first tab comes from the intent, from the night-mode
 * recreation flag or from the saved state. selectTab checks the matching button, and
 * onCheckedChanged leads to showTab, which hides the other tabs and adds or shows the chosen one.
 * onCreate also resumes push, requests the customized display and loads the user's download tasks.
 * Three observers, registered in onCreate and removed in onDestroy, find a tab by its tag and pass
 * each result to it if it exists; most of them also need its view.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.CustomizedDisplay;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.PushHelper;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.ExternalApp;
import com.jalvidor.base.ui.entity.LiveItem;
import com.jalvidor.base.ui.entity.Module;
import com.jalvidor.base.ui.fragment.BaseFragment;
import com.jalvidor.base.ui.fragment.HomeCommunityFragment;
import com.jalvidor.base.ui.fragment.HomeDiscoverFragment;
import com.jalvidor.base.ui.fragment.HomeLiveFragment;
import com.jalvidor.base.ui.fragment.HomeMeFragment;
import com.jalvidor.base.ui.fragment.HomeNewsFragment;

import java.util.List;

/**
 * The main screen and the root of the app's task: a bar of tabs (discover, news, live, community,
 * me). Each tab is a fragment, created the first time it is shown and then kept hidden while
 * another tab shows. Results for the tabs arrive here and go to the tab they concern.
 */
public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * These names are both the values that start accepts and the fragment tags by which each tab
     * is found again.
     */
    public static final String TAB_DISCOVER = "tab_discover";
    public static final String TAB_NEWS = "tab_news";
    public static final String TAB_LIVE = "tab_live";
    public static final String TAB_COMMUNITY = "tab_community";
    public static final String TAB_ME = "tab_me";

    private static final String EXTRA_TAB = "tab";
    /**
     * TABS and TAB_BUTTONS are parallel arrays: index i of one matches index i of the other, so
     * their order must change together.
     */
    private static final String[] TABS = {TAB_DISCOVER, TAB_NEWS, TAB_LIVE, TAB_COMMUNITY, TAB_ME};
    private static final int[] TAB_BUTTONS = {R.id.rb_tab_discover, R.id.rb_tab_news, R.id.rb_tab_live,
            R.id.rb_tab_community, R.id.rb_tab_me};

    /**
     * Defaults to discover; showTab updates it, and onSaveData stores it so the same tab returns
     * after recreation.
     */
    private String currentTab = TAB_DISCOVER;
    private RadioGroup tabGroup;

    /**
     * Brings the home screen to the top of its task (closing the screens above it) on the tab given.
     */
    public static void start(Context context, String tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        // With CLEAR_TOP and SINGLE_TOP a running instance is reused, and it receives the tab
        // through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A context that is not an activity has no task to start into, so NEW_TASK is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        // An explicit tab wins over the theme-change flag; with neither, currentTab keeps its
        // value.
        if (intent.hasExtra(EXTRA_TAB)) {
            currentTab = intent.getStringExtra(EXTRA_TAB);
        } else if (intent.getBooleanExtra(changeThemeKey, false)) {
            // recreated by the night-mode switch of the "me" tab
            currentTab = TAB_ME;
        }
    }

    @Override
    protected void onRestoreData(Bundle bundle) {
        // Falls back to discover when no tab was saved.
        currentTab = bundle.getString(EXTRA_TAB, TAB_DISCOVER);
    }

    @Override
    protected void onSaveData(Bundle bundle) {
        bundle.putString(EXTRA_TAB, currentTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // every login leads here: push, stopped by the login screen, goes on with the stored alias
        PushHelper.resumePush();
        PushHelper.setAlias(PrefsHelper.getInstance().getGlobalString("alias"));
        appRuntime.addObserver(accountCallback);
        appRuntime.addObserver(dataCallback);
        appRuntime.addObserver(downloadCallback);
        ((AccountManager) appRuntime.getManager(1)).requestCustomizedDisplay();
        // the signed-in user's course downloads, so that they list and play offline; "0" when no
        // user is stored, as PrefsHelper has it
        String userId = UserSession.getUserIdDirectFromJson(PrefsHelper.getInstance().getGlobalString("UserBean"));
        DownloadController.getInstance().loadUserTasks(userId);

        tabGroup = (RadioGroup) findViewById(R.id.rg_home_tabs);
        tabGroup.setOnCheckedChangeListener(this);
        selectTab(currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_TAB)) {
            selectTab(intent.getStringExtra(EXTRA_TAB));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three observers come off here, matching the three added in onCreate.
        appRuntime.removeObserver(accountCallback);
        appRuntime.removeObserver(dataCallback);
        appRuntime.removeObserver(downloadCallback);
    }

    private void selectTab(String tab) {
        // An unknown or null tab maps to index 0, the discover tab; for example, indexOf("x")
        // returns 0.
        int index = indexOf(tab);
        // RadioGroup.check fires no change when the button is already checked, so the tab is shown
        // directly here; otherwise onCheckedChanged shows it.
        if (tabGroup.getCheckedRadioButtonId() == TAB_BUTTONS[index]) {
            showTab(TABS[index]);
        } else {
            tabGroup.check(TAB_BUTTONS[index]);
        }
    }

    private static int indexOf(String tab) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tab)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the tab of the matching button is shown; an id outside TAB_BUTTONS, such as -1 when
        // nothing is checked, does nothing.
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            if (TAB_BUTTONS[i] == checkedId) {
                showTab(TABS[i]);
            }
        }
    }

    private void showTab(String tab) {
        // Set first so that onBackPressed and onSaveData follow the tab now showing.
        currentTab = tab;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Every other existing tab is hidden, not removed, so its fragment and view state stay
        // alive for the next switch.
        for (String other : TABS) {
            Fragment fragment = fragmentManager.findFragmentByTag(other);
            if (fragment != null && !other.equals(tab)) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tab);
        if (fragment == null) {
            // The tag is the tab name, which is how findTab and this method find the fragment
            // again.
            ft.add(R.id.fl_home_content, createTab(tab), tab);
        } else {
            ft.show(fragment);
        }
        // at once: RadioGroup.check reports a change twice, and the second call must find the tab
        ft.commitNowAllowingStateLoss();
    }

    private Fragment createTab(String tab) {
        switch (tab) {
            case TAB_NEWS:
                // The news tab loads the hot news path under AppConfig.hostAddress.
                return HomeNewsFragment.newInstance(AppConfig.hostAddress + "news/hot");
            case TAB_LIVE:
                return new HomeLiveFragment();
            case TAB_COMMUNITY:
                return new HomeCommunityFragment();
            case TAB_ME:
                return new HomeMeFragment();
            // Any other name, TAB_DISCOVER included, gets the discover fragment.
            default:
                return new HomeDiscoverFragment();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findTab(String tab) {
        return (T) fragmentManager.findFragmentByTag(tab);
    }

    @Override
    public void onBackPressed() {
        // The current tab handles back first; the activity handles it only when that tab is
        // missing or returns false.
        BaseFragment fragment = findTab(currentTab);
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private ApiResponseObserver accountCallback = new ApiResponseObserver() {
        @Override
        public void onLoginInfo(boolean success, UserSession userSession) {
            // Updates the me tab only if it has been created; unlike the other handlers, this one
            // does not wait for the tab's view.
            HomeMeFragment me = findTab(TAB_ME);
            if (me != null) {
                me.updateUserInfo(success, userSession);
            }
        }

        @Override
        public void onCustomizedDisplay(boolean success, CustomizedDisplay customizedDisplay) {
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            // Only a successful load reaches a discover tab whose view already exists; a tab
            // created later reads the settings when it first builds its view.
            if (success && discover != null && discover.getView() != null) {
                // the tab places its entries by these settings when it makes its view
                fragmentManager.beginTransaction().detach(discover).attach(discover).commitAllowingStateLoss();
            }
        }

        @Override
        public void onExternalApps(boolean success, List<ExternalApp> list) {
            // The result goes to the discover tab only when that tab has a view; otherwise it is
            // dropped.
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            if (discover != null && discover.getView() != null) {
                discover.onExternalAppsLoaded(success, list);
            }
        }

        @Override
        public void onExternalModules(boolean success, ApiResponse<List<Module>> apiRes) {
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            if (discover != null && discover.getView() != null) {
                discover.onModulesLoaded(success, apiRes);
            }
        }
    };

    private ResponseDispatcher dataCallback = new ResponseDispatcher() {
        @Override
        public void onLiveList(boolean hasInternet, ApiResponse<List<LiveItem>> liveItems) {
            // A live list for a tab that has not been created, or has no view, is dropped.
            HomeLiveFragment live = findTab(TAB_LIVE);
            if (live != null && live.getView() != null) {
                live.onLiveListLoaded(hasInternet, liveItems);
            }
        }

        @Override
        public void onUnfinishedTaskCount(boolean hasInternet, int unfinishedTaskCount) {
            // The count goes to the me tab only when its view exists; otherwise it is dropped.
            HomeMeFragment me = findTab(TAB_ME);
            if (me != null && me.getView() != null) {
                me.updateTaskCorner(hasInternet, unfinishedTaskCount);
            }
        }
    };

    /**
     * Download events of the external app that the discover tab offers.
     */
    private BaseActionObserver downloadCallback = new BaseActionObserver() {
        @Override
        public void onProgressFileDownload(String path, long current, long total) {
            // Each download event passes the file path on unchanged, so the discover tab can tell
            // which download it concerns.
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            if (discover != null && discover.getView() != null) {
                discover.onDownloadProgress(path, current, total);
            }
        }

        @Override
        public void onSucFileDownload(String path) {
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            if (discover != null && discover.getView() != null) {
                discover.onDownloadComplete(path);
            }
        }

        @Override
        public void onFailFileDownload(String path, int status) {
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            if (discover != null && discover.getView() != null) {
                discover.onDownloadFailed(path, status);
            }
        }

        @Override
        public void onCancelFileDownload(String path) {
            // A cancelled download is reported to the tab as paused.
            HomeDiscoverFragment discover = findTab(TAB_DISCOVER);
            if (discover != null && discover.getView() != null) {
                discover.onDownloadPaused(path);
            }
        }
    };
}
