/*
 * Uses an empty anonymous subclass of BusinessManager and observers that record each call with its
 * thread. It checks that an observer added twice is called once, a removed one is not called, and
 * notification is posted to the main looper rather than run inside notifyObserver, reaching
 * observers newest first.
 */
package com.jalvidor.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {

    /**
     * Writes each call into a log shared by all recorders, so the log shows the order of calls,
     * and keeps the thread it ran on.
     */
    private static class Recorder implements BusinessObserver {
        final String name;
        final List<String> log;
        Thread thread;

        Recorder(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public int[] deliveryByManager() {
            return new int[]{0};
        }

        @Override
        public void onResponse(boolean success, String action, Object payload) {
            thread = Thread.currentThread();
            log.add(name + ":" + success + ":" + action + ":" + payload);
        }
    }

    @Test
    public void notifiesEachObserverOnceOnMainThreadLastFirstAndNotRemovedOnes() {
        BusinessManager manager = new BusinessManager() {
        };
        List<String> log = new ArrayList<>();
        Recorder first = new Recorder("first", log);
        Recorder second = new Recorder("second", log);
        Recorder removed = new Recorder("removed", log);
        manager.addObserver(first);
        manager.addObserver(removed);
        manager.addObserver(second);
        // Adding first again neither adds a second entry nor moves it: it stays the oldest, so it
        // is called last.
        manager.addObserver(first);
        manager.removeObserver(removed);

        manager.notifyObserver(true, "act", "data");
        // Nothing runs inside notifyObserver; the log stays empty until the main looper is idled.
        assertEquals(0, log.size());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[second:true:act:data, first:true:act:data]", log.toString());
        // Under Robolectric the main looper's thread is the test thread, so this shows the call
        // came through the main looper.
        assertSame(Looper.getMainLooper().getThread(), first.thread);
    }
}
