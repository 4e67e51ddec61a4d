/*
 * Drives Q&A search under Robolectric against canned answers for the question, answer and people
 * searches. One keyword sent from the keyboard fills the three tab lists, and the test checks each
 * request's query and each list's first row. Clicking the found person opens that person's home
 * page with their user id.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.ui.fragment.SearchResultBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Q&A search: one keyword finds questions, answers and people, one tab each.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionSearchActivityTest extends StandInTest {

    /**
     * The same question JSON serves as a question result and as the question an answer belongs to.
     */
    private static final String QUESTION = "{\"id\": 7, \"content\": \"How do I book the training room?\", \"author_id\": 1002}";

    @Test
    public void searchQuestionsAnswersAndPeople() throws Exception {
        logIn();
        answer("qa/search/question.json", "{\"body\": [" + QUESTION + "]}");
        answer("qa/search/answer.json", "{\"body\": [{\"question\": " + QUESTION + ", \"answer\": {\"pid\": 41, \"postMessage\": \"The room calendar\"}}]}");
        answer("user/reference/list.json", "{\"body\": {\"items\": [{\"user_id\": \"1003\", \"name\": \"Kim Roomer\", \"department_name\": \"Facilities\"}]}}");
        QuestionSearchActivity activity = Robolectric.buildActivity(QuestionSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionSearchActivity.class)).setup().get();
        EditText keyword = (EditText) activity.findViewById(R.id.et_search);
        keyword.setText("room");
        // The search action on the keyboard starts all three searches with the same keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The fragments are taken by index: 0 questions, 1 answers, 2 people.
        final ListView questions = list(activity, 0), answers = list(activity, 1), people = list(activity, 2);
        // ListView.getCount includes header and footer views, so 2 means one result plus one such
        // view.
        await(() -> questions.getCount() == 2 && answers.getCount() == 2 && people.getCount() == 2);
        // Question and answer searches share the query, index and cnt parameters.
        assertEquals("query=room&index=1&cnt=20", server.lastTo("qa/search/question").query);
        assertEquals("query=room&index=1&cnt=20", server.lastTo("qa/search/answer").query);
        // The people search uses other parameter names and adds recursion=true.
        assertEquals("recursion=true&name=room&index=1&size=20", server.lastTo("user/reference/list").query);
        assertEquals("How do I book the training room?", text(questions, R.id.tvTitle));
        assertEquals("The room calendar", text(answers, R.id.tv_answer));
        assertEquals("Kim Roomer", text(people, R.id.tv_name));

        // The person row opens HomePageActivity with that person's user id from the search answer.
        people.getAdapter().getView(0, null, people).performClick();
        Intent space = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), space.getComponent().getClassName());
        assertEquals("1003", space.getStringExtra("userId"));
    }

    /**
     * Reads the fragment's listView field; the cast fails if the fragment at that index is not a
     * SearchResultBaseFragment.
     */
    private static ListView list(QuestionSearchActivity activity, int tab) {
        return ((SearchResultBaseFragment) activity.getSupportFragmentManager().getFragments().get(tab)).listView;
    }

    /**
     * Renders a fresh view for position 0 and reads one TextView from it.
     */
    private static String text(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }
}
