/*
 * Opens a user's space through HomePageActivity.start and checks its three fragment pages: the
 * moments list, the Q&A counts and the topics list, each loaded by its own request whose query is
 * checked. It then taps the Q&A rows to see which activity each one starts and with which user id.
 * Last, it opens a second space to show that each instance keeps its own counts. page picks a
 * fragment by its index in the fragment manager, so it depends on the fragments being listed in
 * tab order.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's space: the user's moments, Q&A counts and topics, each tab fed by its own request.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends StandInTest {

    @Test
    public void openAUsersSpace() throws Exception {
        logIn();
        answer("microblog/getBlogHomePageInfo.json", "{\"body\": {\"user_id\": 1002, \"person_name\": \"Sam Lee\","
                + " \"blogs\": [{\"blog_id\": 88, \"author_id\": 1002, \"author_name\": \"Sam Lee\", \"content\": \"Safety course done\"}]}}");
        answer("account/getHomePageInfo.json", "{\"body\": {\"answer_count\": 3, \"comment_count\": 2, \"my_question_count\": \"4\", \"my_focus_count\": \"1\"}}");
        answer("topic/get-topic-info-by-user.json", "{\"body\": [{\"topicId\": 32, \"userId\": 1002, \"authorName\": \"Sam Lee\", \"topicName\": \"Quiet room\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivity.start(app, "1002", "Sam Lee", "");
        // start records the intent on the application; building from it gives the screen the user
        // id and name extras.
        HomePageActivity space = Robolectric.buildActivity(HomePageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final View moments = page(space, 0), qa = page(space, 1), topics = page(space, 2);
        final ListView momentList = (ListView) moments.findViewById(R.id.moments_list);
        final ListView topicList = (ListView) topics.findViewById(R.id.moments_list);
        // Each list shows 3 rows for its one answered entry. The answer count is 5, the sum of
        // answer_count 3 and comment_count 2.
        await(() -> momentList.getAdapter().getCount() == 3 && topicList.getAdapter().getCount() == 3
                && "5".equals(text(qa, R.id.tv_my_answer_count)));
        // The two queries differ in names and order, and both name user 1002.
        assertEquals("page_count=20&user_id=1002", server.lastTo("microblog/getBlogHomePageInfo").query);
        assertEquals("user_id=1002&page_index=1&page_size=20", server.lastTo("topic/get-topic-info-by-user").query);
        assertEquals("4", text(qa, R.id.tv_my_question_count));
        // In another user's space the question label is his_question.
        assertEquals(space.getString(R.string.his_question), text(qa, R.id.tv_my_question));

        qa.findViewById(R.id.ll_my_question).performClick();
        Intent asked = shadowOf(space).getNextStartedActivity();
        assertEquals(QuestionOwnerAskListActivity.class.getName(), asked.getComponent().getClassName());
        // The row passes the viewed user's id, not the logged-in user's.
        assertEquals("1002", asked.getStringExtra("INTENT_EXTRA_USERID"));
        qa.findViewById(R.id.tv_qa_personal).performClick();
        Intent personal = shadowOf(space).getNextStartedActivity();
        assertEquals(QaPersonInfoActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals("1002", personal.getStringExtra("user_id"));

        // a second space on top: each keeps its own user's counts
        answer("account/getHomePageInfo.json", "{\"body\": {\"answer_count\": 8, \"comment_count\": 1, \"my_question_count\": \"6\"}}");
        // The new answer gives 8 + 1 = 9 for Kim's space, while Sam's page must still read 5.
        HomePageActivity.start(app, "1003", "Kim Ray", "");
        HomePageActivity other = Robolectric.buildActivity(HomePageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final View otherQa = page(other, 1);
        await(() -> "9".equals(text(otherQa, R.id.tv_my_answer_count)));
        assertEquals("5", text(qa, R.id.tv_my_answer_count));
    }

    private static View page(HomePageActivity space, int tab) {
        // Reads the view of the fragment at that index in getFragments.
        return space.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
