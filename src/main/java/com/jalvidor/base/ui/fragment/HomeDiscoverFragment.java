/*
 * Builds the discovery tab: a list of entry rows that each open another screen, plus one row for
 * an external companion app whose button walks the user through download, install and open. Row
 * visibility comes from AccountManager. Learning map and knowledge base are read once when the
 * view is built. The department report is re-read on each resume or refreshReport call. The live
 * row and the external-app row follow the data passed to onModulesLoaded and onExternalAppsLoaded.
 * The external-app button keeps its step in downloadState: updateOpenButton derives it from
 * whether open_url resolves and whether the APK file exists, clicks advance it, and the download
 * callbacks update the label.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.TitleBarUtil;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.DownloadManager;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.BirthdayActivity;
import com.jalvidor.base.ui.activity.DepartmentReportActivity;
import com.jalvidor.base.ui.activity.KnowledgeBaseActivity;
import com.jalvidor.base.ui.activity.LearningMapActivity;
import com.jalvidor.base.ui.activity.LiveActivity;
import com.jalvidor.base.ui.activity.LotteryWebActivity;
import com.jalvidor.base.ui.activity.MagazineListActivity;
import com.jalvidor.base.ui.activity.MallEntranceActivity;
import com.jalvidor.base.ui.activity.QuizAuthorizeActivity;
import com.jalvidor.base.ui.entity.ExternalApp;
import com.jalvidor.base.ui.versionupdate.UpdateService;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.device.DeviceUtil;

import java.io.File;
import java.util.List;

public class HomeDiscoverFragment extends BaseFragment implements View.OnClickListener {
    private Button openButton = null;

    /**
     * Current step of the external-app button, one of the STATE_ strings used below. It starts
     * empty, and while it is empty a tap on the button matches no branch and does nothing until
     * updateOpenButton sets it.
     */
    private String downloadState = "";

    private RelativeLayout quizLayout = null;
    private View quizDivider = null;

    /**
     * The single external app behind the quiz row, taken from the first entry of the loaded list.
     * It is null until onExternalAppsLoaded succeeds with a non-empty list, and every button path
     * checks for null first.
     */
    private ExternalApp externalApp = null; // 第三方app

    private TextView tvDepartmentReport;

    private View reportDivider;

    private TextView liveText = null;
    private View liveDivider = null;

    public HomeDiscoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_discorver, container, false);
        TitleBarUtil.setTitle(view, getResources().getString(R.string.home_discovery));
        // INVISIBLE rather than GONE hides the back button while keeping its space in the title
        // bar.
        view.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        initViews(view);
        return view;
    }


    @Override
    protected void fixTransparentStatusBar(View rootView) {
        BaseActivity.addTransparentStatusBarBgView(mActivity,rootView);
        View statusBarBg = rootView.findViewById(R.id.status_bar_background);
        // Oppo and Vivo devices below API 23 get the b_1_b color behind the status bar; all other
        // devices use titlebar_bg.
        if (DeviceUtil.isOppoOrVivo() && Build.VERSION.SDK_INT < 23){
            statusBarBg.setBackgroundColor(getResources().getColor(R.color.b_1_b));
        }else {
            statusBarBg.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        }
    }

    @Override
    protected boolean isFixTransparentStatusBar() {
        return true;
    }

    private void initViews(View view) {

        tvDepartmentReport = (TextView) view.findViewById(R.id.tv_department_report);
        reportDivider = view.findViewById(R.id.divider_report);
        quizLayout = (RelativeLayout) view.findViewById(R.id.rl_quiz);
        quizDivider = view.findViewById(R.id.divider_quiz);
        openButton = (Button) view.findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        liveText = (TextView) view.findViewById(R.id.txt_live);
        liveDivider = view.findViewById(R.id.divider_live);

        tvDepartmentReport.setOnClickListener(this);

        TextView txtLearnMap = (TextView) view.findViewById(R.id.txt_learn_map);

        TextView txtKnowledge = (TextView) view.findViewById(R.id.txt_knowledge);

        View dividerLearnMap = view.findViewById(R.id.divider_learning_map);
        View dividerKnowledge = view.findViewById(R.id.divider_knowledge);

        view.findViewById(R.id.txt_birthday_wishes).setOnClickListener(this);
        view.findViewById(R.id.txt_business_magazine).setOnClickListener(this);
        view.findViewById(R.id.txt_lottery_center).setOnClickListener(this);
        view.findViewById(R.id.txt_mall).setOnClickListener(this);
        view.findViewById(R.id.txt_learn_map).setOnClickListener(this);
        view.findViewById(R.id.txt_live).setOnClickListener(this);
        view.findViewById(R.id.txt_knowledge).setOnClickListener(this);



        // These two flags are read only here, when the view is built, so a change to them shows
        // only after the view is recreated; the department report flag is instead re-read on every
        // resume.
        AccountManager am = (AccountManager)appRuntime.getManager(1);
        if(am.learningMapEnabled){
            txtLearnMap.setVisibility(View.VISIBLE);
            dividerLearnMap.setVisibility(View.VISIBLE);
        }else{
            txtLearnMap.setVisibility(View.GONE);
            dividerLearnMap.setVisibility(View.GONE);
        }

        if(am.knowledgeBaseEnabled){
            txtKnowledge.setVisibility(View.VISIBLE);
            dividerKnowledge.setVisibility(View.VISIBLE);
        }else{
            txtKnowledge.setVisibility(View.GONE);
            dividerKnowledge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the button step in case the app was installed or the APK removed while the
        // user was away, then asks for fresh external-app and module lists.
        updateOpenButton();
        AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
        updateReportVisibility(mAccountManager);
        mAccountManager.requestExternalApps();
        mAccountManager.requestModules();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back from hide does not run onResume, so the button update and the two requests
        // are repeated here; the report row is not refreshed on this path, and refreshReport
        // covers that.
        if (!hidden) {
            updateOpenButton();
            AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
            mAccountManager.requestExternalApps();
            mAccountManager.requestModules();
        }
    }

    /**
     * Shows or hides the report row and its divider together, from departmentReportEnabled.
     */
    private void updateReportVisibility(AccountManager accountManager){
        if (accountManager.departmentReportEnabled){
            tvDepartmentReport.setVisibility(View.VISIBLE);
            reportDivider.setVisibility(View.VISIBLE);
        } else {
            tvDepartmentReport.setVisibility(View.GONE);
            reportDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_live:
                LiveActivity.start(mActivity);
                break;
            case R.id.tv_department_report:
                DepartmentReportActivity.launch(getActivity());
                break;
            case R.id.txt_business_magazine:
                openActivity(MagazineListActivity.class);
                break;
            case R.id.txt_lottery_center:
                LotteryWebActivity.launch(getActivity());
                break;
            case R.id.txt_birthday_wishes:
                BirthdayActivity.start(getActivity());
                break;
            case R.id.txt_mall:
                MallEntranceActivity.start(getActivity());
                break;
            case R.id.txt_learn_map:
                LearningMapActivity.start(getActivity());
                break;
            case R.id.btn_open:
                if (externalApp != null) {
                    // Taps drive the button step. OPEN launches the app and INSTALL installs an
                    // APK already on disk. DOWNLOAD and CANCEL both start a download and move to
                    // DOWNLOADING, while DOWNLOADING cancels the download and moves to CANCEL.
                    if ("STATE_OPEN".equals(downloadState)) {
                        // 打开app
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse(externalApp.open_url));
                        // The scheme is resolved again at tap time; if nothing handles it now, the
                        // tap does nothing and the step stays OPEN until the next
                        // updateOpenButton.
                        List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {
                            // Any app may claim the scheme, so the session goes only through
                            // authorizeActivity, on the user's consent.
                            mIntent.putExtra("packageName", mActivity.getPackageName());
                            mIntent.putExtra("appName", getAppLabel());
                            mIntent.putExtra("authorizeActivity", QuizAuthorizeActivity.class.getCanonicalName());
                            startActivity(mIntent);
                        }
                    } else if ("STATE_INSTALL".equals(downloadState)) {
                        // 安装
                        File f = new File(UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
                        // If the APK was removed after the label was set, the tap does nothing.
                        if (f.exists()) {
                            UpdateService.installApk(mActivity, UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
                        }
                    } else if ("STATE_DOWNLOAD".equals(downloadState)) {
                        // The step changes before the download is requested, so a second tap while
                        // it runs takes the cancel branch.
                        downloadState = "STATE_DOWNLOADING";
                        DownloadManager downloadManager = (DownloadManager) appRuntime.getManager(7);
                        // The APK path is DOWNLOAD_DIR plus the String hashCode of down_url plus
                        // .apk; hashCode can be negative, so the name may begin with a minus sign.
                        // The same expression is rebuilt wherever the file is checked, installed
                        // or deleted, so every copy must stay identical.
                        downloadManager.downloadFile(externalApp.down_url, UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
                    } else if ("STATE_DOWNLOADING".equals(downloadState)) {
                        downloadState = "STATE_CANCEL";
                        DownloadManager downloadManager = (DownloadManager) appRuntime.getManager(7);
                        downloadManager.cancelDownload(externalApp.down_url);
                    } else if ("STATE_CANCEL".equals(downloadState)) {
                        downloadState = "STATE_DOWNLOADING";
                        DownloadManager downloadManager = (DownloadManager) appRuntime.getManager(7);
                        downloadManager.downloadFile(externalApp.down_url, UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
                    }
                }
                break;
            case R.id.txt_knowledge:{
                KnowledgeBaseActivity.start(mActivity);
                break;
            }
        }
    }

    /**
     * Derives the button step. If some activity handles open_url, the app counts as installed: the
     * step is OPEN and any leftover APK is deleted. Otherwise an existing APK gives INSTALL and no
     * file gives DOWNLOAD. Does nothing while externalApp is null.
     */
    private void updateOpenButton() {
        if (externalApp != null) {
            // 判读是否安装
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(externalApp.open_url));
            List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                openButton.setText(R.string.open);
                downloadState = "STATE_OPEN";
                File f = new File(UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
                if (f.exists()) {
                    f.delete();
                }
            } else {
                File f = new File(UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
                if (f.exists()) {
                    openButton.setText(R.string.install);
                    downloadState = "STATE_INSTALL";
                } else {
                    openButton.setText(R.string.download);
                    downloadState = "STATE_DOWNLOAD";
                }
            }
        }
    }

    private void openActivity(Class<?> mActivityClass) {
        Intent mIntent = new Intent(getActivity(), mActivityClass);
        startActivity(mIntent);
    }

    /**
     * Time of the last progress label update in milliseconds; starting at 0 lets the first
     * progress call always pass the 500 ms check.
     */
    private long lastProgressTime = 0;

    /**
     * Updates the label at most once per 500 ms and ignores progress for any other URL. The
     * percent uses integer division, so 512 of 2048 bytes gives 100 * 512 / 2048 = 25, shown as
     * 25%. The download step is not changed here.
     */
    public void onDownloadProgress(String url, long completed, long total) {
        if (externalApp != null && externalApp.down_url.equals(url)) {
            long now = System.currentTimeMillis();
            long span = now - lastProgressTime;
            if (span > 500) {
                long v = 100 * completed / total;
                openButton.setText(String.valueOf(v) + "%");

                lastProgressTime = now;
            }
        }
    }

    /**
     * Reads this app's display label from the PackageManager for the appName extra sent with the
     * open intent.
     */
    private String getAppLabel() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = mActivity.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) pm.getApplicationLabel(ai);
    }

    /**
     * A failure for this app's URL resets the button to DOWNLOAD so the next tap starts over.
     * Error code 2 shows the network message; any other code shows the generic download-failed
     * message.
     */
    public void onDownloadFailed(String url, int errorCode) {
        if (externalApp != null && externalApp.down_url.equals(url)) {
            openButton.setText(R.string.download);
            downloadState = "STATE_DOWNLOAD";
            if (2 == errorCode) {
                ToastUtil.showToast(mActivity, R.string.request_fail_network);
            } else {
                ToastUtil.showToast(mActivity, R.string.daren_download_fail);
            }
        }
    }

    /**
     * On completion the label switches to install and the installer starts at once from the same
     * APK path. downloadState is set from the file the next time updateOpenButton runs, on resume
     * or unhide.
     */
    public void onDownloadComplete(String url) {
        if (externalApp != null && externalApp.down_url.equals(url)) {
            openButton.setText(R.string.install);

            UpdateService.installApk(mActivity, UpdateService.DOWNLOAD_DIR + externalApp.down_url.hashCode() + ".apk");
        }
    }

    /**
     * Only the label changes on pause; the download step keeps its value.
     */
    public void onDownloadPaused(String url) {
        if (externalApp != null && externalApp.down_url.equals(url)) {
            openButton.setText(R.string.go_on);
        }
    }

    public void onExternalAppsLoaded(boolean success, List<ExternalApp> mExternalApps) {
        if (success) {
            if (mExternalApps != null && mExternalApps.size() > 0) {
                quizLayout.setVisibility(View.VISIBLE);
                quizDivider.setVisibility(View.VISIBLE);
                externalApp = mExternalApps.get(0);
                if (externalApp.down_url == null) {
                    externalApp.down_url = "";
                }
                if (externalApp.open_url == null) {
                    externalApp.open_url = "";
                }
                externalApp.open_url = externalApp.open_url + "://authorization";
                updateOpenButton();
            } else {
                quizLayout.setVisibility(View.GONE);
                quizDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a module named live is acted on: its enable flag shows or hides the live row and its
     * divider. If no such module comes back, the live row keeps its current visibility.
     */
    public void onModulesLoaded(boolean success, final ApiResponse<List<com.jalvidor.base.ui.entity.Module>> response) {
        List<com.jalvidor.base.ui.entity.Module> modules = response.data;
        if (success){
            for (com.jalvidor.base.ui.entity.Module module:modules){
                if ("live".equals(module.module)){
                    liveDivider.setVisibility(module.enable ? View.VISIBLE : View.GONE);
                    liveText.setVisibility(module.enable ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Lets a caller apply a changed report flag without waiting for a resume.
     */
    public void refreshReport() {
        AccountManager am = (AccountManager) appRuntime.getManager(1);
        updateReportVisibility(am);
    }
}
