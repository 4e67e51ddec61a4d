/*
 * Measures how long a logged-in user keeps the app in use and uploads the durations per user and
 * date. The sendInUse, sendCheckNotInUse and sendNotInUse signals become messages on one
 * HandlerThread and reach the synchronized markInUse, checkNotInUse and markNotInUse, which share
 * the inUse flag and start time. Each opened or closed interval becomes an UpdateUploadData task,
 * a chain of two when the interval spans two days, queued in uploadQueue. Uploads run one at a
 * time: addUploadTask starts a run, and each result calls uploadNext for the next task, while
 * failed tasks are saved through UsageDao for a later attempt.
 */
package com.jalvidor.base.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.db.UsageDao;
import com.jalvidor.base.common.db.model.SessionLength;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class AppUsageTracker {
    /**
     * inUse marks an open interval; foreground is the last known foreground state, set true by
     * markInUse and refreshed by checkNotInUse.
     */
    private static boolean inUse, foreground;
    /**
     * 0 before any check, 1 after a check found no logged-in user, 2 once markInUse ran for a
     * logged-in user; a change from 1 to 2 is logged as a first foreground login.
     */
    private static int loginStatus;
    /**
     * Read from elapsedRealtime, so changes to the wall clock do not affect measured durations.
     */
    private static long inUseStartTime;
    private static HandlerThread thread;
    private static Handler.Callback callback;
    private static Handler handler;
    private static UsageDao dao;
    /**
     * Pending upload tasks. This queue and the uploading flag are guarded by uploadLock, so
     * addUploadTask starts a run only when none is active.
     */
    private static LinkedBlockingQueue<UpdateUploadData> uploadQueue;
    private static final Object uploadLock = new Object();
    private static boolean uploading;

    /**
     * Added to AccountManager just before each request and removed by itself after the result
     * arrives.
     */
    private static ApiResponseObserver uploadObserver;

    static {
        inUse = false;
        foreground = false;
        loginStatus = 0;
        inUseStartTime = 0;
        uploadObserver = null;
        dao = new UsageDao();
        // The thread is started before its looper is handed to the Handler below, because
        // getLooper waits until the looper exists. After that, all three message kinds run on this
        // one thread.
        thread = new HandlerThread("AppUsage");
        thread.start();

        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Message 0 opens an interval, 1 checks whether the app has left the foreground,
                // and 2 closes the interval; every message is reported as handled.
                switch (message.what) {
                    case 0:
                        FLog.d("AppUsage", "msg doInUse");
                        markInUse();
                        break;
                    case 1:
                        FLog.d("AppUsage", "msg doCheckNotInUse");
                        checkNotInUse();
                        break;
                    case 2:
                        markNotInUse();
                        break;
                }
                return true;
            }
        };
        handler = new Handler(thread.getLooper(), callback);
        uploadQueue = new LinkedBlockingQueue<UpdateUploadData>();
        uploadObserver = new ApiResponseObserver() {
            @Override
            public void onLoginStatistics(boolean isSuccess, UpdateUploadData updateUploadData) {
                super.onLoginStatistics(isSuccess, updateUploadData);
                // On success the user's saved sessions are cleared, since upload merged them into
                // this request; on failure the chain is saved again. Both paths then move on to
                // the next queued task.
                if (isSuccess) {
                    FLog.d("AppUsage", "upload data finish");
                    UserSession userSession = UserSession.getInstance(BaseApplication.getInstance());
                    // 上传成功后，将旧数据删除
                    dao.clearUser(userSession.user_id);
                    // 上传成功，进行下一上传任务
                    uploadNext();
                } else {
                    FLog.d("AppUsage", "upload data error");
                    onUploadFailed(updateUploadData);
                }
                ((AccountManager) BaseApplication.getInstance().getAppRuntime().getManager(1)).removeObserver(this);
            }
        };
    }

    /**
     * An empty queue ends the upload run. The next addUploadTask made while no run is active
     * starts a new run.
     */
    private static void uploadNext() {
        // Polling and clearing uploading happen under the same lock as addUploadTask, so a task
        // added between the poll and the flag change cannot be left queued with no run to take it.
        FLog.d("AppUsage", "ready to doUploadTask");
        // 获取下一上传任务，如果为空说明上传完成
        UpdateUploadData data;
        synchronized (uploadLock) {
            data = uploadQueue.poll();
            if (data == null) {
                uploading = false;
            }
        }
        if (data != null) {
            FLog.d("AppUsage", "take upload task to upload");
            // 进行下一上传任务
            upload(data);
        } else {
            FLog.d("AppUsage", "no upload task to upload");
        }
    }

    /**
     * With no network or no logged-in user, the chain is saved through onUploadFailed and the run
     * moves on. Otherwise previously saved sessions for the user are merged with the new chain and
     * sent through AccountManager, and the result reaches uploadObserver.
     */
    private static void upload(UpdateUploadData updateUploadData) {
        if (!NetworkUtil.isNetworkConnected(BaseApplication.getInstance())) {
            // 若网络未连接时，返回
            FLog.d("AppUsage", "uploadData() no network, return.");
            onUploadFailed(updateUploadData);
            return;
        }
        if (!isLoggedIn()) {
            loginStatus = 1;
            // 若未登录时，返回
            FLog.d("AppUsage", "uploadData() isLogin=false, return.");
            onUploadFailed(updateUploadData);
            return;
        }

        // 新增数据
        final UpdateUploadData data = updateUploadData;
        // Sessions saved by earlier failed uploads are sent again in the same request.
        List<SessionLength> list = dao.queryOldSessions(data.userId);
        if (list == null || list.size() <= 0) {
            // 若没有旧数据，进行重新生成
            FLog.d("AppUsage", "uploadData() no old data to upload.");
            list = new ArrayList<>();
        }
        UpdateUploadData up = data;
        // Walks the chain, yesterday's part first when the interval was split. A built session
        // replaces a listed session with the same trimmed statistics_date, so that date is not
        // added twice; e.g. saved dates A and B plus a new B gives A and the new B. Null sessions
        // are skipped.
        while (up != null) {
            SessionLength sessionLength = dao.buildSession(up);
            // Kept on the task so onUploadFailed can reuse it instead of building it again.
            up.sessionLength = sessionLength;
            boolean isRepeat = false;
            for (int i = 0, isize = list.size(); i < isize; i++) {
                SessionLength session = list.get(i);
                String statistics_date = session.statistics_date.trim();
                if (sessionLength != null && statistics_date.equals(sessionLength.statistics_date.trim())) {
                    FLog.d("AppUsage", "uploadData() replace sessionLengthEn data");
                    list.set(i, sessionLength);
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat && sessionLength != null) {
                list.add(sessionLength);
            }

            up = up.next;
        }
        FLog.d("AppUsage", "uploadData() upload list.size=" + list.size());

        // 封装数据
        UserSession userSession = UserSession.getInstance(BaseApplication.getInstance());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (SessionLength session : list) {
            session.user_id = userSession.user_id;
            // Dots in the date become dashes, and last_active_time is formatted from
            // statistics_date_long in the default time zone.
            session.statistics_date = session.statistics_date.replace(".", "-");
            session.last_active_time = df.format(new Date(session.statistics_date_long));
        }

        // The observer is added before the request is sent, so the result cannot arrive while no
        // observer is registered.
        AccountManager accountManager = (AccountManager) BaseApplication.getInstance().getAppRuntime().getManager(1);
        accountManager.addObserver(uploadObserver);
        accountManager.uploadUsageData(list, data);
    }

    /**
     * A session is built for each task in the chain if upload has not built one already, and only
     * tasks that end up with a session are saved. The run then continues with the next queued
     * task, so a failure does not stall the queue.
     */
    private static void onUploadFailed(UpdateUploadData updateUploadData) {
        FLog.d("AppUsage", "doUploadFail");
        UpdateUploadData up = updateUploadData;
        while (up != null) {
            if (up.sessionLength == null) {
                up.sessionLength = dao.buildSession(up);
            }
            if (up.sessionLength != null) {
                // 上传数据失败，保存数据
                dao.saveUpdate(up);
            }
            up = up.next;
        }

        // 上传失败，进行下一上传任务
        uploadNext();
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * An interval is open for a known user, so sendNotInUse uploads it.
     */
    public static boolean isTracking() {
        return inUse && isLoggedIn();
    }

    /**
     * Returns true only if a running process with this package's name has foreground importance; a
     * null process list counts as background.
     */
    @Deprecated
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized on the class, so it never overlaps checkNotInUse or markNotInUse, including the
     * direct call from sendNotInUse(true). A task is created only when no interval is open, so
     * repeated calls while in use add nothing.
     */
    private static synchronized void markInUse() {
        // 当在线时间计时点执行此方法时，App是前台
        foreground = true;
        if (!isLoggedIn()) {
            loginStatus = 1;
            // 若未登录，返回
            FLog.d("AppUsage", "doInUse() isLogin=false, return.");
            return;
        }
        if (loginStatus == 1) {
            // app首次前台登录
            FLog.d("AppUsage", "doInUse() isLoginAction");
        }
        loginStatus = 2;
        if (!inUse) {
            // 统计开始，进行统计在线时长
            inUse = true;
            inUseStartTime = SystemClock.elapsedRealtime();
            long stayTime = 0;
            long stayTimeSec = 0;
            long currentTime = System.currentTimeMillis();
            long time = SystemClock.elapsedRealtime();
            // inUseStartTime was just read from elapsedRealtime, so the else branch normally runs
            // with time almost equal to it; e.g. both at 50000 gives stayTime 1000 and stayTimeSec
            // 1, so the opening record carries about one second. The first branch runs only if
            // elapsedRealtime returned zero or less.
            if (inUseStartTime <= 0) {
                stayTimeSec = 1;
                inUseStartTime = SystemClock.elapsedRealtime();
            } else {
                stayTime = time - inUseStartTime + 1000;
                stayTimeSec = stayTime / 1000;
                inUseStartTime = time;
            }
            FLog.d("AppUsage", "doInUse() set isInUse=true");

            UserSession userSession = UserSession.getInstance(BaseApplication.getInstance());
            // The opening record is stamped with the current wall-clock time.
            UpdateUploadData updateUploadData = new UpdateUploadData(userSession.user_id, true, false, currentTime, stayTimeSec);
            addUploadTask(updateUploadData);
        }
    }

    /**
     * If no upload run is active, the upload starts now. Otherwise this task runs when uploadNext
     * is called after the current result.
     */
    private static void addUploadTask(UpdateUploadData task) {
        FLog.d("AppUsage", "addUploadTask:" + task.toString());
        synchronized (uploadLock) {
            uploadQueue.add(task);
            FLog.d("AppUsage", "addUploadTask sUpdateUploadDataQueue.size():" + uploadQueue.size());
            if (uploading) {
                return;
            }
            uploading = true;
        }
        uploadNext();
    }

    /**
     * foreground is refreshed first. With no logged-in user nothing else happens; otherwise a
     * foreground app opens the interval, or keeps it open, and a background app closes it.
     */
    private static synchronized void checkNotInUse() {
        foreground = isAppForeground(BaseApplication.getInstance());
        if (!isLoggedIn()) {
            loginStatus = 1;
            // 若未登录，返回
            FLog.d("AppUsage", "doCheckNotInUse() isLogin false, return.");
            return;
        }
        if (foreground) {
            // 若是App在前台在线，执行在线时长统计
            FLog.d("AppUsage", "doCheckNotInUse() isForeground, goto doInUse()");
            markInUse();
        } else {
            // App不在前台，执行不在线时长统计的操作
            markNotInUse();
        }
    }

    private static synchronized void markNotInUse() {
        ((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).stopUsageTracking();
        if (!inUse) {
            // 若统计是非在线状态，则跳过
            FLog.d("AppUsage", "doNotInUse() isInUse = false, return.");
            return;
        }
        // The sync request depends only on AppRuntime2's login state, while the tracker's own
        // isLoggedIn also requires a user id.
        if (AppRuntime2.isLoggedIn()) {
            final AccountManager accountManager = (AccountManager) ElnApplication.getInstance().getAppRuntime().getManager(1);
            accountManager.syncUsage();
        }
        long stayTimeSec = 0;
        long currentTime = System.currentTimeMillis();
        long span = 0;

        long hour = TimeUtil.getHour(currentTime);
        long minute = TimeUtil.getMinute(currentTime);
        long second = TimeUtil.getSecond(currentTime);
        long millisecond = TimeUtil.getMillisecond(currentTime);
        // Converts the hour, minute, second and millisecond values TimeUtil returns for
        // currentTime into milliseconds; e.g. 0, 30, 0 and 0 give 1,800,000.
        span = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + millisecond;

        inUse = false;
        FLog.d("AppUsage", "doNotInUse() set isInUse=false");

        long stayTime = SystemClock.elapsedRealtime() - inUseStartTime;
        long stayTimeYesterday = 0;
        long stayTimeToday = stayTime;
        boolean isYesterdayCross = false;
        // An interval at least as long as span is split: e.g. stayTime 2,400,000 with span
        // 1,800,000 gives 600,000 ms for the previous day and 1,800,000 ms for today. A stayTime
        // exactly equal to span sets the cross flag but leaves a zero previous-day part, so no
        // previous-day task is made.
        if (stayTime >= span) {
            // 若在昨天进入，今天退出，则计算两天的在线时长
            isYesterdayCross = true;
            stayTimeYesterday = stayTime - span;
            stayTimeToday = span;
            FLog.d("AppUsage", "doNotInUse() stayTime yesterday=" + stayTimeYesterday + " today=" + stayTimeToday);
        }

        UserSession userSession = UserSession.getInstance(BaseApplication.getInstance());
        UpdateUploadData updateYesterdayData = null;
        if (stayTimeYesterday > 0) {
            stayTimeSec = stayTimeYesterday / 1000;
            // Stamped one second before the split point, so the previous-day record falls before
            // it.
            updateYesterdayData = new UpdateUploadData(userSession.user_id, false, true, currentTime - span - 1000, stayTimeSec);
        }

        // Integer division drops partial seconds; e.g. 1,800,999 ms gives 1800.
        stayTimeSec = stayTimeToday / 1000;
        UpdateUploadData updateTodayData = new UpdateUploadData(userSession.user_id, isYesterdayCross, false, currentTime, stayTimeSec);

        // When the interval is split, the previous-day task carries today's task as next, so both
        // go out as one chain in a single upload.
        if (updateYesterdayData != null) {
            updateYesterdayData.next = updateTodayData;
            // 存储并上传前一天的数据
            addUploadTask(updateYesterdayData);
        } else {
            // 存储并上传今天的数据
            addUploadTask(updateTodayData);
        }
    }

    private static boolean isLoggedIn() {
        UserSession userSession = UserSession.getInstance(BaseApplication.getInstance());
        // Counts as logged in only when AppRuntime2 reports a login and the session has a
        // non-empty user id.
        return AppRuntime2.isLoggedIn() && userSession != null && !TextUtils.isEmpty(userSession.user_id);
    }

    /**
     * Posts to the handler thread and returns at once; sendCheckNotInUse works the same way.
     */
    public static void sendInUse() {
        FLog.d("AppUsage", "send inUse");
        handler.sendEmptyMessage(0);
    }

    public static void sendCheckNotInUse() {
        FLog.d("AppUsage", "send checkNotInUse");
        handler.sendEmptyMessage(1);
    }

    /**
     * True runs markNotInUse on the caller's thread before returning; false posts it to the
     * handler thread like the other signals.
     */
    public static void sendNotInUse(boolean isNow) {
        if (isNow) {
            markNotInUse();
        } else {
            handler.sendEmptyMessage(2);
        }
    }
}
