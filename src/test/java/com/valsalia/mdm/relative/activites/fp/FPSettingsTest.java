/*
 * Tests the feature-phone settings home and each of its setting screens through FPJob, which opens
 * the home for anna with a phone model and stored JSON settings, follows a row to its screen,
 * answers the contact picker and runs the save upload. Each screen test checks that stored values
 * are shown, changes some, saves, then reads the JSON now stored on the phone and, for language,
 * the server's copy. The phone model decides which rows, slots and options appear, so several
 * tests reopen a screen under another model. Most tests use DFC0580; the last one saves for a
 * senior the server has no entry for.
 */
package com.valsalia.mdm.relative.activites.fp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.models.Senior;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.Locale;

/** The feature-phone settings home and its screens, from the senior home. */
@RunWith(RobolectricTestRunner.class)
public class FPSettingsTest {
    /**
     * The model code most tests give anna; reopen switches the model to show layouts that depend
     * on it.
     */
    private static final String SECURE_580 = "DFC0580";

    @Rule
    public final ServerRule rule = new ServerRule();
    /**
     * Java runs field initializers in declaration order, so rule already exists here and the job
     * shares its server and app.
     */
    private final FPJob job = new FPJob(rule);

    @Test
    public void homeShowsTheModelsRowsAndTheSyncDateAndRefreshReplacesTheSettings() throws Exception {
        // last.sync.date is a millisecond timestamp that falls in 2023, which is why the date
        // label must contain "2023".
        FPHomeSettingsActivity home = job.home("DFB0628", "{\"last.sync.date\":1700000000000,\"local\":1}");
        // The server holds different settings than the phone, so a refresh must replace the stored
        // JSON as a whole, dropping last.sync.date and local.
        rule.server.putSettings("anna", JsonParser.parseString("{\"general.language\":\"fr_FR\"}").getAsJsonObject());

        // For DFB0628 four rows are visible and the seven below are hidden.
        for (int row : new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial})
            assertEquals(View.VISIBLE, home.findViewById(row).getVisibility());
        for (int row : new int[]{R.id.assistance_button, R.id.emergency_number, R.id.ice, R.id.white_list,
                R.id.safety_timer, R.id.auto_answer, R.id.gps_request})
            assertEquals(View.GONE, home.findViewById(row).getVisibility());
        TextView date = home.findViewById(R.id.last_connection_date);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertTrue(date.getText().toString().contains("2023"));

