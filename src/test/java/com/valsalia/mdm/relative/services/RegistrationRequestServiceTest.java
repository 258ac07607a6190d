/*
 * Checks RegistrationRequestService when registering a user the server already knows: the single
 * reply carries the server's list of seniors, and the local store is refreshed from it. The server
 * keeps its stored first name rather than the one sent in the intent.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRequestServiceTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void aConflictStoresTheServersSeniorsInstead() {
        // The senior is stored locally as not active; after the call it must be active, write
        // authorized and renamed from the server's data.
        rule.senior("anna", false);
        Intent intent = new Intent().putExtra("userUsername", ServerRule.USER)
                .putExtra("userFirstname", "Other").putExtra("userLastname", "Name");
        RegistrationRequestService service =
                Robolectric.buildIntentService(RegistrationRequestService.class, intent).create().get();
        // Replies are captured before handling so the one sent during onHandleIntent is recorded.
        List<String> replies = ServerRule.replies(service.mBinder);

        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        // The reply starts with 2 even though the intent carries no requestId, followed by a 200
        // body whose data lists the senior.
        assertTrue(replies.get(0), replies.get(0).startsWith("2 {\"status\":200,\"data\":[{\"username\":\"anna\""));
        Senior anna = Senior.getSeniorByUsername("anna");
        assertEquals("ANNA Doe", anna.getName());
        assertTrue(anna.isActive() && anna.isWriteAuthorized());
        assertEquals("Rita", rule.server.relative(ServerRule.USER).get("firstname").getAsString());
    }
}
