/*
 * Drives the feedback screen from the list to a sent entry. The list is filled from
 * listFeedBackByCreateBy, a submit with an empty field is refused with a toast, and a filled
 * submit posts to userfeedback/add, toasts the message from the reply and clears the field. The
 * answers and logIn are set up before the activity is built, and await is used wherever the list
 * or the reply arrives later than the click or setup.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The suggestion box as the "me" tab opens it: send a feedback, read the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends StandInTest {

    @Test
    public void sendAFeedbackAndReadTheReply() throws Exception {
        answer("userfeedback/listFeedBackByCreateBy.json", "{\"body\": [{\"user_feedback_id\": 31, \"user_feedback_content\": \"Resume videos\","
                + " \"user_feedback_reply_man\": \"Support\", \"user_feedback_reply\": \"Done in 2.7\"}]}");
        answer("userfeedback/add.POST.json", "{\"body\": {\"message\": \"Thanks!\"}}");
        logIn();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_feedback);
        // The adapter fills after setup returns, so the count is polled; one row matches the
        // single entry in the answered body.
        await(() -> list.getAdapter().getCount() == 1);
        // The reply row joins the reply_man and reply fields, giving "Support replied: Done in
        // 2.7".
        assertEquals("Support replied: Done in 2.7",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_reply)).getText().toString());

        // The field is still untouched here, so the click can only toast feedback_empty, and the
        // toast is read at once.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_feedback)).setText("Offline exams please");
        activity.findViewById(R.id.btn_submit).performClick();
        // The add reply comes back asynchronously; its message "Thanks!" becomes the latest toast.
        await(() -> "Thanks!".equals(ShadowToast.getTextOfLatestToast()));
        // The posted body is matched as raw JSON text, so the key, the quotes and the absence of
        // spaces are all part of the expectation.
        assertTrue(server.lastTo("userfeedback/add").body.contains("\"user_feedback_content\":\"Offline exams please\""));
        // A successful send empties the input.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_feedback)).getText().toString());
    }
}
