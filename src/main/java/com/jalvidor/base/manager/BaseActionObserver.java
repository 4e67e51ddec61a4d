/*
 * Turns action events, such as downloads, file encoding, course and exam completion, search
 * history, scans and web responses, into typed callbacks chosen by action name. Payloads arrive as
 * ApiResponse values, bare Strings or Object arrays; the download and participant branches check
 * array length and fall back to null and zero, while the ApiResponse branches cast unchecked. All
 * callbacks do nothing by default, and deliveryByManager returns {4} unless a subclass sets
 * deliveryTypes first.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.CourseSearchKeyword;
import com.jalvidor.base.common.entity.PracticeResultData;
import com.jalvidor.base.common.util.ContextAction;
import com.jalvidor.base.thirdpart.album.PhotoEn;
import com.jalvidor.lib.core.BusinessObserver;

import java.io.File;
import java.util.List;

public abstract class BaseActionObserver implements BusinessObserver {
    /**
     * Null until first read; a subclass may assign its own array before deliveryByManager runs,
     * otherwise it is filled with {4}.
     */
    protected int[] deliveryTypes;

    @Override
    public int[] deliveryByManager() {
        if (deliveryTypes == null) {
            deliveryTypes = new int[]{4};
        }
        return deliveryTypes;
    }

    @Override
    public void onResponse(boolean success, final String action, Object object) {
        // A null action delivers nothing; every later branch compares a literal with it, and an
        // action matching no branch is ignored.
        if(action == null) return;

        if ("ACT_PRACTICE_COURSE_FINISH".equals(action)) {
            // The generic casts here and in the other ApiResponse branches are unchecked: a wrong
            // element type fails only when the receiver reads the data as that type, while a
            // payload that is not an ApiResponse throws ClassCastException here.
            final ApiResponse<PracticeResultData> result = (ApiResponse<PracticeResultData>) object;
            onPracticeFinish(result);
        } else if ("ACT_GUESS_LIKE_DISMISS".equals(action)) {
            // This action carries no payload; the object is not read.
            onGuessLikeDismiss();
        } else if ("ACT_WEB_COMMON_RESPONSE".equals(action)) {
            // This branch has no shape check, unlike the download branches below. The payload must
            // be an Object[] holding the tag, then the json, both Strings.
            Object[] params = (Object[]) object;
            String tag = (String) params[0];
            String json = (String) params[1];
            onWebCommonResponse(success, tag, json);
        } else if ("ACT_COURSE_ZIP_DOWNLOAD_SUC".equals(action)) {
            // Any non-String payload, including null, is delivered as a null course id.
            String courseId = (object instanceof String) ? (String) object : null;
            onCourseZipDownloadSuccess(courseId);
        } else if ("ACT_COURSE_ZIP_DOWNLOAD_FAIL".equals(action)) {
            String courseId = null;
            int status = 0;

            // Any other payload shape leaves courseId null and status 0 instead of throwing. The
            // second element must be a boxed Integer, because (int) unboxes it.
            if (object instanceof Object[] && ((Object[]) object).length == 2) {
                Object[] temp = (Object[]) object;
                courseId = (String) temp[0];
                status = (int) temp[1];
            }

            onCourseZipDownloadFail(courseId, status);
        } else if ("ACT_COURSE_ZIP_DOWNLOAD_PROGRESS".equals(action)) {
            String courseId = null;
            long progress = 0;

            // Same two-element shape, but the second element must be a boxed Long: casting an
            // Object to long goes through Long, so an Integer there throws ClassCastException. For
            // example {"c1", 40L} yields ("c1", 40), while a three-element array yields (null, 0).
            if (object instanceof Object[] && ((Object[]) object).length == 2) {
                Object[] temp = (Object[]) object;
                courseId = (String) temp[0];
                progress = (long) temp[1];
            }

            onCourseZipDownloadProgress(courseId, progress);
        } else if ("ACT_COURSE_ZIP_DOWNLOAD_DELETE".equals(action)) {
            // This branch and the course-finish, exam-finish, search-save and cache-clear branches
            // pass a raw ApiResponse, so receivers get an untyped payload.
            final ApiResponse result = (ApiResponse) object;
            onCourseZipDownloadDelete(result);
        } else if ("ACT_TRAIN_PARTICIPANT_NUM".equals(action)) {
            String path = null;
            int num = 0;

            // Expects {path, Integer count}; for example {"p", 12} gives ("p", 12), and any other
            // shape gives (null, 0).
            if (object instanceof Object[] && ((Object[]) object).length == 2) {
                Object[] temp = (Object[]) object;
                path = (String) temp[0];
                num = (int) temp[1];
            }

            onTrainParticipantNum(path, num);
        } else if ("ACT_START_FILE_DOWNLOAD".equals(action)) {
            // As with the course id, a non-String payload, null included, becomes a null path; the
            // same holds for the success and cancel branches.
            String path = (object instanceof String) ? (String) object : null;
            onStartFileDownload(path);
        } else if ("ACT_SUC_FILE_DOWNLOAD".equals(action)) {
            String path = (object instanceof String) ? (String) object : null;
            onSucFileDownload(path);
        } else if ("ACT_FAIL_FILE_DOWNLOAD".equals(action)) {
            String path = null;
            int status = 0;

            // Expects {path, Integer status}; a wrong length or a non-array leaves (null, 0)
            // rather than throwing.
            if (object instanceof Object[] && ((Object[]) object).length == 2) {
                Object[] temp = (Object[]) object;
                path = (String) temp[0];
                status = (int) temp[1];
            }

            onFailFileDownload(path, status);
        } else if ("ACT_PROGRESS_FILE_DOWNLOAD".equals(action)) {
            String path = null;
            long current = 0;
            long total = 0;

            // Three elements here: path, then current and total as boxed Longs. {"a.pdf", 512L,
            // 2048L} gives ("a.pdf", 512, 2048); any other shape gives (null, 0, 0), so a receiver
            // computing current / total must handle a zero total.
            if (object instanceof Object[] && ((Object[]) object).length == 3) {
                Object[] temp = (Object[]) object;
                path = (String) temp[0];
                current = (long) temp[1];
                total = (long) temp[2];
            }

            onProgressFileDownload(path, current, total);
        } else if ("ACT_CANCEL_FILE_DOWNLOAD".equals(action)) {
            String path = (object instanceof String) ? (String) object : null;
            onCancelFileDownload(path);
        } else if ("ACT_ENCODE_PDF".equals(action)) {
            final ApiResponse<File> result = (ApiResponse<File>) object;
            onEncodePdf(result);
        } else if ("ACT_DECODE_PDF".equals(action)) {
            final ApiResponse<File> result = (ApiResponse<File>) object;
            onDecodePdf(result);
        } else if ("ACT_ENCODE_MP3".equals(action)) {
            final ApiResponse<File> result = (ApiResponse<File>) object;
            onEncodeMp3(result);
        } else if ("ACT_DECODE_MP3".equals(action)) {
            final ApiResponse<File> result = (ApiResponse<File>) object;
            onDecodeMp3(result);
        } else if ("ACT_COURSE_FINISH".equals(action)) {
            final ApiResponse result = (ApiResponse) object;
            onCourseFinish(result);
        } else if ("ACT_EXAM_FINISH".equals(action)) {
            final ApiResponse result = (ApiResponse) object;
            onExamFinish(result);
        } else if ("ACT_GET_COURSE_SEARCH_DATA".equals(action)) {
            ApiResponse<List<CourseSearchKeyword>> result = (ApiResponse<List<CourseSearchKeyword>>) object;
            onGetCourseSearchData(result);
        } else if ("ACT_PUT_COURSE_SEARCH_DATA".equals(action)) {
            ApiResponse result = (ApiResponse) object;
            onPutCourseSearchData(result);
        } else if ("ACT_GET_PHONE_IMAGE".equals(action)) {
            ApiResponse<List<PhotoEn>> result = (ApiResponse<List<PhotoEn>>) object;
            onGetPhoneImage(result);
        } else if ("ACT_CACHE_CLEAR".equals(action)) {
            ApiResponse result = (ApiResponse) object;
            onCacheClear(result);
        } else if ("ACT_SCAN_RESULT".equals(action)) {
            ApiResponse<ContextAction> result = (ApiResponse<ContextAction>) object;
            onScanResult(result);
        }
    }

    /**
     * Each callback below is an empty default, so onResponse can call any of them without a
     * subclass having to implement it.
     */
    public void onWebCommonResponse(boolean success, String tag, String json) {
    }

    public void onPracticeFinish(ApiResponse<PracticeResultData> result) {
    }

    public void onGuessLikeDismiss() {
    }

    public void onCourseZipDownloadSuccess(String courseId) {
    }

    public void onCourseZipDownloadFail(String courseId, int status) {
    }

    public void onCourseZipDownloadProgress(String courseId, long progress) {
    }

    public void onCourseZipDownloadDelete(ApiResponse result) {
    }

    public void onTrainParticipantNum(String path, int num) {

    }

    public void onStartFileDownload(String path) {
    }

    public void onSucFileDownload(String path) {
    }

    public void onFailFileDownload(String path, int status) {
    }

    /**
     * current and total are passed on as received; nothing here checks that current stays within
     * total.
     */
    public void onProgressFileDownload(String path, long current, long total) {
    }

    public void onCancelFileDownload(String path) {
    }

    public void onEncodePdf(ApiResponse<File> result) {
    }

    public void onDecodePdf(ApiResponse<File> result) {
    }

    public void onEncodeMp3(ApiResponse<File> result) {
    }

    public void onDecodeMp3(ApiResponse<File> result) {
    }

    public void onCourseFinish(ApiResponse result) {
    }

    public void onExamFinish(ApiResponse result) {
    }

    public void onGetCourseSearchData(ApiResponse<List<CourseSearchKeyword>> result) {
    }

    public void onPutCourseSearchData(ApiResponse result) {
    }

    public void onGetPhoneImage(ApiResponse<List<PhotoEn>> result) {
    }

    public void onCacheClear(ApiResponse result) {
    }

    public void onScanResult(ApiResponse<ContextAction> result) {
    }

}
