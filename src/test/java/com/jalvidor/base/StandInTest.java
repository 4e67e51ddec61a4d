package com.jalvidor.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the screen tests: the stand-in server on a fresh data folder that each test fills with
 * answer(), the runtime of the app that Robolectric starts, and await() for answers that arrive
 * from the network threads.
 */
public abstract class StandInTest {

    protected static File data;
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        server = new StandInServer(data).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("eln.server");
    }

    /**
     * The data file for path (e.g. "announcements.json" or "question/addInvitee.POST.json").
     */
    protected static void answer(String path, String json) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until done holds (at most about 10 s).
     */
    protected static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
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
}
