/*
 * Checks that FPUtil picks settings, volume levels, feature-phone status and languages by model
 * code, and what it falls back to for a null, empty or unknown code.
 */
package com.valsalia.mdm.relative.utilities;

import static org.junit.Assert.*;

import com.valsalia.mdm.relative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FPUtilTest {

    private static boolean has(int[] settings, int id) {
        // Linear scan of the settings array for one resource id.
        return Arrays.stream(settings).anyMatch(s -> s == id);
    }

    @Test
    public void supportedSettingsFollowTheModel() {
        int[] secure580 = FPUtil.getSupportedSettings("DFC0580");
        assertEquals(10, secure580.length);
        assertTrue(has(secure580, R.id.gps_request));
        assertFalse(has(secure580, R.id.text_size));

        assertFalse(has(FPUtil.getSupportedSettings("DFB0628"), R.id.assistance_button));
        // DFC5517 yields SETTINGS_5516, so a code can share another model's list; null and an
        // unknown code both yield SETTINGS_650.
        assertArrayEquals(FPUtil.SETTINGS_5516, FPUtil.getSupportedSettings("DFC5517"));
        assertArrayEquals(FPUtil.SETTINGS_650, FPUtil.getSupportedSettings(null));
        assertArrayEquals(FPUtil.SETTINGS_650, FPUtil.getSupportedSettings("unknown"));
    }

    @Test
    public void volumesAndModelNamesFollowTheModel() {
        assertEquals(4, FPUtil.getSupportedVolumes("DFB0622").length);
        assertArrayEquals(new Integer[]{FPUtil.VOLUME_NORMAL, FPUtil.VOLUME_HIGH, FPUtil.VOLUME_HAC},
                FPUtil.getSupportedVolumes("DFC0580"));
        assertTrue(FPUtil.isFeaturePhone("DFC0580"));
        assertFalse(FPUtil.isFeaturePhone(""));
        assertEquals(16, FPUtil.findLanguages("DFC0580").size());
        // An unknown code gives an empty list, not null.
        assertTrue(FPUtil.findLanguages("unknown").isEmpty());
    }
}
