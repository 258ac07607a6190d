/*
 * Robolectric tests of the sign-in flow that starts at AuthenticationActivity. They run against
 * the server from ServerRule, which has added the device account USER with a token, stored it as
 * the User and registered it as a relative. Tests drive the screens by clicking views and reading
 * the intents they start. Where a result arrives only later, they poll with ServerRule.await.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.utilities.AccountHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Before
    public void signedOutWithTermsAccepted() {
        // JUnit rules wrap @Before methods, so this runs after the rule's before() and acts on the
        // data the rule just stored.
        AccountHelper.clearData();
        PreferenceManager.getDefaultSharedPreferences(rule.app).edit().putBoolean(OptInScreen.SPK_TC_CHECKED, true).apply();
    }

    @Test
    public void aKnownAccountPickedAfterAnUnknownOneIsStoredWithItsSeniorsAndGoesHome() throws Exception {
        // A second device account with a token, which the server has no relative record for.
        rule.account("other@gmail.com");
        // Linked to USER on the server but not saved locally, so the last assertion passes only if
        // sign-in fetches the seniors.
        rule.senior("anna", false);

        AuthenticationActivity start = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        Intent picker = shadowOf(start).getNextStartedActivity();
        assertEquals(AuthenticationAccountActivity.class.getName(), picker.getComponent().getClassName());
        // List.of compares equal to the ArrayList extra element by element, so this also checks
        // the order.
        assertEquals(List.of(ServerRule.USER, "other@gmail.com"), picker.getStringArrayListExtra("accounts"));

        AuthenticationAccountActivity accounts = Robolectric.buildActivity(AuthenticationAccountActivity.class, picker).setup().get();
        ListView list = (ListView) accounts.findViewById(R.id.authentication_account_list);
        // the server doesn't know the other account: its name screen opens, and Back returns to the picker
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_view).performClick();
        // The click's outcome appears only later, so the test polls for up to five seconds.
        assertTrue(ServerRule.await(() -> shadowOf(accounts).peekNextStartedActivity() != null));
        Intent name = shadowOf(accounts).getNextStartedActivity();
        assertEquals(AuthenticationNameActivity.class.getName(), name.getComponent().getClassName());
        assertEquals("other@gmail.com", name.getStringExtra("accountSelected"));
        // A cancelled result is what Back on the name screen hands to the picker.
        shadowOf(accounts).receiveResult(name, Activity.RESULT_CANCELED, null);
        // Index 0 is USER, the account the server knows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_view).performClick();

        assertTrue(ServerRule.await(() -> accounts.isFinishing()));
        assertEquals(SeniorHomeActivity.class.getName(),
                shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Rita", User.getInstance().getFirstname());
        assertEquals(ServerRule.USER, User.getInstance().getUsername());
        // senior("anna") registered the first name ANNA and the last name Doe, hence "ANNA Doe".
        assertEquals("ANNA Doe", Senior.getAllActive().get(0).getName());
    }

    @Test
    public void aStoredUserWhoseAccountIsGoneIsOfferedToCreateOne() {
        // Saved locally but with no matching device account, since the rule only added USER.
        User gone = new User();
        gone.setUsername("gone@gmail.com");
        gone.save();

        AuthenticationActivity start = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        ArrayList<View> create = new ArrayList<>();
        start.getWindow().getDecorView().findViewsWithText(create, start.getString(R.string.authentication_create_account),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, create.size());
    }

    @Test
    public void withoutAnAccountTheNewOneContinuesTheFlow() throws Exception {
        AccountManager manager = AccountManager.get(rule.app);
        // This removes USER too; the Google authenticator is registered so that an account of that
        // type can be added later.
        shadowOf(manager).removeAllAccounts();
        shadowOf(manager).addAuthenticator("com.google");

        AuthenticationActivity start = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        ArrayList<View> create = new ArrayList<>();
        start.getWindow().getDecorView().findViewsWithText(create, start.getString(R.string.authentication_create_account),
                View.FIND_VIEWS_WITH_TEXT);
        create.get(0).performClick();
        // The account appears only after the click, as if the user had just created it.
        shadowOf(manager).addAccount(new Account("new@gmail.com", "com.google"));

        // Once the new account exists, the activity finishes and starts the picker with only that
        // account.
        assertTrue(ServerRule.await(() -> start.isFinishing()));
        Intent picker = shadowOf(start).getNextStartedActivity();
        assertEquals(AuthenticationAccountActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(List.of("new@gmail.com"), picker.getStringArrayListExtra("accounts"));
    }
}
