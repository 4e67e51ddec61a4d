/*
 * Opens a push-topic screen before each test, calls the Intent module as JavaScript would, and
 * replays the started activity's result into the screen with Robolectric. The answer helper takes
 * the screen's next request for a result, checks which activity it targeted, and returns the
 * request's intent so a test can check the extras the module put on it. What reached JavaScript is
 * read from the last call native code made on a JavaScript module.
 */
package com.jalvidor.base.ui.rn.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.jalvidor.base.ui.activity.PhotoClassifyActivity;
import com.jalvidor.base.ui.activity.WeiboLocationActivity;
import com.jalvidor.base.ui.rn.PushTopicActivity;
import com.jalvidor.base.ui.rn.ReactTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The "Intent" module called as JavaScript calls it on the push-topic screen: it opens the app's
 * pickers, and their results go back to JavaScript as device events.
 */
public class IntentModuleTest extends ReactTestBase {
    /**
     * Set anew by openScreen for each test; answer reads and replies to this screen's started
     * activities.
     */
    private PushTopicActivity screen;

    @Before
    public void openScreen() {
        PushTopicActivity.start(caller, 7L);
        screen = open(PushTopicActivity.class).get();
    }

    private IntentModule module() {
        return reactContext().getNativeModule(IntentModule.class);
    }

    /** Answers the screen's last request for a result, and checks what it asked for. */
    private Intent answer(Class<?> opened, Intent data) {
        // get, unlike peek, takes the request off the queue, so each request is answered once.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // null skips the target check for requests made by action alone, such as the camera
        // intent, whose component is null.
        if (opened != null) {
            assertEquals(opened.getName(), request.intent.getComponent().getClassName());
        }
        // Delivers RESULT_OK with the given data to the screen's onActivityResult for this
        // request, which is how the module gets the picker's answer.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    @Test
    public void pickedPhotosGoBackToJs() {
        JavaOnlyMap arg = new JavaOnlyMap();
        // count is the picker's limit; it arrives as the choose_image_num extra, 3 here.
        arg.putInt("count", 3);
        JavaOnlyArray selected = new JavaOnlyArray();
        selected.pushString("/photos/a.jpg");
        // Photos already chosen go in as selectList and reach the picker as exist_image_urls.
        arg.putArray("selectList", selected);

        module().pickPhoto(arg);
        Intent picker = answer(PhotoClassifyActivity.class, new Intent()
                .putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList("/photos/a.jpg", "/photos/b.jpg"))));

        assertEquals(3, picker.getIntExtra("choose_image_num", 0));
        assertEquals(Arrays.asList("/photos/a.jpg"), picker.getStringArrayListExtra("exist_image_urls"));
        ReactContext.JSCall event = lastJSCall();
        assertEquals("onPickPhoto", event.args[0]);
        // The payload is every path the picker returned under image_urls, both a.jpg and b.jpg,
        // not only the newly picked one.
        assertEquals("[/photos/a.jpg, /photos/b.jpg]", event.args[1].toString());
    }

    @Test
    public void pickedLocationGoesBackToJs() {
        JavaOnlyMap arg = new JavaOnlyMap();
        // The address JavaScript passes becomes the picker's title extra, while lng is sent empty.
        arg.putString("address", "Town Hall");

        module().pickLocation(arg);
        Intent picker = answer(WeiboLocationActivity.class, new Intent().putExtra("title", "Springfield,Library")
                .putExtra("sub_title", "Main St 1").putExtra("lng", "12.5").putExtra("lat", "41.9"));

        assertEquals("Town Hall", picker.getStringExtra("title"));
        assertEquals("", picker.getStringExtra("lng"));
        ReactContext.JSCall event = lastJSCall();
        assertEquals("onPickLocation", event.args[0]);
        // The picker's title maps to address, sub_title to addressInfo, and lng and lat to
        // longitude and latitude, all kept as strings.
        ReadableMap place = (ReadableMap) event.args[1];
        assertEquals("Springfield,Library", place.getString("address"));
        assertEquals("Main St 1", place.getString("addressInfo"));
        assertEquals("12.5", place.getString("longitude"));
        assertEquals("41.9", place.getString("latitude"));
    }

    @Test
    public void takenPhotoPathGoesBackToJs() throws Exception {
        module().takePhoto();
        // peek leaves the request queued so that answer can still take it below.
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // EXTRA_OUTPUT holds the file URI the camera is to write to; three bytes are written there
        // as the camera would.
        File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        // The result intent is empty, so the path sent to JavaScript must come from the output
        // file the module chose itself.
        answer(null, new Intent());

        ReactContext.JSCall event = lastJSCall();
        assertEquals("onTakePhoto", event.args[0]);
        assertEquals(photo.getAbsolutePath(), event.args[1]);
    }
}
