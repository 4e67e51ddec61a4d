/*
 * Runs LoginActivity as LoginActivity.start launches it, and signs in each way the screen offers.
 * An account login, a phone with password and a phone with code each send a login POST whose
 * "type" is 0, 1 or 2. A successful login stores the ticket, marks the app logged in and leads to
 * HomeActivity, which resumes the push the login screen stopped and sets the alias from the reply.
 * Further tests cover the duplicate-session dialog and its retry, server and form errors, a forced
 * password change, going on offline, a reset through the bound phone, registration, and a password
 * change that signs the user out.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.PushHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

/**
 * Signing in on LoginActivity, opened as the app opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTest {

    /**
     * Kept so a test can destroy the login screen before building the next one.
     */
    private ActivityController<LoginActivity> controller;
    /**
     * Replaced in loginForAnAuthorizingAppShowsItsAccount by a login screen started with other
     * flags.
     */
    private LoginActivity login;

    @BeforeClass
    public static void useStubData() throws Exception {
        // Runs once, before any test of the class.
        copyStubData();
    }

    @Before
    public void openLogin() throws Exception {
        // The default reply is a successful login with needToChangePwd false; tests that need
        // another outcome register their own reply before pressing sign in.
        answer("certification/center/login.POST.json",
                "{\"body\": {\"ticket\": \"tk-1001\", \"tenantId\": \"tn-1\", \"alias\": \"alex_1001\", \"needToChangePwd\": false}}");
        // Clearing the online flag and the stored ticket makes each test start signed out.
        PrefsHelper.getInstance().putGlobalBoolean("key_isOnline", false).putGlobalString("ticket", "").commit();
        Context app = RuntimeEnvironment.getApplication();
        // The screen is started through its own start method and built from the Intent that call
        // started, so it gets the extras the app gives it.
        LoginActivity.start(app, false, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = controller.get();
        // Idling lets work posted during setup finish before the test types.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Idling after each click lets posted work and dialogs settle.
     */
    private void click(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the login screen starts another activity and returns that Intent; the one-slot
     * array lets the lambda store it.
     */
    private Intent nextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertHome(Intent next) {
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Body of the last login POST, read after each attempt.
     */
    private String loginBody() {
        return server.lastTo("certification/center/login").body;
    }

    /**
     * The account screen's "other ways" sheet: 0 phone and password, 1 phone and code.
     */
    private void chooseOtherWay(int index) {
        // The dynamic_code_text link opens the sheet, which is found by its "ActionSheet" tag; the
        // button index picks the way.
        click(R.id.dynamic_code_text);
        DialogFragment sheet = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ActionSheet");
        ((ViewGroup) sheet.getView().findViewById(R.id.widget_action_sheet_buttons)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountLoginReachesHome() throws Exception {
        type(R.id.account_edittext, "alex");
        type(R.id.password_edittext, "secret");
        click(R.id.sign_btn);

        Intent home = nextScreen();
        assertHome(home);
        // An account login sends type 0 and the tenant code NWU; the body is also the failure
        // message, so a mismatch shows what was sent.
        assertTrue(loginBody(), loginBody().contains("\"type\":\"0\"") && loginBody().contains("\"user_name\":\"alex\"")
                && loginBody().contains("\"password\":\"secret\"") && loginBody().contains("\"tenant_code\":\"NWU\""));
        assertEquals("tk-1001", PrefsHelper.getInstance().getGlobalString("ticket"));
        assertTrue(AppRuntime2.isLoggedIn());
        assertEquals("Alex Morgan", UserSession.getInstance(login).person_name);
        assertPushResumedBy(home);
    }

    /**
     * Home, where each login leads, resumes the push that the login screen stopped, with the stored alias.
     */
    private void assertPushResumedBy(Intent home) {
        // The push must still be stopped right after login; building home resumes it and sets the
        // alias from the reply, alex_1001.
        assertTrue(PushHelper.isPushStopped());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertFalse(PushHelper.isPushStopped());
        assertEquals("alex_1001", JPushInterface.getAlias(login));
    }

    @Test
    public void loginForAnAuthorizingAppShowsItsAccount() throws Exception {
        // A true third argument starts login for an authorizing app; the started Intent is taken
        // from the application.
        LoginActivity.start(RuntimeEnvironment.getApplication(), false, true);
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        type(R.id.account_edittext, "robin");
        type(R.id.password_edittext, "secret");
        click(R.id.sign_btn);

        // With that flag, login leads to QuizAuthorizeActivity instead of home, naming the account
        // just used.
        QuizAuthorizeActivity authorize = Robolectric.buildActivity(QuizAuthorizeActivity.class, nextScreen()).setup().get();
        assertTrue(shows(authorize.getWindow().getDecorView(), "An app asks to use your account robin."));

        // the app opened from the launcher afterwards goes on to home on this login
        GuideAdActivity launcher = Robolectric.buildActivity(GuideAdActivity.class).setup().get();
        // Two seconds of looper time let the launcher screen's delayed step run and start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertPushResumedBy(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void phonePasswordLoginReachesHome() throws Exception {
        // Index 0 switches to phone and password; the body then carries type 1 with the phone
        // number as the user name.
        chooseOtherWay(0);
        type(R.id.phone_num_edittext, "13800138000");
        type(R.id.password_edittext, "secret");
        click(R.id.sign_btn);

        assertHome(nextScreen());
        assertTrue(loginBody(), loginBody().contains("\"type\":\"1\"") && loginBody().contains("\"user_name\":\"13800138000\""));
    }

    @Test
    public void phoneCodeLoginReachesHome() throws Exception {
        // Index 1 switches to phone and code; the code is requested with the phone number before
        // signing in.
        chooseOtherWay(1);
        type(R.id.phone_num_edittext, "13800138000");
        click(R.id.send_dynamic_code_btn);
        await(() -> server.lastTo("getDynamicCode") != null);
        assertTrue(server.lastTo("getDynamicCode").query.contains("mobile_phone=13800138000"));
        // Waiting for the sent-code toast ensures the code request has completed before signing
        // in.
        await(() -> login.getString(R.string.dynamic_send).equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.dynamic_code_edittext, "246810");
        click(R.id.sign_btn);

        assertHome(nextScreen());
        // With type 2, the code travels in the password field.
        assertTrue(loginBody(), loginBody().contains("\"type\":\"2\"") && loginBody().contains("\"password\":\"246810\""));
    }

    @Test
    public void conflictDialogLogsInOverTheOtherSession() throws Exception {
        // Status 402 with errorCode 10000 reports a session elsewhere, and the screen answers with
        // a dialog instead of failing.
        answer("certification/center/login.POST.json",
                "{\"status\": 402, \"body\": {\"errorCode\": 10000, \"message\": \"Signed in elsewhere\"}}");
        type(R.id.account_edittext, "alex");
        type(R.id.password_edittext, "secret");
        click(R.id.sign_btn);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The first attempt went out with skip_duplicate_entries false.
        assertTrue(loginBody().contains("\"skip_duplicate_entries\":\"false\""));

        // The retry's reply is registered before confirming, so the second POST receives ticket
        // tk-1002.
        answer("certification/center/login.POST.json",
                "{\"body\": {\"ticket\": \"tk-1002\", \"tenantId\": \"tn-1\", \"alias\": \"alex_1001\"}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        assertHome(nextScreen());
        // Confirming resends the login with skip_duplicate_entries true, and its ticket replaces
        // the stored one.
        assertTrue(loginBody().contains("\"skip_duplicate_entries\":\"true\""));
        assertEquals("tk-1002", PrefsHelper.getInstance().getGlobalString("ticket"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        answer("certification/center/login.POST.json",
                "{\"status\": 400, \"body\": {\"errorCode\": 20001, \"message\": \"Wrong account or password\", \"data\": 1}}");
        type(R.id.account_edittext, "alex");
        type(R.id.password_edittext, "wrong");
        click(R.id.sign_btn);

        // The server's message is shown as the toast.
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, the progress view is hidden and nothing
        // is started, so the user can retry.
        await(() -> login.findViewById(R.id.sign_btn).isEnabled());
        assertFalse(login.findViewById(R.id.login_status).isShown());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordShowsTheFormsMessage() throws Exception {
        type(R.id.account_edittext, "alex");
        // The request count taken before the click shows below that the empty password is caught
        // before any request is sent.
        int sent = server.getReceived().size();
        click(R.id.sign_btn);

        assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.getReceived().size());
        assertTrue(login.findViewById(R.id.sign_btn).isEnabled());
    }

    @Test
    public void passwordChangeFlagOpensTheChangeScreenWhichCanBeSkipped() throws Exception {
        answer("certification/center/login.POST.json",
                "{\"body\": {\"ticket\": \"tk-1003\", \"tenantId\": \"tn-1\", \"alias\": \"alex_1001\", \"needToChangePwd\": true}}");
        type(R.id.account_edittext, "alex");
        type(R.id.password_edittext, "initial");
        click(R.id.sign_btn);
        Intent next = nextScreen();
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is destroyed before the change screen is built.
        controller.destroy();

        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, next).setup().get();
        // tvIgnore skips the change and goes to home, which still resumes the push.
        change.findViewById(R.id.tvIgnore).performClick();
        final Intent[] home = new Intent[1];
        await(() -> (home[0] = shadowOf(change).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertPushResumedBy(home[0]);
    }

    @Test
    public void withoutNetworkTheAppGoesOnOffline() throws Exception {
        // With no stored user, the offline login cannot lean on an earlier session.
        UserSession.updateUserBean(null);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; login still goes on to home and marks the app
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.account_edittext, "alex");
        type(R.id.password_edittext, "secret");
        click(R.id.sign_btn);

        Intent home = nextScreen();
        assertHome(home);
        assertTrue(AppRuntime2.isOffline());
        // with no earlier session, home loads the downloads without a database error
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // System.err is captured while home is built and restored in finally even if an assertion
        // fails, so a logged SQLException can be detected.
        System.setErr(new PrintStream(err, true));
        try {
            assertPushResumedBy(home);
        } finally {
            System.setErr(stderr);
        }
        // The captured text doubles as the failure message.
        assertFalse(err.toString(), err.toString().contains("SQLException"));
    }

    @Test
    public void forgottenPasswordIsChangedThroughTheBoundPhone() throws Exception {
        // The bound phone gets a code through a type 3 request, the accepted code brings up the
        // new-password fields, and the change is then sent.
        click(R.id.forget_pwd_text);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) forget.findViewById(R.id.input_mobilenum_edittext)).setText("13800138000");
        forget.findViewById(R.id.send_verificationcode_btn).performClick();
        // Waiting for type=3 ensures the code request seen is the reset's own.
        await(() -> server.lastTo("getDynamicCode") != null
                && server.lastTo("getDynamicCode").query.contains("type=3"));
        ((EditText) forget.findViewById(R.id.input_verificationcode_edittext)).setText("135790");
        forget.findViewById(R.id.bind_unbind_btn).performClick();

        // The new-password field exists only once the code has been accepted.
        await(() -> forget.findViewById(R.id.et_new_pwd) != null);
        assertTrue(server.lastTo("findPwdByMobile").query.contains("valid_code=135790"));
        ((EditText) forget.findViewById(R.id.et_new_pwd)).setText("n3w-secret");
        ((EditText) forget.findViewById(R.id.et_new_pwd_repeat)).setText("n3w-secret");
        forget.findViewById(R.id.btn_confirm_change).performClick();

        await(forget::isFinishing);
        StandInServer.Received change = server.lastTo("account/changePassByBindedPhone");
        assertTrue(change.body, change.body.contains("\"new_pass\":\"n3w-secret\""));
        // The change request's ticket header is tk-reset-1001, not any login ticket.
        assertEquals("tk-reset-1001", change.headers.get("ticket"));
    }

    @Test
    public void selfRegistrationSendsPhoneCodeAndName() throws Exception {
        // The register link may appear after the screen does, so the test waits until it is shown.
        await(() -> login.findViewById(R.id.tv_register).isShown());
        click(R.id.tv_register);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) register.findViewById(R.id.input_mobilenum_edittext)).setText("13900139000");
        ((EditText) register.findViewById(R.id.input_verificationcode_edittext)).setText("112233");
        // bind_unbind_btn submits the phone and code; the name is entered on the next step.
        register.findViewById(R.id.bind_unbind_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) register.findViewById(R.id.input_name_edittext)).setText("Robin Park");
        register.findViewById(R.id.send_verificationname_btn).performClick();

        await(register::isFinishing);
        // The registration POST carries the tenant code NWU, the phone, the code and the name
        // together.
        String body = server.lastTo("tenant/user-register").body;
        assertTrue(body, body.contains("\"tenant_code\":\"NWU\"") && body.contains("\"mobile_phone\":\"13900139000\"")
                && body.contains("\"valid_code\":\"112233\"") && body.contains("\"name\":\"Robin Park\""));
    }

    @Test
    public void changingThePasswordAfterFlagOneSignsOutToLogin() throws Exception {
        UserSession.updateUserBean(null); // a first login: no user known yet
        answer("certification/center/login.POST.json",
                "{\"body\": {\"ticket\": \"tk-1004\", \"tenantId\": \"tn-1\", \"alias\": \"alex_1001\", \"needToChangePwd\": true}}");
        type(R.id.account_edittext, "alex");
        type(R.id.password_edittext, "initial");
        click(R.id.sign_btn);
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, nextScreen()).setup().get();
        ((EditText) change.findViewById(R.id.password_layout_old_ET)).setText("initial");
        ((EditText) change.findViewById(R.id.password_layout_newPW_ET)).setText("n3w-secret");
        ((EditText) change.findViewById(R.id.password_layout_confirmPW_ET)).setText("n3w-secret");
        change.findViewById(R.id.password_layout_btn).performClick();

        // A successful change logs the app out; the login screen is then started from the
        // application.
        await(() -> !AppRuntime2.isLoggedIn());
        String body = server.lastTo("account/changePass").body;
        assertTrue(body, body.contains("\"old_pass\":\"initial\"") && body.contains("\"new_pass\":\"n3w-secret\""));
        final Intent[] next = new Intent[1];
        // Each poll consumes one started Intent, so Intents for other screens are skipped until
        // LoginActivity's appears.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && LoginActivity.class.getName().equals(next[0].getComponent().getClassName()));
    }
}
