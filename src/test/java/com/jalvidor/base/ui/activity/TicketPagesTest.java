/*
 * Logs in and builds two web screens, checking that each loads its server path with the user's
 * ticket as its only query parameter.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server pages opened with the user's ticket: the information form and the department report.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPagesTest extends StandInTest {

    @Test
    public void eachPageOpensWithTheTicket() throws Exception {
        logIn();
        InfoCollectActivity form = Robolectric.buildActivity(InfoCollectActivity.class).setup().get();
        // The ticket t-1 from logIn is appended to the base URL path as ?ticket=.
        assertEquals(AppConfig.baseUrl + "info-collect?ticket=t-1", shadowOf(form.webView).getLastLoadedUrl());
        DepartmentReportActivity report = Robolectric.buildActivity(DepartmentReportActivity.class).setup().get();
        assertEquals(AppConfig.baseUrl + "report/department?ticket=t-1", shadowOf(report.webView).getLastLoadedUrl());
    }
}
