/*
 * Publishes named events to observers through the inherited notifyObserver. Each event carries a
 * payload: a single value, an Object array read by index, or an ApiResponse holding extras and
 * data. Some events fire directly on the caller's thread. Others post work to ThreadPool (file
 * encoding and decoding, saved search keywords, device photos, log cleanup, scan parsing) and fire
 * from the worker once it is done. DownloadManager uses the file-download events to report each
 * transfer; the constructor ignores its runtime argument and no state is kept.
 */
package com.jalvidor.base.manager;

import android.text.TextUtils;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.CourseSearchKeyword;
import com.jalvidor.base.common.entity.PracticeResultData;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.PushMessageParser;
import com.jalvidor.base.thirdpart.album.PhotoClassify;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.GsonUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.nd.android.pad.player.ndv.NDVDecode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class EventManager extends BusinessManager {


    public EventManager(AppRuntime2 runtime) {
    }


    /**
     * The three ids go into extras as longs under their own names, and the practice results become
     * the response data.
     */
    public void firePracticeCourseFinish(long planId, long solutionId, long courseId, PracticeResultData results) {
        ApiResponse response = new ApiResponse();
        response.extras.putLong("planId", planId);
        response.extras.putLong("solutionId", solutionId);
        response.extras.putLong("courseId", courseId);
        response.data = results;
        notifyObserver(true, "ACT_PRACTICE_COURSE_FINISH", response);
    }

    /**
     * Carries the inherited NULL_2 placeholder instead of a real payload.
     */
    public void fireGuessLikeDismiss() {
        notifyObserver(true, "ACT_GUESS_LIKE_DISMISS", NULL_2);
    }

    public void fireZipDownloadSuccess(String courseId) {
        notifyObserver(true, "ACT_COURSE_ZIP_DOWNLOAD_SUC", courseId);
    }

    public void fireZipDownloadFail(String courseId, int errorcode) {
        // Observers read the payload by index: [0] course id, [1] error code.
        notifyObserver(true, "ACT_COURSE_ZIP_DOWNLOAD_FAIL", new Object[]{courseId, errorcode});
    }

    /**
     * Same array layout as the failure event, with the progress boxed as a Long in slot [1].
     */
    public void fireZipDownloadProgress(String courseId, long progress) {
        notifyObserver(true, "ACT_COURSE_ZIP_DOWNLOAD_PROGRESS", new Object[]{courseId, progress});
    }

    /**
     * Unlike fireCourseFinish, the ids here are Strings, so observers must read them with
     * getString.
     */
    public void fireZipDownloadDelete(String planId, String solutionId, String courseId) {
        ApiResponse response = new ApiResponse();
        response.extras.putString("planId", planId);
        response.extras.putString("solutionId", solutionId);
        response.extras.putString("courseId", courseId);
        notifyObserver(true, "ACT_COURSE_ZIP_DOWNLOAD_DELETE", response);
    }

    /**
     * isSuccess passes through as the event's success flag, while the other events in this class
     * always pass true.
     */
    public void fireWebCommonResponse(boolean isSuccess, String type, String json) {
        // A null type or json is replaced by NULL_2, so the array never holds a raw null.
        notifyObserver(isSuccess, "ACT_WEB_COMMON_RESPONSE", new Object[]{type == null ? NULL_2 : type, json == null ? NULL_2 : json});
    }

    /**
     * Payload is [0] key and [1] count, boxed as an Integer.
     */
    public void fireTrainParticipantNum(String key, int num) {
        notifyObserver(true, "ACT_TRAIN_PARTICIPANT_NUM", new Object[]{key, num});
    }

    /**
     * All file-download events log under the "DownloadManager" tag.
     */
    public void fireStartFileDownload(String url) {
        FLog.d("DownloadManager", "fireStartDownloadFile:" + url);
        notifyObserver(true, "ACT_START_FILE_DOWNLOAD", url);
    }

    /**
     * Payload is [0] url and [1] code. DownloadManager sends 0 for too little storage, 1 for other
     * failures and 2 for no network.
     */
    public void fireFailFileDownload(String url, int errorCode) {
        FLog.d("DownloadManager", "fireFailDownloadFile:" + url + " errorCode:" + errorCode);
        notifyObserver(true, "ACT_FAIL_FILE_DOWNLOAD", new Object[]{url, errorCode});
    }

    /**
     * Payload is [0] url, [1] bytes so far and [2] expected total, both as Long; fired from the
     * download worker thread.
     */
    public void fireProgressFileDownload(String url, long size, long totalSize) {
        notifyObserver(true, "ACT_PROGRESS_FILE_DOWNLOAD", new Object[]{url, size, totalSize});
        FLog.d("DownloadManager", "fireProgressDownloadFile:" + url + " size:" + size + " totalSize:" + totalSize);
    }

    /**
     * Success and cancel events carry only the bare URL string.
     */
    public void fireSucFileDownload(String url) {
        notifyObserver(true, "ACT_SUC_FILE_DOWNLOAD", url);
        FLog.d("DownloadManager", "fireSucDownloadFile:" + url);
    }

    public void fireCancelFileDownload(String url) {
        notifyObserver(true, "ACT_CANCEL_FILE_DOWNLOAD", url);
        FLog.d("DownloadManager", "fireCancelDownloadFile:" + url);
    }

    /**
     * Encoding runs on the thread pool. The event carries the result in response.status and the
     * same file in response.data.
     */
    public void fireEncodePdf(final File out) {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireEncodePdf", 5) {
            @Override
            public void run() {
                // The response is created on the caller's thread but filled and sent only on the
                // worker, so observers see status and data already set.
                response.status = NDVDecode.encodePdf(out);
                response.data = out;
                notifyObserver(true, "ACT_ENCODE_PDF", response);
            }
        });
    }

    /**
     * Same pattern as fireEncodePdf: status from the decoder, the file as data, and the event
     * fired from the pool thread.
     */
    public void fireDecodePdf(final File out) {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireDecodePdf", 5) {
            @Override
            public void run() {
                response.status = NDVDecode.decodePdf(out);
                response.data = out;
                notifyObserver(true, "ACT_DECODE_PDF", response);
            }
        });
    }

    /**
     * Same pattern as fireEncodePdf, using the MP3 encoder and its own event name.
     */
    public void fireEncodeMp3(final File out) {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireEncodeMp3", 5) {
            @Override
            public void run() {
                response.status = NDVDecode.encodeMp3(out);
                response.data = out;
                notifyObserver(true, "ACT_ENCODE_MP3", response);
            }
        });
    }

    /**
     * Same pattern as fireEncodePdf, using the MP3 decoder and its own event name.
     */
    public void fireDecodeMp3(final File out) {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireDecodeMp3", 5) {
            @Override
            public void run() {
                response.status = NDVDecode.decodeMp3(out);
                response.data = out;
                notifyObserver(true, "ACT_DECODE_MP3", response);
            }
        });
    }

    /**
     * Ids are longs here, while fireExamFinish uses Strings and an "examId" key.
     */
    public void fireCourseFinish(long planId, long solutionId, long courseId) {
        ApiResponse response = new ApiResponse();
        response.extras.putLong("planId", planId);
        response.extras.putLong("solutionId", solutionId);
        response.extras.putLong("courseId", courseId);
        notifyObserver(true, "ACT_COURSE_FINISH", response);
    }

    public void fireExamFinish(String planId, String solutionId, String examId) {
        ApiResponse response = new ApiResponse();
        response.extras.putString("planId", planId);
        response.extras.putString("solutionId", solutionId);
        response.extras.putString("examId", examId);
        notifyObserver(true, "ACT_EXAM_FINISH", response);
    }

    /**
     * When nothing is saved, data stays unset and the event still fires, so observers must handle
     * a missing list.
     */
    public void fireGetSearchCourseData() {
        final ApiResponse response = new ApiResponse();

        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireGetSearchCourseData", 5) {
            @Override
            public void run() {
                String key = PrefsHelper.getInstance().getString("course_search_keyword");
                if (!TextUtils.isEmpty(key)) {
                    List<CourseSearchKeyword> keywords = GsonUtil.fromJson2List(key, CourseSearchKeyword.class);
                    response.data = keywords;
                }
                notifyObserver(true, "ACT_GET_COURSE_SEARCH_DATA", response);
            }
        });
    }

    /**
     * A null list is stored as an empty string, which fireGetSearchCourseData treats as no data.
     * The value is committed before the event fires.
     */
    public void firePutSearchCourseKeyword(final List<CourseSearchKeyword> keywords) {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("firePutSearchCourseKeyword", 5) {
            @Override
            public void run() {
                String key = "";
                if (null != keywords) {
                    key = GsonUtil.fromList2Json(keywords);
                }
                PrefsHelper.getInstance().putString("course_search_keyword", key).commit();
                notifyObserver(true, "ACT_PUT_COURSE_SEARCH_DATA", response);
            }
        });
    }

    /**
     * data starts as an empty list, so observers always receive a list even when classification
     * fails. Photos are appended only when classify succeeds.
     */
    public void fireGetPhoneImage() {
        final ApiResponse response = new ApiResponse();
        response.data = new ArrayList<>();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireGetPhoneImage", 5) {
            @Override
            public void run() {
                PhotoClassify classify = new PhotoClassify(BaseApplication.getInstance().getContentResolver());
                if (classify.classify()) {
                    ((List) response.data).addAll(classify.getClassifiedPhotos());
                }
                notifyObserver(true, "ACT_GET_PHONE_IMAGE", response);
            }
        });
    }


    /**
     * Empties the log root, sparing directories listed in KEPT_DIRS and the log file now in use.
     * For every other directory, the filter first deletes that directory's children with the same
     * filter, then returns true so the caller deletes the directory itself.
     */
    public void fireClearCache() {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireGetPhoneImage", 5) {
            @Override
            public void run() {
                final String currentLog = FLog.getCurrentLogPath();
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        boolean contain;
                        String path = pathname.getAbsolutePath();
                        if (pathname.isDirectory()) {
                            if (AppConfig.LogPaths.KEPT_DIRS.contains(path)) {
                                contain = false;
                            } else {
                                deleteFiltered(this, pathname);
                                contain = true;
                            }
                        } else {
                            // A file is kept when its absolute path is a substring of the current
                            // log path, as with an exact match.
                            if (pathname.isFile() && currentLog != null && currentLog.contains(path)) {//不删除正在使用的日志
                                contain = false;
                            } else {
                                contain = true;
                            }
                        }
                        return contain;
                    }
                };
                File root = new File(AppConfig.LogPaths.ROOT_DIR);
                deleteFiltered(filter, root);
                notifyObserver(true, "ACT_CACHE_CLEAR", response);
            }
        });
    }

    /**
     * listFiles runs the filter on each child, so the filter's recursive deletions happen during
     * listing. Returns early when the directory cannot be listed, and ignores failures from
     * delete.
     */
    private void deleteFiltered(FileFilter filter, File root) {
        if (root.exists()) {
            File[] files = root.listFiles(filter);
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * The event fires even when the parser returns null; in that case data is null and a toast is
     * shown first.
     */
    public void fireScanResult(final com.google.zxing.Result result) {
        final ApiResponse response = new ApiResponse();
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("fireScanResult", 5) {
            @Override
            public void run() {
                response.data = PushMessageParser.parse(result);
                if (response.data == null) {
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.no_scan_result_for_app);
                }
                notifyObserver(true, "ACT_SCAN_RESULT", response);
            }
        });
    }


}
