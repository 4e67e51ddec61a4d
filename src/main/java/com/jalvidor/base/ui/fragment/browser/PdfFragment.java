/*
 * Displays a PDF course document in an ElnPdfView with a page control bar, and keeps each user's
 * reading position in preferences. restoreState takes the delegate's BrowserEvent and loads the
 * saved page and read-page values. It then either asks the event manager to decode a local file or
 * has the view download the URL; onFileReady decodes the download, and onDecodeResult opens the
 * decoded file. onPageChanged keeps currentPage and totalPage up to date and reports completion
 * once on the last page, while onStop re-encodes the file and writes the position back.
 * courseFinished, finishSent and browserEvent carry state between these callbacks and are reset by
 * each restoreState.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.Md5Util;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.base.ui.course.ui.ElnPdfView;
import com.jalvidor.base.ui.course.ui.PdfViewCallback;
import com.jalvidor.base.ui.course.ui.PdfViewControlBarView;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;
import com.nd.android.pad.player.ndv.NDVDecode;

import java.io.File;

public class PdfFragment extends BaseBrowserFragment<BaseBrowserFragment.BrowserDelegate> implements PdfViewControlBarView.ControlBarCallback, PdfViewCallback {
    private ElnPdfView pdfView = null;
    private int totalPage = 0;
    /**
     * Zero-based page index; the control bar is given this value plus one.
     */
    private int currentPage = 0;
    private int readPage = 0;
    private PdfViewControlBarView controlBarView = null;

    /**
     * Set by notifyCourseFinish; while true, onStop and the next restoreState save through
     * saveProgress instead of storing the raw page.
     */
    private boolean courseFinished = false;

    private boolean finishSent = false;
    /**
     * The event loaded by the last restoreState, kept so its progress can still be saved after the
     * delegate has moved on to another event.
     */
    private BrowserEvent browserEvent = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf, container, false);
    }

    @Override
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Created only once and then reused, so repeated calls return the same bar with the same
        // callback.
        if(controlBarView == null) {
            controlBarView = new PdfViewControlBarView(mActivity);
            controlBarView.setIPdfViewControlCallback(this);
        }
        return controlBarView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindPdfView(view);
        // restoreState uses pdfView, so binding has to come first.
        restoreState();
        return view;
    }

    private void bindPdfView(View rootView) {
        pdfView = (ElnPdfView) rootView.findViewById(R.id.pdf_view);
        pdfView.setPdfViewCallback(this);

        if (null != controlBarView) {
            controlBarView.setOrientation(mActivity.getResources().getConfiguration().orientation);
        }
        // The guide is shown once, because the first-use flag is cleared right after it.
        if (isFirstUse()) {
            mDelegate.showGuide(R.drawable.pdf_usage_landscape, R.drawable.pdf_usage_portrait);
            setFirstUseFalse();
        }
    }

    private void restoreState() {
        // 保存退出前数据
        if(courseFinished && browserEvent != null) {
            // This runs before totalPage and browserEvent are reset below, so the previous
            // document's page count and event are the ones saved.
            saveProgress(browserEvent);
        }
        courseFinished = false;
        finishSent = false;

        BrowserEvent event = mDelegate.getEvent();
        browserEvent = event;
        // The page count stays unknown until the view reports it through onPageChanged.
        totalPage = 0;
        if(event != null){
            currentPage = loadPageRecord(buildPageKey(event.cacheKey));
            readPage = loadPageRecord(buildReadPageKey(event.cacheKey));
            if (null != controlBarView) {
                controlBarView.setProgressDrag(event.isRead);
                // Shown as a one-based number, so a saved index of 0 displays as page 1.
                controlBarView.setCurrentPage(currentPage + 1);
                controlBarView.setTotalPage(totalPage);
                controlBarView.setHasReadPage(readPage);
            }

            setTitle(event.title);
            File file = event.file;
            // A file already on disk is decoded through the event manager; otherwise the view
            // downloads the URL and onFileReady decodes the result.
            if(file != null && file.exists()) {
                ((EventManager) appRuntime.getManager(4)).fireDecodePdf(file);
            } else {
                pdfView.downloadAndOpen(event.url);
            }
        }
    }

    private void showPage(int pageIndex) {
        pdfView.setDisplayPage(pageIndex);
    }

    public static void savePageRecord(String key, int value) {
        FLog.d("PdfFragment","save pdf page key:" + key + " value:" + value);
        PrefsHelper.getInstance().putInt(key, value).commit();
    }

    public static int loadPageRecord(String key) {
        int savedPage = PrefsHelper.getInstance().getInt(key, 0);
        FLog.d("PdfFragment","load pdf page key:" + key + " value:" + savedPage);
        return savedPage;
    }

    /**
     * The key is the global nameAndtenant string followed by the resource id, so saved positions
     * are kept apart per that prefix; buildReadPageKey adds readPage to the same key.
     */
    public static String buildPageKey(String resourceID) {
        return PrefsHelper.getInstance().getGlobalString("nameAndtenant") + resourceID;
    }

    public static String buildReadPageKey(String resourceID) {
        return PrefsHelper.getInstance().getGlobalString("nameAndtenant") + resourceID + "readPage";
    }

    /**
     * Joins the user id, course id and type with a bar; for example, user 42, course 1001 and type
     * 3 give 42|1001|3.
     */
    public static String buildCacheKey(Context context, long courseId, int type) {
        StringBuilder builder = new StringBuilder();
        builder.append(UserSession.getInstance(context).user_id);
        builder.append("|");
        builder.append(courseId);
        builder.append("|");
        builder.append(type);
        return builder.toString();
    }

    @Override
    public void resumeCourse() {

    }

    @Override
    public void refreshView() {
        restoreState();
    }

    @Override
    public void pauseCourse() {

    }

    @Override
    public boolean hasRead() {
        BrowserEvent event = mDelegate.getEvent();
        return event != null && event.isRead;
    }

    @Override
    protected String getFirstUseKey() {
        return "is_first_look_pdf_v1";
    }

    @Override
    public String getCachePath(String resourceId) {
        // Stays empty when there is no event or no writable path.
        String cachePath = "";
        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            String source = StorageUtil.getWritePathIgnoreError(BaseApplication.getInstance(), ".dat");
            if (!TextUtils.isEmpty(source)) {
                // Removes .dat from the path and appends cache; for example, /sd/app/.dat becomes
                // /sd/app/cache.
                String cacheFolder = source.replace(".dat", "");
                if (cacheFolder != null && !"".equals(cacheFolder.trim())) {
                    cacheFolder += "cache";
                    File folder = new File(cacheFolder);
                    folder.mkdirs();
                    resourceId = event.cacheKey + resourceId;
                    // Hashed together with event.cacheKey, so the same resourceId under a different
                    // event.cacheKey gets a different file.
                    resourceId = Md5Util.md5String(resourceId);
                    cachePath = cacheFolder + File.separator + resourceId;
                }
            }
        }
        return cachePath;
    }

    @Override
    public void showLoadError(int errorCode) {
        String errorMsg = null;
        // Codes -2 and -3 each pick their own message, and any other code falls back to the
        // generic download failure text.
        if (errorCode == -2) {
            errorMsg = getString(R.string.space_not_enough_retry);
        } else if (errorCode == -3) {
            errorMsg = getString(R.string.no_internal_card);
        } else {
            errorMsg = getString(R.string.downloaded_fail);
        }
        ToastUtil.showToast(mActivity, errorMsg);
    }

    @Override
    public void onFileReady(String filePath) {
        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            event.file = new File(filePath);
            // The downloaded file is stored on the event so that onStop and a later restoreState
            // find it on disk.
            NDVDecode.decodePdf(event.file);
        }
    }

    @Override
    public void onPageChanged(int currentPage, int totalPages) {
        FLog.d("PdfFragment", "moveToPage:" + currentPage + " " + totalPages);
        this.currentPage = currentPage;
        this.totalPage = totalPages;

        // Pages are zero-based, so index totalPage-1 is the last page; finishSent keeps
        // completeReading to one call until restoreState or notifyCourseFinish clears it, and it
        // is skipped when event.isRead is already true.
        if (this.currentPage + 1 == totalPage) {
            BrowserEvent event = mDelegate.getEvent();
            if (event != null && !event.isRead && !finishSent) {
                finishSent = true;
                mDelegate.completeReading();
            }
        }
        if (controlBarView != null) {
            controlBarView.setTotalPage(totalPages);
            controlBarView.setCurrentPage(currentPage + 1);
        }
    }

    @Override
    public int getStartPage() {
        return currentPage;
    }

    @Override
    public void onTap() {
        // Passes whatever needFullScreen returns, so a tap can either leave or enter full screen,
        // while document motion below always enters it.
        mDelegate.setFullScreenState(needFullScreen(), true);
    }

    @Override
    public void onDocMotion() {
        mDelegate.setFullScreenState(true, true);
    }

    @Override
    public void onOpenFailed(String msg) {
        ToastUtil.showToast(mActivity, msg);
    }

    @Override
    public void onDownloadProgress(int progress) {
        // The view shows the bytes loaded itself.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != pdfView) {
            pdfView.refreshView();
        }
        if (controlBarView != null) {
            controlBarView.setOrientation(newConfig.orientation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(pdfView != null) {
            pdfView.resumeAlerts();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nothing is saved unless both views exist, because the saved values are read from them.
        if(pdfView != null && controlBarView != null) {
            BrowserEvent event = mDelegate.getEvent();
            if (event != null) {
                File file = event.file;
                if (null != file && file.exists()) {
                    ((EventManager) appRuntime.getManager(4)).fireEncodePdf(file);
                }
                // An unfinished course stores the exact page and read count, while a finished one
                // goes through saveProgress.
                if (!courseFinished) {
                    savePageRecord(buildPageKey(event.cacheKey), pdfView.getDisplayPage());
                    savePageRecord(buildReadPageKey(event.cacheKey), controlBarView.getHasReadPage());
                } else {
                    saveProgress(event);
                }
            }
            pdfView.pauseAlerts();
        }
    }

    private void saveProgress(BrowserEvent event) {
        int page = 0;
        // A finish on the last page stores page 0 so the next open starts from the beginning. For
        // example, with 10 pages, showing index 9 saves 0, while showing index 4 saves 4. The read
        // value is set to 1 in both cases.
        if (totalPage == pdfView.getDisplayPage() + 1) {
            page = 0;
        } else {
            page = pdfView.getDisplayPage();
        }
        savePageRecord(buildPageKey(event.cacheKey), page);
        savePageRecord(buildReadPageKey(event.cacheKey), 1);
    }

    public void onDecodeResult(ApiResponse<File> r) {
        if(null != r){
            // Status 1 or 2 opens the returned file, 3 is only logged, and 0 shows the not-found
            // toast; any other status does nothing.
            if (2L == r.status || 1L == r.status) {
                pdfView.openDocument(r.data);
            } else if (3 == r.status) {//文档转码失败
                if (null != r.data) {
                    FLog.d("PdfFragment", "decode fail：" + r.data.getAbsolutePath());
                }
            } else if (0 == r.status) {//文档不存在
                ToastUtil.showToast(mActivity, R.string.file_not_exist);
            }
        }
    }

    public void onEncodeResult(ApiResponse<File> r) {
        if(null != r){
            // Only status 0 is shown to the user; any other result is just logged.
            if (0 == r.status) {//文档不存在
                ToastUtil.showToast(mActivity, R.string.file_not_exist);
            } else {
                if (null != r.data) {
                    FLog.d("PdfFragment", r.data.getAbsolutePath() + " encode result：" + r.status);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pdfView != null) {
            pdfView.release();
        }
    }

    @Override
    public void onPageScrolled(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
        // Choosing a page from the bar also leaves full screen.
        mDelegate.setFullScreenState(false, true);
    }

    @Override
    public void onMenuClick() {
        mDelegate.onCourseReset();
    }

    @Override
    public void onSwitchScreenClick() {
        mDelegate.onCourseStarted();
    }

    @Override
    public void pauseReader() {
        mDelegate.setFullScreenState(false, false);
    }

    @Override
    public void notifyCourseFinish(boolean sync) {
        // finishSent is cleared so completeReading can fire again on the last page, but
        // onPageChanged still skips it once event.isRead is true.
        courseFinished = sync;
        finishSent = false;
        BrowserEvent event = mDelegate.getEvent();
        if (event != null && controlBarView != null) {
            controlBarView.setProgressDrag(event.isRead);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the back press is not consumed here.
        return false;
    }
}
