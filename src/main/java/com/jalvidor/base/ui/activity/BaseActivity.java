/*
 * Common base for the app's activities. onCreate applies the static night-mode flag, registers the
 * activity in a static weak registry keyed by toString() for finishAll, optionally blocks
 * screenshots, fetches AppRuntime2, and calls onResolveIntent or onRestoreData depending on
 * whether there is saved state. setContentView records the root view and sets up a transparent
 * status bar according to API level and device vendor. Lifecycle callbacks log, track the resumed
 * and destroyed flags, and report to MobclickAgent and AppUsageTracker. Static helpers handle the
 * soft keyboard, closing every activity, status-bar views and switching night mode by restarting
 * the activity.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.util.AppUsageTracker;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.StatusbarColorUtils;
import com.jalvidor.lib.util.device.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * resumed is true between onResume and onPause. destroyed is set in onDestroy and is what
     * isDestroyed returns.
     */
    protected boolean resumed = false;
    protected boolean destroyed = false;
    /**
     * Extra key that setNightMode puts on the intent that restarts the activity.
     */
    public  static  String changeThemeKey="changeTheme";
    protected BaseActivity self;//自引用
    protected AppRuntime2 appRuntime;
    /**
     * Shared by every activity and read at the start of each onCreate, so a change affects
     * activities created after it.
     */
    private static boolean nightMode=false;
    protected FragmentManager fragmentManager;
    protected View rootView;//根布局
    protected View statusBarBackground;
    /**
     * Keys are toString() values (class name plus hex hash). Weak references keep the registry
     * from holding activities alive, and onDestroy removes each entry.
     */
    private static Map<String, WeakReference<BaseActivity>> activityRegistry = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the mode is in place when AppCompat creates the activity.
        AppCompatDelegate.setDefaultNightMode(nightMode?AppCompatDelegate.MODE_NIGHT_YES: AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        activityRegistry.put(toString(), new WeakReference<BaseActivity>(this));
        FLog.d("BaseActivity", toString() + " onCreate()");
        if (isBanScreenshot()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        appRuntime = (AppRuntime2) ((BaseApplication) getApplication()).getAppRuntime();
        fragmentManager = getSupportFragmentManager();
        onRequestWindowFeature();
        self = this;
        // With no saved state, the launching intent goes to onResolveIntent. On a restore,
        // onRestoreData runs here and runs again from onRestoreInstanceState.
        if (savedInstanceState == null) {
            onResolveIntent(getIntent());
        } else {
            onRestoreData(savedInstanceState);
        }
    }

    /**
     * Subclasses return true to add FLAG_SECURE in onCreate.
     */
    protected boolean isBanScreenshot() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and passes the result to the View overload, so both overloads
        // record rootView and apply the status-bar setup.
        View v = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(final View rootView) {
        this.rootView = rootView;
        super.setContentView(rootView);

        if (isFixTransparentStatusBar()) {//默认支持透明状态栏，按需进行设置
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // On Lollipop and later, content is laid out under a transparent status bar. On M
                // and later in day mode, the light-status-bar flag is also set.
                int uiCode=View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                //android6.0以后可以对状态栏文字颜色和图标进行修改
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !BaseActivity.isNight()) {
                    uiCode|=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(uiCode);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                fixTransparentStatusBar(rootView);
                // statusBarBackground is null unless a subclass assigned it first; in that case
                // the background branch of this call is skipped.
                fixTransparentStatusBarWhiteTextColor(rootView,statusBarBackground);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                fixTransparentStatusBar(rootView);
                fixTransparentStatusBarWhiteTextColor(rootView,statusBarBackground);
            } else {
                setStatusbarBackgroundGone();
            }
        } else {
            setStatusbarBackgroundGone();
        }

    }

    /**
     * Hides both the statusBarBackground field and any view with id status_bar_background in the
     * layout.
     */
    protected void setStatusbarBackgroundGone() {
        if (statusBarBackground!=null) {
            if (statusBarBackground.getVisibility() != View.GONE) {
                statusBarBackground.setVisibility(View.GONE);
            }
        }
        View v1=findViewById(R.id.status_bar_background);
        if(v1!=null) {
            if (v1.getVisibility() != View.GONE) {
                v1.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isFixTransparentStatusBar(){
        return true;
    }
    protected void fixTransparentStatusBar(View rootView){

    }
    /**
     * Returns true when a vendor-specific fix was applied or the background was painted. On Meizu
     * or MIUI devices StatusbarColorUtils.fix is called, with dark text requested only in day
     * mode. On M and later nothing is done here, because the system flag already handles it. On
     * other devices a visible background gets a solid colour on Oppo or Vivo, and a drawable
     * everywhere else.
     */
    public boolean fixTransparentStatusBarWhiteTextColor(View rootView,View statusBarBackground){
        boolean isFlyme = false;
            boolean shouldChangeTextColor=!isNight();
            if (DeviceUtil.isMeizu()){
                StatusbarColorUtils.fix(3000,this,shouldChangeTextColor);
                isFlyme = true;
            } else if (DeviceUtil.isMIUI()){
                StatusbarColorUtils.fix(2000,this,shouldChangeTextColor);
                isFlyme = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            } else if (statusBarBackground!=null){
                if (statusBarBackground.getVisibility()==View.VISIBLE){
                    if (DeviceUtil.isOppoOrVivo()){
                        statusBarBackground.setBackgroundResource(R.color.b_1_b);
                    }else {
                        statusBarBackground.setBackgroundResource(R.drawable.status_bar_background);
                    }
                    isFlyme=true;
                }
            }
        return isFlyme;
    }
    /**
     * Subclasses that override this without calling super lose the font-scale reset.
     */
    protected void onRequestWindowFeature() {
        adjustFontScale();
    }

    protected void onResolveIntent(Intent intent) {

    }

    protected void onRestoreData(Bundle outState) {

    }

    /**
     * Final, so subclasses save state only through the onSaveData hook.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveData(outState);
        FLog.d("BaseActivity", toString() + " onSaveInstanceState()");
    }

    protected void onSaveData(Bundle outState) {

    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FLog.d("BaseActivity", toString() + " onRestoreInstanceState()");
        onRestoreData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        FLog.d("BaseActivity", toString() + " onResume()");
        super.onResume();
        this.resumed = true;
        // Informs the shared runtime that this activity is now in front.
        this.appRuntime.onActivityResumed(this);
        MobclickAgent.onResume(this);
        AppUsageTracker.sendInUse();
    }

    @Override
    protected void onPause() {
        FLog.d("BaseActivity", toString() + " onPause()");
        // The flag is cleared before super.onPause, so isResume() is already false during the
        // pause.
        this.resumed = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        FLog.d("BaseActivity", toString() + " onStop()");
        super.onStop();
        AppUsageTracker.sendCheckNotInUse();
    }

    @Override
    protected void onStart() {
        FLog.d("BaseActivity", toString() + " onStart()");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        FLog.d("BaseActivity", toString() + " onDestroy()");
        // Removes this activity's registry entry so finishAll no longer reaches it.
        activityRegistry.remove(toString());
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }

    public boolean isResume() {
        return this.resumed;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FLog.d("BaseActivity", toString() + " onRestart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FLog.d("BaseActivity", toString() + " onNewIntent()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FLog.d("BaseActivity", toString() + " onActivityResult()");
    }

    @Override
    public void onBackPressed() {
        FLog.d("BaseActivity", toString() + " onBackPressed()");
        // An IllegalStateException from the default back handling is only logged. finish() then
        // runs, so Back closes the activity unless a fragment back stack entry was popped.
        int backStackEntries = fragmentManager.getBackStackEntryCount();
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            FLog.e("BaseActivity", e, null);
        }

        BaseActivity.closeInputMethod(this);
        // If there were 2 back stack entries before and 1 after, a fragment was popped and the
        // activity stays open. If there were 0 before and 0 after, finish() runs.
        if (fragmentManager.getBackStackEntryCount() >= backStackEntries) {
            finish();
        }
    }

    @Override
    public String toString() {
        // Used both as the registry key and as the log prefix. The hash comes from hashCode(),
        // which is Object's unless a subclass overrides it.
        return this.getClass().getName() + "@" + Integer.toHexString(this.hashCode());
    }

    /**
     * Forces a font scale of 1 so the system font-size setting does not scale this activity's
     * text.
     */
    private void adjustFontScale() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * Needs a focused view to supply the window token, so it does nothing when nothing is focused.
     */
    public static void closeInputMethod(BaseActivity self) {
        if (self != null && self.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                View currentFocus = self.getCurrentFocus();
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * The input is toggled only when imm.isActive() returns false.
     */
    public static void showSoftInput(BaseActivity self) {
        if (self != null) {
            InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isActive()) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Finishes every registered activity that is still alive, unless it is already finishing or
     * destroyed. It then clears each reference and empties the registry. Any exception is logged
     * and not rethrown.
     */
    public static void finishAll() {
        try {
            if (activityRegistry != null) {
                Iterator<Map.Entry<String, WeakReference<BaseActivity>>> iterator = activityRegistry.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, WeakReference<BaseActivity>> next = iterator.next();
                    WeakReference<BaseActivity> ref = next.getValue();
                    if (ref != null && ref.get() != null) {
                        BaseActivity activity = ref.get();
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            activity.finish();
                        }
                        ref.clear();
                    }
                }
                activityRegistry.clear();
            }
        } catch (Exception e) {
            FLog.e("finishAll", e, null);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The view is added full-size inside the root when the root is a RelativeLayout or
     * FrameLayout. Otherwise it is added to the window's decor view.
     */
    public void addToRootView(View view) {
        boolean isAdded = false;
        if (rootView != null) {
            if (rootView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ((RelativeLayout) rootView).addView(view, lp);
                isAdded = true;
            } else if (rootView instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ((FrameLayout) rootView).addView(view, lp);
                isAdded = true;
            }
        }
        if (!isAdded) {
            FrameLayout parent = (FrameLayout) getWindow().getDecorView();
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            parent.addView(view, rootParams);
        }
    }

    /**
     * Removes the view from both the root and the decor view, so it is removed whichever one
     * addToRootView used.
     */
    public void removeFromRootView(View view) {
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeView(view);
        }
        FrameLayout parent = (FrameLayout) getWindow().getDecorView();
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        parent.removeView(view);
    }

    /**
     * 增加一个透明状态栏的View
     */
    public static View addTransparentStatusBarBgView(BaseActivity baseActivity, View rootView) {
        // Inserts a status-bar-height view at index 0, but only when the root is a vertical
        // LinearLayout. Otherwise view stays null and the colour fix runs without a background.
        // Returns the inserted view or null.
        View view = null;
        if (baseActivity != null) {
            if (rootView instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) rootView;
                if (layout.getOrientation() == LinearLayout.VERTICAL) {
                    view = baseActivity.getTransparentStatusBarView();
                    layout.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) baseActivity.getResources().getDimension(R.dimen.status_bar_height)));
                }
            }
            baseActivity.fixTransparentStatusBarWhiteTextColor(rootView,view);
        }
        return view;
    }

    /**
     * Inflates a new, unattached view on every call.
     */
    public View getTransparentStatusBarView() {
        return LayoutInflater.from(this).inflate(R.layout.transparent_status_bar_bg_view, null, false);
    }


    /**
     * 切换日间/夜间模式
     */
    public void setNightMode(boolean night){
        // Stores the flag, finishes this activity and starts a new instance of the same class,
        // which applies the mode in its onCreate. The new intent carries only changeThemeKey, not
        // the original extras.
        nightMode=night;
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        Intent intent=new Intent(this,this.getClass());
        intent.putExtra(changeThemeKey,true);
        startActivity(intent);
    }

    /**
     * Reads the static flag that setNightMode sets.
     */
    public static boolean isNight(){
        return nightMode;
    }
}
