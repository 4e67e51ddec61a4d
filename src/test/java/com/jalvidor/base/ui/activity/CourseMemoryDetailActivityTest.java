/*
 * Overrides the assessment reply with pass type 4 so the course page offers training. The test
 * follows the study button into the memory screen and checks that finishing the round marks the
 * course read and shows a reward. The override is set once in @BeforeClass after the stub data is
 * copied, so every test in this class sees pass type 4.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A course passed by the memory challenge (pass type 4): a round opens from the course page, and
 * recalling the outline passes the course there.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMemoryDetailActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
        // All three chapters are read and pass_state is 3. reward_coin 10 matches the +10 coins
        // the dialog must show.
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/assessment.json",
                "{\"body\": {\"pass_type\": 4, \"learning_type\": 1, \"pass_state\": 3, \"read_state\": 2, \"chapter_count\": 3, \"chapter_read_count\": 3,"
                        + " \"valid_status\": \"valid\", \"finish_learn_num\": 1, \"total_learn_num\": 4, \"last_point\": 1, \"reward_coin\": 10}}");
    }

    @Test
    public void recalledOutlinePassesTheCourse() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.launchCourse(caller, 11, 101);
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView study = (TextView) course.findViewById(R.id.view_study_btn);
        // The button label must become start_train, which this assessment reply decides; a click
        // before that could open a different screen.
        await(() -> course.getString(R.string.start_train).equals(study.getText().toString()));

        study.performClick();
        CourseMemoryDetailActivity memory = Robolectric.buildActivity(CourseMemoryDetailActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        // The outline is compared as one string with line breaks between the title and its three
        // points.
        await(() -> shows(memory.getWindow().getDecorView(), "Safe lifting\n1. Check the load\n2. Bend your knees\n3. Keep the load close"));

        memory.findViewById(R.id.btn_memory_done).performClick();
        await(memory::isFinishing);
        // Done posts is_read true to the schema path plan/11/course/101, which has no solution
        // segment, unlike the course requests.
        assertEquals("{\"is_read\":true}", server.lastTo("plan/11/course/101/schema").body);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("+10 coins", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_reward_coin)).getText().toString());
    }
}
