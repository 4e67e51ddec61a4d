/*
 * Drives the moment composer under Robolectric against canned backend answers. compose logs in,
 * sets the image upload answer and types the text, and send taps the send button and waits for a
 * new post request. The first test picks one image through the album screen and checks that the
 * upload happens and the post attaches the file store id the upload returned. The second answers
 * the post with flagged words and checks that they are masked in the text while the screen stays
 * open.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.lib.util.sdCard.MultiCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Posting a moment: the picked image goes up first, then the moment that names it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWeiboActivityTest extends StandInTest {

    /**
     * The upload answer returns file_store_id 77, the id the post must then carry as its
     * attachment.
     */
    private PushWeiboActivity compose(String text) throws Exception {
        logIn();
        answer("microblog/uploadImage.POST.json", "{\"body\": {\"file_store_id\": 77, \"filepath\": \"img/77.jpg\"}}");
        PushWeiboActivity push = Robolectric.buildActivity(PushWeiboActivity.class).setup().get();
        ((EditText) push.findViewById(R.id.moment_edittext)).setText(text);
        return push;
    }

    /**
     * Compares references, not contents: it waits until lastTo returns another request object than
     * before, so it works whether or not an earlier post exists.
     */
    private static void send(PushWeiboActivity push) throws Exception {
        final Object before = server.lastTo("microblog/post");
        push.findViewById(R.id.title_right_rl).performClick();
        await(() -> server.lastTo("microblog/post") != before);
    }

    @Test
    public void postAMomentWithAnImage() throws Exception {
        PushWeiboActivity push = compose("Team lunch");
        // A temporary file gives the upload a real path whose name can be found in the request
        // body.
        File photo = File.createTempFile("lunch", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        answer("microblog/post.POST.json", "{\"body\": {\"blog_id\": 501}}");

        // the album needs room on the card, then hands back the picked image
        ShadowStatFs.registerStats(MultiCard.getInstance(RuntimeEnvironment.getApplication()).getRootDir(), 1000, 1000, 1000);
        // The picture icon opens a chooser dialog, and its system button starts the album screen
        // for a result.
        push.findViewById(R.id.choose_picture_icon).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.get_image_layout_sys_btn).performClick();
        Intent album = shadowOf(push).getNextStartedActivityForResult().intent;
        assertEquals(PhotoClassifyActivity.class.getName(), album.getComponent().getClassName());
        // Answers as the album screen does, with RESULT_OK and an image_urls list holding the one
        // photo path.
        shadowOf(push).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_urls", new ArrayList<>(Collections.singletonList(photo.getPath()))));

        send(push);
        await(push::isFinishing);
        // The upload request names the photo's file, and the post lists 77 from the upload answer
        // as its only attachment.
        assertTrue(server.lastTo("microblog/uploadImage").body.contains(photo.getName()));
        String posted = server.lastTo("microblog/post").body;
        assertTrue(posted, posted.contains("\"attachments\":[77]") && posted.contains("\"content\":\"Team lunch\""));
    }

    @Test
    public void flaggedWordsAreMaskedForAnotherTry() throws Exception {
        PushWeiboActivity push = compose("so darn late");
        // Status 400 with data listing "darn" marks that word as flagged.
        answer("microblog/post.POST.json", "{\"status\": 400, \"body\": {\"blog_id\": 0, \"data\": [\"darn\"]}}");
        send(push);
        final EditText text = (EditText) push.findViewById(R.id.moment_edittext);
        // Each flagged word is replaced by as many asterisks as it has letters, so "darn" becomes
        // "****".
        await(() -> "so **** late".equals(text.getText().toString()));
        assertFalse(push.isFinishing());
    }
}
