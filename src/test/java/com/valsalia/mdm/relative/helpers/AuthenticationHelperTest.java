package com.valsalia.mdm.relative.helpers;

import static org.junit.Assert.*;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationHelperTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void registersTheDeviceForPushWithTheStoredUserAsAlias() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AuthenticationHelper.launchNextActivity(activity, null);

        assertTrue(ServerRule.await(() -> !rule.server.devices().isEmpty()));
        JsonObject device = rule.server.devices().get(0);
        assertEquals(ServerRule.USER, device.get("alias").getAsString());
        assertEquals(MdmServerEnv.get(rule.app).aerogearVariantId, device.get("variantId").getAsString());
        assertFalse(device.get("deviceToken").getAsString().isEmpty());
    }
}
