/*
 * Shows a PDF in this layout, either from a local file or after downloading it to a cache path,
 * and swaps between a centred progress button and a MuPDF reader view. Download events arrive
 * through the DownloadListener methods and are posted to a Handler, which forwards progress to the
 * PdfViewCallback and opens the file once the download finishes. Opening a file releases any
 * previous core, builds a new MuPDFCore, asks for a password when the document needs one, and
 * treats a zero-page document as a failure. resumeAlerts and pauseAlerts start and stop a loop
 * that waits for document alerts in the background, shows each one as a dialog, replies with the
 * pressed button and then waits again. release frees page bitmaps and the core, and cancels any
 * pending alert task or download.
 */
package com.jalvidor.base.ui.course.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.ReaderView;
import com.artifex.mupdfdemo.ThreadPerTaskExecutor;
import com.jalvidor.base.R;
import com.jalvidor.base.common.util.Md5Util;
import com.jalvidor.base.service.download.DownloadListener;
import com.jalvidor.base.service.download.FileDownloadTask;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.ui.widget.ProgressButton;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements DownloadListener so the download task can report back to this view, and
 * FilePicker.FilePickerSupport so the view can be passed as the second argument of the page
 * adapter.
 */
public class ElnPdfView extends RelativeLayout implements FilePicker.FilePickerSupport ,DownloadListener{
    private Context context = null;
    private MuPDFReaderView readerView = null;
    /**
     * The open document. It is null when nothing is open or the last open failed, is replaced by
     * openDocument and is cleared by release.
     */
    private MuPDFCore core = null;
    /**
     * Set by openDocument to the file's absolute path, or by downloadDocument to the download
     * target. Handler case 2 opens whatever path is stored here.
     */
    private String filePath = "";
    private ProgressButton progressButton = null;
    private AlertDialog.Builder dialogBuilder = null;
    private FileDownloadTask downloadTask = null;
    /**
     * Read by the background alert task and the dialog listeners, so that once the loop is stopped
     * they neither reply to the core nor start the loop again.
     */
    private boolean alertsActive = false;
    private PdfViewCallback callback = null;
    private AsyncTask<Void, Void, MuPDFAlert> alertTask = null;
    private AlertDialog alertDialog = null;

    /**
     * Drives onInterceptTouchEvent: false while the progress button is shown, true once the reader
     * is added.
     */
    private boolean readerShown = false;

