/*
 * Drives JPushMessageReceiver with the intents the push client sends and checks which screens
 * start. setUp logs in, registers answers for marking a message read and for login statistics,
 * then calls exitApp so each test begins with no app running. A tapped notice opens the screen of
 * its type when a task based on HomeActivity exists, and otherwise opens the GuideAdActivity
 * splash. A message received in the background is posted as a notification whose contentIntent
 * leads through the splash, which then starts the target screen and HomeActivity.
 */
package com.jalvidor.base.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.util.AppUsageTracker;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Pushes as the push client hands them to JPushMessageReceiver: a tapped notice opens the screen of
 * its type, or the splash screen, which replays it; a message in the background becomes a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushMessageProtocolTest extends StandInTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // {ids} is a path pattern, so a PUT for any message id gets this answer.
        answer("message/{ids}.PUT.json", "{\"status\": 200}");
        answer("statistics/loginStatistics/add.POST.json", "{\"status\": 200}");
        logIn();
        // The app is left not running, so a tap with no Home task falls back to the splash.
        runtime().exitApp();
    }

    private void tap(String extraJson) {
        // Only EXTRA_EXTRA is set: the receiver takes type, id and message_id from this JSON.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extraJson);
        new JPushMessageReceiver().onReceive(app, opened);
    }

    /**
     * Taps a push of the given type and checks that the next started activity is the expected
     * screen; the type is the assertion message, so a failure names the push type.
     */
    private Intent opened(String type, String id, Class<?> screen) {
        tap("{\"type\": \"" + type + "\", \"id\": \"" + id + "\", \"message_id\": 7}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type, screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void tappedPushOfEachTypeOpensItsScreenOverHome() throws Exception {
        // the app runs, its task starts with the home screen
        Robolectric.buildActivity(DebugToolActivity.class).setup();
        // A running task whose base activity is HomeActivity stands for the app being up, so each
        // push opens its screen directly.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Each type carries its id in its own extra: plan and the training types as id, live as a
        // long (21L), announcement as billNo, survey as the URL from Survey2WebActivity.getUrl;
        // announcement_change sets show_type to 1.
        assertEquals("9", opened("plan", "9", TaskDetailActivity.class).getStringExtra("id"));
        assertEquals("12", opened("training_class", "12", TrainingCourseDetailActivity.class).getStringExtra("id"));
        assertEquals("13", opened("option_training_class", "13", TrainingCourseDetailActivity.class).getStringExtra("id"));
        opened("arrange_change", "", StudyPlanActivity.class);
        opened("option_course", "", RecommendAllActivity.class);
        assertEquals("501", opened("announcement", "501", NoticeDetailWebActivity.class).getStringExtra("billNo"));
        assertEquals(1, opened("announcement_change", "", MessageNoticeActivity.class).getIntExtra("show_type", 0));
        assertEquals(Survey2WebActivity.getUrl("44"), opened("survey", "44", Survey2WebActivity.class).getStringExtra("url"));
        assertEquals(21L, opened("live", "21", LiveDetailActivity.class).getLongExtra("id", 0));
        opened("rewardAssign", "", DailyTaskActivity.class);
        // each opened notice is marked read
        await(() -> server.lastTo("message/7") != null);
        // Every tap uses message_id 7, so the latest request to message/7 must be the read-marking
        // PUT.
        assertEquals("PUT", server.lastTo("message/7").method);
    }

    @Test
    public void messageInBackgroundBecomesANoticeThatOpensThroughTheSplash() throws Exception {
        ActivityController<DebugToolActivity> running = Robolectric.buildActivity(DebugToolActivity.class).setup();
        // The process list is emptied and the only activity stopped, then the test waits until
        // AppUsageTracker reports the app in the background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        running.pause().stop();
        await(() -> !AppUsageTracker.isForeground());

        // EXTRA_MESSAGE becomes the notice text; the notice is looked up under 77, the value given
        // both as EXTRA_MSG_ID and as message_id.
        Intent received = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "A new plan for you")
                .putExtra(JPushInterface.EXTRA_MSG_ID, "77")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\": \"plan\", \"id\": \"9\", \"message_id\": 77}");
        new JPushMessageReceiver().onReceive(app, received);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted asynchronously, so the test waits for it.
        await(() -> shadowOf(notifications).getNotification(77) != null);
        Notification notice = shadowOf(notifications).getNotification(77);
        assertEquals("A new plan for you", shadowOf(notice).getContentText());
        // the first notice puts 1 on the badge
        assertEquals(1, ((BadgeManager) runtime().getManager(8)).getCount());

        // tapping it: the app is not in front, so the splash opens and hands the push on
        notice.contentIntent.send();
        // Sending the PendingIntent queues the start on the main looper; idling it makes the
        // splash start visible.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideAdActivity.class.getName(), splash.getComponent().getClassName());
        GuideAdActivity guide = Robolectric.buildActivity(GuideAdActivity.class, splash).setup().get();
        // Two seconds of main-looper time let the splash's scheduled work run and start the next
        // screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the newest start first: the push's screen over the home screen
        Intent target = shadowOf(guide).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("9", target.getStringExtra("id"));
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapBeforeTheAppRunsOnlyOpensTheSplash() throws Exception {
        // No Home task is set here, so the tap goes to the splash.
        tap("{\"type\": \"plan\", \"id\": \"9\", \"message_id\": 7}");
        assertEquals(GuideAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((JPushMessageProtocol) runtime().getManager(6)).flushPendingMessage(app);
        // After flushPendingMessage on the manager cast to JPushMessageProtocol, nothing more
        // starts, so a tap made before the app runs is not replayed.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
