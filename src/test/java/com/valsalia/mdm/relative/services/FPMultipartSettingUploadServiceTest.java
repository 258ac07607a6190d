/*
 * Checks FPMultipartSettingUploadService: start queues an intent, the test runs it by hand, and
 * the outcome is broadcast locally with the HTTP status in EXTRA_SC. On success the sent keys are
 * merged into the senior's stored JSON settings; on an error the stored settings stay as they
 * were.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FPMultipartSettingUploadServiceTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Runs one upload end to end: start only records the service intent in Robolectric, so it is
     * taken back and handled synchronously, then the main looper is idled so local broadcasts
     * posted there reach the receiver before the next upload.
     */
    private void upload(Senior senior, String json) throws Exception {
        FPMultipartSettingUploadService.start(rule.app, senior.getId(), new JSONObject(json));
        Intent intent = shadowOf(rule.app).getNextStartedService();
        Robolectric.buildIntentService(FPMultipartSettingUploadService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mergesTheSentKeysOn200AndKeepsTheStoredOnesOnAnError() throws Exception {
        // Collects the status of each broadcast in arrival order; 0 would mean the extra was
        // missing.
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(rule.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra(FPMultipartSettingUploadService.EXTRA_SC, 0));
            }
        }, new IntentFilter(FPMultipartSettingUploadService.BROADCAST));
        Senior anna = rule.senior("anna", false);
        anna.setJsonSettings("{\"a\":1,\"b\":2}");
        anna.save();
        // Not linked on the server: 404
        Senior bob = new Senior();
        bob.setUsername("bob");
        bob.setJsonSettings("{\"a\":1}");
        bob.save();

        upload(anna, "{\"b\":5}");
        upload(bob, "{\"a\":3}");

        // Merge example: stored a=1,b=2 plus sent b=5 gives a=1,b=5, and the server holds b=5; the
        // unlinked senior's a=3 got a 404 and is dropped, leaving a=1.
        assertEquals("{\"a\":1,\"b\":5}", Senior.getSeniorByUsername("anna").getJsonSettings());
        assertEquals(5, rule.server.settings("anna").get("b").getAsInt());
        assertEquals("{\"a\":1}", Senior.getSeniorByUsername("bob").getJsonSettings());
        // One broadcast per upload, in order, carrying 200 and then 404.
        assertEquals(List.of(200, 404), statuses);
    }
}
