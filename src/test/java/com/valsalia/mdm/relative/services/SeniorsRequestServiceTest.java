/*
 * Drives SeniorsRequestService through Robolectric against ServerRule's server and database. The
 * first test seeds three seniors, one with a metric, handles one intent for ServerRule.USER and
 * checks that anna is rewritten from the server's data while carl and bob, with bob's metric, are
 * deleted. The second collects the replies the service sends through its binder for a user the
 * rule has no token for.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.Senior;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeniorsRequestServiceTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void updatesKnownSeniorsAndRemovesTheOnesTheServerNoLongerLists() {
        // anna is stored disabled, so the later assertion on getDisabled shows the sync clears
        // that flag.
        Senior anna = rule.senior("anna", false);
        anna.setDisabled(true);
        anna.save();
        rule.senior("carl", false);
        // bob is saved straight to the database and given a metric, so the test can see that
        // removing a senior also removes its metrics.
        Senior bob = new Senior();
        bob.setUsername("bob");
        bob.save();
        Metric.getMetricByNameAndSenior("volume", bob).save();

        Robolectric.buildIntentService(SeniorsRequestService.class,
                new Intent().putExtra("userUsername", ServerRule.USER)).create().handleIntent();

        anna = Senior.getSeniorByUsername("anna");
        assertEquals("ANNA Doe", anna.getName());
        assertTrue(anna.isActive() && anna.isReadAuthorized() && anna.isWriteAuthorized());
        assertFalse(anna.getDisabled());
        assertNull(Senior.getSeniorByUsername("carl"));
        assertNull(Senior.getSeniorByUsername("bob"));
        assertTrue(Metric.getAllForSenior(bob.getId()).isEmpty());
    }

    @Test
    public void withoutATokenNoResultIsReported() {
        Intent intent = new Intent().putExtra("userUsername", "nobody@gmail.com");
        SeniorsRequestService service = Robolectric.buildIntentService(SeniorsRequestService.class, intent).create().get();
        List<String> replies = ServerRule.replies(service.mBinder);

        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("2 noResult"), replies);
    }
}
