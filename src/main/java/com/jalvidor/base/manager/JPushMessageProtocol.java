/*
 * Handles JPush broadcasts for the app. A custom message is, in debug mode, logged into debugLog
 * and posted to observers as MESSAGE_RECEIVED, and then, if the app is started and in the
 * background, shown as a system notification whose tap broadcasts ACTION_NOTIFICATION_OPENED to
 * JPushMessageReceiver. A tap either opens the page named by the payload type at once, when
 * HomeActivity is a task's base and the app is in the foreground, or stores the payload in
 * pendingMessage and launches GuideAdActivity, leaving flushPendingMessage to open it later.
 * Opening a page also marks the message read through AccountManager.
 */
package com.jalvidor.base.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.PushPayload;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.AppUsageTracker;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.PushHelper;
import com.jalvidor.base.receiver.JPushMessageReceiver;
import com.jalvidor.base.ui.activity.DailyTaskActivity;
import com.jalvidor.base.ui.activity.DebugToolActivity;
import com.jalvidor.base.ui.activity.GuideAdActivity;
import com.jalvidor.base.ui.activity.HomeActivity;
import com.jalvidor.base.ui.activity.LiveDetailActivity;
import com.jalvidor.base.ui.activity.MessageNoticeActivity;
import com.jalvidor.base.ui.activity.NoticeDetailWebActivity;
import com.jalvidor.base.ui.activity.RecommendAllActivity;
import com.jalvidor.base.ui.activity.StudyPlanActivity;
import com.jalvidor.base.ui.activity.Survey2WebActivity;
import com.jalvidor.base.ui.activity.TaskDetailActivity;
import com.jalvidor.base.ui.activity.TrainingCourseDetailActivity;
import com.jalvidor.base.ui.home.entity.HomeMessageEn;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.GsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JPushMessageProtocol extends BusinessManager {

    /**
     * Appended to by appendDebugLog for each debug message; neither onDestroy nor
     * clearNotifications empties it, so it grows for the life of this instance.
     */
    public StringBuilder debugLog = new StringBuilder();

    /**
     * Payload of a tapped notification that could not be opened yet. Set only in onPushAction;
     * cleared after flushPendingMessage opens it, and by clearNotifications, onDestroy and a tap
     * while the app is not started.
     */
    private PushPayload pendingMessage = null;

    /**
     * The runtime argument is not kept; the instance starts with no pending payload and an empty
     * debug log.
     */
    public JPushMessageProtocol(AppRuntime2 appRuntime) {

    }

    /**
     * Any action other than the two JPush constants does nothing, and extras is dereferenced
     * without a null check wherever it is read.
     */
    public void onPushAction(Context context, String action, Bundle extras) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            FLog.d("JPushMessageProtocol", "接收到自定义消息");

            // Logging and observer delivery happen only while the debug tool is enabled; the
            // notification below is attempted either way.
            if (DebugToolActivity.isDebugEnabled()) {
                String title = extras.getString(JPushInterface.EXTRA_TITLE);
                String message = extras.getString(JPushInterface.EXTRA_MESSAGE);
                String extraJson = extras.getString(JPushInterface.EXTRA_EXTRA);
                extras.getString(JPushInterface.EXTRA_CONTENT_TYPE);
                String msgId = extras.getString(JPushInterface.EXTRA_MSG_ID);

                StringBuilder b = new StringBuilder();
                b.append(DateUtil2.getCurrentTime()).append("\n")
                        .append("接收到一条自定义消息:\n")
                        .append("消息id:").append(msgId).append("\n")
                        .append("标题:").append(title).append("\n")
                        .append("内容:").append(message).append("\n")
                        .append("当前用户id:").append(UserSession.getInstance(ElnApplication.getInstance()).user_id).append("\n")
                        .append("附加字段:").append(extraJson).append("\n\n");
                appendDebugLog(b);
                notifyMessageReceived(title, message, extraJson, msgId);
            }

            // Runs for every custom message, debug or not; it posts nothing unless the app is
            // started and in the background.
            postBackgroundNotification(context, extras);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            FLog.d("JPushMessageProtocol", "通知栏被点击");

            String extrasJson = extras.getString(JPushInterface.EXTRA_EXTRA);
            FLog.d("JPushMessageProtocol", "extrasJson = " + extrasJson);

            if (AppRuntime2.isStarted()) {
                PushPayload payload = GsonUtil.fromJson(extrasJson, PushPayload.class);
                // Open the page now only if HomeActivity is the base of a running task and the app
                // is in the foreground; otherwise go through GuideAdActivity and keep the payload
                // for flushPendingMessage.
                if (isHomeActivityTop()) {
                    openTargetPage(context, payload);
                } else {
                    pendingMessage = payload;
                    //跳转开屏广告页
                    Intent intent = new Intent(context, GuideAdActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                // Clears any payload left from an earlier tap, so a later flushPendingMessage
                // opens nothing from it.
                pendingMessage = null;
                //跳转开屏广告页
                Intent intent = new Intent(context, GuideAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Scans at most five running tasks, stopping at the first whose base activity is HomeActivity,
     * and returns true only if one was found and AppRuntime2 reports the foreground. For example
     * bases [GuideAdActivity, HomeActivity] stop at the second with a match; a null task list
     * gives false.
     */
    private boolean isHomeActivityTop() {
        boolean result = false;
        ActivityManager manager = (ActivityManager) ElnApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(5);
        if (runningTaskInfos != null) {
            Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo info = iterator.next();
                String name = info.baseActivity.getClassName();
                // result is overwritten on each pass, so the break is what keeps a true match.
                result = HomeActivity.class.getName().equals(name);
                FLog.d("isActive", name);
                if (result) break;
            }
        }
        return AppRuntime2.isInForeground() && result;
    }

    /**
     * Two hops: the foreground check runs on the protocol handler's thread, then the notification
     * is built on the UI thread. Nothing is posted when the app is not started or AppUsageTracker
     * reports the foreground.
     */
    private void postBackgroundNotification(final Context context, final Bundle extras) {
        if (AppRuntime2.isStarted()) {
            ThreadPool.getProtocolHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean isBackground = !AppUsageTracker.isForeground();
                    FLog.d("JPushMessageProtocol", "isBackground = " + isBackground);
                    if (isBackground) {
                        ThreadPool.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String message = extras.getString(JPushInterface.EXTRA_MESSAGE);
                                // The message id string becomes the notification id: it is parsed
                                // as a long and cast to int, which keeps the low 32 bits, so
                                // "12345" gives 12345. A null or non-numeric id throws
                                // NumberFormatException on the UI thread.
                                int notificationId = (int) Long.parseLong(extras.getString(JPushInterface.EXTRA_MSG_ID));
                                String extrasJson = extras.getString(JPushInterface.EXTRA_EXTRA);
                                showNotification(context, message, extrasJson, notificationId);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A tap sends a broadcast to JPushMessageReceiver carrying ACTION_NOTIFICATION_OPENED and the
     * extras JSON, the same action and key the tap branch of onPushAction reads. The badge count
     * is raised before the notification is posted.
     */
    private void showNotification(Context context, String message, String extrasJson, int notificationId) {
        Notification.Builder builder = new Notification.Builder(context);

        Intent i = new Intent(context, JPushMessageReceiver.class);
        i.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        i.putExtra(JPushInterface.EXTRA_EXTRA, extrasJson);
        // Using notificationId as the request code gives each message its own PendingIntent; with
        // FLAG_UPDATE_CURRENT a repeated id replaces the extras of the existing one.
        PendingIntent intent = PendingIntent.getBroadcast(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(message)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(intent);

        Notification notification = builder.getNotification();
        BadgeManager bm = (BadgeManager) ElnApplication.getInstance().getAppRuntime().getManager(8);
        // The badge grows by one per notification, from 0 while nothing has been pushed (-1). On
        // the MIUI launcher the count is attached to the notification itself; elsewhere
        // updateCount applies it.
        int count = Math.max(bm.getCount(), 0) + 1;
        if (bm.isMiuiLauncher()) {
            BadgeManager.setNotificationBadge(notification, count);
            bm.setCount(count);
        } else {
            bm.updateCount(count);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        manager.notify(notificationId, notification);
    }

    /**
     * Opens the stored payload at most once: it is cleared after opening, so a second call does
     * nothing.
     */
    public void flushPendingMessage(Context context) {
        if (pendingMessage != null) {
            openTargetPage(context, pendingMessage);
            pendingMessage = null;
        }
    }

    /**
     * Maps the payload type to an activity, passing the id under the extra name used for that type
     * ("id", "billNo" or a survey URL); an unknown type starts nothing but the message is still
     * marked read. A null payload does nothing.
     */
    private void openTargetPage(Context context, PushPayload payload) {
        if (payload != null) {
            String type = payload.getType();
            String id = payload.getId();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if ("plan".equals(type)) {
                intent.setClass(context, TaskDetailActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
            } else if ("training_class".equals(type)) {
                intent.setClass(context, TrainingCourseDetailActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
            } else if ("arrange_change".equals(type)) {
                intent.setClass(context, StudyPlanActivity.class);
                context.startActivity(intent);
            } else if ("option_course".equals(type)) {
                intent.setClass(context, RecommendAllActivity.class);
                context.startActivity(intent);
            } else if ("option_training_class".equals(type)) {
                intent.setClass(context, TrainingCourseDetailActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
            } else if ("announcement".equals(type)) {
                intent.setClass(context, NoticeDetailWebActivity.class);
                intent.putExtra("billNo", id);
                context.startActivity(intent);
            } else if ("announcement_change".equals(type)) {
                intent.setClass(context, MessageNoticeActivity.class);
                intent.putExtra("show_type", 1);
                context.startActivity(intent);
            } else if ("survey".equals(type)) {
                intent.setClass(context, Survey2WebActivity.class);
                intent.putExtra("url", Survey2WebActivity.getUrl(id));
                context.startActivity(intent);
            } else if ("live".equals(type)) {
                intent.setClass(context, LiveDetailActivity.class);
                // Live pages take the id as a Long; a non-numeric or null id throws
                // NumberFormatException before any activity starts, and the message is then not
                // marked read.
                intent.putExtra("id", Long.valueOf(id));
                context.startActivity(intent);
            } else if ("rewardAssign".equals(type)) {
                intent.setClass(context, DailyTaskActivity.class);
                context.startActivity(intent);
            }
            markMessageRead(payload.getMessage_id());
        }
    }

    /**
     * Wraps the single id in a one-element list, the form AccountManager.addMessages takes.
     */
    private void markMessageRead(int messageId) {
        AccountManager accountManager = (AccountManager) ElnApplication.getInstance().getAppRuntime().getManager(1);
        List<HomeMessageEn> list = new ArrayList<>(1);
        list.add(new HomeMessageEn(messageId));
        accountManager.addMessages(list);
    }

    /**
     * Drops the pending payload, clears the push alias, stops push delivery and cancels every
     * notification this app has posted.
     */
    public void clearNotifications() {
        pendingMessage = null;
        PushHelper.clearAlias();
        PushHelper.stopPush();
        NotificationManager manager = (NotificationManager) ElnApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    public void onDestroy() {
        pendingMessage = null;
    }

    /**
     * 给debug工具准备的，debug开启时有效
     */
    public void notifyMessageReceived(String title, String message, String extra, String msgId) {
        // The array order title, message, extra, msgId is what PushMessageObserver unpacks for
        // MESSAGE_RECEIVED.
        notifyObserver(true, "MESSAGE_RECEIVED", new Object[]{title, message, extra, msgId});
    }

    public void appendDebugLog(StringBuilder builder) {
        debugLog.append(builder);
    }

    public StringBuilder getDebugLog() {
        return debugLog;
    }

}
