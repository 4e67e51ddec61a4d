package com.jalvidor.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.AppUsageTracker;
import com.jalvidor.base.common.util.PrefsHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Base of the screen tests: the stand-in server on a fresh data folder that each test fills with
 * answer() (or with copyStubData() from a @BeforeClass of its own, which must not be named
 * startServer), the runtime of the app that Robolectric starts, and await() for answers that arrive
 * from the network threads.
 */
public abstract class StandInTest {

    protected static File data;
    protected static StandInServer server;
    private static final Map<File, byte[]> replaced = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        replaced.clear();
        data = Files.createTempDirectory("standin").toFile();
        server = new StandInServer(data).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    /**
     * A usage upload that an earlier test left waiting never gets its answer (the main looper is
     * reset between tests), so each test starts with no upload running, as a new process does.
     */
    @Before
    public void noUsageUploadRunning() throws Exception {
        Field uploading = AppUsageTracker.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        uploading.setBoolean(null, false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("eln.server");
    }

    /**
     * Copies stubs/server/data into the data folder, so that the app gets its stock answers.
     */
    protected static void copyStubData() throws IOException {
        Path from = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    /**
     * The data file for path (e.g. "announcements.json" or "question/addInvitee.POST.json").
     */
    protected static void answer(String path, String json) throws IOException {
        serve(path, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves a file (e.g. a course package or a PDF) under path.
     */
    protected static void serve(String path, byte[] bytes) throws IOException {
        File file = new File(data, path);
        if (!replaced.containsKey(file)) {
            replaced.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * Answers path with the stand-in backend's own data file.
     */
    protected static void serve(String path) throws IOException {
        serve(path, Files.readAllBytes(Paths.get("stubs/server/data", path)));
    }

    /**
     * Puts back the files that answer() and serve() changed since the start or the last call.
     */
    protected static void putBackAnswers() throws IOException {
        for (Map.Entry<File, byte[]> entry : replaced.entrySet()) {
            if (entry.getValue() == null) {
                entry.getKey().delete();
            } else {
                Files.write(entry.getKey().toPath(), entry.getValue());
            }
        }
        replaced.clear();
    }

    /**
     * Runs the main looper until done holds (at most about 10 s); done is asked once a round, so it
     * may take what it checks (e.g. the next started activity).
     */
    protected static void await(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ok = done.call();
        }
        assertTrue(ok);
    }

    /**
     * Runs the main looper until page has loaded the stand-in's answer to path, the javascript: text of
     * the file stubs/server/data/path (a bundled page's app_call answer).
     */
    protected static void awaitLoaded(WebView page, String path) throws Exception {
        String answer = new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), StandardCharsets.UTF_8);
        await(() -> answer.equals(shadowOf(page).getLastLoadedUrl()));
    }

    protected static AppRuntime2 runtime() {
        return (AppRuntime2) ElnApplication.getInstance().getAppRuntime();
    }

    /**
     * A stored login of user 1001, as LoginManager and AccountManager leave it.
     */
    protected static void logIn() throws Exception {
        PrefsHelper.getInstance().putGlobalBoolean("key_isOnline", true).putGlobalString("ticket", "t-1")
                .putGlobalString("tenantCode", "ACME").commit();
        UserSession session = new UserSession();
        session.user_id = "1001";
        session.person_name = "Alex Morgan";
        UserSession.updateUserBean(session);
        PrefsHelper.getInstance().setUserId("1001");
    }

    /**
     * True when a shown TextView under root has exactly this text.
     */
    protected static boolean shows(View root, String text) {
        return shown(root, text) != null;
    }

    /**
     * The shown TextView under root with exactly this text, or null.
     */
    protected static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
