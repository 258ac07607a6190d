/*
 * Checks the contacts screen, which splits stored seniors into pending, accepted and hidden lists
 * with counts in their titles, and the popups opened from its rows. The senior helper creates a
 * senior through the rule and links it on the fake server, passing the active flag for all three
 * of linkSenior's boolean arguments. It then saves the local copy with matching active and
 * disabled flags. text reads a TextView by id, and tap builds one list row through the adapter,
 * clicks its button and returns the intent that starts. The tests trigger refreshes, popup results
 * and menu items, then re-read the titles.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.services.SeniorsRequestService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /** A senior linked on the server as active or pending, and stored so with the disabled flag. */
    private void senior(String username, boolean active, boolean disabled) {
        Senior senior = rule.senior(username, false);
        rule.server.linkSenior(ServerRule.USER, username, active, active, active);
        senior.setActive(active);
        senior.setDisabled(disabled);
        // Saving writes the flags set just above to the local store that the screen reads.
        senior.save();
    }

    private static String text(Activity activity, int id) {
        // Going through the decor view lets the same lookup serve both activities and single list
        // rows.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row i of the list and returns the activity that the tap starts. */
    private static Intent tap(Activity activity, int list, int i) {
        ListView view = (ListView) activity.findViewById(list);
        // getView with a null convertView builds a fresh row for position i straight from the
        // adapter, so the tap does not depend on the list having laid out its children.
        view.getAdapter().getView(i, null, view).findViewById(R.id.button_view).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheThreeGroupsRefreshesFromTheServerAndLogsOut() throws Exception {
        senior("anna", true, false);
        senior("bob", false, false);
        senior("dan", false, false);
        // cid exists only locally, is disabled and was never linked on the server, which makes it
        // the one hidden senior before the refresh.
        Senior cid = new Senior();
        cid.setUsername("cid");
        cid.setDisabled(true);
        cid.save();
        rule.bindable(SeniorsRequestService.class);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // Before the refresh, bob and dan are pending, anna is accepted and cid is hidden, giving
        // counts 2, 1 and 1.
        assertEquals("Invitations waiting (2)", text(contacts, R.id.contacts_pending_title));
        assertEquals("My seniors (1)", text(contacts, R.id.contacts_accepted_title));
        assertEquals("Hidden seniors (1)", text(contacts, R.id.contacts_disabled_title));

        // bob accepted on his phone, cid is gone from the server
        rule.server.acceptInvitation(ServerRule.USER, "bob", true, false);
        // The refresh menu item starts SeniorsRequestService, made bindable above, and rule.run
        // takes it through against the fake server.
        shadowOf(contacts).clickMenuItem(R.id.refresh);
        rule.run();

        // The counts move from 2/1/1 to 1/2/0, and bob's local copy is now active as well.
        assertEquals("Invitations waiting (1)", text(contacts, R.id.contacts_pending_title));
        assertEquals("My seniors (2)", text(contacts, R.id.contacts_accepted_title));
        assertEquals("Hidden seniors (0)", text(contacts, R.id.contacts_disabled_title));
        assertTrue(Senior.getSeniorByUsername("bob").isActive());
        ListView pending = (ListView) contacts.findViewById(R.id.contacts_pending_list);
        // The row label is the senior's displayed name, here DAN Doe, and tapping the row passes
        // the username in the username extra.
        assertEquals("DAN Doe", text(pending.getAdapter().getView(0, null, pending), R.id.button_view));
        assertEquals("dan", tap(contacts, R.id.contacts_pending_list, 0).getStringExtra("username"));

        shadowOf(contacts).clickMenuItem(R.id.privacy_policy);
        Intent privacy = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(contacts.getString(R.string.privacy_policy_url), privacy.getDataString());

        // Logout clears the signed-in user and every stored senior, then restarts at
        // EndOfLifeActivity in a new, cleared task while this screen finishes.
        shadowOf(contacts).clickMenuItem(R.id.logout);
        Intent restart = shadowOf(contacts).getNextStartedActivity();
        assertEquals(EndOfLifeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(contacts.isFinishing());
        assertNull(User.getInstance().getUsername());
        assertTrue(Senior.getAll().isEmpty());
    }

    @Test
    public void aPendingSeniorsPopupResendsTheInvitationOrDeclinesIt() throws Exception {
        senior("bob", false, false);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        // With bob the only pending senior, row 0 is his.
        Intent open = tap(contacts, R.id.contacts_pending_list, 0);
        PopupContactPendingActivity popup = Robolectric.buildActivity(PopupContactPendingActivity.class, open).setup().get();
        popup.findViewById(R.id.acceptBtn).performClick();
        assertTrue(popup.isFinishing());
        // receiveResult hands the popup's result to the contacts screen, which then resends the
        // invitation.
        shadowOf(contacts).receiveResult(open, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        String sent = contacts.getString(R.string.create_senior_invitation_sent, "bob");
        // The toast is awaited rather than read at once, since the resend completes after the
        // result is delivered; the server then holds one notification for bob.
        assertTrue(ServerRule.await(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, rule.server.seniorNotifications("bob").size());

        PopupContactPendingActivity again = Robolectric.buildActivity(PopupContactPendingActivity.class,
                tap(contacts, R.id.contacts_pending_list, 0)).setup().get();
        // Declining hides bob both locally and on the server link, and the hidden count goes from
        // 0 to 1 without a manual refresh.
        again.findViewById(R.id.declineBtn).performClick();
        assertTrue(ServerRule.await(() -> again.isFinishing()));
        assertTrue(Senior.getSeniorByUsername("bob").getDisabled());
        assertTrue(rule.server.link(ServerRule.USER, "bob").get("hidden").getAsBoolean());
        assertEquals("Hidden seniors (1)", text(contacts, R.id.contacts_disabled_title));
    }

    @Test
    public void aHiddenSeniorsPopupShowsItAgain() throws Exception {
        // bob is active but disabled, so he starts in the hidden list only.
        senior("bob", true, true);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        PopupContactDisabledActivity popup = Robolectric.buildActivity(PopupContactDisabledActivity.class,
                tap(contacts, R.id.contacts_disabled_list, 0)).setup().get();
        // Accepting in this popup clears the disabled flag, which moves bob from the hidden list
        // to the accepted one.
        popup.findViewById(R.id.acceptBtn).performClick();

        assertTrue(ServerRule.await(() -> popup.isFinishing()));
        assertFalse(Senior.getSeniorByUsername("bob").getDisabled());
        assertEquals("Hidden seniors (0)", text(contacts, R.id.contacts_disabled_title));
        assertEquals("My seniors (1)", text(contacts, R.id.contacts_accepted_title));
    }
}
