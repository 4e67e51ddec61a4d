/*
 * Writes one log line into the file for the current hour and opens LogExportActivity, whose start
 * hour defaults to that hour. Exporting zips the hour range and hands the zip to a share chooser.
 * A second test enters an end hour before the start hour and expects a refusal toast, with no
 * activity started.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * Exporting the hourly log files of an hour range as one zip, shared through the system.
 */
@RunWith(RobolectricTestRunner.class)
public class LogExportActivityTest extends StandInTest {

    @Test
    public void exportTheLogsOfThisHour() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn();
        // The hour stamp names the log file and is also the default start, so the file falls
        // inside the default range.
        String hour = TimeUtil.formatDateTimeUnderscore(System.currentTimeMillis());
        File log = new File(AppConfig.LogPaths.logDir + "DEMO." + hour + ".log");
        log.getParentFile().mkdirs();
        // Opening in append mode keeps any lines already in this hour's file.
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("12:00:00|main|Test|a line\n");
        }
        final LogExportActivity activity = Robolectric.buildActivity(LogExportActivity.class).setup().get();
        assertEquals(hour, ((EditText) activity.findViewById(R.id.editStartHour)).getText().toString());

        activity.findViewById(R.id.start_export).performClick();
        // The chooser is started asynchronously, so the test waits for it before taking it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the zip's path comes from
        // that intent's EXTRA_STREAM Uri.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File zip = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The name ends with the start hour and then the end hour; for a one-hour range both are
        // the same stamp.
        assertTrue(zip.getName(), zip.isFile() && zip.getName().endsWith("." + hour + "." + hour + ".zip") && zip.getName().contains(".ACME."));
    }

    @Test
    public void aRangeEndingBeforeItStartsIsRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogExportActivity activity = Robolectric.buildActivity(LogExportActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editStartHour)).setText("2026-01-02_10");
        ((EditText) activity.findViewById(R.id.editEndHour)).setText("2026-01-02_09");
        // Start 10 and end 9 on the same day make a range that ends before it starts.
        activity.findViewById(R.id.start_export).performClick();
        assertEquals("起始时间不能比终止时间大。", ShadowToast.getTextOfLatestToast());
        // A null next activity shows no chooser was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
