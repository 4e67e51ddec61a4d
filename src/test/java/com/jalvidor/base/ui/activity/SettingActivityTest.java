/*
 * Checks the settings screen: storing the auto-download choice, the manual version check with and
 * without a new version, clearing the cache without touching downloads, logging out, and sharing
 * the invite. The open helper answers the version check, login statistics and logout, then logs in
 * and builds the screen. Each test therefore starts with a logged-in user whose screen has already
 * asked for the newest version. The dialog helper finds the version dialog among the support
 * fragments and returns null when none is attached.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.ui.versionupdate.UpdateService;
import com.jalvidor.base.ui.versionupdate.VersionUpdateDialogFg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The settings screen as the "me" tab opens it, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInTest {

    /**
     * The version answer differs per test because the screen checks for a new version as it opens.
     * The statistics and logout answers serve the logout test. Login comes after the answers and
     * before the build.
     */
    private SettingActivity open(String version) throws Exception {
        answer("app/version/getNewest.json", version);
        answer("statistics/loginStatistics/add.POST.json", "{\"status\": 200}");
        answer("certification/center/logout.json", "{\"status\": 200}");
        logIn();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void autoDownloadIsStored() throws Exception {
        SettingActivity activity = open("{\"body\": {\"has_new_version\": false}}");
        ((CheckBox) activity.findViewById(R.id.setting_course_CB)).performClick();
        // The click toggles the box from its default, and the choice must land in preferences
        // under isAutoDownload.
        assertTrue(PrefsHelper.getInstance().getBoolean("isAutoDownload", false));
    }

    @Test
    public void manualCheckOffersTheNewVersion() throws Exception {
        final SettingActivity activity = open("{\"body\": {\"has_new_version\": true, \"new_version\": \"2.8\","
                + " \"description\": \"Faster downloads\", \"download_url\": \"http://127.0.0.1:9/eln-2.8.apk\"}}");
        final TextView label = (TextView) activity.findViewById(R.id.tv_app_update);
        // The automatic check writes the version into the label, ending in v2.8 for this answer.
        await(() -> label.getText().toString().endsWith("v2.8"));
        // the automatic check on opening only names the version
        assertNull(dialog(activity));

        // Only the explicit check is expected to raise the version dialog, whose description comes
        // from the answer's description field.
        activity.findViewById(R.id.check_update).performClick();
        await(() -> dialog(activity) != null);
        VersionUpdateDialogFg dialog = dialog(activity);
        assertEquals("Faster downloads", ((TextView) dialog.getView().findViewById(R.id.tv_version_desc)).getText().toString());

        // Update now must start UpdateService with the download_url in the url extra. Robolectric
        // only records the started service, so the address is never fetched.
        dialog.getView().findViewById(R.id.btn_update_now).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/eln-2.8.apk", service.getStringExtra("url"));
    }

    @Test
    public void manualCheckWithoutNewVersionSaysSo() throws Exception {
        SettingActivity activity = open("{\"body\": {\"has_new_version\": false}}");
        activity.findViewById(R.id.check_update).performClick();
        // The wait ends once any dialog has been shown. After that the label must read
        // app_is_latest and no version dialog may be attached.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.app_is_latest), ((TextView) activity.findViewById(R.id.tv_app_update)).getText().toString());
        assertNull(dialog(activity));
    }

    @Test
    public void clearingTheCacheKeepsDownloads() throws Exception {
        SettingActivity activity = open("{\"body\": {\"has_new_version\": false}}");
        // One file goes under the root image folder and one under the download dir; after
        // clearing, only the download may remain.
        File image = new File(AppConfig.LogPaths.ROOT_DIR, "image/cache.png");
        File download = new File(AppConfig.LogPaths.downloadDir, "course.zip");
        image.getParentFile().mkdirs();
        download.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so a leftover from an earlier
        // run fails here rather than later.
        assertTrue(image.createNewFile() && download.createNewFile());

        activity.findViewById(R.id.tv_cache_clear).performClick();
        // The cache_cleared toast marks the end of clearing, so the file checks run only after it.
        await(() -> activity.getString(R.string.cache_cleared).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(image.exists());
        assertTrue(download.exists());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        SettingActivity activity = open("{\"body\": {\"has_new_version\": false}}");
        activity.findViewById(R.id.tv_logout).performClick();
        // The logout confirmation is the latest dialog, and its positive button starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        // Waits for both the logout request and the logged-out runtime state; the statistics
        // request must have gone out as well.
        await(() -> server.lastTo("certification/center/logout") != null && !AppRuntime2.isLoggedIn());
        assertNotNull(server.lastTo("statistics/loginStatistics/add"));
        // The login screen is started through the application, so the application's shadow holds
        // the intent, not the activity's.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inviteColleaguesWithTheCompanyCode() throws Exception {
        SettingActivity activity = open("{\"body\": {\"has_new_version\": false}}");
        activity.findViewById(R.id.setting_share).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        InviteRegisterActivity share = Robolectric.buildActivity(InviteRegisterActivity.class, invite).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, and its EXTRA_INTENT holds the actual send intent
        // whose text must carry the company code.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("company code ACME"));
    }

    /**
     * Returns the first attached VersionUpdateDialogFg, or null; the tests use null to assert that
     * no version dialog was shown.
     */
    private static VersionUpdateDialogFg dialog(SettingActivity activity) {
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VersionUpdateDialogFg) {
                return (VersionUpdateDialogFg) fragment;
            }
        }
        return null;
    }
}
