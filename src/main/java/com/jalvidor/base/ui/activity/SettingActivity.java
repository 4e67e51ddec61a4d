/*
 * Settings screen with an auto-download switch, links to product intro, password change and invite
 * sharing, a version check, cache clearing and logout. Clicks go through one shared clickListener
 * that dispatches on view id. Work is handed to managers fetched from appRuntime, and their
 * results return asynchronously to three observers registered in onCreate and removed in
 * onDestroy. The checkingUpdate flag links a manual version check to versionListener, which uses
 * it to decide whether to dismiss progress and show dialogs. clearingCache likewise blocks a
 * second cache clear until cacheClearListener reports the first one done.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppInitializer;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.AccountObserver;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.DownloadState;
import com.jalvidor.base.service.download.DownloadTask;
import com.jalvidor.base.ui.rn.PasswordActivity;
import com.jalvidor.base.ui.rn.ProductIntroActivity;
import com.jalvidor.base.ui.versionupdate.VersionEn;
import com.jalvidor.base.ui.versionupdate.VersionUpdateDialogFg;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingActivity extends TitlebarActivity implements VersionUpdateDialogFg.VersionUpdateListener {
    private TextView updateText;

    /**
     * Set true only by the manual check-update click and reset by versionListener, so the
     * automatic check from onCreate runs silently.
     */
    public boolean checkingUpdate = false;// 是否正在检查更新
    private CheckBox courseCheckBox;
    private String channelCode = "NWU";
    private String userId;
    // 是否正在清理缓存
    private boolean clearingCache = false;

    public static void start(Context context){
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);

    }

    public AccountObserver logoutListener = new AccountObserver() {

        @Override
        public void onLogoutResult(boolean success) {
            // Runs whether or not logout succeeded: the logout button disabled in confirmLogout is
            // re-enabled, progress is dismissed and BaseActivity.finishAll is called.
            findViewById(R.id.tv_logout).setEnabled(true);
            dismissProgress();
            BaseActivity.finishAll();
        }
    };
    public ApiResponseObserver versionListener = new ApiResponseObserver() {

        @Override
        public void onNewestVersion(boolean success, VersionEn versionEn) {
            // The flag is copied into a local before being cleared, so the rest of this callback
            // still knows the check was started by the user.
            boolean needShowProgress = checkingUpdate;
            if (needShowProgress) {
                dismissProgress();
                checkingUpdate = false;
            }
            if (success && versionEn != null) {// 检查成功
                if (versionEn.has_new_version) {// 有新版本
                    // The label shows the newer version even on the automatic check; only the
                    // dialog below depends on the manual flag.
                    updateText.setText(getString(R.string.app_latest_version) + " v" + versionEn.new_version);
                    // 只有手动更新的时候弹出提示
                    if (needShowProgress && !SettingActivity.this.isFinishing() && !SettingActivity.this.isDestroyed()) {
                        // The finishing and destroyed checks keep the dialog from being shown
                        // through the fragment manager of an activity that is going away.
                        VersionUpdateDialogFg.newInstance(versionEn).showDialog(getSupportFragmentManager(), null);
                    }
                } else {// 无新版本
                    updateText.setText(getString(R.string.app_is_latest));
                    if (needShowProgress) {
                        CommonDialog.showSimpleDialog(self, self.getString(R.string.honey_hint)
                                , self.getString(R.string.current_newst), self.getString(R.string.confirm));
                    }
                }
            } else {
                // A failed or null result changes nothing on the automatic check. Only a manual
                // check reports the network error.
                if (needShowProgress) {
                    Toast.makeText(self, self.getString(R.string.net_error_retry), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    // 清理缓存
    BaseActionObserver cacheClearListener = new BaseActionObserver() {

        @Override
        public void onCacheClear(ApiResponse response) {
            // Clearing the flag lets the cache-clear entry start another run.
            clearingCache = false;
            ToastUtil.showToast(self, R.string.cache_cleared);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        setTitle(R.string.setting);

        // 获取UserSession
        userId = UserSession.getInstance(this).user_id;

        // 自动缓存
        boolean isAutoDownloaded = PrefsHelper.getInstance().getBoolean("isAutoDownload", false);
        courseCheckBox = (CheckBox) findViewById(R.id.setting_course_CB);
        // The listener is attached after setChecked, so restoring the saved state does not write
        // the preference back or start downloads.
        courseCheckBox.setChecked(isAutoDownloaded);
        courseCheckBox.setOnCheckedChangeListener(courseCheckListener);

        findViewById(R.id.rl_product_intro).setOnClickListener(clickListener);
        findViewById(R.id.setting_share).setOnClickListener(clickListener);
        findViewById(R.id.check_update).setOnClickListener(clickListener);
        findViewById(R.id.rl_change_password).setOnClickListener(clickListener);
        findViewById(R.id.tv_cache_clear).setOnClickListener(clickListener);
        if (channelCode.equals("hm")) {
            findViewById(R.id.rl_change_password).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_logout).setOnClickListener(clickListener);
        // 读取版本号
        try {
            // The version name goes into the about label as "V " plus versionName. If the package
            // lookup fails, the error is logged and the label keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String aVersion = info.versionName;
            ((TextView) findViewById(R.id.about_software_version_tv)).setText("V " + aVersion);
        } catch (PackageManager.NameNotFoundException e) {
            FLog.e("SettingAct", "get version name encounter a error");
        }

        ((TextView) findViewById(R.id.about_software_name_tv)).setText(getString(R.string.app_name));// 程序名称

        updateText = (TextView) findViewById(R.id.tv_app_update);

        // checkVersion starts a version check. checkingUpdate is still false here, so no
        // progress or dialog is shown.
        checkVersion();

        appRuntime.addObserver(logoutListener);
        appRuntime.addObserver(versionListener);
        appRuntime.addObserver(cacheClearListener);

        AppInitializer.init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(logoutListener);
        appRuntime.removeObserver(versionListener);
        appRuntime.removeObserver(cacheClearListener);
    }

    private CompoundButton.OnCheckedChangeListener courseCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.setting_course_CB:
                    // The preference is written synchronously with commit before applyAutoDownload
                    // runs, so the stored value matches the switch even when no task is started.
                    PrefsHelper.getInstance().putBoolean("isAutoDownload", isChecked).commit();
                    applyAutoDownload(isChecked);
                    break;
                default:
            }
        }
    };

    /**
     * 设置开关开--->开始下载
     *
     * @param enabled
     */
    private void applyAutoDownload(boolean enabled) {
        DownloadController mController = DownloadController.getInstance();
        // Only switching on has any effect, and only on Wi-Fi. Each task in PAUSED, STOPPED or
        // TOSTART is marked to auto-start, and notifyDownloadStarted is called once afterwards if
        // at least one task changed. Example: with one PAUSED task, one STOPPED task and one task
        // in another state, two tasks are marked and a single notify follows. Switching off leaves
        // existing tasks as they are.
        if (enabled) {
            if (NetworkUtil.isWifiConnected(this)) {
                List<DownloadTask> allTasks = mController.getAllTasks();
                if (allTasks != null && allTasks.size() > 0) {
                    boolean isNeedUpdate = false;
                    for (DownloadTask downloadTask : allTasks) {
                        if (downloadTask.getInfo().downloadState == DownloadState.PAUSED
                                || downloadTask.getInfo().downloadState == DownloadState.STOPPED
                                || downloadTask.getInfo().downloadState == DownloadState.TOSTART) {
                            isNeedUpdate = true;
                            downloadTask.setAutoStart(true);
                        }
                    }
                    // 更新状态
                    if (isNeedUpdate) {
                        DownloadController.getInstance().notifyDownloadStarted();
                    }
                }
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_product_intro:
                    ProductIntroActivity.start(SettingActivity.this);
                    break;
                case R.id.rl_change_password:
                    MobclickAgent.onEvent(SettingActivity.this, "30001");
                    PasswordActivity.start(SettingActivity.this);
                    break;
                case R.id.check_update:
                    // The flag is set before checkVersion, so versionListener treats this response
                    // as user-initiated and dismisses the progress shown here.
                    checkingUpdate = true;
                    showProgress(getString(R.string.connecting_server));
                    checkVersion();
                    break;
                case R.id.setting_share:// 邀请注册
                    // The invite text is built from the app name and the global "tenantCode"
                    // preference string.
                    InviteRegisterActivity.start(SettingActivity.this, getString(R.string.app_name), getString(R.string.invite_register_content,
                            getString(R.string.app_name), PrefsHelper.getInstance().getGlobalString("tenantCode")));
                    break;
                case R.id.tv_cache_clear:// 清除缓存
                    // The cache-clear event is fired at most once until cacheClearListener resets
                    // clearingCache; repeated taps in between do nothing.
                    if (!clearingCache) {
                        clearingCache = true;
                        EventManager eventManager = (EventManager) appRuntime.getManager(4);
                        eventManager.fireClearCache();
                        ToastUtil.showToast(self, R.string.cache_clearing);
                    }
                    break;
                case R.id.tv_logout:
                    confirmLogout();
                    break;
                default:
                    break;
            }
        }
    };

    /** 检查版本更新 */
    private void checkVersion() {
        // The silent check in onCreate and the manual one both use this call; which mode applies
        // is decided only by checkingUpdate.
        final AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        accountManager.checkNewVersion();
    }

    /** 操作提示框 */
    private void confirmLogout() {
        CommonDialog.showTwoButtonDialog(this, getString(R.string.honey_hint), getString(R.string.logout) + "?"
                , getString(R.string.exit), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        // On confirmation the logout button is disabled and progress is shown;
                        // logoutListener re-enables the button and dismisses progress when the
                        // result arrives. When no network is connected, logout is first called
                        // directly with false as its second argument. register is then called in
                        // every case.
                        findViewById(R.id.tv_logout).setEnabled(false);
                        showProgress(getString(R.string.logouting));
                        if (!NetworkUtil.isNetworkConnected(SettingActivity.this)) {// 当网络不可用时，强制注销
                            LoginManager loginManager = (LoginManager) appRuntime.getManager(0);
                            loginManager.logout(appRuntime, false);
                        }
                        LoginManager loginManager = (LoginManager) appRuntime.getManager(0);
                        loginManager.register();
                    }
                }, getString(R.string.cancel), null);
    }

    @Override
    public void onUpdateDialogClosed() {
    }

}
