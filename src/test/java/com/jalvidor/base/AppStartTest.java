/*
 * Robolectric tests that boot the app from its manifest against a StandInServer serving JSON files
 * from a temporary folder. The server starts once per class, and its URL goes into the eln.server
 * property before any test runs. Each test writes the answers it needs with answer, then drives
 * the app either from the splash screen or through the AccountManager held by AppRuntime2. await
 * spins the main looper until results posted from network threads arrive. Answer files are never
 * deleted, so they stay in place for later tests in the class unless rewritten.
 */
package com.jalvidor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.activity.GuideAdActivity;
import com.jalvidor.base.ui.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The app started from its manifest against the stand-in server: the launcher, a request through
 * the runtime's managers to an observer, and the logout on HTTP 403.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static File data;
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        // Port 0 lets the server choose a free port; getBaseUrl reports the one actually used.
        server = new StandInServer(data).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps later test classes from inheriting this server's URL.
        System.clearProperty("eln.server");
    }

    private static void answer(String path, String json) throws Exception {
        File file = new File(data, path);
        // Nested request paths need their folders; writing again replaces an earlier answer for
        // that path.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // This allows up to 200 rounds of a looper idle plus a 20 ms sleep, about 4 s. The sleep
        // gives network threads time to post to the main looper.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the condition never held, the test fails here instead of continuing with missing
        // results.
        assertTrue(done.call());
    }

    private static AppRuntime2 runtime() {
        // The cast assumes the application's runtime is an AppRuntime2; any other runtime throws
        // ClassCastException.
        return (AppRuntime2) ElnApplication.getInstance().getAppRuntime();
    }

    @Test
    public void launcherWithoutStoredLoginOpensLogin() throws Exception {
        answer("app/version/getNewest.json", "{\"body\": {\"has_new_version\": false}}");
        // Clears the stored login (offline, empty ticket), so the launcher starts with no session.
        PrefsHelper.getInstance().putGlobalBoolean("key_isOnline", false).putGlobalString("ticket", "").commit();

        ActivityController<GuideAdActivity> splash = Robolectric.buildActivity(GuideAdActivity.class).setup();
        // Advances two seconds of main-looper time, so delayed work posted by the splash runs
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash must both start login and finish itself, so back does not return to it.
        assertTrue(splash.get().isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }

    @Test
    public void answerReachesRegisteredObserverParsed() throws Exception {
        answer("account/getLoginInfo.json", "{\"body\": {\"user_id\": \"7\", \"person_name\": \"Kim Lee\", \"gold_coin\": 15}}");
        // A one-element array lets the anonymous observer store its result, because captured
        // locals must be effectively final.
        final UserSession[] got = new UserSession[1];
        runtime().addObserver(new ApiResponseObserver() {
            @Override
            public void onLoginInfo(boolean success, UserSession userSession) {
                got[0] = userSession;
            }
        });

        ((AccountManager) runtime().getManager(1)).requestUserInfo();
        await(() -> got[0] != null);

        assertEquals("Kim Lee", got[0].person_name);
        assertEquals(15, got[0].gold_coin);
        // Besides parsing, checks that the request carried the os header the app adds.
        assertEquals("android", server.lastTo("account/getLoginInfo").headers.get("os"));
    }

    @Test
    public void forbiddenAnswerLogsOut() throws Exception {
        // The answer file's status field sets the HTTP status to 403. The logout answer succeeds,
        // so the logout request completes.
        answer("account/getLoginInfo.json", "{\"status\": 403, \"body\": {\"message\": \"ticket expired\"}}");
        answer("certification/center/logout.json", "{\"status\": 200}");
        PrefsHelper.getInstance().putGlobalBoolean("key_isOnline", true).putGlobalString("ticket", "t-1").commit();
        // Guards the precondition: the stored prefs alone must make the app count as logged in.
        assertTrue(AppRuntime2.isLoggedIn());

        ((AccountManager) runtime().getManager(1)).requestUserInfo();
        await(() -> !AppRuntime2.isLoggedIn());

        assertNotNull(server.lastTo("certification/center/logout"));
        // The logout went out with the old ticket, so it was sent before the stored ticket was
        // cleared.
        assertEquals("t-1", server.lastTo("certification/center/logout").headers.get("ticket"));
        // Read from the application, because the login screen is not started by any activity this
        // test built.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
