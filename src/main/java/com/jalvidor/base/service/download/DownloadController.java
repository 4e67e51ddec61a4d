/*
 * Keeps an in-memory registry of course download tasks for one user at a time, backed by
 * DownloadDao rows, and posts the system notifications about download progress. loadUserTasks
 * rebuilds the registry from the database. addOrUpdateTask persists a new entry or swaps in a
 * newer version of a finished one. The read methods return tasks sorted newest first by their time
 * field. Two maps are kept in step: tasks, keyed by plan, solution and course id, and
 * progressByCourse, keyed by course id alone and pointing at each task's zip task. release pauses
 * running tasks before it clears both maps and stops the thread pool.
 */
package com.jalvidor.base.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.service.download.db.OfflineCourseData;
import com.jalvidor.base.ui.activity.MyDownloadActivity;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadController {

    /**
     * Created on the first getInstance call and then reused. The constructor reads the application
     * instance, so that instance must exist before the first call.
     */
    private static DownloadController instance;
    private final String logTag = "DownloadController.class";

    private DownloadDao downloadDao;

    /**
     * Keyed by buildTaskKey, for example "p1&s1&c1", so one course may hold several tasks under
     * different plans or solutions.
     */
    private HashMap<String, DownloadTask> tasks;
    /**
     * Keyed by course id alone. When two tasks share a course id under different plans or
     * solutions, this map holds the zip task of whichever was put last.
     */
    private HashMap<String, ZipDownloadTask> progressByCourse;

    /**
     * Taken from the application instance and used for string resources, the notification service
     * and the intent built in showNotification.
     */
    private Context context;

    private DownloadController() {
        downloadDao = new DownloadDao(ElnApplication.getInstance());
        tasks = new HashMap<>();
        progressByCourse = new HashMap<>();
        this.context = ElnApplication.getInstance();
    }

    public static DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }

        return instance;
    }

    /**
     * Guards pauseActiveTasks, addOrUpdateTask and getAllTasks, so their iteration over tasks does
     * not interleave with the insert done by addOrUpdateTask.
     */
    final Object lock = new Object();

    /**
     * Only tasks whose info state is STARTED or WAIT are paused, and tasks in other states are
     * left alone. isAutoStart is passed unchanged to each task's pause.
     */
    public void pauseActiveTasks(boolean isAutoStart) {
        synchronized (lock) {
            // 暂停下载任务
            if (tasks != null) {
                for (Map.Entry<String, DownloadTask> stringDownloadTaskEntry : tasks.entrySet()) {
                    Map.Entry<String, DownloadTask> e = stringDownloadTaskEntry;
                    DownloadTask task = e.getValue();

                    if (task != null && task.getInfo() != null &&
                            (task.getInfo().downloadState == DownloadState.STARTED ||
                                    task.getInfo().downloadState == DownloadState.WAIT)) {
                        task.pause(isAutoStart);
                    }
                }
            }
        }
    }

    /**
     * Both maps are cleared first, so tasks from a previously loaded user leave memory even when
     * this user has no rows. Rebuilt tasks are registered here but not started.
     */
    public void loadUserTasks(String userId) {
        tasks.clear();
        progressByCourse.clear();

        // add exist task info
        List<DownloadTaskInfo> list = downloadDao.queryCourseInfosByUser(userId);

		// The dao returns null when its query throws, and that case is handled like a user with no
		// saved downloads.
		if (null == list) {
			list = new ArrayList<>();
		}

		for (DownloadTaskInfo info : list) {
			DownloadTask task = new DownloadTask(info);
			tasks.put(this.buildTaskKey(info.planId, info.solutionId, info.courseId), task);
			progressByCourse.put(info.courseId, task.getZipTask());
		}
	}

    /**
     * There are three outcomes. An unknown key is saved and registered but not started. A known
     * key whose task is FINISHED and has a lower version than the incoming info is replaced and
     * started at once. Anything else, such as a task still in progress or an equal or lower
     * incoming version, is ignored and nothing is written. Example: with a finished version 2, an
     * incoming version 3 is replaced and started, while an incoming version 2 changes nothing.
     */
    public void addOrUpdateTask(DownloadTaskInfo courseDownloadInfo) {
        synchronized (lock) {
            if (tasks.get(this.buildTaskKey(courseDownloadInfo.planId, courseDownloadInfo.solutionId, courseDownloadInfo.courseId)) == null) {
                downloadDao.replaceCourseInfo(courseDownloadInfo);
                DownloadTask task = new DownloadTask(courseDownloadInfo);
                tasks.put(this.buildTaskKey(courseDownloadInfo.planId, courseDownloadInfo.solutionId, courseDownloadInfo.courseId), task);
                progressByCourse.put(courseDownloadInfo.courseId, task.getZipTask());
            } else {
                DownloadTask oldTask = tasks.get(this.buildTaskKey(courseDownloadInfo.planId, courseDownloadInfo.solutionId, courseDownloadInfo.courseId));
                DownloadTaskInfo oldInfo = oldTask.getInfo();
                if (oldInfo.downloadState == DownloadState.FINISHED) {
                    if (oldInfo.version < courseDownloadInfo.version) {
                        // Carrying over the old time keeps the upgraded task where the old one sat
                        // in the lists ordered by sortByTimeDesc.
                        courseDownloadInfo.time = oldInfo.time;
                        // replaceCourseInfo deletes this user's row for the plan, solution and
                        // course whatever its version, so the old version's row gives way to the
                        // new one.
                        downloadDao.replaceCourseInfo(courseDownloadInfo);
                        DownloadTask task = new DownloadTask(courseDownloadInfo);
                        tasks.put(this.buildTaskKey(courseDownloadInfo.planId, courseDownloadInfo.solutionId, courseDownloadInfo.courseId), task);
                        progressByCourse.put(courseDownloadInfo.courseId, task.getZipTask());
                        task.start();
                    }
                }
            }
        }
    }

    /**
     * Returns a fresh list, so callers can reorder or edit it without changing the registry. The
     * tasks inside it are the live objects.
     */
    public List<DownloadTask> getAllTasks() {
        synchronized (lock) {
            List<DownloadTask> list = new ArrayList<>();
            if (tasks != null) {
                for (Map.Entry<String, DownloadTask> stringDownloadTaskEntry : tasks.entrySet()) {
                    Map.Entry<String, DownloadTask> e = stringDownloadTaskEntry;
                    DownloadTask task = e.getValue();
                    if (task != null) {
                        list.add(task);
                    }
                }
            }
            return sortByTimeDesc(list);
        }
    }

    /**
     * Only the two in-memory maps change here and no DownloadDao call is made, so the saved rows
     * stay. The progressByCourse entry is dropped by course id, whichever task it pointed at.
     */
    public void removeTask(DownloadTask task) {
        String courseId = task.getInfo().courseId;
        String planId = task.getInfo().planId;
        String solutionId = task.getInfo().solutionId;
        if (tasks.get(this.buildTaskKey(planId, solutionId, courseId)) != null) {
            tasks.remove(this.buildTaskKey(planId, solutionId, courseId));
        }
        if (progressByCourse.get(courseId) != null) {
            progressByCourse.remove(courseId);
        }
    }

    public List<DownloadTask> getTasksByCourse(String courseId) {
        List<DownloadTask> list = new ArrayList<>();
        if (tasks != null) {
            for (Map.Entry<String, DownloadTask> stringDownloadTaskEntry : tasks.entrySet()) {
                Map.Entry<String, DownloadTask> e = stringDownloadTaskEntry;
                String key = e.getKey();
                // Index 2 of the split key is the course id only while none of the three ids
                // contains "&". For example, plan "a&b" gives the key "a&b&s&c", whose index 2 is
                // "s". courseId must not be null, because equals is called on it.
                if (courseId.equals(key.split("&")[2])) {
                    DownloadTask task = e.getValue();
                    if (task != null) {
                        list.add(task);
                    }
                }
            }
        }
        return sortByTimeDesc(list);
    }

    /**
     * A null id becomes the text "null", so getTask with the same null arguments still finds the
     * entry.
     */
    private String buildTaskKey(String planId, String solutionId, String courseId) {
        return planId + "&" + solutionId + "&" + courseId;
    }

    public void addDownloadRecord(String planId, String solutionId, String courseId, String jsonStr, String userID, int version) {
        // Null or empty JSON is skipped, and no offline row is written for it.
        if (!TextUtils.isEmpty(jsonStr)) {
            OfflineCourseData data = new OfflineCourseData(planId, solutionId, courseId, jsonStr, userID, version);
            getDownloadDao().replaceOfflineInfo(data);
        }
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    /**
     * The download directory is joined directly to userId, so it must already end with a
     * separator. With "/sdcard/dl/", user u1, course c1 and version 3 give "/sdcard/dl/u1/c1/3". A
     * null or blank directory yields "" and creates nothing. The mkdirs result is not checked, so
     * the path is returned even when creation fails.
     */
    public String createCourseDir(String userId, String courseId, int version) {
        String path = "";
        String strSDPath = AppConfig.LogPaths.downloadDir;

        if (strSDPath != null && !"".equals(strSDPath.trim())) {
            path = strSDPath + userId + File.separator + courseId + File.separator + version;
            File dir = new File(path);
            dir.mkdirs();
        }

        return path;
    }

    /**
     * release all resources
     */
    public void release() {
        // Pausing has to come before the clear, because once the maps are empty the running tasks
        // can no longer be reached from here.
        pauseActiveTasks(false);
        tasks.clear();
        progressByCourse.clear();

        ThreadPool.stopAll();
    }

    public boolean hasEnoughSpace(long fileLength) {
        StatFs sf = null;
        boolean hasCapacity = false;
        try {
            sf = new StatFs(AppConfig.LogPaths.downloadDir);
            // Casting the first operand makes the product a long. For example, 1,000,000 free
            // blocks of 4096 bytes is 4,096,000,000, which is beyond int range.
            long surplusSpace = (long) sf.getAvailableBlocks() * sf.getBlockSize();
            // The test is strictly greater, so a file exactly as large as the free space is
            // refused. Any failure to read the file system statistics also answers false.
            if (surplusSpace > fileLength) {
                hasCapacity = true;
            }
        } catch (Exception e) {
            FLog.e(logTag, e, context.getString(R.string.get_space_fail));
        }
        return hasCapacity;
    }

    public long getAvailableSpace() {
        StatFs sf = null;
        long surplusSpace = 0;
        try {
            sf = new StatFs(AppConfig.LogPaths.downloadDir);
            // Uses the same long product as hasEnoughSpace. 0 is returned when the statistics
            // cannot be read.
            surplusSpace = (long) sf.getAvailableBlocks() * sf.getBlockSize();
        } catch (Exception e) {
            FLog.e(logTag, e, context.getString(R.string.get_space_fail));
        }
        return surplusSpace;
    }


    /**
     * Returns null when no task is registered for these ids.
     */
    public DownloadTask getTask(String planId, String solutionId, String courseId) {
        return tasks.get(this.buildTaskKey(planId, solutionId, courseId));
    }

    /**
     * Sorts the given list in place and returns that same list. Collections.sort is stable, so
     * tasks with equal times keep the order they were added in, which comes from HashMap
     * iteration.
     */
    private List<DownloadTask> sortByTimeDesc(List<DownloadTask> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return com.jalvidor.base.service.download.DownloadController.compareTasks((DownloadTask) o1, (DownloadTask) o2);
            }
        });
        return list;
    }

    /**
     * Larger times sort first. With times 200 and 100 this returns -1, which puts the 200 task
     * ahead.
     */
    private static int compareTasks(DownloadTask t1, DownloadTask t2) {
        if (t1.getInfo().time > t2.getInfo().time) {
            return -1;
        }
        if (t1.getInfo().time == t2.getInfo().time) {
            return 0;
        }

        return 1;
    }

    /**
     * Each kind of notice has its own fixed id, so a second start notice replaces the first. The
     * notice is removed three seconds after it is posted.
     */
    public void notifyDownloadStarted() {
        showNotification(context.getString(R.string.course_download_start), 1001);
        cancelNotificationLater(1001);
    }

    public void notifyDownloadPaused() {
        showNotification(context.getString(R.string.course_download_pause), 1002);
        cancelNotificationLater(1002);
    }

    public void notifyDownloadFinished() {
        showNotification(context.getString(R.string.course_download_finish), 1003);
        cancelNotificationLater(1003);
    }

    /**
     * Each call starts a new Timer whose task runs on the timer's own thread after 3000 ms and
     * cancels the id, even if the user has already dismissed the notice.
     */
    private void cancelNotificationLater(final int notificationId) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
            }
        }, 3000);
    }

    /**
     * Failures use id -3 and are not scheduled for removal, so this notice stays until the user
     * taps or clears it.
     */
    public void notifyDownloadFailed() {
        showNotification(context.getString(R.string.course_download_fail), -3);
    }

    private void showNotification(String title, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent intent = new Intent(context, MyDownloadActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity. CLEAR_TOP reuses an open MyDownloadActivity by closing any activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with the same intent, so they all share one
        // PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

        builder.setSmallIcon(R.drawable.ic_launcher_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notify));

        builder.setAutoCancel(true);
        builder.setContentTitle(title);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        notification = builder.build();

        // The assignment replaces all the flags that build() set with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Posting under an id that is already shown updates that notification in place instead of
        // adding a second one.
        manager.notify(notificationId, notification);
    }
}
