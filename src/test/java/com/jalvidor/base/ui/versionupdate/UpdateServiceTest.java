/*
 * Serves a download from the server, starts UpdateService with its address as the "url" extra, and
 * waits until an activity is started on the application. That activity must be a view intent for
 * an Android package archive whose file was saved under UpdateService.DOWNLOAD_DIR.
 */
package com.jalvidor.base.ui.versionupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * "Update now": the service downloads the new version and opens the installer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends StandInTest {

    @Test
    public void downloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        answer("files/eln-2.8.apk.json", "{\"body\": \"PK-new-version\"}");
        String url = server.getBaseUrl() + "files/eln-2.8.apk";
        // Registers 1000 total, free and available blocks for external storage, so the service
        // sees free space where it saves the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // create then startCommand with flags 0 and start id 1 runs onStartCommand as the system
        // would; the install intent comes only later, hence the wait.
        Robolectric.buildService(UpdateService.class, new Intent().putExtra("url", url)).create().startCommand(0, 1);

        final Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued for the get below.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.isFile() && apk.getPath().startsWith(UpdateService.DOWNLOAD_DIR));
    }
}
