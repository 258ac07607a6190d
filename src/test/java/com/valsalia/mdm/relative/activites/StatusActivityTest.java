/*
 * Tests the status screen, which asks the server for a senior's status report and lists the
 * metrics in groups whose text colour shows how each is judged. The first test puts a report with
 * memory, outgoing call and volume values on the server and checks the groups, their order,
 * colours and a child value. The second shows that while a refresh is pending a tap starts
 * nothing, that an unanswered refresh is released after 30 seconds with an error toast, and that
 * an answer cancels its timeout. The last two open the screen without a senior, and with the Play
 * services package removed.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valsalia.mdm.relative.utilities.StatusManagerTest.report;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.SimpleRequestService;
import com.valsalia.mdm.relative.utilities.StatusManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Renders a collapsed group view with no parent and reads its name text.
     */
    private static TextView group(ExpandableListAdapter list, int position) {
        return (TextView) list.getGroupView(position, false, null, null).findViewById(R.id.metric_group_name);
    }

    @Test
    public void usageAsksTheServerAndListsTheJudgedGroups() throws Exception {
        rule.activeSenior("anna");
        // report takes metric and value pairs: data memory 5, application memory 20, outgoing
        // calls 0 and volume 2.
        rule.server.putStatus("anna", report(StatusManager.GENERAL_DATA_MEMORY_LEFT, 5,
                StatusManager.GENERAL_APPLICATION_MEMORY_LEFT, 20, StatusManager.CALL_OUTGOING_COUNT, 0,
                StatusManager.VOLUME_LEVEL, 2));
        rule.bindable(SimpleRequestService.class);

        StatusActivity status = Robolectric.buildActivity(StatusActivity.class,
                ServerRule.fromHome(R.id.senior_home_usage_layout)).setup().get();
        rule.run();

        ExpandableListAdapter list = ((ExpandableListView) status.findViewById(R.id.status_list)).getExpandableListAdapter();
        // Three groups result: both memory metrics in one red group with two children (the first
        // shown as "5%"), outgoing calls, then volume in orange.
        assertEquals(3, list.getGroupCount());
        assertEquals(status.getString(R.string.status_memory_available_group), group(list, 0).getText().toString());
        assertEquals(status.getColor(R.color.red), group(list, 0).getCurrentTextColor());
        assertEquals(2, list.getChildrenCount(0));
        assertEquals("5%", ((TextView) list.getChildView(0, 0, false, null, null)
                .findViewById(R.id.metric_child_value)).getText().toString());
        assertEquals(status.getString(R.string.status_call_outgoing_group), group(list, 1).getText().toString());
        assertEquals(status.getString(R.string.status_volume_group), group(list, 2).getText().toString());
        assertEquals(status.getColor(R.color.orange), group(list, 2).getCurrentTextColor());
    }

    @Test
    public void aRefreshWithoutAnswerIsFreedByItsTimeoutAndAHealthyReportIsAllGood() throws Exception {
        Senior anna = rule.activeSenior("anna");
        rule.server.putStatus("anna", report());
        rule.bindable(SimpleRequestService.class);
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class,
                new Intent(rule.app, StatusActivity.class).putExtra("seniorId", anna.getId())).setup().get();
        TextView nothing = (TextView) status.findViewById(R.id.status_nothing);
        View refresh = status.findViewById(R.id.actionbar_custom_with_back_right_button);
        assertEquals(status.getString(R.string.status_nothing), nothing.getText().toString());

        // The first refresh gets no answer: a tap meanwhile asks nothing more.
        assertNotNull(shadowOf(rule.app).getNextStartedService());
        shadowOf(rule.app).clearStartedServices();
        refresh.performClick();
        assertNull(shadowOf(rule.app).getNextStartedService());
        // Advancing the main looper 30 seconds fires the pending timeout: error toast and hidden
        // progress bar, after which a tap refreshes again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(status.getString(R.string.request_refresh_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, status.findViewById(R.id.progress_bar).getVisibility());

        refresh.performClick();
        rule.run();
        // A report with no metrics gives the all-good text and an empty list.
        assertEquals(status.getString(R.string.status_all_good), nothing.getText().toString());
        assertEquals(0, ((ExpandableListView) status.findViewById(R.id.status_list)).getExpandableListAdapter().getGroupCount());
        // the answer cancelled its timeout
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutItsSeniorTheScreenOutlivesASeniorChange() {
        Robolectric.buildActivity(StatusActivity.class).setup();
        // A senior becomes active after the screen without a senior is built; idling the looper
        // delivers whatever that change triggers, and the test passes if nothing throws.
        rule.activeSenior("anna");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutPlayServicesNoRefreshIsSent() {
        Senior anna = rule.activeSenior("anna");
        // With the Play services package gone, the refresh tap must start no service.
        shadowOf(rule.app.getPackageManager()).removePackage("com.google.android.gms");
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class,
                new Intent(rule.app, StatusActivity.class).putExtra("seniorId", anna.getId())).setup().get();
        status.findViewById(R.id.actionbar_custom_with_back_right_button).performClick();

        assertNull(shadowOf(rule.app).getNextStartedService());
    }
}
