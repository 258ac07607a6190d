/*
 * Drives a full sync set off by a push message: the test broadcasts the RECEIVE intent, runs the
 * MdmSynchService it starts, then lets the rule run the request services that follow. The fake
 * server is loaded beforehand with an accepted invitation, settings, a vCard file, a status report
 * and queued notifications. The test then checks the resulting seniors, phone numbers, apps,
 * contacts, metrics and broadcast actions.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.App;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.StatusManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MdmSynchServiceTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Action of the push intent; it is also expected as the first recorded broadcast of each push.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** GCM delivers a push; the services the app starts then run in the order they were started. */
    private void push() throws Exception {
        // The push is addressed by category to the app's package; the test then waits for a
        // started service and requires it to be MdmSynchService.
        rule.app.sendBroadcast(new Intent(RECEIVE)
                .addCategory(rule.app.getPackageName()).putExtra("message_type", "gcm").putExtra("alert", "sync"));
        assertTrue(ServerRule.await(() -> shadowOf(rule.app).peekNextStartedService() != null));
        Intent sync = shadowOf(rule.app).getNextStartedService();
        assertEquals(MdmSynchService.class.getName(), sync.getComponent().getClassName());
        // The sync service runs synchronously here, and rule.run then handles the services it
        // started.
        Robolectric.buildIntentService(MdmSynchService.class, sync).create().handleIntent();
        rule.run();
    }

    /**
     * Lists the actions of every broadcast sent on the app so far, in send order, across both
     * pushes.
     */
    private List<String> broadcasts() {
        return shadowOf(rule.app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void aPushUpdatesSeniorsSettingsQuickContactsAndMetrics() throws Exception {
        // Both request services are made bindable so the sync can reach them through their
        // binders.
        rule.bindable(SimpleRequestService.class);
        rule.bindable(StreamRequestService.class);
        Senior anna = rule.senior("anna", true);
        rule.senior("bob", true);
        // Accepting on the server with true, false shows up locally as read allowed and write
        // denied, checked after the push.
        rule.server.acceptInvitation(ServerRule.USER, "bob", true, false);
        // The quick contacts are cid: references: one names an app, the other the vCard file
        // stored just below, which the sync downloads and parses into a contact.
        rule.server.putSettings("anna", json("{\"sound.volume\":7,\"assistance.contacts\":[\"+331\"],"
                + "\"quick.contacts\":[\"cid:app:Mail\",\"cid:c1.vcf\"]}"));
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\nTEL:+33123\r\nEND:VCARD\r\n";
        rule.server.putFile("anna", "c1.vcf", card.getBytes(StandardCharsets.UTF_8));
        // A volume level of 0 is stored as status now, but the notification queued next asks only
        // for settings, so the status is read in the second push.
        rule.server.putStatus("anna", json("{\"" + StatusManager.VOLUME_LEVEL + "\":0}"));
        rule.server.queueNotification(ServerRule.USER, json("{\"type\":\"SETTINGS\",\"cmd\":\"GET\","
                + "\"data\":{\"username\":\"anna\"},\"datetime\":1}"));

        push();

        Senior bob = Senior.getSeniorByUsername("bob");
        assertTrue(bob.isActive() && bob.isReadAuthorized() && !bob.isWriteAuthorized());
        assertEquals("BOB Doe", bob.getName());
        anna = Senior.getSeniorByUsername("anna");
        assertEquals(7, (int) anna.getVolume());
        assertEquals("+331", PhoneNumber.getAllForSenior(anna.getId()).get(0).getValue());
        // The app reference fills app position 0 and also takes contact slot 0 with first name
        // QuickDial.App, while the vCard becomes contact 1 shown as Jon Doe.
        assertEquals("Mail", App.getForSeniorAndPosition(anna.getId(), 0).getName());
        List<Contact> contacts = Contact.getAllForSenior(anna.getId());
        assertEquals("QuickDial.App", contacts.get(0).getFirstname());
        assertEquals("Jon Doe", contacts.get(1).getDisplayName());
        // After the first push only the push itself and the settings refresh have been broadcast.
        assertEquals(List.of(RECEIVE, "doro.mdm.relative.SETTINGS_REFRESHED"), broadcasts());

        // SETTINGS and STATUS share SimpleRequestService's binder, so the status comes in a later push.
        rule.server.queueNotification(ServerRule.USER, json("{\"type\":\"STATUS\",\"cmd\":\"GET\","
                + "\"data\":{\"username\":\"anna\"},\"datetime\":2}"));
        push();

        anna = Senior.getSeniorByUsername("anna");
        // The metric keeps the reported level as text and rates it with status 2, which also
        // becomes the senior's overall status.
        assertEquals("0", Metric.getMetricByNameAndSenior(StatusManager.VOLUME_LEVEL, anna).getValue());
        assertEquals(2, Metric.getMetricByNameAndSenior(StatusManager.VOLUME_LEVEL, anna).getStatus());
        assertEquals(2, anna.getStatus());
        // Index 3, because index 2 holds the second push's own RECEIVE broadcast.
        assertEquals("doro.mdm.relative.STATUS_REFRESHED", broadcasts().get(3));
    }
}
