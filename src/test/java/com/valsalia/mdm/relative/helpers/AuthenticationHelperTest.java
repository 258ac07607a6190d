/*
 * Checks what AuthenticationHelper.launchNextActivity does after login, against the fake server
 * held by ServerRule: it must register the device for push under the stored user and pick the next
 * screen from the seniors stored locally. Each test builds a bare Activity with Robolectric and
 * passes null as the second argument.
 */
package com.valsalia.mdm.relative.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.activites.ContactsActivity;
import com.valsalia.mdm.relative.activites.CreateSeniorActivity;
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

        // The test waits until the fake server has recorded a device rather than reading at once,
        // and a false result from await fails the test here instead of letting get(0) throw.
        assertTrue(ServerRule.await(() -> !rule.server.devices().isEmpty()));
        JsonObject device = rule.server.devices().get(0);
        assertEquals(ServerRule.USER, device.get("alias").getAsString());
        // The variant id sent must match the one the app's server environment supplies, and the
        // token must not be empty.
        assertEquals(MdmServerEnv.get(rule.app).aerogearVariantId, device.get("variantId").getAsString());
        assertFalse(device.get("deviceToken").getAsString().isEmpty());
    }

    @Test
    public void withoutAnActiveSeniorGoesToContactsAndWithoutAnyToAddingOne() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        AuthenticationHelper.launchNextActivity(first, null);
        // With no senior stored at all, the next started activity is the screen for creating one.
        assertEquals(CreateSeniorActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        rule.senior("anna", true); // stored before it accepts: not active
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        AuthenticationHelper.launchNextActivity(next, null);
        // Once any senior exists, even one that is not active, the helper opens the contacts
        // screen instead.
        assertEquals(ContactsActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
