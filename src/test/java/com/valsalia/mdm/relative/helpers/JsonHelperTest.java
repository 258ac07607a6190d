/*
 * Checks how JsonHelper copies a settings report and a status report from a Gson object onto a
 * saved Senior. Each test saves the senior first and reads it back with getSeniorByUsername, so
 * the assertions see what was persisted rather than the in-memory object.
 */
package com.valsalia.mdm.relative.helpers;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    /**
     * Parses a JSON literal; Gson throws if the text is not an object.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void settingsFillTheSeniorAndRebuildTheFiveAssistanceSlots() {
        Senior senior = new Senior();
        senior.setUsername("zoe");
        senior.save();

        JsonHelper.getSettingsFromJson(json("{\"display.brightness\":4,\"display.brightness.auto\":\"1\","
                + "\"sound.volume\":3,\"general.os.version\":\"5.1\",\"assistance.activation\":2,"
                + "\"assistance.contacts\":[\"111\",\"222\",\"333\"]}"), senior);
        // A second report that carries only the assistance list must leave the fields set by the
        // first report intact and replace the phone numbers rather than append to them.
        JsonHelper.getSettingsFromJson(json("{\"assistance.contacts\":[\"444\",\"555\"]}"), senior);

        Senior stored = Senior.getSeniorByUsername("zoe");
        assertEquals(Integer.valueOf(4), stored.getBrightness());
        assertTrue(stored.isBrightnessAuto());
        assertEquals(Integer.valueOf(3), stored.getVolume());
        assertEquals("5.1", stored.getDeviceOsVersion());
        assertEquals(2, stored.getAssistanceButtonStatus());

        // The rebuilt list always has five slots at positions 0 to 4: the two sent numbers fill
        // slots 0 and 1, the rest stay empty, and none of the three earlier numbers survive.
        List<PhoneNumber> phones = PhoneNumber.getAllForSenior(senior.getId());
        assertEquals(5, phones.size());
        assertEquals("444", phones.get(0).getValue());
        assertEquals("555", phones.get(1).getValue());
        for (int i = 0; i < 5; i++) assertEquals(Integer.valueOf(i), phones.get(i).getPosition());
        assertTrue(phones.get(2).isEmpty());
    }

    @Test
    public void statusIsComputedAndAnEmptyReportKeepsIt() {
        Senior senior = new Senior();
        senior.setUsername("zoe");
        senior.save();

        // Nine unread messages must yield status 2.
        JsonHelper.getStatusFromJson(json("{\"sms.unread.count\":9}"), senior);
        assertEquals(2, Senior.getSeniorByUsername("zoe").getStatus());

        // An empty report leaves the status computed before at 2 rather than resetting it.
        JsonHelper.getStatusFromJson(new JsonObject(), senior);
        assertEquals(2, Senior.getSeniorByUsername("zoe").getStatus());
    }
}
