/*
 * Runs the app screen by screen under Robolectric with native graphics, printing and picturing
 * each screen. startServer serves a data folder (property data, default stubs/server/data) and
 * publishes its URL in eln.server. start builds the first Intent with firstIntent. For each hop it
 * sets up that activity, lets letItLoad advance the main looper, takes the intent the activity
 * started, and passes both to print. print lists visible texts via collectTexts and renders the
 * decor view to a PNG with savePng. The walk stops after hops screens or at a screen that starts
 * nothing, then prints every request the server received.
 */
package com.jalvidor.base;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app the way a phone would: the stand-in server on a data folder, the application from
 * the manifest, then the launcher (or the screen named by -Dscreen, with -Dextras). It lets each
 * screen load, prints it (activity, visible texts, the screen it moved on to), saves a PNG under
 * target/screens/ and follows the moves, at most -Dhops screens (default 3). Run it alone:
 * {@code mvn -q test -Dtest=StartApp [-Ddata=folder] [-Dscreen=Name] [-Dextras=key=value,...]}.
 * An extra's value is a String, or "key:int=1", "key:long=1", "key:bool=true".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The folder is served in place, so the app reads its answers straight from it.
        File data = new File(System.getProperty("data", "stubs/server/data"));
        server = new StandInServer(data).start(0);
        System.setProperty("eln.server", server.getBaseUrl());
        System.out.println("stand-in server " + server.getBaseUrl() + " on " + data.getAbsolutePath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // as on a phone: storage mounted, the phone-state permission granted (the log header)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = firstIntent();
        // A non-numeric hops value throws NumberFormatException before any screen starts.
        int hops = Integer.parseInt(System.getProperty("hops", "3"));
        for (int i = 0; i < hops && intent != null; i++) {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // 2500 ms gives 25 rounds of letItLoad.
            letItLoad(2500);
            // getNextStartedActivity removes the intent it returns; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
            print(activity, intent);
        }
        System.out.println("requests the app sent:");
        for (StandInServer.Received r : server.getReceived()) {
            System.out.println("  " + r);
        }
    }

    private static Intent firstIntent() {
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jalvidor.base");
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
            // found.get(0) takes the first launcher activity of the manifest; with none, it throws
            // IndexOutOfBoundsException.
            intent = new Intent(Intent.ACTION_MAIN).setClassName("com.jalvidor.base", found.get(0).activityInfo.name);
        } else {
            // A bare name gets the activity package, so LoginActivity becomes
            // com.jalvidor.base.ui.activity.LoginActivity; a name containing a dot is used as is.
            String name = screen.contains(".") ? screen : "com.jalvidor.base.ui.activity." + screen;
            intent = new Intent().setComponent(new ComponentName("com.jalvidor.base", name));
        }
        String extras = System.getProperty("extras", "");
        // An empty property splits into one empty string, which the next check skips.
        for (String pair : extras.split(",")) {
            if (pair.isEmpty()) {
                continue;
            }
            // The split is at the first '=', so a value may itself contain '='. A pair with no '='
            // makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // The suffix is cut by its length: 4 for ":int", 5 for ":long" and ":bool". For
            // example, "count:int=3" puts int 3 under "count".
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":bool")) {
                // Any value other than "true", in any case, gives false.
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /**
     * Runs the main looper for the given time, giving the network threads room between steps.
     */
    private static void letItLoad(long millis) throws InterruptedException {
        // Each round is 100 ms of looper time followed by 20 ms of real sleep for the network
        // threads; 2500 ms means 25 rounds, about 0.5 s of real waiting.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity, Intent next) throws Exception {
        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        collectTexts(decor, texts);
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        System.out.println("  moved on to: " + (next == null ? "-" : next.getComponent().getClassName()));
        System.out.println("  picture: " + savePng(activity, decor));
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; texts come out in depth-first order of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static String savePng(Activity activity, View decor) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Measuring and laying out at the display size makes the picture cover the whole screen,
        // whatever size the decor view had.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder comes from the buildDir property, default target.
        File dir = new File(System.getProperty("buildDir", "target"), "screens");
        dir.mkdirs();
        // Files are named by simple class name, so a screen visited twice overwrites its earlier
        // picture.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }
}
