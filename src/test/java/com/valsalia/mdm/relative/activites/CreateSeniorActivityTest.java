/*
 * Tests adding a senior by e-mail or by a feature-phone login, and the settings download that
 * follows a feature-phone sign-in. add opens the add-a-senior screen as the first page, types the
 * text and confirms. The e-mail path goes through SimpleRequestService, which the rule runs. The
 * login path is awaited, then continues in the password screen; a successful sign-in there starts
 * SeniorsRequestService and then FPSettingDownloadService, in that order. The last test queues two
 * downloads and checks that each writes only its own senior's settings.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.activites.fp.AuthenticateFeaturePhoneSenior;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.FPSettingDownloadService;
import com.valsalia.mdm.relative.services.SeniorsRequestService;
import com.valsalia.mdm.relative.services.SimpleRequestService;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateSeniorActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /** The first-page add-a-senior screen with the text typed in and confirmed. */
    private CreateSeniorActivity add(String emailOrLogin) {
        // The isFirstPage extra is carried on, as the invitation case asserts, to the
        // ContactsActivity started after a successful invitation.
        CreateSeniorActivity screen = Robolectric.buildActivity(CreateSeniorActivity.class,
                new Intent().putExtra("isFirstPage", true)).setup().get();
        ((EditText) screen.findViewById(R.id.create_senior_email)).setText(emailOrLogin);
        screen.findViewById(R.id.create_senior_confirm).performClick();
        return screen;
    }

    @Test
    public void anEmailSendsTheInvitationOrIsNotFound() throws Exception {
        rule.bindable(SimpleRequestService.class);

        CreateSeniorActivity screen = add("nobody@mail.org");
        rule.run();
        assertEquals(screen.getString(R.string.create_senior_not_found), ShadowToast.getTextOfLatestToast());
        // An address unknown to the fake server yields the not-found toast and stores no senior
        // locally.
        assertNull(Senior.getSeniorByUsername("nobody@mail.org"));

        rule.server.addSenior("anna@mail.org", "Anna", "Doe", null);
        screen = add("anna@mail.org");
        rule.run();
        assertEquals(screen.getString(R.string.create_senior_invitation_sent, "anna@mail.org"), ShadowToast.getTextOfLatestToast());
        // Once the senior exists on the server, the invitation goes out as one notification, and
        // the local senior stays inactive until it is accepted.
        assertEquals(1, rule.server.seniorNotifications("anna@mail.org").size());
        assertFalse(Senior.getSeniorByUsername("anna@mail.org").isActive());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFirstPage", false));
    }

    @Test
    public void aFeaturePhoneLoginSignsInWithItsPasswordAfterAWrongOne() throws Exception {
        // ann gets a phone model and the password 1234 on the server; unlike the e-mail case,
        // adding her by this login leads to a password screen.
        rule.server.addSenior("ann", "Ann", "Doe", "DORO_622");
        rule.server.setFeaturePhonePassword("ann", "1234");
        rule.server.putSettings("ann", JsonParser.parseString("{\"sound.volume\":3}").getAsJsonObject());

        // bob has no server entry, so the screen shows the not-found toast and starts nothing.
        CreateSeniorActivity unknown = add("bob");
        String notFound = unknown.getString(R.string.create_senior_not_found);
        assertTrue(ServerRule.await(() -> notFound.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(unknown).getNextStartedActivity());

        CreateSeniorActivity screen = add("ann");
        // The lookup finishes after the click returns, so the started password screen is awaited
        // and then built from that intent.
        assertTrue(ServerRule.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        AuthenticateFeaturePhoneSenior password = Robolectric.buildActivity(AuthenticateFeaturePhoneSenior.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        ((EditText) password.findViewById(R.id.password)).setText("0000");
        password.findViewById(R.id.confirm).performClick();
        // Confirm becoming enabled again marks the end of the failed attempt; the wrong password
        // leaves only an error toast and stores no senior.
        assertTrue(ServerRule.await(() -> password.findViewById(R.id.confirm).isEnabled()));
        assertEquals(password.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
        assertNull(Senior.getSeniorByUsername("ann"));

        ((EditText) password.findViewById(R.id.password)).setText("1234");
        // The correct password makes ann active both locally and on the server link, and opens the
        // senior home.
        password.findViewById(R.id.confirm).performClick();
        assertTrue(ServerRule.await(() -> password.isFinishing()));
        assertEquals(SeniorHomeActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Senior.getSeniorByUsername("ann").isActive());
        assertTrue(rule.server.link(ServerRule.USER, "ann").get("active").getAsBoolean());

        // The two services come out in start order: the senior list refresh first, then the
        // settings download, which the test runs itself.
        assertEquals(SeniorsRequestService.class.getName(),
                shadowOf(rule.app).getNextStartedService().getComponent().getClassName());
        Intent download = shadowOf(rule.app).getNextStartedService();
        // handleIntent hands the captured intent to the service, and the stored settings are
        // awaited before being compared with what the server held.
        Robolectric.buildIntentService(FPSettingDownloadService.class, download).create().handleIntent();
        assertTrue(ServerRule.await(() -> Senior.getSeniorByUsername("ann").getJsonSettings() != null));
        assertEquals("{\"sound.volume\":3}", Senior.getSeniorByUsername("ann").getJsonSettings());
    }

    @Test
    public void queuedSettingsDownloadsEachUpdateTheirOwnSenior() throws Exception {
        rule.activeSenior("anna");
        rule.activeSenior("bob");
        rule.server.putSettings("anna", JsonParser.parseString("{\"sound.volume\":1}").getAsJsonObject());
        rule.server.putSettings("bob", JsonParser.parseString("{\"sound.volume\":2}").getAsJsonObject());
        rule.bindable(FPSettingDownloadService.class);
        // Two start calls differ only in the username; the distinct volumes 1 and 2 show that each
        // stored JSON came from its own senior's download.
        FPSettingDownloadService.start(rule.app, "anna");
        FPSettingDownloadService.start(rule.app, "bob");
        rule.run();

        assertTrue(ServerRule.await(() -> Senior.getSeniorByUsername("anna").getJsonSettings() != null
                && Senior.getSeniorByUsername("bob").getJsonSettings() != null));
        assertEquals("{\"sound.volume\":1}", Senior.getSeniorByUsername("anna").getJsonSettings());
        assertEquals("{\"sound.volume\":2}", Senior.getSeniorByUsername("bob").getJsonSettings());
    }
}
