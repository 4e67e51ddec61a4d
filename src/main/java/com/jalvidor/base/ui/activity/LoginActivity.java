/*
 * Hosts the login flow, swapping one of three login fragments into R.id.login_content according to
 * LoginType. The chosen type and the authorize flag are saved and restored across recreation.
 * Three observers registered with appRuntime in onCreate, and removed in onDestroy, receive the
 * results. After a successful login the flow goes to the authorize screen, to a password change
 * when the response flag is 1, or else to a user info request. When that request succeeds,
 * HomeActivity opens in a cleared task. Login failures are routed to the fragment that matches
 * both the reported login method and the fragment on screen.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.LoginInfo;
import com.jalvidor.base.common.entity.TenantInfoEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.PushHelper;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.AccountObserver;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.DataNumEn;
import com.jalvidor.base.ui.fragment.BaseFragment;
import com.jalvidor.base.ui.fragment.LoginByAccountFragment;
import com.jalvidor.base.ui.fragment.LoginByBindPhoneCodeFragment;
import com.jalvidor.base.ui.fragment.LoginByBindPhonePwdFragment;
import com.jalvidor.base.ui.versionupdate.VersionEn;
import com.jalvidor.base.ui.versionupdate.VersionUpdateDialogFg;
import com.jalvidor.lib.util.StatusbarColorUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户登录
 */
public class LoginActivity extends TitlebarActivity implements VersionUpdateDialogFg.VersionUpdateListener {
    /**
     * Set in restoreLoginType, which onCreate calls, and used by the callbacks and the conflict
     * dialog.
     */
    private Context context = null;
    /**
     * From the CHECK_FLAG extra; when true, onCreate asks for a version check. It is not kept in
     * the saved state.
     */
    private boolean checkUpdate = false;// 是否要检测版本信息

    private View loginStatusView;// 加载进度条

    /**
     * Kept in the saved state; it changes where a successful login goes and what back does.
     */
    private boolean fromAuthorize = false;// 是否是从authorize页面来的

    // 当前的类型
    private LoginType loginType = null;
    /**
     * Bundle key under which onSaveData stores loginType.
     */
    private final String loginTypeKey= "LoginType";


    @Override
    protected void onResolveIntent(Intent intent) {
        // Both extras are put in by start(); a missing extra reads as false.
        checkUpdate = intent.getBooleanExtra("CHECK_FLAG", false);
        fromAuthorize =intent.getBooleanExtra("FROM_AUTHORIZE",false);
    }

    @Override
    protected void onRestoreData(Bundle bundle) {
        // Brings back what onSaveData stored; restoreLoginType then shows the saved fragment
        // again.
        loginType = (LoginType)bundle.getSerializable(loginTypeKey);
        fromAuthorize = bundle.getBoolean("FROM_AUTHORIZE");
    }

