/*
 * Follows one signature edit from the user's own profile into the editor and back. The profile
 * loads its info, and a tap on the signature starts the editor for a result. The editor is built
 * from that intent with the old text already filled in. Text over the limit gets a toast and no
 * request. A shorter text is posted, written into UserSession and returned as the result extra,
 * which the profile receives and shows.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.entity.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * One's own Q&A profile: its signature opens the editor; a too long one is refused, a new one is saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest extends StandInTest {

    @Test
    public void editTheSignature() throws Exception {
        logIn();
        answer("account/getHomePageInfo.json", "{\"body\": {\"person_name\": \"Alex Morgan\", \"personal_signature\": \"Always learning\","
                + " \"my_question_count\": \"4\", \"my_focus_count\": \"1\"}}");
        answer("account/addSignature.POST.json", "{\"body\": null}");
        // The profile opens for user 1001, the logged-in user in these tests, which makes it the
        // user's own profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QaPersonInfoActivity.class).putExtra("user_id", "1001");
        QaPersonInfoActivity profile = Robolectric.buildActivity(QaPersonInfoActivity.class, intent).setup().get();
        final TextView sign = (TextView) profile.findViewById(R.id.tv_sign_text);
        await(() -> "Always learning".equals(sign.getText().toString()));
        sign.performClick();
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        // The editor is started for a result under request code 2184, the code the result is later
        // delivered with.
        assertEquals(2184, open.requestCode);

        final SignatureActivity editor = Robolectric.buildActivity(SignatureActivity.class, open.intent).setup().get();
        EditText text = (EditText) editor.findViewById(R.id.et_signature);
        assertEquals("Always learning", text.getText().toString());
        text.setText("Learning something new every single day");
        editor.findViewById(R.id.title_right_rl).performClick();
        // The new text has 39 characters, over the 30 the plural message names, so saving shows
        // that toast and sends no request.
        assertEquals(editor.getResources().getQuantityString(R.plurals.signature_too_long, 30, 30), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastTo("account/addSignature"));

        // This text has 18 characters, within the limit, so the next click posts it.
        text.setText("Learning every day");
        editor.findViewById(R.id.title_right_rl).performClick();
        // Saving waits on the server answer; finishing shows the answer has arrived and the result
        // has been set.
        await(editor::isFinishing);
        assertTrue(server.lastTo("account/addSignature").body.contains("\"signature\":\"Learning every day\""));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Learning every day", shadowOf(editor).getResultIntent().getStringExtra("result"));
        assertEquals("Learning every day", UserSession.getInstance(editor).personal_signature);
        // back on the profile, the saved signature shows
        shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Learning every day", sign.getText().toString());
    }
}
