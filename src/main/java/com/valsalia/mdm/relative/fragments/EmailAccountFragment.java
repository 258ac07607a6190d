/*
 * Builds the JSON body that sets up an email account for the current senior and sends it through
 * sendSetUpRequest from SetUpFragment. Subclasses must fill mEmailAccount before they call
 * sendEmailAccountRequest. Both passwords are AES-encrypted with Encryption and then
 * Base64-encoded. Every other field goes as a plain string, nested under a single email key.
 */
package com.valsalia.mdm.relative.fragments;

import android.util.Base64;
import android.util.Log;

import com.valsalia.mdm.relative.activites.DoroMdmActivity;
import com.valsalia.mdm.relative.models.EmailAccount;
import com.valsalia.mdm.relative.utilities.Encryption;
import com.google.gson.JsonObject;

public abstract class EmailAccountFragment extends SetUpFragment {
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_INCOMING_PROTOCOL = "incoming.protocol";
    private static final String KEY_INCOMING_HOST = "incoming.host";
    private static final String KEY_INCOMING_PORT = "incoming.port";
    private static final String KEY_INCOMING_SECURITY = "incoming.security";
    private static final String KEY_INCOMING_USERNAME = "incoming.username";
    private static final String KEY_INCOMING_PASSWORD = "incoming.password";
    private static final String KEY_OUTGOING_HOST = "outgoing.host";
    private static final String KEY_OUTGOING_PORT = "outgoing.port";
    private static final String KEY_OUTGOING_SECURITY = "outgoing.security";
    private static final String KEY_OUTGOING_USERNAME = "outgoing.username";
    private static final String KEY_OUTGOING_PASSWORD = "outgoing.password";

    /**
     * Set by subclasses. Its protocol and security enums must be non-null, because name() is
     * called on them.
     */
    protected EmailAccount mEmailAccount;

    protected void sendEmailAccountRequest() {
        String encodedIncomingPassword = null;
        String encodedOutgoingPassword = null;

        // NO_WRAP keeps each Base64 string on one line. If an encryption throws, the error is
        // logged, any password not yet encoded stays null, and the request is still sent.
        try {
            encodedIncomingPassword = Base64.encodeToString(Encryption.encryptAES(mEmailAccount.incomingPassword), Base64.NO_WRAP);
            encodedOutgoingPassword = Base64.encodeToString(Encryption.encryptAES(mEmailAccount.outgoingPassword), Base64.NO_WRAP);

        } catch (Exception e) {
            Log.e("Create email account content request", e.getMessage());
        }

        JsonObject jsonContent = new JsonObject();
        jsonContent.addProperty(KEY_ADDRESS, mEmailAccount.address);
        jsonContent.addProperty(KEY_INCOMING_PROTOCOL, mEmailAccount.incomingProtocol.name());
        jsonContent.addProperty(KEY_INCOMING_HOST, mEmailAccount.incomingHost);
        // Ports are sent as strings, so 993 becomes "993". Enums are sent by constant name.
        jsonContent.addProperty(KEY_INCOMING_PORT, String.valueOf(mEmailAccount.incomingPort));
        jsonContent.addProperty(KEY_INCOMING_SECURITY, mEmailAccount.incomingSecurity.name());
        jsonContent.addProperty(KEY_INCOMING_USERNAME, mEmailAccount.incomingUsername);
        jsonContent.addProperty(KEY_INCOMING_PASSWORD, encodedIncomingPassword);
        jsonContent.addProperty(KEY_OUTGOING_HOST, mEmailAccount.outgoingHost);
        jsonContent.addProperty(KEY_OUTGOING_PORT, String.valueOf(mEmailAccount.outgoingPort));
        jsonContent.addProperty(KEY_OUTGOING_SECURITY, mEmailAccount.outgoingSecurity.name());
        jsonContent.addProperty(KEY_OUTGOING_USERNAME, mEmailAccount.outgoingUsername);
        jsonContent.addProperty(KEY_OUTGOING_PASSWORD, encodedOutgoingPassword);

        JsonObject json = new JsonObject();
        json.add(KEY_EMAIL, jsonContent);

        // The host activity must be the type cast here and must have a current senior; otherwise
        // this line throws.
        String seniorUsername = ((DoroMdmActivity) getActivity()).getCurrentSenior().getUsername();

        // The account address is also passed on separately from the JSON body.
        sendSetUpRequest(json.toString(), 7, seniorUsername, mEmailAccount.address);
    }
}
