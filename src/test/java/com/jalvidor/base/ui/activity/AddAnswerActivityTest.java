/*
 * Checks AddAnswerActivity for a question passed as an LGProblemEn extra. An answer of just "Ask"
 * is refused with a toast and nothing is sent. An answer with a photo first uploads the photo to
 * question/upload, then posts qa/answer/add carrying the filepath from the upload answer, and the
 * screen finishes.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.thirdpart.layout.DynImageLayout;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Answering a question with a photo: the photo is uploaded first, then the answer goes out with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAnswerActivityTest extends StandInTest {

    @Test
    public void answerWithAPhoto() throws Exception {
        logIn();
        // The filepath in this answer is what the answer post must carry.
        answer("question/upload.POST.json", "{\"body\": {\"file_store_id\": 301, \"filepath\": \"/files/301.jpg\"}}");
        answer("qa/answer/add.POST.json", "{\"body\": {\"id\": 42}}");
        LGProblemEn problem = new LGProblemEn();
        problem.id = 7;
        problem.author_id = 1002;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAnswerActivity.class).putExtra("subjectEn", problem);
        final AddAnswerActivity activity = Robolectric.buildActivity(AddAnswerActivity.class, intent).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.module_lg_discuss_participate_layout_messageET);

        // This text is refused: the toast comes from tip_answer_content and no answer request goes
        // out.
        text.setText("Ask");
        activity.findViewById(R.id.title_right_rl).performClick();
        assertEquals(activity.getString(R.string.tip_answer_content), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastTo("qa/answer/add"));

        // A real temporary file of three bytes, because the upload is checked for the file's name
        // in the multipart body.
        File photo = File.createTempFile("room", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ((DynImageLayout) activity.findViewById(R.id.module_lg_discuss_participate_layout_dynImageLayout)).addImagePath(photo.getPath());
        text.setText("Use the room calendar on the intranet.");
        activity.findViewById(R.id.title_right_rl).performClick();
        // The test waits for the screen to finish before reading the recorded requests.
        await(activity::isFinishing);
        assertTrue(server.lastTo("question/upload").body.contains("filename=\"" + photo.getName() + "\""));
        String sent = server.lastTo("qa/answer/add").body;
        // question_id is sent as a number and question_author_id as a string, both taken from the
        // extra's problem (7 and 1002).
        assertTrue(sent, sent.contains("\"question_id\":7") && sent.contains("\"question_author_id\":\"1002\"")
                && sent.contains("\"content\":\"Use the room calendar on the intranet.\"") && sent.contains("\"filepath\":\"/files/301.jpg\""));
    }
}
