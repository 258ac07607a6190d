/*
 * Checks adding a senior's e-mail account when the automatic lookup finds no server for the
 * domain. The test types an address and a password, waits for the manual parameters screen, and
 * fills it in. After a first rejected username it saves, and the rule then runs
 * MultipartFileRequestService so the fake server holds the account under email in the senior's
 * settings. decrypt reverses the encoding of the sent passwords, so the test can compare plain
 * text with what the server received.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.services.MultipartFileRequestService;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SetUpEmailAccountActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A password as the server reads it: Base64, then AES with the key both sides share. */
    private String decrypt(JsonObject email, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the UTF-8 bytes of aesKey from MdmServerEnv for this app, so its length must
        // be a valid AES key size of 16, 24 or 32 bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                MdmServerEnv.get(rule.app).aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        // The stored value is Base64 text, so it is decoded first; doFinal then decrypts and
        // removes the PKCS5 padding.
        return new String(cipher.doFinal(Base64.decode(email.get(key).getAsString(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    @Test
    public void withoutAFoundServerTheManualParametersSendTheEncryptedAccount() throws Exception {
        rule.seniorWithSettings("{\"sound.volume\":3,\"display.brightness\":109}");
        rule.bindable(MultipartFileRequestService.class);
        SetUpEmailAccountActivity screen = Robolectric.buildActivity(SetUpEmailAccountActivity.class,
                ServerRule.fromSettings(R.string.set_up_email_account_settings_add)).setup().get();
        type(screen, R.id.set_up_email_account_email, "anna@mail.invalid");
        type(screen, R.id.set_up_email_account_password, "in-secret");
        screen.findViewById(R.id.set_up_email_account_validate).performClick();

        // The lookup finds no server for the domain: the manual screen opens with what was typed.
        assertTrue(ServerRule.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent manual = shadowOf(screen).getNextStartedActivity();
        SetUpEmailAccountParametersActivity parameters = Robolectric.buildActivity(SetUpEmailAccountParametersActivity.class,
                manual).setup().get();
        // The manual screen arrives with the typed address already filled in.
        assertEquals("anna@mail.invalid",
                ((EditText) parameters.findViewById(R.id.set_up_email_account_parameters_email)).getText().toString());
        type(parameters, R.id.set_up_email_account_parameters_username, "anna");
        type(parameters, R.id.set_up_email_account_parameters_incoming_host, "imap.mail.invalid");
        type(parameters, R.id.set_up_email_account_parameters_incoming_server_port, "993");
        type(parameters, R.id.set_up_email_account_parameters_outgoing_host, "smtp.mail.invalid");
        type(parameters, R.id.set_up_email_account_parameters_outgoing_server_port, "587");
        type(parameters, R.id.set_up_email_account_parameters_outgoing_username, "anna@mail.invalid");
        type(parameters, R.id.set_up_email_account_parameters_outgoing_password, "out-secret");
        parameters.findViewById(R.id.set_up_email_account_parameters_validate).performClick();
        EditText username = (EditText) parameters.findViewById(R.id.set_up_email_account_parameters_username);
        // A username without a domain is rejected with the e-mail error, so the parameters screen
        // stays open until a full address is given.
        assertEquals(parameters.getString(R.string.email_error_message), username.getError().toString());
        assertFalse(parameters.isFinishing());

        username.setText("anna@mail.invalid");
        parameters.findViewById(R.id.set_up_email_account_parameters_validate).performClick();
        // The parameters screen finishes before any request runs; rule.run then carries the save
        // to the server.
        assertTrue(parameters.isFinishing());
        rule.run();

        JsonObject email = rule.server.settings("anna").getAsJsonObject("email");
        assertEquals("imap.mail.invalid", email.get("incoming.host").getAsString());
        // The port is stored as a string, and both passwords arrive encrypted, since they only
        // match after decrypt.
        assertEquals("587", email.get("outgoing.port").getAsString());
        assertEquals("in-secret", decrypt(email, "incoming.password"));
        assertEquals("out-secret", decrypt(email, "outgoing.password"));
        assertEquals(screen.getString(R.string.set_up_email_account_saved, "anna@mail.invalid"), ShadowToast.getTextOfLatestToast());
        // Feeding the parameters screen's result back makes the main e-mail screen finish as well.
        shadowOf(screen).receiveResult(manual, shadowOf(parameters).getResultCode(), null);
        assertTrue(screen.isFinishing());
    }
}
