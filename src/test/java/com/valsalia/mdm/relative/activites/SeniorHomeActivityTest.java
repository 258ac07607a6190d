/*
 * Checks the senior home screen, a pager with one page per active senior, along with the current
 * page's phone model name, status icon and rights-dependent tiles. It also checks switching
 * seniors through the contacts screen. The senior helper stores an active, readable senior with
 * status 2, a chosen phone model and a chosen write right. The test builds the home, checks the
 * update popup that the server's version code triggers, and reads the pages. It then picks the
 * second accepted senior in contacts and feeds the result back between pause and resume.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeniorHomeActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    private static void senior(String username, String phoneModel, boolean write) {
        Senior senior = new Senior();
        senior.setUsername(username);
        senior.setFirstname(username.toUpperCase());
        senior.setLastname("Doe");
        senior.setPhoneModel(phoneModel);
        senior.setActive(true);
        senior.setReadAuthorized(true);
        senior.setWriteAuthorized(write);
        senior.setStatus(2);
        senior.save();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOnePagePerActiveSeniorWithItsPhoneAndRightsAndPicksAnotherFromContacts() throws Exception {
        senior("anna", null, false);
        senior("ann", "DORO_622", true);
        rule.server.setVersionCode(2);
        ActivityController<SeniorHomeActivity> controller = Robolectric.buildActivity(SeniorHomeActivity.class).setup();
        SeniorHomeActivity home = controller.get();

        // The fake server reports version code 2, and the home opens the update-required popup
        // once its check returns, so that start is awaited first.
        assertTrue(ServerRule.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(PopupAppUpdateRequiredActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = (ViewPager) home.findViewById(R.id.senior_home_pager);
        List<String> pages = new ArrayList<>();
        // Pages are read from the pager's children in order: name then username, anna first.
        for (int i = 0; i < pager.getChildCount(); i++)
            pages.add(((TextView) pager.getChildAt(i).findViewById(R.id.senior_name)).getText() + " "
                    + ((TextView) pager.getChildAt(i).findViewById(R.id.senior_username)).getText());
        assertEquals(List.of("ANNA Doe anna", "ANN Doe ann"), pages);
        // anna has no phone model yet still shows a model name on her page, and status 2 gives the
        // red status icon.
        assertEquals("Doro Liberto 820", text(home, R.id.senior_home_phone));
        ImageView status = (ImageView) home.findViewById(R.id.senior_home_status);
        assertEquals(R.drawable.bg_status_red, shadowOf(status.getDrawable()).getCreatedFromResId());

        View settings = home.findViewById(R.id.senior_home_settings_layout);
        // A color filter on the settings tile marks it as unavailable: anna lacks the write right,
        // so tapping it shows a toast and opens nothing, while the usage tile has no filter.
        assertNotNull(settings.getBackground().getColorFilter());
        assertNull(home.findViewById(R.id.senior_home_usage_layout).getBackground().getColorFilter());
        settings.performClick();
        assertEquals(home.getString(R.string.senior_home_set_up_no_right), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_contacts).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
        ListView accepted = (ListView) contacts.findViewById(R.id.contacts_accepted_list);
        // Row 1 of the accepted list is ann; choosing it finishes contacts with a result.
        accepted.getAdapter().getView(1, null, accepted).findViewById(R.id.button_view).performClick();
        assertTrue(contacts.isFinishing());
        // The result is delivered between pause and resume, the order in which Android hands a
        // result to an activity coming back to the front.
        controller.pause();
        shadowOf(home).receiveResult(open, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        controller.resume();
        // After resume the current page is ann's: a different model name, the status icon hidden,
        // the usage tile gone, and settings usable since ann has the write right.
        assertTrue(ServerRule.await(() -> "Doro PhoneEasy 622".equals(text(home, R.id.senior_home_phone))));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("ann", home.mCurrentSenior.getUsername());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.senior_home_status).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.senior_home_usage_layout).getVisibility());
        assertNull(settings.getBackground().getColorFilter());
    }
}
