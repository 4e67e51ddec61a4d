/*
 * Opens the screen that uses NetworkProtocolModule, calls its post methods as JavaScript would,
 * and checks outcomes through the latest toast and the requests the server recorded. Successes
 * come after the server answers and are waited for with await, which idles the main looper until
 * the condition holds. Refusals are checked right after the call; settle then gives any request
 * time to arrive, and the request count is compared with the one taken before the call.
 */
package com.jalvidor.base.ui.rn.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.TopicDraft;
import com.jalvidor.base.ui.rn.PasswordActivity;
import com.jalvidor.base.ui.rn.PushTopicActivity;
import com.jalvidor.base.ui.rn.ReactTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * NetworkProtocolModule called as JavaScript calls it, on the screens that use it.
 */
public class NetworkProtocolModuleTest extends ReactTestBase {
    /**
     * Resolves the string resources the toasts are compared with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private NetworkProtocolModule module() {
        return reactContext().getNativeModule(NetworkProtocolModule.class);
    }

    private boolean toastIs(int resId) {
        // Only the latest toast counts, so an earlier toast with the same text cannot satisfy a
        // check.
        return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedPasswordReachesServerAndScreenSaysLogInAgain() throws Exception {
        PasswordActivity.start(caller);
        open(PasswordActivity.class);

        module().postChangePassword("old-pw", "new-pw", "new-pw");

        // The success toast appears only after the server has answered, hence the wait.
        await(() -> toastIs(R.string.password_modify_success_then_login));
        // lastTo gives the latest request to that path; its JSON body must hold old_pass and
        // new_pass.
        String body = server.lastTo("account/changePass").body;
        assertTrue(body, body.contains("\"old_pass\":\"old-pw\"") && body.contains("\"new_pass\":\"new-pw\""));
    }

    @Test
    public void unequalRepeatIsRefusedWithoutRequest() throws Exception {
        PasswordActivity.start(caller);
        open(PasswordActivity.class);
        // Taken before the call because the server is shared by the whole class and keeps requests
        // from earlier tests.
        int sent = requestsTo("account/changePass");

        module().postChangePassword("old-pw", "new-pw", "new-px");

        // The mismatch is caught before any request, so the toast is already there without
        // waiting.
        assertTrue(toastIs(R.string.password_twice_not_same));
        settle();
        assertEquals(sent, requestsTo("account/changePass"));
    }

    @Test
    public void topicWithPhotoUploadsItThenPublishesWithItsId() throws Exception {
        PushTopicActivity.start(caller, 7L);
        final PushTopicActivity screen = open(PushTopicActivity.class).get();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        JavaOnlyMap topic = new JavaOnlyMap();
        topic.putString("title", "Hello");
        topic.putString("content", "First post");
        // This id and the screen's group are both 7, so topicGroupId 7 in the body is expected
        // either way.
        topic.putInt("id", 7);
        JavaOnlyArray images = new JavaOnlyArray();
        // The photo's local path; the upload request must name this file.
        images.pushString(photo.getPath());
        topic.putArray("images", images);

        module().postPushTopic(topic);
        // Another push while the photo uploads waits and leaves the first topic as it was.
        TopicDraft second = new TopicDraft();
        second.setContent("Second try");
        screen.pushTopic(second);

        // The screen finishes only after publishing succeeded.
        await(screen::isFinishing);
        assertTrue(toastIs(R.string.commit_success));
        assertTrue(server.lastTo("microblog/uploadImage").body.contains(photo.getName()));
        String body = server.lastTo("topic/publish-topic").body;
        // The publish must carry the id from the upload in attachmentIdList and the first topic's
        // content, not "Second try".
        assertTrue(body, body.contains("\"topicGroupId\":7") && body.contains("\"attachmentIdList\":[5001]")
                && body.contains("\"content\":\"First post\""));
    }

    @Test
    public void emptyContentWithAddressIsRefused() throws Exception {
        PushTopicActivity.start(caller, 7L);
        open(PushTopicActivity.class);
        int sent = requestsTo("topic/publish-topic");
        JavaOnlyMap topic = new JavaOnlyMap();
        topic.putString("title", "Hello");
        // An address but no content: the refusal is for the missing content.
        topic.putString("address", "Town Hall");

        module().postPushTopic(topic);

        assertTrue(toastIs(R.string.input_content));
        settle();
        assertEquals(sent, requestsTo("topic/publish-topic"));
    }

    @Test
    public void secondPushWhileFirstIsSentWaits() throws Exception {
        PushTopicActivity.start(caller, 7L);
        final PushTopicActivity screen = open(PushTopicActivity.class).get();
        int sent = requestsTo("topic/publish-topic");
        TopicDraft draft = new TopicDraft();
        draft.setContent("Only once");

        // Both calls run back to back on the test thread, so the second comes while the first is
        // still being sent.
        screen.pushTopic(draft);
        screen.pushTopic(draft);

        // The second call is answered at once with the committing_wait toast.
        assertTrue(toastIs(R.string.committing_wait));
        await(screen::isFinishing);
        // Exactly one publish request was added by the time the screen finished.
        assertEquals(sent + 1, requestsTo("topic/publish-topic"));
    }
}
