/*
 * Checks StatusManager.computeStatus, which scores a phone's JSON report for a saved senior and
 * stores metrics for it. Each test starts from report(), in which every check passes, and changes
 * one or more keys; the scores seen are 0, 1 and 2, and in the one case with two failing checks
 * the overall score is the higher one.
 */
package com.valsalia.mdm.relative.utilities;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.Senior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Senior senior;

    @Before
    public void setUp() {
        senior = new Senior();
        senior.setUsername("anna");
        senior.save();
    }

    /** The phone's report: every check fine, but for the given key/value pairs. */
    public static JsonObject report(Object... changes) {
        // LAST_CONNECTION is set to now; keys such as EMAIL_DRAFTS_COUNT, APPLICATION_COUNT and
        // the SMS counts are left out, and report() alone scores 0, so their absence counts as
        // fine.
        Object[] fine = {StatusManager.CONTACT_COUNT, 10, StatusManager.CALL_OUTGOING_COUNT, 10,
                StatusManager.CALL_LOG_BUTTON_CLICK_COUNT, 1, StatusManager.CALL_PROPOSAL_CONTACT_BUTTON_CLICK_COUNT, 1,
                StatusManager.CALL_VOICEMAIL_BUTTON_CLICK_COUNT, 1, StatusManager.EMAIL_ACCOUNT_COUNT, 1,
                StatusManager.GENERAL_DATA_MEMORY_LEFT, 50, StatusManager.GENERAL_DATA_MEMORY_TOTAL, 100,
                StatusManager.GENERAL_APPLICATION_MEMORY_LEFT, 50, StatusManager.GENERAL_APPLICATION_MEMORY_TOTAL, 100,
                StatusManager.WIFI_REMEMBERED_COUNT, 1, StatusManager.BRIGHTNESS_LEVEL, 5, StatusManager.VOLUME_LEVEL, 5,
                StatusManager.LAST_CONNECTION, System.currentTimeMillis()};
        JsonObject report = new JsonObject();
        // Changes come after the fine pairs and replace any value already under the same key.
        // Pairs must alternate a String key and a Number value, so an odd count or a boolean value
        // throws, which is why BRIGHTNESS_AUTO is added by hand below.
        for (Object[] pairs : new Object[][] {fine, changes})
            for (int i = 0; i < pairs.length; i += 2)
                report.addProperty((String) pairs[i], (Number) pairs[i + 1]);
        return report;
    }

    private int statusWith(String key, Number value) {
        return new StatusManager().computeStatus(report(key, value), senior);
    }

    @Test
    public void healthyReportLeavesNothingToDisplay() {
        assertEquals(0, new StatusManager().computeStatus(report(), senior));
        assertTrue(Metric.getMetricsToDisplayWithoutStorage(senior.getId()).isEmpty());
        assertTrue(Metric.getStorageMetricsToDisplay(senior.getId()).isEmpty());
    }

    @Test
    public void lowStorageIsStoredInTheStorageGroup() {
        // Data memory drops to 5 of 100 and application memory to 20 of 100.
        JsonObject report = report(StatusManager.GENERAL_DATA_MEMORY_LEFT, 5,
                StatusManager.GENERAL_APPLICATION_MEMORY_LEFT, 20);

        assertEquals(2, new StatusManager().computeStatus(report, senior));

        List<Metric> storage = Metric.getStorageMetricsToDisplay(senior.getId());
        assertEquals(2, storage.size());
        // The storage metrics come first with status 2 in the memory-available group, then status
        // 1, and none appear among the other metrics.
        assertEquals(2, storage.get(0).getStatus());
        assertEquals(R.string.status_memory_available_group, storage.get(0).getGroup());
        assertEquals(1, storage.get(1).getStatus());
        assertTrue(Metric.getMetricsToDisplayWithoutStorage(senior.getId()).isEmpty());
    }

    @Test
    public void thresholdsGiveWarningsAndAlerts() {
        // Worked boundaries: drafts 6 warns and 11 alerts; unread SMS 1 passes, 2 warns and 6
        // alerts; a last connection 3 days old warns and 6 days old alerts.
        assertEquals(1, statusWith(StatusManager.EMAIL_DRAFTS_COUNT, 6));
        assertEquals(2, statusWith(StatusManager.EMAIL_DRAFTS_COUNT, 11));
        assertEquals(1, statusWith(StatusManager.EMAIL_ACCOUNT_COUNT, 0));
        assertEquals(1, statusWith(StatusManager.CONTACT_COUNT, 4));
        assertEquals(1, statusWith(StatusManager.CALL_OUTGOING_COUNT, 4));
        assertEquals(2, statusWith(StatusManager.CALL_OUTGOING_COUNT, 0));
        assertEquals(1, statusWith(StatusManager.CALL_VOICEMAIL_BUTTON_CLICK_COUNT, 0));
        assertEquals(1, statusWith(StatusManager.APPLICATION_COUNT, 71));
        assertEquals(1, statusWith(StatusManager.GENERAL_APPLICATION_MEMORY_LEFT, 24));
        assertEquals(1, statusWith(StatusManager.WIFI_REMEMBERED_COUNT, 0));
        assertEquals(2, statusWith(StatusManager.BRIGHTNESS_LEVEL, 0));
        assertEquals(1, statusWith(StatusManager.VOLUME_LEVEL, 2));
        assertEquals(2, statusWith(StatusManager.VOLUME_LEVEL, 0));
        assertEquals(0, statusWith(StatusManager.SMS_UNREAD_COUNT, 1));
        assertEquals(1, statusWith(StatusManager.SMS_UNREAD_COUNT, 2));
        assertEquals(2, statusWith(StatusManager.SMS_UNREAD_COUNT, 6));
        assertEquals(1, statusWith(StatusManager.SMS_UNSENT_COUNT, 4));
        assertEquals(2, statusWith(StatusManager.SMS_UNSENT_COUNT, 9));
        assertEquals(1, statusWith(StatusManager.LAST_CONNECTION, System.currentTimeMillis() - 3 * DAY));
        assertEquals(2, statusWith(StatusManager.LAST_CONNECTION, System.currentTimeMillis() - 6 * DAY));
    }

    @Test
    public void automaticBrightnessAndMissingKeysAreJudgedAsDocumented() {
        JsonObject report = report();
        report.addProperty(StatusManager.BRIGHTNESS_LEVEL, 0);
        report.addProperty(StatusManager.BRIGHTNESS_AUTO, true);
        // Brightness 0 alerts on its own, as the thresholds test shows, but scores 0 once
        // BRIGHTNESS_AUTO is true.
        assertEquals(0, new StatusManager().computeStatus(report, senior));

        report.remove(StatusManager.LAST_CONNECTION);
        // Unlike the keys the fine report leaves out, a missing LAST_CONNECTION alerts, and its
        // metric is stored with status 2.
        assertEquals(2, new StatusManager().computeStatus(report, senior));
        assertEquals(2, Metric.getMetricByNameAndSenior(StatusManager.LAST_CONNECTION, senior).getStatus());
    }
}
