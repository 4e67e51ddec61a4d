/*
 * Moves from the finished-courses screen to the review screen by clicking its comment button and
 * building the next started Intent, then either sends a review or fails to. A sent review must
 * post exactly the expected body and close the screen, after which the first screen changes its
 * button label. A review without a star rating must stop on a toast before any request is made.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RatingBar;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A learner reviews a finished course from "My courses".
 */
@RunWith(RobolectricTestRunner.class)
public class CourseEvaluateAddActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @Test
    public void reviewFromMyCoursesIsSentAndMarked() throws Exception {
        LearnFinishActivity finished = Robolectric.buildActivity(LearnFinishActivity.class).setup().get();
        await(() -> shows(finished.getWindow().getDecorView(), "Safe Lifting Basics"));
        // shown finds the view with that text, so this clicks the button that opens the course's
        // review.
        shown(finished.getWindow().getDecorView(), finished.getString(R.string.go_comment)).performClick();

        CourseEvaluateAddActivity review = Robolectric.buildActivity(CourseEvaluateAddActivity.class, shadowOf(finished).getNextStartedActivity()).setup().get();
        assertEquals(true, shows(review.getWindow().getDecorView(), "Safe Lifting Basics"));
        ((RatingBar) review.findViewById(R.id.rb_score)).setRating(4);
        ((EditText) review.findViewById(R.id.et_content)).setText("Useful at the dock");
        review.findViewById(R.id.title_right_rl).performClick();

        await(review::isFinishing);
        // Rating 4 is sent as 4.0 and biz_id as the string "101", so the body holds a float score
        // and the course id in quotes.
        assertEquals("{\"biz_id\":\"101\",\"type_code\":\"course\",\"score\":4.0,\"content\":\"Useful at the dock\"}",
                server.lastTo("evaluation/add").body);
        // The first screen is still alive and must switch its label to show_comment once the
        // review has gone through.
        await(() -> shows(finished.getWindow().getDecorView(), finished.getString(R.string.show_comment)));
    }

    @Test
    public void reviewWithoutStarsIsNotSent() throws Exception {
        LearnFinishActivity finished = Robolectric.buildActivity(LearnFinishActivity.class).setup().get();
        await(() -> shows(finished.getWindow().getDecorView(), "Safe Lifting Basics"));
        shown(finished.getWindow().getDecorView(), finished.getString(R.string.go_comment)).performClick();
        CourseEvaluateAddActivity review = Robolectric.buildActivity(CourseEvaluateAddActivity.class, shadowOf(finished).getNextStartedActivity()).setup().get();
        // The count is taken after setup, so only requests caused by the click below would change
        // it.
        int before = server.getReceived().size();

        // No rating has been set, so the click must stop on the toast asking for a score first.
        review.findViewById(R.id.title_right_rl).performClick();

        assertEquals(review.getString(R.string.evaluate_score_first), ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());
        assertEquals(before, server.getReceived().size());
    }
}