    // 1: download progress, 2: download finished, 3: downloaded length, 4: download failed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (callback != null) {
                        // msg.obj holds the Integer boxed from the progress value, and the cast
                        // unboxes it.
                        callback.onDownloadProgress((int) msg.obj);
                    }
                    break;
                case 2:
                    if (callback != null) {
                        callback.onFileReady(filePath);
                    }
                    // The callback learns the path before the open is attempted, so it already has
                    // the path if onOpenFailed follows.
                    openFile(filePath);
                    break;
                case 3:
                    if (progressButton != null) {
                        // The object is a boxed Long from onDownloadedLength and is narrowed to
                        // int for the button's progress.
                        long size = (long)msg.obj;
                        progressButton.setProgress((int)size);
                    }
                    break;
                case 4:
                    if (callback != null) {
                        callback.showLoadError((int) msg.obj);
                    }
                    break;
            }

            // Returning false lets Handler.handleMessage run as well, and the base Handler
            // implementation does nothing.
            return false;
        }
    });

    public ElnPdfView(Context context) {
        super(context);
        this.context = context;
        initDialogBuilder();
    }

    public ElnPdfView(Context context, AttributeSet ats) {
        super(context, ats);
        this.context = context;
        initDialogBuilder();
    }

    public ElnPdfView(Context context, AttributeSet ats, int defStyle) {
        super(context, ats, defStyle);
        this.context = context;
        initDialogBuilder();
    }

    /**
     * One builder is shared by the password prompt and the alert dialogs, and each create() call
     * produces a separate dialog.
     */
    private void initDialogBuilder() {
        dialogBuilder = new AlertDialog.Builder(context);
    }

    public void openFile(String path) {
        openDocument(new File(path));
    }

    /**
     * The progress button is shown first. If the target file is already cached, downloadDocument
     * replaces the button with the reader straight away.
     */
    public void downloadAndOpen(String url) {
        showProgress();
        downloadDocument(url);
    }

    public void openDocument(final File file) {

        // Frees the previous document's bitmaps, core and alert task, and also cancels any
        // download still running.
        if (core != null)
            release();
        core = null;
        if (checkReadable(file)) {
            filePath = file.getAbsolutePath();
            // The path is the decoded path of a file URI. For example, a file named "a b.pdf"
            // gives the encoded path ".../a%20b.pdf", which is decoded back to ".../a b.pdf".
            core = openCore(Uri.decode(Uri.fromFile(file).getEncodedPath()));
            // Returns early without showing the reader or reporting failure. The reader is shown
            // later from the dialog once the password is accepted.
            if (core != null && core.needsPassword()) {
                promptPassword();
                return;
            } else {
                // A document with zero pages is dropped here, so it ends in the failure branch
                // below.
                if (core != null && core.countPages() == 0)
                    core = null;
            }
        }

        // Any failure, whether an unreadable file, an exception in openCore or zero pages, reaches
        // the callback as the same localized message.
        if (core == null) {
            if (callback != null) {
                callback.onOpenFailed(context.getString(R.string.cannot_open_document));
            }
        } else {
            showReader();
        }
    }

    private boolean checkReadable(File file) {
        boolean readerable = false;
        if (null != file) {
            Uri uri = Uri.fromFile(file);
            FLog.d("PdfView", "pdf uri:" + uri.toString());
            if (uri.toString().startsWith("content://")) {
                String reason = null;
                InputStream is = null;
                try {
                    is = context.getContentResolver().openInputStream(uri);
                    int len = is.available();
                    byte buffer[] = new byte[len];
                    is.read(buffer, 0, len);
                } catch (OutOfMemoryError e) {
                    FLog.e("PdfView", "Out of memory during buffer reading");
                    reason = e.toString();
                } catch (Exception e) {
                    FLog.e("PdfView", e, "Exception reading from stream: ");
                    reason = e.toString();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // openDocument then sees false, leaves core null and reports its own message as
                // well.
                if (reason != null) {
                    if (callback != null) {
                        callback.onOpenFailed(reason);
                    }
                    return false;
                }
            }
            readerable = true;
        }
        return readerable;
    }

    private void downloadDocument(String url) {
        // Mobile data only triggers a warning toast. The download still goes ahead.
        if (!NetworkUtil.isWifiConnected(context)) {
            ToastUtil.showToast(context, getResources().getString(R.string.in_mobile_net_will_cost));
        }

        // A path supplied by the callback takes precedence. A null or empty path falls through to
        // the MD5-based cache name below.
        if (callback != null) {
            filePath = callback.getCachePath(url);
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = cachePathFor(url);
        }
        FLog.d("PdfView", "download pdf file path:" + filePath);
        File file = new File(filePath);
        // An existing file at the target path is taken as complete and opened without downloading
        // again.
        if (file.exists()) {
            FLog.d("PdfView","file already exists don't download");
            if (callback != null) {
                callback.onFileReady(filePath);
            }
            openDocument(file);
        } else {
            // The download runs on the shared thread pool with this view as its listener, and its
            // results return through the handler.
            downloadTask = new FileDownloadTask(url, filePath, this);
            ThreadPool.post(downloadTask);
        }
    }

    /**
     * The name is the MD5 of the URL under the external cache directory, so the same URL always
     * maps to the same file and a second request finds it already present.
     */
    private String cachePathFor(String uri) {
        return EnvironmentUtils.getExternalCachePath() + File.separator + Md5Util.md5String(uri);
    }

    /**
     * Each call builds a new dialog with a masked input field. A wrong password calls this method
     * again for a fresh prompt, and Cancel only dismisses the dialog, leaving the core open with
     * no reader shown and no failure reported.
     */
    private void promptPassword() {
        final EditText passwordView = new EditText(context);
        passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setTransformationMethod(new PasswordTransformationMethod());

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setTitle(R.string.enter_password);
        dialog.setView(passwordView);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (core.authenticatePassword(passwordView.getText().toString())) {
                            // A zero-page document after successful authentication is dropped
                            // without showing the reader or calling onOpenFailed.
                            if (core != null && core.countPages() == 0)
                                core = null;
                            else {
                                showReader();
                            }
                        } else {
                            promptPassword();
                        }
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Assigns the field core as well as returning it, and resets the shared outline data to null
     * on each successful open. If the constructor throws, the method returns null and the field
     * keeps the value it had before the call.
     */
    private MuPDFCore openCore(String path) {
        MuPDFCore result;
        try {
            core = new MuPDFCore(context, path);
            OutlineActivityData.set(null);
            result = core;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public void refreshView() {
        if (readerView != null) {
            readerView.refresh(true);
        }
    }

    /**
     * Returns 0 when no reader has been created yet.
     */
    public int getDisplayPage() {
        return readerView != null ? readerView.getDisplayedViewIndex() : 0;
    }

    public void setDisplayPage(int displayPage) {
        // Requests equal to the current index are ignored. Others are clamped to 0..countPages() - 1;
        // for example, with 10 pages, 15 becomes 9.
        if (readerView != null && core != null) {
            if (displayPage != readerView.getDisplayedViewIndex()) {
                if (displayPage < 0) {
                    displayPage = 0;
                } else if (displayPage > core.countPages() - 1) {
                    displayPage = core.countPages() - 1;
                }
                readerView.setDisplayedViewIndex(displayPage);
            }
        }
    }

    /**
     * Removes the reader and clears readerShown, so touches are intercepted again. The same
     * progress button instance is reused across calls.
     */
    private void showProgress() {
        removeAllViews();
        readerShown = false;

        if (progressButton == null) {
            progressButton = new ProgressButton(context);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressButton, params);
    }

    /**
     * Each call builds a new reader view and a new page adapter over the current core.
     */
    private void showReader() {
        removeAllViews();

        readerView = new MuPDFReaderView(context) {
            @Override
            protected void onMoveToChild(int i) {
                super.onMoveToChild(i);
                // Page changes that arrive after release has cleared core are ignored.
                if (core == null)
                    return;
                // The zoom is reset to 1 on every page change, before the new index and the page
                // count are reported.
                readerView.setmScale(1);
                if (callback != null) {
                    callback.onPageChanged(i, core.countPages());
                }
            }

            @Override
            protected void onTapMainDocArea() {
                if (callback != null) {
                    callback.onTap();
                }
            }

            @Override
            protected void onDocMotion() {
                if (callback != null) {
                    callback.onDocMotion();
                }
            }

            @Override
            protected void onHit(Hit item) {
            }
        };

        readerView.setAdapter(new MuPDFPageAdapter(context, this, core));
        // Set before addView so that touch interception stops as soon as the reader is attached.
        readerShown = true;

        addView(readerView);
        if (callback != null) {
            // The start page is applied only when a callback is set. Without one the reader stays
            // on its default index.
            readerView.setDisplayedViewIndex(callback.getStartPage());
        }
    }

    public void setPdfViewCallback(PdfViewCallback cb) {
        callback = cb;
    }

    /**
     * Does nothing when no document is open. Core alerts are started before the loop that waits
     * for them.
     */
    public void resumeAlerts() {
        if (core != null) {
            core.startAlerts();
            startAlertLoop();
        }
    }

    /**
     * Stops in the reverse order of resumeAlerts: the loop first, so pending listeners stop
     * replying, then the core's alerts.
     */
    public void pauseAlerts() {
        if (core != null) {
            stopAlertLoop();
            core.stopAlerts();
        }
    }

    /**
     * Cancels any earlier waiting task and open dialog, so that after this call a single new task
     * is waiting for the next alert.
     */
    private void startAlertLoop() {
        alertsActive = true;
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        alertTask = new AsyncTask<Void, Void, MuPDFAlert>() {

            @Override
            protected MuPDFAlert doInBackground(Void... arg0) {
                // Runs off the UI thread. It returns null without waiting if the loop was already
                // stopped, and otherwise blocks in waitForAlert until the core raises an alert.
                if (!alertsActive)
                    return null;

                return core.waitForAlert();
            }

            @Override
            protected void onPostExecute(final MuPDFAlert result) {
                // no alert when the loop was stopped before waiting
                if (result == null)
                    return;
                // Maps each dialog button slot (0, 1, 2) to the response sent to the core. Slots
                // without a button stay None.
                final MuPDFAlert.ButtonPressed pressed[] = new MuPDFAlert.ButtonPressed[3];
                for (int i = 0; i < 3; i++)
                    pressed[i] = MuPDFAlert.ButtonPressed.None;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog = null;
                        if (!alertsActive)
                            return;

                        int index = 0;
                        // BUTTON1, BUTTON2 and BUTTON3 become indexes 0, 1 and 2. For example,
                        // pressing BUTTON2 on a YesNo alert picks pressed[1], which is No.
                        switch (which) {
                            case AlertDialog.BUTTON1:
                                index = 0;
                                break;
                            case AlertDialog.BUTTON2:
                                index = 1;
                                break;
                            case AlertDialog.BUTTON3:
                                index = 2;
                                break;
                        }
                        result.buttonPressed = pressed[index];
                        // Send the user's response to the core, so that it can
                        // continue processing.
                        core.replyToAlert(result);
                        // Start up the alert handling loop again.
                        startAlertLoop();
                    }
                };
                alertDialog = dialogBuilder.create();
                alertDialog.setTitle(result.title);
                alertDialog.setMessage(result.message);
                switch (result.iconType) {
                    case Error:
                        break;
                    case Warning:
                        break;
                    case Question:
                        break;
                    case Status:
                        break;
                }
                // The missing breaks are deliberate. OkCancel adds Cancel on BUTTON2 and then
                // falls into Ok, giving [Ok, Cancel, None], while YesNoCancel adds Cancel on
                // BUTTON3 and then falls into YesNo, giving [Yes, No, Cancel].
                switch (result.buttonGroupType) {
                    case OkCancel:
                        alertDialog.setButton(AlertDialog.BUTTON2, context.getString(R.string.cancel), listener);
                        pressed[1] = MuPDFAlert.ButtonPressed.Cancel;
                    case Ok:
                        alertDialog.setButton(AlertDialog.BUTTON1, context.getString(R.string.okay), listener);
                        pressed[0] = MuPDFAlert.ButtonPressed.Ok;
                        break;
                    case YesNoCancel:
                        alertDialog.setButton(AlertDialog.BUTTON3, context.getString(R.string.cancel), listener);
                        pressed[2] = MuPDFAlert.ButtonPressed.Cancel;
                    case YesNo:
                        alertDialog.setButton(AlertDialog.BUTTON1, context.getString(R.string.yes), listener);
                        pressed[0] = MuPDFAlert.ButtonPressed.Yes;
                        alertDialog.setButton(AlertDialog.BUTTON2, context.getString(R.string.no), listener);
                        pressed[1] = MuPDFAlert.ButtonPressed.No;
                        break;
                }
                // Cancelling the dialog, for example with the back key, replies None and restarts
                // the loop while the loop is still active.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alertDialog = null;
                        if (!alertsActive)
                            return;

                        result.buttonPressed = MuPDFAlert.ButtonPressed.None;
                        core.replyToAlert(result);
                        startAlertLoop();
                    }
                });

                alertDialog.show();
            }
        };

        alertTask.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    private void stopAlertLoop() {
        // The flag is cleared first, so a dialog listener or the background task that runs after
        // this point sees the loop as stopped.
        alertsActive = false;
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
    }

    /**
     * Does not remove views or reset readerShown, so the caller decides what is shown afterwards.
     */
    public void release() {
        if (readerView != null) {
            // Every child comes from MuPDFPageAdapter, which is why the cast to MuPDFView is used
            // to free each page's bitmaps.
            readerView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                public void applyToView(View view) {
                    ((MuPDFView) view).releaseBitmaps();
                }
            });
        }
        if (core != null)
            core.onDestroy();
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
        core = null;
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    @Override
    public void performPickFor(FilePicker filePicker) {

    }

    /**
     * Called by the download task; the progress value is forwarded through the handler as message
     * 1.
     */
    @Override
    public void onDownloadProgress(String url, String saveFilePath, int progress) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadedLength(String url, String saveFilePath, long soFarLength) {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = soFarLength;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadFinished(String url, String saveFilePath) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onFailure(String url, String saveFilePath, int errorCode) {
        handler.obtainMessage(4, errorCode).sendToTarget();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !readerShown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            FLog.d("PdfView", "onTapMainDocArea");
            callback.onTap();
        }
        return true;
    }
}