        home.findViewById(R.id.actionbar_custom_with_back_right_button).performClick();
        // The refresh completes asynchronously; await polls until the success toast appears.
        assertTrue(ServerRule.await(() -> rule.app.getString(R.string.refresh_successful).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("{\"general.language\":\"fr_FR\"}", Senior.getSeniorByUsername("anna").getJsonSettings());
    }

    @Test
    public void language() throws Exception {
        FPLanguageSettingActivity screen = job.open(SECURE_580, "{\"general.language\":\"sv_SE\"}", R.id.language);
        ListView list = screen.findViewById(R.id.list);
        // The checked row holds the Locale built from the stored "sv_SE".
        assertEquals(new Locale("sv", "SE"), list.getItemAtPosition(list.getCheckedItemPosition()));
        // Scans for fr_FR rather than assuming its position in the list.
        int french = 0;
        while (!new Locale("fr", "FR").equals(list.getItemAtPosition(french)))
            french++;
        FPJob.tap(list, french);

        assertEquals(job.updated(), job.save());
        assertEquals("fr_FR", job.stored().getString("general.language"));
        assertEquals("fr_FR", rule.server.settings("anna").get("general.language").getAsString());
    }

    @Test
    public void aLanguageOutsideTheListIsKeptOnSaveAndUnreadableSettingsStillOpen() throws Exception {
        ListView list = job.open(SECURE_580, "{\"general.language\":\"ja_JP\"}", R.id.language).findViewById(R.id.list);
        // ja_JP is not offered, so no row is checked (-1), yet saving keeps the unknown value
        // instead of clearing it.
        assertEquals(-1, list.getCheckedItemPosition());
        assertEquals(job.updated(), job.save());
        assertEquals("ja_JP", job.stored().getString("general.language"));

        // The senior object gets invalid JSON; reopen saves the senior before building the screen,
        // so the screen loads the broken settings and toasts the loading error.
        job.senior.setJsonSettings("{");
        job.reopen(SECURE_580);
        assertEquals(rule.app.getString(R.string.error_loading_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSize() throws Exception {
        ListView list = job.open("DFB0622", "{\"general.display.fontsize\":1}", R.id.text_size).findViewById(R.id.list);
        // Stored font size 1 is checked at row 1 and tapping row 0 saves 0, so here the row equals
        // the value.
        assertEquals(1, list.getCheckedItemPosition());
        FPJob.tap(list, 0);

        assertEquals(job.updated(), job.save());
        assertEquals(0, job.stored().getInt("general.display.fontsize"));
    }

    @Test
    public void audioOffersTheModelsVolumes() throws Exception {
        // A 580 has no medium volume: normal, high, HAC
        ListView list = job.open(SECURE_580, "{\"general.sound.volume\":3}", R.id.audio_setup).findViewById(R.id.list);
        // This model offers three volumes: stored 3 is checked at row 2 and tapping row 1 saves 2,
        // so here the row is not the value.
        assertEquals(3, list.getCount());
        assertEquals(2, list.getCheckedItemPosition());
        FPJob.tap(list, 1);

        assertEquals(job.updated(), job.save());
        assertEquals(2, job.stored().getInt("general.sound.volume"));
    }

    @Test
    public void speedDialHasFourSlotsOnA580AndTwoElsewhere() throws Exception {
        FPSpeedDialSettingActivity screen = job.open(SECURE_580,
                "{\"general.call.speedial.a.name\":\"Ann\",\"general.call.speedial.a.number\":\"111\"}", R.id.speed_dial);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(4, list.getCount());
        // Rows read "<slot letter> : <name>".
        assertEquals("A : Ann", FPJob.row(list, 0));
        FPJob.tap(list, 2);
        // The picked number "+46 70-123 45 67" is stored as "+46701234567", spaces and dashes
        // removed and the leading plus kept.
        job.pick(screen, "Carl", "+46 70-123 45 67");
        assertEquals("C : Carl", FPJob.row(list, 2));

        assertEquals(job.updated(), job.save());
        JSONObject stored = job.stored();
        assertEquals("Carl", stored.getString(FPSpeedDialSettingActivity.C_NAME));
        assertEquals("+46701234567", stored.getString(FPSpeedDialSettingActivity.C_NUMBER));
        // Slot A keeps its number across the save.
        assertEquals("111", stored.getString(FPSpeedDialSettingActivity.A_NUMBER));
        // Under DFB0622 the same screen offers two slots instead of four.
        assertEquals(2, ((ListView) job.reopen("DFB0622").findViewById(R.id.list)).getCount());
    }

    @Test
    public void emergencyNumber() throws Exception {
        FPEmergencyNumberSettingActivity screen = job.open(SECURE_580, "{\"general.call.emergency.number\":\"112\"}",
                R.id.emergency_number);
        Button number = screen.findViewById(R.id.emergency_button);
        assertEquals("112", number.getText().toString());
        number.performClick();
        job.pick(screen, "Help line", "0800 123");
        // The button already shows "0800 123" without the space before saving.
        assertEquals("0800123", number.getText().toString());

        assertEquals(job.updated(), job.save());
        assertEquals("0800123", job.stored().getString("general.call.emergency.number"));
    }

    @Test
    public void assistanceButtonShowsPositionSmsByModel() throws Exception {
        FPAssistanceButtonSettingActivity screen = job.open("DFB0632", "{\"emergency.activation\":\"1\","
                + "\"general.position.sms.interval\":\"2\",\"emergency.contact.0.name\":\"Ann\","
                + "\"emergency.contact.0.number\":\"111\"}", R.id.assistance_button);
        // Stored activation "1" checks activation_on3; choosing activation_off saves 2.
        assertEquals(R.id.activation_on3, ((RadioGroup) screen.findViewById(R.id.activation)).getCheckedRadioButtonId());
        Spinner interval = screen.findViewById(R.id.position_sms_poll);
        // On DFB0632 the position SMS container shows and the spinner sits at the stored interval
        // 2; under DFB0622 the container is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.containerPositionSms).getVisibility());
        assertEquals(2, interval.getSelectedItemPosition());
        screen.findViewById(R.id.activation_off).performClick();
        ((EditText) screen.findViewById(R.id.sms_activation_msg)).setText("Call me");
        interval.setSelection(1);
        // The second assistance contact fills index 1 while index 0 keeps "111".
        screen.findViewById(R.id.assistanceContact2).performClick();
        job.pick(screen, "Bob", "222");

        assertEquals(job.updated(), job.save());
        JSONObject stored = job.stored();
        assertEquals(2, stored.getInt("emergency.activation"));
        assertEquals("Call me", stored.getString("emergency.smsMessage"));
        assertEquals(1, stored.getInt("general.position.sms.interval"));
        assertEquals("111", stored.getString("emergency.contact.0.number"));
        assertEquals("Bob", stored.getString("emergency.contact.1.name"));
        assertEquals("222", stored.getString("emergency.contact.1.number"));
        assertEquals(View.GONE, job.reopen("DFB0622").findViewById(R.id.containerPositionSms).getVisibility());
    }

    @Test
    public void ice() throws Exception {
        // Name, height, blood type and contact1 are stored; the birth date is not.
        FPIceSettingActivity screen = job.open(SECURE_580, "{\"ice.name\":\"Anna Doe\",\"ice.height\":165,"
                + "\"ice.bloodtype\":\"B+\",\"ice.contacts\":{\"contact1\":{\"name\":\"Ann\",\"number\":\"111\"}}}", R.id.ice);
        Spinner bloodType = screen.findViewById(R.id.blood_type);
        assertEquals("Anna Doe", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("B+", bloodType.getSelectedItem());
        screen.findViewById(R.id.birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based as in Calendar, so 2 is March; the saved value equals
        // GregorianCalendar(1950, 2, 14) in milliseconds for the default time zone.
        picker.updateDate(1950, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's date callback before anything is saved.
        shadowOf(Looper.getMainLooper()).idle();
        // Blood type position 5 is saved as "AB-".
        bloodType.setSelection(5);
        // The third contact button fills the "doctor" entry, its number "555-1234" saved as
        // "5551234", while contact1 is kept.
        screen.findViewById(R.id.assistanceContact3).performClick();
        job.pick(screen, "Dr Who", "555-1234");

        assertEquals(job.updated(), job.save());
        JSONObject stored = job.stored();
        assertEquals(new GregorianCalendar(1950, 2, 14).getTimeInMillis(), stored.getLong("ice.birth_date"));
        assertEquals("AB-", stored.getString("ice.bloodtype"));
        // Height comes back as a number, compared as a double with zero tolerance.
        assertEquals(165, stored.getDouble("ice.height"), 0);
        JSONObject contacts = stored.getJSONObject("ice.contacts");
        assertEquals("111", contacts.getJSONObject("contact1").getString("number"));
        assertEquals("Dr Who", contacts.getJSONObject("doctor").getString("name"));
        assertEquals("5551234", contacts.getJSONObject("doctor").getString("number"));
    }

    @Test
    public void whiteListHasTwentySlotsBehindTheHeader() throws Exception {
        ListView list = job.open(SECURE_580, "{\"general.white.list\":[\"111\",\"222\"],\""
                + FPWhiteListNumbersSettingActivity.KEY_WHITE_LIST_ENABLED + "\":\"true\"}", R.id.white_list)
                .findViewById(R.id.list);
        // Row 0 is a header holding the activation radios, so list row n shows array index n-1
        // labelled n: "2 : 222" is index 1.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(21, list.getCount());
        assertEquals("2 : 222", FPJob.row(list, 2));
        assertEquals(R.id.on, ((RadioGroup) header.findViewById(R.id.activation)).getCheckedRadioButtonId());
        header.findViewById(R.id.off).performClick();
        FPJob.tap(list, 3);
        job.pick(job.screen.get(), "Cleo", "333");

        // Tapping row 3 filled index 2, so the saved array holds 111, 222 and 333 in order.
        assertEquals(job.updated(), job.save());
        JSONArray numbers = job.stored().getJSONArray("general.white.list");
        // The saved list always has 20 entries, however many are filled.
        assertEquals(20, numbers.length());
        assertEquals("111", numbers.getString(0));
        assertEquals("333", numbers.getString(2));
        // The off radio saves the flag as the string "false".
        assertEquals("false", job.stored().getString(FPWhiteListNumbersSettingActivity.KEY_WHITE_LIST_ENABLED));
    }

    @Test
    public void aWhiteListNotSetYetStartsWithTwentyEmptySlots() throws Exception {
        // With no white list stored the screen still offers 20 slots after the header; tapping row
        // 1 fills index 0.
        ListView list = job.open(SECURE_580, "{}", R.id.white_list).findViewById(R.id.list);
        assertEquals(21, list.getCount());
        FPJob.tap(list, 1);
        job.pick(job.screen.get(), "Cleo", "333");

        assertEquals(job.updated(), job.save());
        assertEquals("333", job.stored().getJSONArray("general.white.list").getString(0));
    }

    @Test
    public void safetyTimerFrom1To120Minutes() throws Exception {
        FPSafetyTimerSettingActivity screen = job.open(SECURE_580,
                "{\"general.safetytimer.sound.enabled\":\"true\",\"general.safetytimer.value\":\"30\"}", R.id.safety_timer);
        Spinner minutes = screen.findViewById(R.id.minutes);
        // 120 entries for 1 to 120 minutes, so the position is the minutes minus one: "30" sits at
        // 29 and position 119 saves "120".
        assertEquals(120, minutes.getCount());
        assertEquals(29, minutes.getSelectedItemPosition());
        assertEquals(R.id.on, ((RadioGroup) screen.findViewById(R.id.activation)).getCheckedRadioButtonId());
        minutes.setSelection(119);
        screen.findViewById(R.id.off).performClick();

        assertEquals(job.updated(), job.save());
        assertEquals("120", job.stored().getString("general.safetytimer.value"));
        assertEquals("false", job.stored().getString("general.safetytimer.sound.enabled"));
    }

    @Test
    public void autoAnswerDelayAndNumbers() throws Exception {
        ListView list = job.open(SECURE_580, "{\"general.autoanswer.enabled\":\"false\",\"general.autoanswer.time\":\"20\","
                + "\"general.autoanswer.list\":[\"123\"]}", R.id.auto_answer).findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        Spinner delay = header.findViewById(R.id.minutes);
        // Stored delay "20" is spinner position 2; position 4 saves "60".
        assertEquals(2, delay.getSelectedItemPosition());
        // Numbers start below the header, so row 1 shows index 0, and tapping row 2 adds the
        // second number.
        assertEquals("1 : 123", FPJob.row(list, 1));
        delay.setSelection(4);
        header.findViewById(R.id.on).performClick();
        FPJob.tap(list, 2);
        job.pick(job.screen.get(), "Dan", "456");

        assertEquals(job.updated(), job.save());
        JSONObject stored = job.stored();
        assertEquals("60", stored.getString("general.autoanswer.time"));
        assertEquals("true", stored.getString("general.autoanswer.enabled"));
        assertEquals("123", stored.getJSONArray("general.autoanswer.list").getString(0));
        assertEquals("456", stored.getJSONArray("general.autoanswer.list").getString(1));
    }

    @Test
    public void gpsRequestFiveNumbers() throws Exception {
        ListView list = job.open(SECURE_580, "{\"general.gps.position.request.list\":[\"1\",\"2\"]}", R.id.gps_request)
                .findViewById(R.id.list);
        // Five rows and no header: row 1 shows "2 : 2", the label being the index plus one.
        assertEquals(5, list.getCount());
        assertEquals("2 : 2", FPJob.row(list, 1));
        FPJob.tap(list, 4);
        job.pick(job.screen.get(), "Eve", "+44 20 7946 0000");

        assertEquals(job.updated(), job.save());
        JSONArray numbers = job.stored().getJSONArray("general.gps.position.request.list");
        assertEquals(5, numbers.length());
        assertEquals("1", numbers.getString(0));
        // "+44 20 7946 0000" is saved as "+442079460000" in the fifth entry, the earlier ones
        // unchanged.
        assertEquals("+442079460000", numbers.getString(4));
    }

    @Test
    public void saveOnAnErrorStatusSaysSoAndKeepsTheStoredSettings() throws Exception {
        // The senior is made only on the phone, so the upload gets an error status back.
        job.onServer = false;
        Spinner minutes = job.open(SECURE_580, "{\"general.safetytimer.value\":\"30\"}", R.id.safety_timer)
                .findViewById(R.id.minutes);
        minutes.setSelection(9);

        // The error shows as the loading-settings text, and the stored JSON keeps "30" rather than
        // the chosen position 9, which would mean 10 minutes.
        assertEquals(rule.app.getString(R.string.error_loading_settings), job.save());
        assertEquals("{\"general.safetytimer.value\":\"30\"}", Senior.getSeniorByUsername("anna").getJsonSettings());
    }
}
