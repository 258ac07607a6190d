/*
 * Checks MultipartFileRequestService uploading a senior's quick-dial contacts: a contact with a
 * vCard file becomes a cid: reference plus an uploaded file, one without a file becomes an empty
 * string, and one reply goes out through the binder. The service is built by Robolectric and its
 * intent handled directly, with replies captured via ServerRule.replies.
 */
package com.valsalia.mdm.relative.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Senior;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultipartFileRequestServiceTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Saves a contact for the senior at a slot; a null file name leaves that slot without a vCard.
     */
    private static void contact(Senior senior, int position, String vcardFileName) {
        Contact contact = new Contact();
        contact.setSenior(senior);
        contact.setPosition(position);
        contact.setVcardFileName(vcardFileName);
        contact.save();
    }

    @Test
    public void quickDialUploadSendsEveryPartTheServerReadsBack() throws Exception {
        Senior anna = rule.senior("anna", true);
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\nTEL:+33123\r\nEND:VCARD\r\n";
        // The vCard is written to the app's files dir so the service can read it from the path
        // stored on the contact.
        File file = new File(rule.app.getFilesDir(), "contact1.vcf");
        FileUtils.writeStringToFile(file, card, StandardCharsets.UTF_8);
        contact(anna, 0, file.getPath());
        contact(anna, 1, null);
        Intent intent = new Intent().putExtra("requestId", 8).putExtra("seniorUsername", "anna")
                .putExtra("url", UrlHelper.getDeviceSettingsUrl("anna"));
        MultipartFileRequestService service =
                Robolectric.buildIntentService(MultipartFileRequestService.class, intent).create().get();
        // Replies are captured before handling so the one sent during onHandleIntent is recorded.
        List<String> replies = ServerRule.replies(service.mBinder);

        service.onHandleIntent(intent);
        // Idling the main looper runs anything the service posted there before the replies are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        JsonArray quickContacts = rule.server.settings("anna").getAsJsonArray("quick.contacts");
        String cid = quickContacts.get(0).getAsString();
        assertTrue(cid, cid.startsWith("cid:"));
        assertEquals("", quickContacts.get(1).getAsString());
        // What follows the four-character prefix cid: is the file name on the server, whose bytes
        // must equal the card exactly.
        assertEquals(card, new String(rule.server.file("anna", cid.substring(4)), StandardCharsets.UTF_8));
        assertEquals(1, replies.size());
        // The reply starts with the requestId 8 from the intent, followed by the JSON response
        // with status 200.
        assertTrue(replies.get(0), replies.get(0).startsWith("8 {\"status\":200"));
    }
}
