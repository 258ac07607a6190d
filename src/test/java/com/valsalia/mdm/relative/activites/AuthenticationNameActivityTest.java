/*
 * Drives the name-entry step of sign-up against the rule's fake server and checks how each server
 * answer steers the screen. type clears stored account data, points the rule at the account,
 * builds the activity with the account in the accountSelected extra, fills both name fields and
 * taps validate. register does the same and also lets the rule run a service if the tap started
 * one. The single test replays its cases in order over shared rule state: a blank last name, a
 * senior's account, a failed status, a new relative, then an already registered one.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.services.RegistrationRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.AccountHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationNameActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /** Signed out, types the names for the account and taps validate; a registration started then runs. */
    private AuthenticationNameActivity register(String account, String firstname, String lastname) throws Exception {
        AuthenticationNameActivity screen = type(account, firstname, lastname);
        // The check keeps rule.run from being called when the tap started no service, as with the
        // blank last name below.
        if (shadowOf(rule.app).peekNextStartedService() != null)
            rule.run();
        return screen;
    }

    /** Signed out, types the names for the account and taps validate. */
    private AuthenticationNameActivity type(String account, String firstname, String lastname) {
        // Clearing first makes each call start signed out, even when the previous case in the same
        // test signed someone in.
        AccountHelper.clearData();
        rule.account(account);
        AuthenticationNameActivity screen = Robolectric.buildActivity(AuthenticationNameActivity.class,
                new Intent().putExtra("accountSelected", account)).setup().get();
        ((EditText) screen.findViewById(R.id.authentication_name_firstname)).setText(firstname);
        ((EditText) screen.findViewById(R.id.authentication_name_lastname)).setText(lastname);
        screen.findViewById(R.id.authentication_name_validate).performClick();
        return screen;
    }

    @Test
    public void anUnknownRelativeRegistersAndTheServersAnswerDecidesWhatFollows() throws Exception {
        // Marks the terms as accepted under the same preference key that OptInScreen writes when
        // its accept button is used.
        PreferenceManager.getDefaultSharedPreferences(rule.app).edit().putBoolean(OptInScreen.SPK_TC_CHECKED, true).apply();
        // The service is kept so the failed-status case can reach its binder and push a reply by
        // hand.
        RegistrationRequestService service = rule.bindable(RegistrationRequestService.class);

        // A last name of one space counts as empty: the field gets the required error and no
        // request reaches the server.
        AuthenticationNameActivity screen = register("new@gmail.com", "Ned", " ");
        assertEquals(screen.getString(R.string.inputvalidator_required),
                ((EditText) screen.findViewById(R.id.authentication_name_lastname)).getError().toString());
        assertEquals(List.of(), rule.server.requests());

        // 405: the account is a senior's
        rule.server.addSenior("sam@gmail.com", "Sam", "Doe", null);
        screen = register("sam@gmail.com", "Sam", "Doe");
        assertEquals(screen.getString(R.string.authentication_already_exists), ShadowToast.getTextOfLatestToast());
        // The screen neither finishes nor locks validate, so a different account can be entered.
        assertFalse(screen.isFinishing());
        assertTrue(screen.canClick());

        // any other status: an error, and validate can be tapped again
        screen = type("new@gmail.com", "Ned", "Lee");
        // Instead of running the service, the test idles the main looper so the click's work is
        // posted, sends a 500 status through the service's binder, and idles again to deliver it.
        shadowOf(Looper.getMainLooper()).idle();
        ((RequestServiceBinder) service.onBind(null)).sendStatus(1, "{\"status\":500}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.canClick());
        // Clears the service this failed attempt started, so the next register call does not find
        // it and run it.
        shadowOf(rule.app).clearStartedServices();

        // 200: saved, and without seniors on to adding one
        screen = register("new@gmail.com", "Łukasz", "Lee");
        // The non-ASCII first name checks that the name reaches the server unchanged.
        assertEquals("Łukasz", rule.server.relative("new@gmail.com").get("firstname").getAsString());
        assertEquals("Lee", rule.server.relative("new@gmail.com").get("lastname").getAsString());
        assertEquals("new@gmail.com", User.getInstance().getUsername());
        // The new account has no seniors yet, so the next screen is the add-a-senior one.
        assertEquals(CreateSeniorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // 409: already registered, its seniors are stored and the home follows
        rule.senior("anna", false);
        // ServerRule.USER is an account the server already knows, so this registration takes the
        // 409 branch.
        screen = register(ServerRule.USER, "Rita", "Lane");
        assertEquals(ServerRule.USER, User.getInstance().getUsername());
        assertEquals("ANNA Doe", Senior.getAllActive().get(0).getName());
        assertEquals(SeniorHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
