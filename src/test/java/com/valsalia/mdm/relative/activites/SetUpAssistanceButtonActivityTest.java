/*
 * Checks the assistance-button settings screen: a mode radio group and a list of numbers, each row
 * edited through a menu popup and sent to the fake server on save. menu taps a row, runs the given
 * popup action, returns the popup's result code to the screen, and gives back whatever the screen
 * starts next, or null. The first test picks a contact, removes a number and types another, then
 * saves. The second shows the reduced choices for a senior whose settings hold a US OS version
 * string.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.valsalia.mdm.relative.ContactsHost;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.services.MultipartFileRequestService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class SetUpAssistanceButtonActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /** Taps the number's row, answers the menu popup with the action: the screen that then starts. */
    private static Intent menu(SetUpAssistanceButtonActivity screen, int row,
            BiConsumer<PopupAssistantButtonMenuActivity, View> action) {
        ListView numbers = (ListView) screen.findViewById(R.id.set_up_assistance_button_numbers_list);
        numbers.getAdapter().getView(row, null, numbers).findViewById(R.id.button_view).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        PopupAssistantButtonMenuActivity popup = Robolectric.buildActivity(PopupAssistantButtonMenuActivity.class, intent).setup().get();
        // The action receives the popup and a null view, matching popup handlers such as
        // contactAction that take a View.
        action.accept(popup, null);
        // Only the result code goes back to the screen; no data intent is passed.
        shadowOf(screen).receiveResult(intent, shadowOf(popup).getResultCode(), null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void modeAndNumbersChosenThroughTheMenuAreSent() throws Exception {
        // Activation 1 selects the normal mode, as the first assertion shows, and two numbers are
        // stored.
        rule.seniorWithSettings("{\"sound.volume\":3,\"display.brightness\":109,\"assistance.activation\":1,"
                + "\"assistance.contacts\":[\"+331\",\"+332\"]}");
        rule.bindable(MultipartFileRequestService.class);
        // The registered contacts host answers the picked contact URI with this vCard and number.
        ContactsHost.register().add("jon", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\nEND:VCARD\r\n", "+33 (0)6 12-34");
        SetUpAssistanceButtonActivity screen = Robolectric.buildActivity(SetUpAssistanceButtonActivity.class,
                ServerRule.fromSettings(R.string.set_up_assistance_button)).setup().get();
        RadioGroup mode = (RadioGroup) screen.findViewById(R.id.set_up_assistance_button_status);
        assertEquals(R.id.set_up_assistance_button_status_on_normal, mode.getCheckedRadioButtonId());

        Intent pick = menu(screen, 0, PopupAssistantButtonMenuActivity::contactAction);
        assertEquals(Phone.CONTENT_TYPE, pick.getType());
        // The pick returns a Phone URI ending in jon, which the host resolves to +33 (0)6 12-34;
        // it is later sent as +33061234, with spaces, brackets and dashes dropped.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "jon")));
        // Removing a number starts no screen, so menu returns null.
        assertNull(menu(screen, 1, PopupAssistantButtonMenuActivity::removeAction));
        Intent typing = menu(screen, 2, PopupAssistantButtonMenuActivity::numberAction);
        SetUpAssistanceButtonNumberActivity number = Robolectric.buildActivity(SetUpAssistanceButtonNumberActivity.class, typing).setup().get();
        EditText field = (EditText) number.findViewById(R.id.set_up_assistance_button_edit);
        // Saving an empty number is refused with the required error, and the number screen stays
        // open.
        number.findViewById(R.id.set_up_save).performClick();
        assertEquals(number.getString(R.string.inputvalidator_required), field.getError().toString());
        assertFalse(number.isFinishing());
        field.setText("112");
        number.findViewById(R.id.set_up_save).performClick();
        shadowOf(screen).receiveResult(typing, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());

        // The on_3 option is sent as activation 2, as the assertion below shows.
        mode.check(R.id.set_up_assistance_button_status_on_3);
        screen.findViewById(R.id.set_up_save).performClick();
        rule.run();

        JsonObject sent = rule.server.settings("anna");
        // Five slots are sent: the picked number, the removed row now empty, 112, and two more
        // empty ones.
        assertEquals("[\"+33061234\",\"\",\"112\",\"\",\"\"]", sent.get("assistance.contacts").toString());
        assertEquals("2", sent.get("assistance.activation").getAsString());
        assertEquals(screen.getString(R.string.set_up_settings_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsPhoneOffersNoNormalModeAndOneNumber() {
        rule.seniorWithSettings("{\"sound.volume\":3,\"display.brightness\":109,\"general.os.version\":\"DSB0020_US_2\","
                + "\"assistance.activation\":2,\"assistance.contacts\":[\"911\",\"+332\"]}");
        SetUpAssistanceButtonActivity screen = Robolectric.buildActivity(SetUpAssistanceButtonActivity.class,
                ServerRule.fromSettings(R.string.set_up_assistance_button)).setup().get();

        // With the US version string, the normal option is hidden, activation 2 selects on_3, and
        // only one number row is offered even though two numbers are stored.
        assertEquals(View.GONE, screen.findViewById(R.id.set_up_assistance_button_status_on_normal).getVisibility());
        assertEquals(R.id.set_up_assistance_button_status_on_3,
                ((RadioGroup) screen.findViewById(R.id.set_up_assistance_button_status)).getCheckedRadioButtonId());
        assertEquals(1, ((ListView) screen.findViewById(R.id.set_up_assistance_button_numbers_list)).getAdapter().getCount());
    }
}
