/*
 * Exercises the home-settings screen with Robolectric against the server held by ServerRule. The
 * first test puts settings and a vCard file on the server for anna, opens the screen from the
 * senior home and lets the rule run the queued requests. It then checks that volume, OS version
 * and three quick-dial contacts are stored locally, and that a reopened screen lists five entries.
 * Last, it takes the write right away on the server and runs a seniors refresh, which must finish
 * the open screen. The second test only builds and destroys the screen with no senior.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.SeniorsRequestService;
import com.valsalia.mdm.relative.services.SimpleRequestService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetUpHomeActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Asks the adapter for a fresh view at each position and reads its button text, so the labels
     * come from the adapter's data rather than from laid-out children.
     */
    private static List<String> labels(SetUpHomeActivity settings) {
        ListView menu = (ListView) settings.findViewById(R.id.set_up_home_menu);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            labels.add(((Button) menu.getAdapter().getView(i, null, menu).findViewById(R.id.button_view)).getText().toString());
        return labels;
    }

    @Test
    public void aSeniorWithoutSettingsIsRefreshedFirstAndAWithdrawnRightSendsBack() throws Exception {
        rule.activeSenior("anna");
        // quick.contacts has three slots: the middle one names a file as "cid:" plus its name, and
        // the empty strings are empty slots.
        rule.server.putSettings("anna", JsonParser.parseString("{\"sound.volume\":5,\"display.brightness\":109,"
                + "\"general.os.version\":\"824_EU\",\"quick.contacts\":[\"\",\"cid:c1.vcf\",\"\"]}").getAsJsonObject());
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\nTEL:+33123\r\nEND:VCARD\r\n";
        rule.server.putFile("anna", "c1.vcf", card.getBytes(StandardCharsets.UTF_8));
        rule.bindable(SimpleRequestService.class);

        SetUpHomeActivity settings = Robolectric.buildActivity(SetUpHomeActivity.class,
                ServerRule.fromHome(R.id.senior_home_settings_layout)).setup().get();
        // Before the rule runs, nothing is stored for anna, so the placeholder shows and there is
        // no quick-dial entry.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_up_nothing).getVisibility());
        assertFalse(labels(settings).contains(settings.getString(R.string.set_up_quick_dial)));
        // Lets the settings request reach the server and its reply be handled; only after this are
        // the senior and its contacts updated.
        rule.run();

        Senior anna = Senior.getSeniorByUsername("anna");
        assertEquals(5, (int) anna.getVolume());
        assertEquals("824_EU", anna.getDeviceOsVersion());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_up_home_menu).getVisibility());
        List<Contact> quickDial = Contact.getAllForSenior(anna.getId());
        // One contact per slot, empty slots included; slot 1 is built from the vCard, where
        // N:Doe;Jon gives "Jon Doe".
        assertEquals(3, quickDial.size());
        assertEquals("Jon Doe", quickDial.get(1).getDisplayName());
        assertEquals(1, (int) quickDial.get(1).getPosition());
        assertEquals("", quickDial.get(2).getDisplayName());

        // Reopening with the same intent builds the menu from the settings now stored.
        SetUpHomeActivity again = Robolectric.buildActivity(SetUpHomeActivity.class, settings.getIntent()).setup().get();
        assertEquals(List.of(R.string.set_up_email_account_settings_add, R.string.set_up_volume, R.string.set_up_display,
                R.string.set_up_quick_dial, R.string.set_up_assistance_button).stream().map(again::getString).toList(), labels(again));

        // The senior takes the write right back: the seniors refresh sends the relative back.
        rule.server.linkSenior(ServerRule.USER, "anna", true, true, false);
        // The seniors refresh sees the changed link for anna and closes the screen that is open.
        rule.app.startService(new Intent(rule.app, SeniorsRequestService.class).putExtra("userUsername", ServerRule.USER));
        rule.run();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutItsSeniorTheScreenClosesCleanly() {
        Robolectric.buildActivity(SetUpHomeActivity.class).setup().destroy();
    }
}
