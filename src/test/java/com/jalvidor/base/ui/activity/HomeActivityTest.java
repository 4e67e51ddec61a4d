/*
 * Runs HomeActivity with a login already stored in preferences. It checks what the tabs show from
 * the data copied by copyStubData, how the quiz app is opened, how an intent picks a tab, and how
 * logout returns to the login screen. openHome builds the activity through the full lifecycle.
 * openTab clicks a tab button and drains the main looper. shownTexts gathers the text of every
 * visible TextView, so assertions can find a value anywhere on screen. Data that loads
 * asynchronously is waited for with await.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.LoginManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeActivity with a stored login, its tabs fed by the stand-in server, and the way out by
 * logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StandInTest {

    /**
     * Runs once for the class, before any test builds an activity.
     */
    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @Before
    public void storeLogin() {
        // Before each test, writes the online flag and the ticket in one commit, so HomeActivity
        // starts with a stored login.
        PrefsHelper.getInstance().putGlobalBoolean("key_isOnline", true).putGlobalString("ticket", "tk-1001").commit();
    }

    /**
     * Recursive walk. A view counts only if isShown, which needs it and all its parents visible,
     * so texts on hidden tabs are left out.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static HomeActivity openHome(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static void openTab(HomeActivity home, int button) {
        // After the click, work can still be waiting on the main looper; idling it lets the tab
        // switch finish before the caller asserts.
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowWhatTheServerHolds() throws Exception {
        final HomeActivity home = openHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));

        // the settings (learning map on) and the external app (not installed yet)
        await(() -> home.findViewById(R.id.txt_learn_map).isShown()
                && home.getString(R.string.download).equals(((TextView) home.findViewById(R.id.btn_open)).getText().toString()));
        // These visibilities come from the same settings load that the await above waited for.
        assertTrue(home.findViewById(R.id.rl_quiz).isShown());
        assertTrue(home.findViewById(R.id.txt_live).isShown());
        assertFalse(home.findViewById(R.id.tv_department_report).isShown());

        openTab(home, R.id.rb_tab_me);
        // The me tab fills from its own requests. The name is awaited first, then the other
        // profile values are checked against one snapshot.
        await(() -> shownTexts(home.getWindow().getDecorView()).contains("Alex Morgan"));
        List<String> me = shownTexts(home.getWindow().getDecorView());
        // The list is passed as the failure message, so a mismatch prints every shown text.
        assertTrue(me.toString(), me.contains("Learner") && me.contains("LV3") && me.contains("120") && me.contains("12.5/40"));
        // The value "3" is awaited on its own instead of being checked in the snapshot, so it may
        // arrive later than the profile.
        await(() -> shownTexts(home.getWindow().getDecorView()).contains("3"));

        openTab(home, R.id.rb_tab_live);
        await(() -> shownTexts(home.getWindow().getDecorView()).contains("Safety basics for new staff"));
        // The live tab asks for the first page with 20 items.
        assertEquals("index=1&size=20", server.lastTo("live").query);
    }

    @Test
    public void theInstalledQuizAppIsOpenedWithoutTheSession() throws Exception {
        // Registers a package that resolves the quizmaster scheme, so the button reads open
        // instead of download.
        ResolveInfo quizApp = new ResolveInfo();
        quizApp.activityInfo = new ActivityInfo();
        quizApp.activityInfo.packageName = "any.app.with.the.scheme";
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("quizmaster://authorization"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(open, quizApp);
        final HomeActivity home = openHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        final TextView button = (TextView) home.findViewById(R.id.btn_open);
        await(() -> home.getString(R.string.open).equals(button.getText().toString()));

        button.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(open.getData(), opened.getData());
        assertEquals(QuizAuthorizeActivity.class.getName(), opened.getStringExtra("authorizeActivity"));
        // The started intent names QuizAuthorizeActivity as an extra but carries neither a ticket
        // nor a tenant.
        assertFalse(opened.hasExtra("ticket") || opened.hasExtra("tenant"));
    }

    @Test
    public void startOnATabOpensThatTab() throws Exception {
        HomeActivity home = openHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // start only records an intent. Passing that intent to onNewIntent on the same activity
        // delivers it to the running instance.
        HomeActivity.start(home, HomeActivity.TAB_COMMUNITY);
        Intent intent = shadowOf(home).getNextStartedActivity();
        home.onNewIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.findViewById(R.id.fl_community_content).isShown());
        assertFalse(home.findViewById(R.id.rl_quiz).isShown());
    }

    @Test
    public void logoutReturnsToLoginWithTheLastAccount() throws Exception {
        // Stores a session with account_code alex, so that account is the one the login screen
        // shows after logout.
        UserSession session = new UserSession();
        session.user_id = "1001";
        session.account_code = "alex";
        UserSession.updateUserBean(session);
        openHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppRuntime2 runtime = (AppRuntime2) ElnApplication.getInstance().getAppRuntime();
        ((LoginManager) runtime.getManager(0)).logout(runtime, false);

        // A one-element array lets the lambda keep the intent it saw, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Logout has started the login screen and cleared the logged-in flag.
        assertFalse(AppRuntime2.isLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        // Idles so the account field is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alex", ((EditText) login.findViewById(R.id.account_edittext)).getText().toString());
    }
}
