/*
 * Drives a question's detail screen under Robolectric against canned answers for the question, its
 * two answers and the comment and delete requests. The test comments on the first answer through
 * the reply screen, then deletes a comment and an answer that the answer data credits to author
 * 1001, confirming each in a dialog. It checks each request's body or query, and each time reads
 * the list's rows again to see the comment list shrink, the answer row go and the head's answer
 * count drop from two to one.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
  * A question's page: comment on someone's answer, delete one's own comment and one's own answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QaDetailActivityTest extends StandInTest {

    /**
     * answer_cnt 2 is what the head row shows as "2 answers" before the delete.
     */
    private static final String QUESTION = "{\"id\": 7, \"content\": \"How do I book the training room?\", \"author_id\": 1002,"
            + " \"answer_cnt\": 2, \"comment_cnt\": 1, \"questionAppends\": []}";

    @Test
    public void commentAndDelete() throws Exception {
        logIn();
        answer("question/get.json", "{\"body\": " + QUESTION + "}");
        answer("qa/answer/list.json", "{\"body\": [{\"pid\": 41, \"question_id\": 7, \"postMessage\": \"Ask the front desk.\", \"postAuthorID\": \"1003\","
                + " \"postAuthorName\": \"Kim\", \"comment\": {\"total_count\": 1, \"comment_overview\": [{\"comment_id\": 61, \"answer_id\": 41,"
                + " \"content\": \"Or the calendar\", \"comment_author_id\": \"1001\", \"comment_author_name\": \"Alex Morgan\"}]}},"
                + " {\"pid\": 42, \"question_id\": 7, \"postMessage\": \"Room B is free on Fridays.\", \"postAuthorID\": \"1001\"}]}");
        answer("qa/comment/add.POST.json", "{\"body\": {\"id\": 62}}");
        answer("qa/comment/delete.json", "{\"body\": null}");
        answer("qa/answer/delete.json", "{\"body\": null}");
        // Only the id is set; the screen loads the rest of the question from the question/get
        // answer.
        LGProblemEn problem = new LGProblemEn();
        problem.id = 7;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QaDetailActivity.class).putExtra("problemEn", problem);
        QaDetailActivity detail = Robolectric.buildActivity(QaDetailActivity.class, intent).setup().get();
        final ListView answers = (ListView) detail.findViewById(R.id.module_lg_discuss_list_main_layout_myListView);
        // Answer rows start right after the header views, and first - 1 is the head row with the
        // answer count.
        final int first = answers.getHeaderViewsCount();
        // Two answers: pid 41 with one comment, then pid 42.
        await(() -> answers.getAdapter().getCount() == first + 2 + answers.getFooterViewsCount());

        // comment on Kim's answer
        answers.getAdapter().getView(first, null, answers).findViewById(R.id.layout_list_item).performClick();
        // The reply screen is built from the intent the row click started, so it replies to answer
        // 41.
        final QaReplyActivity reply = Robolectric.buildActivity(QaReplyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.reply_edt)).setText("Thanks, it worked");
        reply.findViewById(R.id.title_right_rl).performClick();
        await(reply::isFinishing);
        String sent = server.lastTo("qa/comment/add").body;
        // The comment is sent with the clicked answer's pid 41 as qa_answer_id.
        assertEquals(true, sent.contains("\"qa_answer_id\":41") && sent.contains("\"content\":\"Thanks, it worked\""));
        // One existing comment plus the new one gives two children.
        ViewGroup comments = comments(answers, first);
        assertEquals(2, comments.getChildCount());

        // delete my own comment
        comments.getChildAt(0).performClick();
        // Child 0 is comment 61 by user 1001; confirming deletes it and the query names the
        // answer, comment, question and that user.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await(() -> comments(answers, first).getChildCount() == 1);
        assertEquals("answer_id=41&comment_id=61&question_id=7&reply_user_id=1001", server.lastTo("qa/comment/delete").query);
        // The remaining comment is the new one, shown as its author's name, a full-width colon and
        // the text.
        assertEquals("Alex Morgan：Thanks, it worked", ((TextView) comments(answers, first).getChildAt(0).findViewById(R.id.txt_answer_comment)).getText().toString());

        // delete my own answer: the head counts one answer less
        final TextView count = (TextView) answers.getAdapter().getView(first - 1, null, answers).findViewById(R.id.tv_comment_num);
        // Row views are rendered afresh, but this one count view is held and read again after the
        // delete.
        assertEquals("2 answers", count.getText().toString());
        // first + 1 is answer 42, credited to author 1001 in the answer data.
        answers.getAdapter().getView(first + 1, null, answers).findViewById(R.id.layout_list_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await(() -> answers.getAdapter().getCount() == first + 1 + answers.getFooterViewsCount());
        assertEquals("id=42&question_id=7", server.lastTo("qa/answer/delete").query);
        // The count uses the singular form for one answer.
        assertEquals("1 answer", count.getText().toString());
    }

    /**
     * Renders the row anew each call, so its comment list reflects the adapter's current data
     * rather than an earlier view.
     */
    private static ViewGroup comments(ListView answers, int position) {
        View row = answers.getAdapter().getView(position, null, answers);
        return (ViewGroup) row.findViewById(R.id.layout_list_comment);
    }
}
