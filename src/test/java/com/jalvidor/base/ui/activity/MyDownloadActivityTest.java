/*
 * Checks course downloads. useStubData zips a repeated text as lesson1.mp4 once for the class and
 * serves it at the URL addCourse gives the task. signedInWithSpace sets up the download
 * controller, a user, free space and Wi-Fi before each test. One test downloads to FINISHED,
 * checks the notification and that the stored file differs from the media, then plays the node
 * offline: the file holds the plain bytes while playing and differs again after stop. Another
 * pauses a queued task from the list and resumes it. The last runs out of space. fetches counts
 * how often the zip was requested.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.DownloadState;
import com.jalvidor.base.service.download.DownloadTask;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.lib.thread.ThreadPool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Course downloads: a package fetched from the stand-in server and its node played offline; the
 * download list pausing and resuming a task.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest extends StandInTest {

    /**
     * A 40-character array of NUL characters, each replaced by the phrase, gives the phrase 40
     * times: 27 characters times 40 is 1080 ASCII bytes.
     */
    private static final byte[] MEDIA = new String(new char[40]).replace("\0", "MP4 lesson one, frame data ").getBytes();

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("lesson1.mp4"));
            out.write(MEDIA);
        }
        serve("files/course-3.zip", zip.toByteArray());
    }

    @Before
    public void signedInWithSpace() throws Exception {
        BrowserHomeActivityTest.newDownloadController();
        UserSession user = new UserSession();
        user.user_id = "1001";
        UserSession.updateUserBean(user);
        PrefsHelper.getInstance().putGlobalBoolean("is_first_look_video_v1", false).commit();
        new File(AppConfig.LogPaths.downloadDir).mkdirs();
        // registerStats takes block count, free blocks and available blocks; here all are 1000, so
        // the download directory reports space.
        ShadowStatFs.registerStats(AppConfig.LogPaths.downloadDir, 1000, 1000, 1000);
        BrowserHomeActivityTest.network(ConnectivityManager.TYPE_WIFI);
    }

    private DownloadTask addCourse() {
        // Every task points at the zip that useStubData serves.
        DownloadTaskInfo info = new DownloadTaskInfo("1001", "1", "Plan A", "2", "3", "Safety",
                server.getBaseUrl() + "files/course-3.zip", 2048, 1, null);
        DownloadController.getInstance().addOrUpdateTask(info);
        // The task is looked up by the same three ids given to its info.
        return DownloadController.getInstance().getTask("1", "2", "3");
    }

    private static void awaitState(final DownloadTask task, final DownloadState state) throws Exception {
        await(() -> task.getInfo().downloadState == state);
    }

    @Test
    public void downloadedNodePlaysOfflineFromItsDecodedFile() throws Exception {
        DownloadTask task = addCourse();
        task.setAutoStart(true);
        awaitState(task, DownloadState.FINISHED);
        final NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1003 is awaited, since it may be posted after the state is already
        // FINISHED.
        await(() -> shadowOf(notices).getNotification(1003) != null);
        Notification done = shadowOf(notices).getNotification(1003);
        assertEquals(MyDownloadActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        File media = new File(task.getInfo().path, ".data/lesson1.mp4");
        // The extracted file under .data does not hold the plain media bytes.
        assertFalse(java.util.Arrays.equals(MEDIA, Files.readAllBytes(media.toPath())));

        // With no network, the player has to take the node from the downloaded package.
        BrowserHomeActivityTest.network(null);
        ActivityController<BrowserHomeActivity> player = BrowserHomeActivityTest.open(BrowserHomeActivityTest.COURSE,
                "[{\"chapter_node_id\": 11, \"node_id\": 101, \"node_name\": \"Lesson 1\", \"node_type\": 1, \"node_zip_name\": \"lesson1.mp4\"}]");
        VideoView video = (VideoView) player.get().findViewById(R.id.video_view);
        // The video is given the extracted file's path, and while playing the file holds the plain
        // bytes; no node request reaches the server.
        assertEquals(media.getAbsolutePath(), shadowOf(video).getVideoURIString());
        assertArrayEquals(MEDIA, Files.readAllBytes(media.toPath()));
        assertNull(server.lastTo("plan/1/solution/2/course/3/node/11"));

        player.pause().stop();
        // After pause and stop, the file no longer holds the plain bytes.
        assertFalse(java.util.Arrays.equals(MEDIA, Files.readAllBytes(media.toPath())));
    }

    @Test
    public void queuedDownloadPausedFromTheListWaitsUntilResumed() throws Exception {
        final CountDownLatch busy = new CountDownLatch(1);
        // Four jobs wait on the latch and hold ThreadPool threads until countDown; the test
        // expects the download to stay queued meanwhile, which it checks through the fetch count.
        for (int i = 0; i < 4; i++) {
            ThreadPool.post(new com.jalvidor.lib.thread.Runnable() {
                @Override
                public void run() {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        int fetched = fetches();
        DownloadTask task = addCourse();
        task.setAutoStart(true);
        MyDownloadActivity list = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        // Idling the main looper lets the list bind its rows before the row is built.
        shadowOf(Looper.getMainLooper()).idle();
        TextView toggle = (TextView) row(list).findViewById(R.id.btn_download_toggle);
        // A pending task offers pause.
        assertEquals(list.getString(R.string.download_pause), toggle.getText().toString());

        toggle.performClick();
        // The latch is released only after the pause, so the blocked jobs finish and any queued
        // download work can run.
        busy.countDown();
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getThreadsExecutor();
        // Waiting for no active threads and an empty queue makes sure queued work has run before
        // the state and the fetch count are checked.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        assertEquals(DownloadState.PAUSED, task.getInfo().downloadState);
        // An equal count means the paused task never requested the zip.
        assertEquals(fetched, fetches());

        // row builds a fresh view from the adapter, so the old toggle reference is not reused.
        toggle = (TextView) row(list).findViewById(R.id.btn_download_toggle);
        assertEquals(list.getString(R.string.download_resume), toggle.getText().toString());
        toggle.performClick();
        awaitState(task, DownloadState.FINISHED);
        await(() -> list.getString(R.string.download_state_finished).equals(
                ((TextView) row(list).findViewById(R.id.tv_download_state)).getText().toString()));
    }

    @Test
    public void downloadWithoutSpaceFailsWithoutFetching() throws Exception {
        // Zero free and available blocks give the download directory no space.
        ShadowStatFs.registerStats(AppConfig.LogPaths.downloadDir, 1000, 0, 0);
        int fetched = fetches();
        DownloadTask task = addCourse();
        task.setAutoStart(true);
        // Without space the task ends STOPPED, and the unchanged count shows it never fetched.
        awaitState(task, DownloadState.STOPPED);
        assertEquals(fetched, fetches());
    }

    private static int fetches() {
        int count = 0;
        // Every request the server received is counted, across all tests of the class, so callers
        // compare counts taken before and after.
        for (standin.StandInServer.Received received : server.getReceived()) {
            count += received.path.equals("files/course-3.zip") ? 1 : 0;
        }
        return count;
    }

    private static View row(MyDownloadActivity list) {
        // The looper is idled first, so pending list updates are applied before position 0's view
        // is built.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = (ListView) list.findViewById(R.id.lv_download);
        return listView.getAdapter().getView(0, null, listView);
    }
}
