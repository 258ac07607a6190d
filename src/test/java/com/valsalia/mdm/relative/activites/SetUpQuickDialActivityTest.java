package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.valsalia.mdm.relative.ContactsHost;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.MultipartFileRequestService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * Runs on Robolectric with a fresh ServerRule per test.
 */
@RunWith(RobolectricTestRunner.class)
public class SetUpQuickDialActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * The vCard given to the picker; the server must receive exactly these bytes, CRLF endings
     * included.
     */
    private static final String JON = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\nTEL:+33123\r\nEND:VCARD\r\n";

    /** Taps the slot's row and answers the contact picker with this contact. */
    private static void pick(SetUpQuickDialActivity screen, int row, Uri contact) {
        ListView slots = (ListView) screen.findViewById(R.id.set_up_quick_dial_contact_list);
        slots.getAdapter().getView(row, null, slots).findViewById(R.id.contact_layout).performClick();
        // Pops the intent that the row click started, so each call consumes exactly one started
        // activity.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Hands back the contact Uri as an OK result, as the contacts app would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
    }

    @Test
    public void aPickedContactTakesItsSlotAndGoesOutAsItsVCard() throws Exception {
        Senior anna = rule.seniorWithSettings("{\"sound.volume\":3,\"display.brightness\":109,\"general.os.version\":\"824_EU\"}");
        // Three empty contacts at positions 0 to 2 give the screen its three slots.
        for (int i = 0; i < 3; i++) {
            Contact empty = new Contact();
            empty.setSenior(anna);
            empty.setPosition(i);
            empty.save();
        }
        rule.bindable(MultipartFileRequestService.class);
        // Registers the contacts provider that pick answers from; add returns the Uri of the new
        // contact.
        ContactsHost host = ContactsHost.register();
        SetUpQuickDialActivity screen = Robolectric.buildActivity(SetUpQuickDialActivity.class,
                ServerRule.fromSettings(R.string.set_up_quick_dial)).setup().get();

        pick(screen, 1, host.add("jon", JON, "+33123"));
        // Max's vCard and row carry no number, so the screen refuses him with the no-number toast
        // and slot 2 stays empty, as sent.get(2) later shows.
        pick(screen, 2, host.add("max", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Roe;Max;;;\r\nEND:VCARD\r\n", null));
        assertEquals(screen.getString(R.string.set_up_quick_contact_no_number), ShadowToast.getTextOfLatestToast());
        ListView slots = (ListView) screen.findViewById(R.id.set_up_quick_dial_contact_list);
        assertEquals("Jon Doe", ((TextView) slots.getAdapter().getView(1, null, slots).findViewById(R.id.contact_name)).getText().toString());
        // an empty slot's row, reused for Jon's, shows his number again
        View reused = slots.getAdapter().getView(1, slots.getAdapter().getView(0, null, slots), slots);
        // The view built for empty row 0 is passed as convertView for row 1, so the number view
        // hidden for the empty slot must be made visible again.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.contact_phone_number).getVisibility());

        // a double tap on save
        screen.findViewById(R.id.set_up_save).performClick();
        // The second tap must not add contacts: after the run there are still three.
        screen.findViewById(R.id.set_up_save).performClick();
        rule.run();

        // Slots 0 and 2 go out as empty strings and slot 1 as a "cid:" reference whose file holds
        // JON byte for byte.
        JsonArray sent = rule.server.settings("anna").getAsJsonArray("quick.contacts");
        assertEquals("", sent.get(0).getAsString());
        assertEquals("", sent.get(2).getAsString());
        String cid = sent.get(1).getAsString();
        assertEquals(JON, new String(rule.server.file("anna", cid.replace("cid:", "")), StandardCharsets.UTF_8));
        assertEquals(3, Contact.getAllForSenior(anna.getId()).size());
        assertEquals(screen.getString(R.string.set_up_settings_saved), ShadowToast.getTextOfLatestToast());
    }
}
