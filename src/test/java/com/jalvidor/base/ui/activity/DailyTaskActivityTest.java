/*
 * Opens the daily-task screen with served task data and checks its two actions: signing in through
 * a task row, and collecting rewards through the title button. requests counts received requests
 * by path, so a test can take a count, act, and wait for the count to grow. List sizes are checked
 * after subtracting header and footer views, so the asserts count task rows only.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Daily tasks: signing in, and collecting the rewards of finished tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskActivityTest extends StandInTest {

    private static long requests(String path) {
        // Counts every request received so far with this exact path, including those from earlier
        // tests, which is why callers compare against a count they saved.
        return server.getReceived().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void signInAndCollectTheRewards() throws Exception {
        serve("everydayTask/listTasks.json");
        serve("everydayTask/takeWelfare.POST.json");
        serve("account/signin.json");
        logIn();
        DailyTaskActivity activity = Robolectric.buildActivity(DailyTaskActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Position 1 of the adapter is read as the sign-in task's row; its button must show the
        // sign label.
        TextView signIn = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.iv_btn);
        assertEquals(activity.getString(R.string.sign), signIn.getText().toString());

        long loads = requests("everydayTask/listTasks");
        list.getAdapter().getView(1, null, list).performClick();
        // Signing in reloads the task list, so one more listTasks request marks the sign-in as
        // done.
        await(() -> requests("everydayTask/listTasks") == loads + 1);
        assertEquals(activity.getString(R.string.sign_success), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.title_right_rl).performClick();
        await(() -> server.lastTo("everydayTask/takeWelfare") != null && ShadowDialog.getLatestDialog() != null);
        String sent = server.lastTo("everydayTask/takeWelfare").body;
        // The collect request must name the finished course task and leave out the sign-in task.
        assertTrue(sent, sent.contains("Finish a course") && !sent.contains("Sign in today"));
        String reward = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
        // The reward dialog text must contain both numbers, 10 and 5.
        assertTrue(reward, reward.contains("10") && reward.contains("5"));
    }

    @Test
    public void nothingToCollectSendsNothing() throws Exception {
        // A list holding only the sign-in task, so the button has nothing to collect.
        answer("everydayTask/listTasks.json", "{\"body\": [{\"action\": 1, \"task_name\": \"Sign in today\", \"exp\": 5, \"gold\": 1}]}");
        logIn();
        DailyTaskActivity activity = Robolectric.buildActivity(DailyTaskActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        long sent = requests("everydayTask/takeWelfare");
        activity.findViewById(R.id.title_right_rl).performClick();
        // The toast is checked straight after the click with no wait, so the refusal happens
        // during the click and no request follows.
        assertEquals(activity.getString(R.string.no_reward_to_receive), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, requests("everydayTask/takeWelfare"));
    }
}
