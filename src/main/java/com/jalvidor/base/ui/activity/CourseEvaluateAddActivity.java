/*
 * A course review screen built on the parent's evaluation screen. start packs the course id as a
 * string, its name and the type "course", and titleId swaps in this screen's title.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;

/**
 * Writes the learner's review of a course: a star score and a comment.
 */
public class CourseEvaluateAddActivity extends TrainingCourseNodeEvaluateActivity {

    public static void start(Activity activity, CourseInfoEn course) {
        Intent intent = new Intent(activity, CourseEvaluateAddActivity.class);
        // The numeric course id travels as a string extra.
        intent.putExtra("id", String.valueOf(course.getCourse_id()));
        intent.putExtra("name", course.getCourse_name());
        intent.putExtra("type", "course");
        activity.startActivity(intent);
    }

    @Override
    protected int titleId() {
        return R.string.go_comment;
    }
}
