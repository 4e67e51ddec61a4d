/*
 * Drives TrainingCourseDetailActivity under Robolectric against canned server replies for class id
 * 21. Each test serves the class detail JSON as is, or edits it through answerClass, then opens
 * the activity with open(), clicks one control, and checks the request sent, the text shown, or
 * the activity started next. requests counts hits on a path, so a test can wait until the class is
 * loaded once more after an action. The @Before logs in and places the device in Shenzhen, and the
 * sign-in test later finds that city in its request body.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A training class: signing in to one of its courses, applying for an elective class, evaluating
 * a finished class, and its participants.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingCourseDetailActivityTest extends StandInTest {

    /**
     * One relative path serves two uses: it names the fixture file under stubs/server/data and the
     * reply path given to serve and answer, so the same class can be served unchanged or
     * rewritten.
     */
    private static final String DETAIL = "training_class/detail.json";

    /**
     * Runs before every test: log in first, then set the fix on the current application, then
     * destroy the location manager's instance, so the activity opened afterwards gets this
     * Shenzhen fix.
     */
    @Before
    public void logInAt() throws Exception {
        logIn();
        AMapLocation fix = new AMapLocation("lbs");
        fix.setProvince("Guangdong");
        fix.setCity("Shenzhen");
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        AMapLocationClient.setDeviceLocation(RuntimeEnvironment.getApplication(), fix);
        // The location client outlives an application of an earlier test.
        LocationManager.getInstance().destroy();
    }

    /** The stand-in's class with the first occurrence of each of changes' old texts replaced. */
    private static void answerClass(String... changes) throws Exception {
        // The path is relative, so the fixture is found only when the tests run with the module
        // root as the working directory; the bytes are decoded as UTF-8.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data", DETAIL)), "UTF-8");
        // changes is read as old/new pairs, so an odd count throws on changes[i + 1]. For example,
        // ("\"plan_type\": 0", "\"plan_type\": 1") turns plan type 0 into 1. An old text that is
        // not found leaves the JSON unchanged without any error. Pattern.quote makes only the old
        // text literal; in the new text, $ and \ are still treated specially by replaceFirst.
        for (int i = 0; i < changes.length; i += 2) {
            json = json.replaceFirst(java.util.regex.Pattern.quote(changes[i]), changes[i + 1]);
        }
        // Calling answerClass again in the middle of a test, as the elective test does, changes
        // what the next load of the class returns.
        answer(DETAIL, json);
    }

    /**
     * The id goes in as the String "21", which is the value the tests expect as id=21 in the query
     * and as plan_id in request bodies. setup() runs create, start and resume; the method returns
     * once the name label exists in the view tree.
     */
    private static TrainingCourseDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingCourseDetailActivity.class).putExtra("id", "21");
        final TrainingCourseDetailActivity activity = Robolectric.buildActivity(TrainingCourseDetailActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.trainingclass_name_label) != null);
        return activity;
    }

    /**
     * Counts every received request whose path ends with the suffix, so a longer path with the
     * same ending is counted too.
     */
    private static long requests(String path) {
        return server.getReceived().stream().filter(r -> r.path.endsWith(path)).count();
    }

    @Test
    public void signInToACourseOfTheClass() throws Exception {
        serve(DETAIL);
        serve("training_class/sign.POST.json");
        TrainingCourseDetailActivity activity = open();
        assertEquals("Forklift safety week", ((TextView) activity.findViewById(R.id.trainingclass_name_label)).getText().toString());
        assertEquals("id=21", server.lastTo("training_class/detail").query);
        // With the fixture unchanged (plan_type 0), the apply button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_apply).getVisibility());

        TextView sign = (TextView) activity.findViewById(R.id.tv_sign_text);
        assertEquals("签到", sign.getText().toString());
        // The count is taken before the click, so the wait below ends after exactly one more load
        // of the class.
        long loads = requests("training_class/detail");
        sign.performClick();
        // Signed in: the class is loaded again.
        await(() -> requests("training_class/detail") == loads + 1);
        // plan_id comes from the intent's id, signId and courseId come from the course in the
        // fixture, and city comes from the fix set in @Before.
        String body = server.lastTo("training_class/sign").body;
        assertTrue(body, body.contains("\"plan_id\":\"21\"") && body.contains("\"signId\":\"s-2101\"")
                && body.contains("\"courseId\":\"2101\"") && body.contains("\"city\":\"Shenzhen\""));
        assertEquals(activity.getString(R.string.sign_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignInBeforeTheWindowOpensShowsTheWindow() throws Exception {
        serve(DETAIL);
        // Code 1 with a time window makes the activity show a dialog instead of a toast. The
        // dialog text is the_sign_time followed by the start time, a newline, "~" and the end
        // time, here "09:00\n~09:30".
        answer("training_class/sign.POST.json", "{\"body\": {\"code\": 1, \"start_time\": \"09:00\", \"end_time\": \"09:30\"}}");
        TrainingCourseDetailActivity activity = open();
        activity.findViewById(R.id.tv_sign_text).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String window = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
        assertEquals(activity.getString(R.string.the_sign_time) + "09:00\n~09:30", window);
    }

    @Test
    public void anElectiveClassIsAppliedForBeforeItsCoursesCanBeSigned() throws Exception {
        // Setting plan_type 0→1 and apply_status 3→0 makes the fixture an elective class that has
        // not been applied for, so the sign-in layout is hidden and the apply button shows the
        // apply text.
        answerClass("\"plan_type\": 0", "\"plan_type\": 1", "\"apply_status\": 3", "\"apply_status\": 0");
        answer("training_class/apply.json", "{\"body\": {}}");
        TrainingCourseDetailActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sign).getVisibility());
        TextView apply = (TextView) activity.findViewById(R.id.btn_apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertEquals(activity.getString(R.string.training_apply), apply.getText().toString());

        // Before the click, the class is answered again with apply_status 1, so the load that
        // follows the apply returns an applied class and the button turns to the cancel text; the
        // apply call carries plan_id=21 in its query.
        answerClass("\"plan_type\": 0", "\"plan_type\": 1", "\"apply_status\": 3", "\"apply_status\": 1");
        apply.performClick();
        await(() -> activity.getString(R.string.training_cancel_apply).equals(apply.getText().toString()));
        assertEquals("plan_id=21", server.lastTo("training_class/apply").query);
    }

    @Test
    public void evaluateAFinishedClass() throws Exception {
        // The second old text includes ", \"credit\"", so it changes only the status field
        // directly followed by credit and not the first "status": 1 in the file; together with
        // training_status 2 this gives a finished class that can be evaluated.
        answerClass("\"training_status\": 1", "\"training_status\": 2", "\"status\": 1, \"credit\"", "\"status\": 4, \"credit\"");
        serve("evaluation/add.POST.json");
        TrainingCourseDetailActivity activity = open();
        View evaluate = activity.findViewById(R.id.btn_evaluate);
        assertEquals(activity.getString(R.string.want_to_evaluate), ((TextView) evaluate).getText().toString());
        evaluate.performClick();
        // The evaluate button starts TrainingCourseNodeEvaluateActivity with type "plan", and that
        // same intent is used to build the form below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("plan", intent.getStringExtra("type"));

        TrainingCourseNodeEvaluateActivity form = Robolectric.buildActivity(TrainingCourseNodeEvaluateActivity.class, intent).setup().get();
        assertEquals("Forklift safety week", ((TextView) form.findViewById(R.id.tv_name)).getText().toString());
        ((RatingBar) form.findViewById(R.id.rb_score)).setRating(4);
        ((TextView) form.findViewById(R.id.et_content)).setText("Good yard practice");
        // Snapshot before submitting, so the final wait proves the detail screen reloads the class
        // after the form sends its evaluation.
        long loads = requests("training_class/detail");
        form.findViewById(R.id.title_right_rl).performClick();
        await(form::isFinishing);
        String body = server.lastTo("evaluation/add").body;
        // The whole-number rating 4 is sent as the number 4.0, and biz_id is the class id 21.
        assertTrue(body, body.contains("\"biz_id\":\"21\"") && body.contains("\"type_code\":\"plan\"") && body.contains("\"score\":4.0"));
        await(() -> requests("training_class/detail") == loads + 1);
    }

    @Test
    public void anEvaluatedClassShowsItsEvaluations() throws Exception {
        // With evaluation_status 1 on a finished class, the button reads show_comment and opens
        // TrainingCourseEvaluateActivity instead of the form.
        answerClass("\"training_status\": 1", "\"training_status\": 2", "\"evaluation_status\": 0", "\"evaluation_status\": 1");
        serve("evaluation/list.POST.json");
        TrainingCourseDetailActivity activity = open();
        View evaluate = activity.findViewById(R.id.btn_evaluate);
        assertEquals(activity.getString(R.string.show_comment), ((TextView) evaluate).getText().toString());
        evaluate.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TrainingCourseEvaluateActivity evaluations = Robolectric.buildActivity(TrainingCourseEvaluateActivity.class, intent).setup().get();
        final ListView list = (ListView) evaluations.findViewById(R.id.lv_evaluation);
        // The screen fills its list asynchronously, so the test waits for the single evaluation
        // from the evaluation/list reply.
        await(() -> list.getAdapter().getCount() == 1);
        String body = server.lastTo("evaluation/list").body;
        assertTrue(body, body.contains("\"biz_id\":\"21\"") && body.contains("\"type_code\":\"plan\""));
        assertEquals(View.VISIBLE, evaluations.findViewById(R.id.tv_evaluated).getVisibility());
    }

    @Test
    public void theApprovedCountListsTheParticipants() throws Exception {
        // Only plan_type is changed here; clicking the approved count opens the participant list.
        answerClass("\"plan_type\": 0", "\"plan_type\": 1");
        serve("training_class/list_student.json");
        TrainingCourseDetailActivity activity = open();
        activity.findViewById(R.id.approved_num_label).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TrainingCourseParticipantActivity participants = Robolectric.buildActivity(TrainingCourseParticipantActivity.class, intent).setup().get();
        final ListView list = (ListView) participants.findViewById(R.id.listview);
        // Header and footer rows are subtracted, so the 2 compared here counts only participant
        // rows.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // The first page is requested as index=1 with a page size of 20.
        assertEquals("plan_id=21&index=1&size=20", server.lastTo("training_class/list_student").query);
        // Position 2 indexes the wrapping adapter, header rows included, and the row is built
        // fresh with a null convertView.
        assertEquals("Sam Ortiz", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_name)).getText().toString());
    }
}
