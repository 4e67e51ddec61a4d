/*
 * Sets pass type 3, walks from the course page through the scene list to the create screen, and
 * hands that screen one picked photo through a faked activity result. The tests then send the
 * record and check either the posted body or that an error listing sensitive words rewrites the
 * text. Answers are restored after each test so overrides made inside a test do not carry over.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.lib.util.sdCard.MultiCard;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import standin.StandInServer;

/**
 * A course passed by scene training (pass type 3): the scene list, and a new scene record with a
 * photo and a text.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseSceneCreateActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @After
    public void resetAnswers() throws Exception {
        putBackAnswers();
    }

    /**
     * From the course page through the scene list to a new record holding one picked photo.
     */
    private CourseSceneCreateActivity openNewScene() throws Exception {
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/assessment.json",
                "{\"body\": {\"pass_type\": 3, \"learning_type\": 1, \"pass_state\": 0, \"read_state\": 2, \"chapter_count\": 3, \"chapter_read_count\": 3,"
                        + " \"valid_status\": \"valid\", \"finish_learn_num\": 1, \"total_learn_num\": 3}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.launchCourse(caller, 11, 101);
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> shows(course.getWindow().getDecorView(), course.getString(R.string.start_train)));
        course.findViewById(R.id.view_study_btn).performClick();

        CourseSceneListActivity list = Robolectric.buildActivity(CourseSceneListActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        await(() -> shows(list.getWindow().getDecorView(), "Lifted the boxes at dock 3 with bent knees."));
        // finish_learn_num 1 and total_learn_num 3 from the assessment reply give the "1 of 3" in
        // this header.
        assertEquals(true, shows(list.getWindow().getDecorView(), "Scene training: 1 of 3 done"));
        list.findViewById(R.id.title_right_rl).performClick();

        CourseSceneCreateActivity create = Robolectric.buildActivity(CourseSceneCreateActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Registers 10000 total, free and available blocks for the create screen's storage root,
        // so StatFs queries on that path report nonzero space while the photo is handled.
        ShadowStatFs.registerStats(MultiCard.getInstance(create).getRootDir(), 10000, 10000, 10000);
        create.findViewById(R.id.choose_image).performClick();
        // A real three-byte temp file, so the path handed back as the picked image exists on disk.
        File photo = File.createTempFile("scene", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Intent picked = new Intent().putStringArrayListExtra("image_urls", new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())));
        // Answers the picker that choose_image started with RESULT_OK and a single path under the
        // image_urls extra.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, picked);
        return create;
    }

    @Test
    public void sendsPhotoAndTextAsNewScene() throws Exception {
        final CourseSceneCreateActivity activity = openNewScene();
        ((EditText) activity.findViewById(R.id.et_content)).setText("Checked the load first");

        activity.findViewById(R.id.title_right_rl).performClick();
        await(activity::isFinishing);

        String sent = null;
        // Keeps the body of the last POST to the scene path and ignores every other request.
        for (StandInServer.Received request : server.getReceived()) {
            if (request.method.equals("POST") && request.path.equals("plan/11/solution/0/course/101/scene")) {
                sent = request.body;
            }
        }
        // The imgs entry is the path the server returned for the photo, not the local temp file
        // path.
        assertEquals("{\"course_id\":101,\"content\":\"Checked the load first\",\"imgs\":[\"/scene/1.jpg\"]}", sent);
    }

    @Test
    public void sensitiveWordsAreMaskedInTheText() throws Exception {
        // Registered before openNewScene, which overrides only the assessment reply. The error's
        // data lists the word to hide, and the expected text replaces that four-letter word with
        // four asterisks.
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/scene.POST.json",
                "{\"status\": 400, \"body\": {\"errorCode\": 10, \"message\": \"sensitive\", \"data\": [\"darn\"]}}");
        final CourseSceneCreateActivity activity = openNewScene();
        final EditText content = (EditText) activity.findViewById(R.id.et_content);
        content.setText("darn heavy box");

        activity.findViewById(R.id.title_right_rl).performClick();
        await(() -> content.getText().toString().equals("**** heavy box"));
    }
}
