/*
 * Opens BrowserHomeActivity through its start method from a plain Activity, on a course of one
 * chapter built from JSON, and checks each kind of node. A video keeps its watch position and
 * reports read past eighty percent, a PDF is downloaded and paged, and a web page reports read
 * after its pass_time. A break exercise without network shows the error layer, and an ordered
 * course blocks skipping ahead. Node details come from the NODES path served in each test. Before
 * each test, the process-wide download and offline state is reset, the first-look flags are
 * cleared and Wi-Fi is set; afterwards the answers are put back.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.ui.course.entity.CourseChapterNodeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.fragment.browser.VideoPlayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The study player opened on a course node as CourseDetailActivity opens it, the stand-in server
 * answering the node and the read report.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserHomeActivityTest extends StandInTest {

    /**
     * A path pattern with placeholders, so one served answer covers every node request.
     */
    static final String NODES = "plan/{planID}/solution/{solutionID}/course/{courseID}/node/{nodeID}.json";
    /**
     * Plan 1, solution 2 and course 3 build the report path
     * plan/1/solution/2/course/3/chapter-node/<chapter_node_id> checked by the tests.
     */
    static final String COURSE = "{\"plan\": {\"id\": 1, \"name\": \"Plan A\"}, \"solution_id\": 2, \"course_id\": 3, \"course_name\": \"Safety\", \"course_version\": 1}";

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @Before
    public void firstUseSeen() throws Exception {
        newDownloadController();
        // The first-look flags are cleared for video, PDF and web, so each test opens content as a
        // user who has already seen it.
        PrefsHelper.getInstance().putGlobalBoolean("is_first_look_video_v1", false).putGlobalBoolean("is_first_look_pdf_v1", false)
                .putGlobalBoolean("is_first_look_h5_v1", false).putGlobalString("nameAndtenant", "alex@NWU").commit();
        // Each test starts on Wi-Fi; the break-exercise test turns the network off.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void resetAnswers() throws Exception {
        putBackAnswers();
    }

    /**
     * The download controller and the offline mode are one per process: each test's application
     * gets its own controller and starts online.
     */
    static void newDownloadController() throws Exception {
        Field instance = DownloadController.class.getDeclaredField("instance");
        // setAccessible lets the test write the static fields whatever their access.
        instance.setAccessible(true);
        instance.set(null, null);
        Field offline = AppRuntime2.class.getDeclaredField("offline");
        offline.setAccessible(true);
        offline.set(null, false);
    }

    static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no active network; any other type gives a connected network of that type,
        // such as TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A course of one chapter with the given nodes, opened on the first.
     */
    static ActivityController<BrowserHomeActivity> open(String course, String nodes) throws Exception {
        Gson gson = new Gson();
        // The given nodes JSON is spliced into a single chapter with chapter_id 7.
        CourseTrainAndChapterEn resource = gson.fromJson("{\"chapters\": [{\"chapter_id\": \"7\", \"chapter_name\": \"Basics\", \"chapter_nodes\": "
                + nodes + "}], \"pass_way\": {\"chapter_count\": 2}}", CourseTrainAndChapterEn.class);
        CourseChapterNodeEn first = resource.getChapters().get(0).getChapter_nodes().get(0);
        Activity courseScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds and starts the intent from the course screen; that intent is then taken
        // back and used to build the activity under test.
        BrowserHomeActivity.start(courseScreen, gson.fromJson(course, CourseInfoEn.class), resource, first);
        Intent intent = shadowOf(courseScreen).getNextStartedActivity();
        ActivityController<BrowserHomeActivity> controller = Robolectric.buildActivity(BrowserHomeActivity.class, intent).setup();
        // Runs the work posted during setup before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Waits until the node's answer has reached the player, which gets its address with it.
     */
    private static void awaitVideo(BrowserHomeActivity activity) throws Exception {
        // Checking the URL, and not just for a non-null event, waits until the served node answer
        // has actually reached the player.
        await(() -> activity.getEvent() != null && "http://media.example/lesson1.mp4".equals(activity.getEvent().url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the video length and seeks to the position, then advances the main looper one second so
     * the player's scheduled work sees the new position.
     */
    private void playTo(BrowserHomeActivity activity, int position, int duration) {
        VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        shadowOf(video).setDuration(duration);
        video.seekTo(position);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void videoNodeKeepsItsPlaceWhenLeftAndOpensThereAgain() throws Exception {
        serve(NODES, "{\"body\": {\"node_url\": \"http://media.example/lesson1.mp4\", \"practice_pages\": []}}".getBytes(StandardCharsets.UTF_8));
        String nodes = "[{\"chapter_node_id\": 11, \"node_id\": 101, \"node_name\": \"Lesson 1\", \"node_type\": 1, \"node_url\": \"http://media.example/lesson1.mp4\"},"
                + " {\"chapter_node_id\": 12, \"node_id\": 102, \"node_name\": \"Lesson 2\", \"node_type\": 1}]";
        ActivityController<BrowserHomeActivity> controller = open(COURSE, nodes);
        awaitVideo(controller.get());

        // 30000 ms of 100000 is 30%, under eighty percent, so only the position is saved when the
        // screen is destroyed.
        playTo(controller.get(), 30000, 100000);
        controller.pause().stop().destroy();
        // The key is built from plan, solution, course and the chapter_node_id 11, not the node_id
        // 101.
        String key = VideoPlayFragment.buildTimeKey("1", "2", "3", "11");
        assertEquals(30000, VideoPlayFragment.loadWatchTime(key));

        BrowserHomeActivity again = open(COURSE, nodes).get();
        // Reopening the same node seeks back to the saved 30000 ms.
        await(() -> ((VideoView) again.findViewById(R.id.video_view)).getCurrentPosition() == 30000);
    }

    @Test
    public void watchingPastEightyPercentReportsTheNodeRead() throws Exception {
        serve(NODES, "{\"body\": {\"node_url\": \"http://media.example/lesson1.mp4\", \"practice_pages\": []}}".getBytes(StandardCharsets.UTF_8));
        BrowserHomeActivity activity = open(COURSE, "[{\"chapter_node_id\": 21, \"node_id\": 201, \"node_name\": \"Intro\", \"node_type\": 1},"
                + " {\"chapter_node_id\": 22, \"node_id\": 202, \"node_name\": \"Outro\", \"node_type\": 1}]").get();
        awaitVideo(activity);

        // 85000 of 100000 is 85%, past eighty percent, so the node is reported read with a PUT on
        // its chapter_node_id 21.
        playTo(activity, 85000, 100000);
        await(() -> activity.getEvent().isRead);
        assertEquals("PUT", server.lastTo("plan/1/solution/2/course/3/chapter-node/21").method);
        assertEquals(activity.getString(R.string.complete_node_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingTheLastSectionTheFirstTimeFinishesTheContentAndOffersTheChallenge() throws Exception {
        serve(NODES, "{\"body\": {\"node_url\": \"http://media.example/lesson1.mp4\", \"practice_pages\": []}}".getBytes(StandardCharsets.UTF_8));
        // The PUT answer gives read_state 2. The other node is already has_read, so this read
        // finishes the content: complete_all_content is toasted and the challenge button shows.
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/chapter-node/{nodeID}.PUT.json",
                "{\"body\": {\"read_state\": 2, \"pass_state\": 1, \"exp\": 5, \"coin\": 1, \"credit\": 0.5, \"rank\": 0}}");
        BrowserHomeActivity activity = open(COURSE, "[{\"chapter_node_id\": 71, \"node_id\": 701, \"node_name\": \"Summary\", \"node_type\": 1},"
                + " {\"chapter_node_id\": 72, \"node_id\": 702, \"node_name\": \"Basics\", \"node_type\": 1, \"has_read\": 1}]").get();
        awaitVideo(activity);

        playTo(activity, 85000, 100000);
        await(() -> activity.getEvent().isRead);
        assertEquals(activity.getString(R.string.complete_all_content), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_challenge).getVisibility());
    }

    @Test
    public void pdfNodeIsDownloadedAndOpensOnItsFirstPage() throws Exception {
        // A minimal three-page PDF, encoded as ISO-8859-1 so that each character is one byte.
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        serve("files/handbook.pdf", pdf.getBytes(StandardCharsets.ISO_8859_1));
        // The node URL points at the test server, so the download request is recorded there.
        serve(NODES, ("{\"body\": {\"node_url\": \"" + server.getBaseUrl() + "files/handbook.pdf\"}}").getBytes(StandardCharsets.UTF_8));
        BrowserHomeActivity activity = open(COURSE, "[{\"chapter_node_id\": 31, \"node_id\": 301, \"node_name\": \"Handbook\", \"node_type\": 2}]").get();

        // The page counter may not exist until the viewer has loaded, hence the null check before
        // reading "1 / 3".
        await(() -> {
            TextView pages = (TextView) activity.findViewById(R.id.control_page_text);
            return pages != null && "1 / 3".equals(pages.getText().toString());
        });
        assertNotNull(server.lastTo("files/handbook.pdf"));
    }

    @Test
    public void webNodeLoadsItsPageAndReportsReadAfterItsTime() throws Exception {
        String page = server.getBaseUrl() + "pages/h5.html";
        serve(NODES, ("{\"body\": {\"node_url\": \"" + page + "\"}}").getBytes(StandardCharsets.UTF_8));
        // pass_time is 2, less than the three seconds of looper time advanced once the page has
        // finished.
        BrowserHomeActivity activity = open(COURSE, "[{\"chapter_node_id\": 41, \"node_id\": 401, \"node_name\": \"Quiz page\", \"node_type\": 7, \"pass_time\": 2}]").get();
        await(() -> activity.findViewById(R.id.webview_layout_WV) != null
                && page.equals(shadowOf((WebView) activity.findViewById(R.id.webview_layout_WV)).getLastLoadedUrl()));

        WebView web = (WebView) activity.findViewById(R.id.webview_layout_WV);
        // The shadow WebView does not finish pages by itself, so onPageFinished is called
        // directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> server.lastTo("plan/1/solution/2/course/3/chapter-node/41") != null);
    }

    @Test
    public void breakExerciseWithoutNetworkShowsTheNetworkErrorUntilRetried() throws Exception {
        serve(NODES, ("{\"body\": {\"node_url\": \"http://media.example/lesson1.mp4\", \"practice_pages\": [{\"id\": 1, \"exercise_point\": 5,"
                + " \"examination_paper\": {\"id\": 9, \"name\": \"Check\"}}]}}").getBytes(StandardCharsets.UTF_8));
        BrowserHomeActivity activity = open(COURSE, "[{\"chapter_node_id\": 51, \"node_id\": 501, \"node_name\": \"Lesson 5\", \"node_type\": 1},"
                + " {\"chapter_node_id\": 52, \"node_id\": 502, \"node_name\": \"Lesson 6\", \"node_type\": 1}]").get();
        awaitVideo(activity);

        // The network drops after the video has loaded. Playback then moves to 5000 ms, where the
        // practice page has exercise_point 5, and the error layer appears titled with the node
        // name.
        network(null);
        playTo(activity, 5000, 100000);
        View error = activity.findViewById(R.id.fl_neterror_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Lesson 5", ((TextView) error.findViewById(R.id.title)).getText().toString());

        network(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi back, a retry hides the error layer at once.
        error.findViewById(R.id.tv_error_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void orderedCourseRefusesTheNextNodeUntilThisOneIsRead() throws Exception {
        serve(NODES, "{\"body\": {\"node_url\": \"http://media.example/lesson1.mp4\", \"practice_pages\": []}}".getBytes(StandardCharsets.UTF_8));
        // Drops the closing brace of COURSE and appends is_order true.
        String ordered = COURSE.substring(0, COURSE.length() - 1) + ", \"is_order\": true}";
        BrowserHomeActivity activity = open(ordered,
                "[{\"chapter_node_id\": 61, \"node_id\": 601, \"node_name\": \"Part 1\", \"node_type\": 1},"
                        + " {\"chapter_node_id\": 62, \"node_id\": 602, \"node_name\": \"Part 2\", \"node_type\": 1}]").get();
        activity.findViewById(R.id.tv_next_node).performClick();
        assertEquals(activity.getString(R.string.can_not_skip_not_learn), ShadowToast.getTextOfLatestToast());
        // No node request goes out for chapter node 62 when the skip is refused.
        assertNull(server.lastTo("plan/1/solution/2/course/3/node/62"));
    }
}