    /**
     * Does nothing on a fresh start, because loginType is still null.
     */
    protected void restoreLoginType(){
        context = this;
        if(loginType!=null){
            switchLoginType(loginType);
        }
    }
    @Override
    protected void onSaveData(Bundle bundle) {
        bundle.putSerializable(loginTypeKey, loginType);
        bundle.putBoolean("FROM_AUTHORIZE",fromAuthorize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because switchLoginType replaces into R.id.login_content.
        setContentView(R.layout.login_act);//页面布局
        setTitlebarVisibility(View.VISIBLE, View.GONE);
        restoreLoginType();
        // Only a fresh start forces the account screen. After recreation, the saved type is
        // re-applied by restoreLoginType.
        if (savedInstanceState == null) {
            switchLoginType(LoginType.LOGIN);
        }

        loginStatusView = findViewById(R.id.login_status);
        // The three observers stay registered until onDestroy removes them.
        appRuntime.addObserver(loginCallback);// 注冊登录监听器
        appRuntime.addObserver(userInfoCallback);// 注冊获取用户信息监听器
        appRuntime.addObserver(dataCallback);

        if (checkUpdate) {// 需要检查更新
            startVersionCheck();
        }

        // Push is stopped on the login screen, and is_alias_bind is cleared with a synchronous
        // commit.
        PushHelper.stopPush();
        //登录界面取消通知栏友盟token注册
        PrefsHelper.getInstance().putGlobalBoolean("is_alias_bind",false).commit();
    }

    /**
     * Hides the status bar background view and pads the title bar by the status bar height, so its
     * content sits below the system bar; the white text fix also gives it a background that covers
     * the padding.
     */
    @Override
    protected void fixTransparentStatusBar(View layout) {
        if (statusBarBackground != null) {
            statusBarBackground.setVisibility(View.GONE);
        }
        if (StatusbarColorUtils.isFixWhiteTextColor()) {
            titlebarLayout.setBackgroundResource(R.drawable.bg_title_layout_status_bar);
        }
        //设置顶部padding
        titlebarLayout.setPadding(0,(int)getResources().getDimension(R.dimen.status_bar_height),0,0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        appRuntime.removeObserver(loginCallback);
        appRuntime.removeObserver(userInfoCallback);
        appRuntime.removeObserver(dataCallback);
    }

    private AccountObserver loginCallback = new AccountObserver() {
        @Override
        public void onLoginSuccess(ApiResponse<LoginInfo> response) {
            // The checks run in order: the authorize flag wins over a flag of 1, and only
            // otherwise is user info loaded.
            if(fromAuthorize){
                QuizAuthorizeActivity.start(context);
                finish();
            }else if(response != null && 1L == response.flag) {
                PasswordChangeActivity.start(context);
                finish();
            }else {
                //登录api成功的，切换loadingview
                showLoadingStatus(getString(R.string.xlistview_header_hint_loading));
                // Online, the user info request is answered through userInfoCallback.onLoginInfo.
                // Offline, the app enters offline mode and the progress view is hidden.
                if (NetworkUtil.isNetworkConnected(context)) {
                    AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
                    accountManager.requestUserInfo();
                } else {
                    appRuntime.enterOffline(LoginActivity.this);
                    setProgressVisible(false);
                }
            }
        }

        @Override
        public void onLoginFailure(ApiResponse<DataNumEn> response) {
            // A response without data shows a network error toast and goes on as a failure
            // without an error code.
            DataNumEn dataNum = response.data;
            if (dataNum == null) {
                ToastUtil.showToast(context,context.getResources().getString(R.string.net_error_retry));
                dataNum = new DataNumEn();
            }
            // The response flag is the login method that picks the fragment below, for example 0
            // for the account fragment.
            int loginMethod = (int) response.flag;
            int errorCode = dataNum.errorCode;
            int data = dataNum.data;
            setProgressVisible(false);
            boolean isSuccess = false;
            // Only an errorCode of 10000 on an activity that is not finishing counts as success
            // for the fragment.
            if (errorCode == 10000 && !isFinishing()) {
                isSuccess = true;
            }
            // The result goes to a fragment only if it is the one on screen for that method.
            // Otherwise, for example a method 2 result while the account screen shows, only the
            // analytics event "10003" is sent.
            if (loginMethod == 0 && currentFragment != null && currentFragment == accountFragment) {
                accountFragment.onLoginResult(isSuccess, data);
            } else if (loginMethod == 2 && currentFragment != null && currentFragment == phoneCodeFragment) {
                phoneCodeFragment.onBindResult(isSuccess);
            } else if (loginMethod == 1 && currentFragment != null && currentFragment == phonePwdFragment) {
                phonePwdFragment.onLoginFinished(isSuccess);
            } else {
                MobclickAgent.onEvent(LoginActivity.this, "10003");
            }
        }

        @Override
        public void onDynamicCodeResult(boolean isSuccess) {
            // Acts only while the phone code fragment is on screen; a failed send resets its
            // countdown.
            if (currentFragment != null && currentFragment == phoneCodeFragment) {
                if (isSuccess) {
                    ToastUtil.showToast(LoginActivity.this, R.string.dynamic_send);
                } else {
                    phoneCodeFragment.resetCountdown();
                }
            }
        }
    };

    /**
     * 获取用户信息后的回调函数
     */
    private ApiResponseObserver userInfoCallback = new ApiResponseObserver() {
        @Override
        public void onNewestVersion(boolean result, VersionEn versionData) {
            // Shows the update dialog only for a successful check that reports a new version, and
            // only while the activity is alive.
            if(isFinishing() || isDestroyed())return;

            if (result && versionData != null && versionData.has_new_version) {// 有更新
                if(isFinishing() || isDestroyed()){
                    return;
                }

                VersionUpdateDialogFg dialogFg = VersionUpdateDialogFg.newInstance(versionData);
                dialogFg.showDialog(getSupportFragmentManager(), null);
            }
        }

        @Override
        public void onLoginInfo(boolean result, UserSession user) {
            // The progress view is hidden whether or not the user info arrived.
            setProgressVisible(false);
            if (result) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK leaves HomeActivity alone in the task, so back cannot
                // return to the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                finish();
            } else {
                ToastUtil.showLongToast(LoginActivity.this, R.string.get_user_info_fail);
            }
        }
    };

    private ResponseDispatcher dataCallback = new ResponseDispatcher() {
        @Override
        public void onTenantInfo(boolean result, ApiResponse<TenantInfoEn> response) {
            // Tenant info goes only to an account fragment that exists; a failed request is
            // ignored.
            if (result && accountFragment != null) {
                accountFragment.onTenantConfigLoaded(response);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // When the user came from the authorize screen, back finishes all activities. Otherwise
        // the current fragment gets the first chance to handle it. On the account screen back then
        // exits the app, and on a phone screen it returns to the account screen.
        if(fromAuthorize){
            BaseActivity.finishAll();
        }
       else{
            if(currentFragment == null || !currentFragment.onBackPressed()) {
                if (loginType == LoginType.LOGIN) {
                    appRuntime.exitApp();
                    super.onBackPressed();
                } else {
                    switchLoginType(LoginType.LOGIN);
                }
            }
        }
    }

    /**
     * Each fragment is created once and reused; currentFragment is what the callbacks compare
     * against to route results.
     */
    private BaseFragment currentFragment = null;
    private LoginByAccountFragment accountFragment = null;
    private LoginByBindPhoneCodeFragment phoneCodeFragment = null;
    private LoginByBindPhonePwdFragment phonePwdFragment = null;
    /**
     * Records the type so that onSaveData keeps it, then replaces the content area with the
     * matching cached fragment. commitAllowingStateLoss avoids an exception when this runs after
     * state was saved, but such a change may not survive recreation.
     */
    public void switchLoginType(LoginType type){
        loginType = type;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (type){
            case LOGIN:
                // The account screen hides the title part that the phone screens show with their
                // own title.
                setTitlebarVisibility(View.VISIBLE, View.GONE);
                if(accountFragment==null) {
                    accountFragment = new LoginByAccountFragment();
                }
                ft.replace(R.id.login_content, accountFragment).commitAllowingStateLoss();
                currentFragment = accountFragment;
                break;
            case LoginByPhoneCode:
                setTitleAndShow(getString(R.string.phone_code_login));
                if(phoneCodeFragment==null){
                    phoneCodeFragment = new LoginByBindPhoneCodeFragment();
                }

                ft.replace(R.id.login_content, phoneCodeFragment).commitAllowingStateLoss();
                currentFragment = phoneCodeFragment;
                break;
            case LoginByPhonePwd:
                setTitleAndShow(getString(R.string.phone_login));
                if(phonePwdFragment == null){
                    phonePwdFragment = new LoginByBindPhonePwdFragment();
                }

                ft.replace(R.id.login_content, phonePwdFragment).commitAllowingStateLoss();
                currentFragment = phonePwdFragment;
                break;
        }
    }

    /**
     * 设置当前的标题的名称,并且显示标题
     *
     * @param title
     */
    private void setTitleAndShow(String title) {
        setTitle(title);
        setTitlebarVisibility(View.VISIBLE, View.VISIBLE);
        // The keyboard is closed whenever a phone login screen is shown.
        BaseActivity.closeInputMethod(this);
    }

    /**
     * CLEAR_TASK with NEW_TASK makes this screen the only activity in its task; the two extras are
     * read back in onResolveIntent.
     */
    public static void start(Context context, boolean isCheckUpdate, boolean fromAuthorize) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("CHECK_FLAG", isCheckUpdate);
        loginIntent.putExtra("FROM_AUTHORIZE",fromAuthorize);
        context.startActivity(loginIntent);
    }

    private void startVersionCheck() {
        // Manager 1 is cast to AccountManager here and in loginCallback.
        AccountManager accountManager = (AccountManager)appRuntime.getManager(1);
        accountManager.checkNewVersion();
    }

    /**
     * 登录冲突时弹出提示，确认后继续登录
     */
    public void showConflictDialog(final int type, final String password, final String tenant_code, final String account, final String extra) {
        // Confirming repeats the login through manager 0 with the same values, the account trimmed
        // and true for the boolean argument; cancel has no action.
        CommonDialog.showTwoButtonDialog(context, getString(R.string.dlg_title), getString(R.string.login_conflict_message), getString(R.string.go_on),
                new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog commonDialog, View v) {
                        LoginManager mLoginManager = (LoginManager)appRuntime.getManager(0);
                        mLoginManager.login(type,account.trim(),password,tenant_code,true,extra);
                    }
                }, getString(R.string.cancel), null);
    }

    @Override
    public void onUpdateDialogClosed() {
    }

    /**
     * 设置加载进度显示状态
     * @param visibleFlag
     */
    public void setProgressVisible(boolean visibleFlag) {
        ((TextView)loginStatusView.findViewById(R.id.login_status_message)).setText(R.string.is_login);
        // The text is first reset to the logging-in message, so a tip set by showLoadingStatus is
        // replaced even when the view is only being hidden.
        loginStatusView.setVisibility(visibleFlag?View.VISIBLE:View.GONE);
    }

    private void showLoadingStatus(String tip) {
        ((TextView) loginStatusView.findViewById(R.id.login_status_message)).setText(tip);
        // Unlike setProgressVisible, this shows the caller's tip; onLoginSuccess uses it while
        // user info loads.
        loginStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Serializable as an enum, which lets onSaveData put it in the bundle.
     */
    public enum LoginType{
        LOGIN,LoginByPhoneCode,LoginByPhonePwd
    }

}
