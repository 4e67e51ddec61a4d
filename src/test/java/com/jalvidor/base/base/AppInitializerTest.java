/*
 * Checks that in a debuggable app two R key-ups on a React screen reload the JavaScript app, by
 * comparing the ReactContext before and after. The first R goes straight to
 * AppInitializer.handleKeyUp and the second through the screen's onKeyUp.
 */
package com.jalvidor.base.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.jalvidor.base.ui.rn.PasswordActivity;
import com.jalvidor.base.ui.rn.ReactTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * In a debuggable app, R pressed twice on a React screen reloads the JavaScript app.
 */
public class AppInitializerTest extends ReactTestBase {

    @Test
    public void doubleRReloadsInDebuggableApp() {
        // The flag is set before the screen starts, since the reload is only expected in a
        // debuggable app.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PasswordActivity.start(caller);
        PasswordActivity screen = open(PasswordActivity.class).get();
        ReactInstanceManager manager = AppInitializer.getInstance().getReactInstanceManager();
        ReactContext before = manager.getCurrentReactContext();
        KeyEvent r = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R);

        // A single R is not consumed: handleKeyUp returns false.
        assertFalse(AppInitializer.getInstance().handleKeyUp(KeyEvent.KEYCODE_R, screen));
        assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_R, r));

        // A reload puts a new ReactContext in place, so the same-instance check tells whether the
        // reload happened.
        assertNotSame(before, manager.getCurrentReactContext());
    }
}
