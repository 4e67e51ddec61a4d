package com.jalvidor.base.ui.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.jalvidor.base.base.AppInitializer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the React tests: the stand-in server on stubs/server/data, a new React instance for each
 * test's application, and React screens opened from the intent their start method sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReactTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(new File("stubs/server/data")).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("eln.server");
    }

    /** The screen the React screens are started from. */
    protected Activity caller;

    @Before
    public void newReactInstanceAndCaller() throws Exception {
        // AppInitializer keeps the React instance of the first application in a static
        Field instance = AppInitializer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the caller started last. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static ReactApplicationContext reactContext() {
        return AppInitializer.getInstance().getReactInstanceManager().getCurrentReactContext();
    }

    protected static ReactRootView rootView() {
        List<ReactRootView> views = AppInitializer.getInstance().getReactInstanceManager().getAttachedRootViews();
        return views.get(views.size() - 1);
    }

    /** The last call native code made on a JavaScript module. */
    protected static ReactContext.JSCall lastJSCall() {
        List<ReactContext.JSCall> calls = reactContext().getJSCalls();
        return calls.get(calls.size() - 1);
    }

    protected static int requestsTo(String path) {
        int count = 0;
        for (StandInServer.Received received : server.getReceived()) {
            count += received.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    /** Lets requests that were wrongly sent arrive and be answered. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
