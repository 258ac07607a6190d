/*
 * Tests the volume and display screens, each opened from the settings menu for anna with stored
 * settings, changed, saved and then uploaded when the rule runs. Each save must update the local
 * Senior, appear in the server's settings for anna and toast the saved message. A third test saves
 * for a senior the server has no entry for and expects the request error toast.
 * MultipartFileRequestService is made bindable before each test.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;

import android.widget.SeekBar;

import com.google.gson.JsonParser;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.helpers.JsonHelper;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.MultipartFileRequestService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetUpVolumeAndDisplayTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Volume 3 and brightness 109 are the values the seek bars start from.
     */
    private static final String SETTINGS = "{\"sound.volume\":3,\"display.brightness\":109,\"general.os.version\":\"824_EU\"}";

    @Before
    public void setUp() {
        rule.bindable(MultipartFileRequestService.class);
    }

    @Test
    public void theChosenVolumeIsStoredAndSent() throws Exception {
        rule.seniorWithSettings(SETTINGS);
        SetUpVolumeActivity volume = Robolectric.buildActivity(SetUpVolumeActivity.class,
                ServerRule.fromSettings(R.string.set_up_volume)).setup().get();
        SeekBar level = (SeekBar) volume.findViewById(R.id.set_up_volume_level);
        // The bar runs from 0 to 8 and starts at the stored volume 3; moving it to 8 saves 8
        // locally and "8" on the server.
        assertEquals(8, level.getMax());
        assertEquals(3, level.getProgress());

        level.setProgress(8);
        volume.findViewById(R.id.set_up_save).performClick();
        // The screen finishes at the click, before the request runs, so the saved toast appears
        // after it closed.
        assertTrue(volume.isFinishing());
        rule.run();

        assertEquals(8, (int) Senior.getSeniorByUsername("anna").getVolume());
        assertEquals("8", rule.server.settings("anna").get("sound.volume").getAsString());
        assertEquals(volume.getString(R.string.set_up_settings_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenBrightnessIsStoredAndSent() throws Exception {
        rule.seniorWithSettings(SETTINGS);
        SetUpDisplayActivity display = Robolectric.buildActivity(SetUpDisplayActivity.class,
                ServerRule.fromSettings(R.string.set_up_display)).setup().get();
        SeekBar level = (SeekBar) display.findViewById(R.id.set_up_display_brightness_level);
        // Stored brightness 109 shows as progress 3, and progress 7 is saved as 254, as the
        // asserts below expect.
        assertEquals(3, level.getProgress());

        level.setProgress(7);
        // Automatic brightness adds "display.brightness.auto" as "true" to the sent settings,
        // besides the level.
        display.findViewById(R.id.set_up_display_brightness_auto).performClick();
        display.findViewById(R.id.set_up_save).performClick();
        rule.run();

        Senior anna = Senior.getSeniorByUsername("anna");
        assertEquals(254, (int) anna.getBrightness());
        assertTrue(anna.isBrightnessAuto());
        assertEquals("254", rule.server.settings("anna").get("display.brightness").getAsString());
        assertEquals("true", rule.server.settings("anna").get("display.brightness.auto").getAsString());
        assertEquals(display.getString(R.string.set_up_settings_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveTheServerRefusesIsReportedAsAnError() throws Exception {
        // bob is set up only through the local models, with the same settings JSON as the other
        // tests.
        Senior bob = new Senior();
        bob.setUsername("bob");
        bob.setActive(true);
        bob.setWriteAuthorized(true);
        JsonHelper.getSettingsFromJson(JsonParser.parseString(SETTINGS).getAsJsonObject(), bob);
        SetUpVolumeActivity volume = Robolectric.buildActivity(SetUpVolumeActivity.class,
                ServerRule.fromSettings(R.string.set_up_volume)).setup().get();

        // The server does not know bob.
        volume.findViewById(R.id.set_up_save).performClick();
        rule.run();

        // The refused request is reported with the generic request_error text.
        assertEquals(volume.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
    }
}
