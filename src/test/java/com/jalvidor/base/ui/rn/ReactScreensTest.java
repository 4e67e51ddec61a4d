/*
 * Drives each screen the same way: its static start method sends an intent from the caller, open
 * builds the screen from that intent, and the newest attached root view is read for the module
 * name and for the "type" and "id" props the screen passed to JavaScript.
 */
package com.jalvidor.base.ui.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Each React screen, opened as its caller opens it, runs the "ELearning" JavaScript app with its
 * props.
 */
public class ReactScreensTest extends ReactTestBase {
    @Test
    public void passwordScreenRunsModifyPasswordAndBackCloses() {
        PasswordActivity.start(caller);
        PasswordActivity screen = open(PasswordActivity.class).get();

        assertEquals("ELearning", rootView().getJSModuleName());
        assertEquals("modify_password", rootView().getAppProperties().getString("type"));
        // no JavaScript takes Back, so it comes back to the screen's own handling
        screen.onBackPressed();
        // isFinishing turns true as soon as finish is called, so this shows the screen's own Back
        // handling closed it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushTopicScreenKeepsItsGroupWhenRecreated() {
        PushTopicActivity.start(caller, 42L);
        ActivityController<PushTopicActivity> screen = open(PushTopicActivity.class);
        Bundle props = rootView().getAppProperties();
        assertEquals("push_topic", props.getString("type"));
        // Bundle.getLong gives 0 for a value stored as an int, so this also requires the screen to
        // store the group id as a long.
        assertEquals(42L, props.getLong("id"));

        // Recreate tears the activity down and builds it again from the same intent and saved
        // state, so the id must reach the props a second time.
        screen.recreate();

        assertEquals(42L, rootView().getAppProperties().getLong("id"));
    }

    @Test
    public void productIntroScreenRunsProductIntro() {
        ProductIntroActivity.start(caller);
        open(ProductIntroActivity.class);

        assertEquals("product_intro", rootView().getAppProperties().getString("type"));
    }

    @Test
    public void operationAndQuestionScreenRunsTheModeItIsGiven() {
        // The mode string goes through unchanged as the "type" prop.
        OperationAndQuestionActivity.start(caller, "question");
        open(OperationAndQuestionActivity.class);

        assertEquals("question", rootView().getAppProperties().getString("type"));
    }
}
