/*
 * Checks that FLog entries reach the log file named for the current hour once external storage is
 * mounted, both with and without the phone-state permission. Each test writes entries, then polls
 * the file through logOfThisHourOnceItHas until the awaited entry shows up, because the test reads
 * the file only after the entry appears.
 */
package com.jalvidor.base.log;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.jalvidor.base.common.AppConfig;
import com.jalvidor.lib.log.FLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    /**
     * The text of this hour's log file once it holds entry, or after about 5 s whatever it holds.
     */
    private static String logOfThisHourOnceItHas(String entry) throws InterruptedException, IOException {
        // The hour in the file name is taken in GMT+8 whatever the machine's zone, so an entry
        // made at 14:30 in that zone lands in the file named for hour 14.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd_HH");
        hour.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        File file = new File(AppConfig.LogPaths.logDir, "DEMO." + hour.format(new Date()) + ".log");
        String text = "";
        // Up to 100 polls 50 ms apart, about 5 s in all; a file not yet created reads as empty and
        // is polled again rather than failing.
        for (int i = 0; i < 100 && !text.contains(entry); i++) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        return text;
    }

    @Test
    public void writesEntryIntoTheFileOfTheHour() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        FLog.f("LoggerTest", "first entry");
        FLog.e("LoggerTest", "second entry");

        String text = logOfThisHourOnceItHas("second entry");
        // Each entry ends as |tag|message followed by CRLF; the whole text is the failure message,
        // so a miss shows what the file held.
        assertTrue(text, text.contains("|LoggerTest|first entry\r\n"));
        // Entries appear in the order of the calls.
        assertTrue(text.indexOf("first entry") < text.indexOf("second entry"));
        // With READ_PHONE_STATE granted, the file also carries a firstUid field.
        assertTrue(text.contains("|firstUid:"));
    }

    @Test
    public void writesEntriesWithoutPhoneStatePermission() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Here the telephony shadow denies the permission, and the entry must still be written.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);

        FLog.f("LoggerTest", "entry without permission");

        String text = logOfThisHourOnceItHas("entry without permission");
        assertTrue(text, text.contains("|LoggerTest|entry without permission\r\n"));
    }
}
