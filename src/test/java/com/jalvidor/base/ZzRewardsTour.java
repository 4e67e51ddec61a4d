package com.jalvidor.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/** TEMPORARY scratch runner of helper "rewards" (to be deleted): opens several screens logged in. */
@RunWith(RobolectricTestRunner.class)
public class ZzRewardsTour {
    static StandInServer server;

    @org.junit.BeforeClass
    public static void up() throws Exception {
        server = new StandInServer(new File("stubs/server/data")).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
    }

    @Test
    public void tour() throws Exception {
        StandInTest.logIn();
        for (String spec : System.getProperty("screens", "").split(";")) {
            String[] parts = spec.split("\\|");
            Intent intent = new Intent().setComponent(new ComponentName("com.jalvidor.base",
                    parts[0].contains(".") ? parts[0] : "com.jalvidor.base.ui.activity." + parts[0]));
            if (parts.length > 1) {
                for (String pair : parts[1].split(",")) {
                    String key = pair.substring(0, pair.indexOf('='));
                    String value = pair.substring(pair.indexOf('=') + 1);
                    if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                    else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                    else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
                    else intent.putExtra(key, value);
                }
            }
            System.out.println("=== " + spec);
            int before = server.getReceived().size();
            try {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                for (int t = 0; t < 25; t++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                StringBuilder sb = new StringBuilder();
                texts(activity.getWindow().getDecorView(), sb);
                if (System.getProperty("dump") != null) dump(activity.getWindow().getDecorView(), "");
                System.out.println("  texts: " + sb);
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println("  finishing=" + activity.isFinishing() + " next=" + (next == null ? "-" : next.getComponent().getClassName() + " " + next.getExtras()));
            } catch (Throwable e) {
                System.out.println("  FAILED: " + e);
                e.printStackTrace(System.out);
            }
            for (int i = before; i < server.getReceived().size(); i++) {
                System.out.println("  req: " + server.getReceived().get(i));
            }
        }
        server.stop();
    }

    private static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
    }
}
