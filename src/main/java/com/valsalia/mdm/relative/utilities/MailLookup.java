package com.valsalia.mdm.relative.utilities;

import android.util.Log;

import com.valsalia.mdm.relative.models.EmailAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Finds the mail servers of an address from its domain (imap.domain over SSL on 993, smtp.domain
 * over SSL on 465, the address as user name) and checks the password with an IMAP LOGIN on the
 * incoming server.
 */
public class MailLookup {
    private static final String TAG = MailLookup.class.getSimpleName();
    private static final int TIMEOUT = 15000;

    private final String mAddress;
    private final String mPassword;

    public MailLookup(String address, String password) {
        mAddress = address;
        mPassword = password;
    }

    /**
     * account is null when the incoming server cannot be reached; incomingAuthenticated is true
     * only when it accepted the password.
     */
    public MailLookupResult getEmailProvider() {
        String domain = mAddress.substring(mAddress.indexOf('@') + 1);

        EmailAccount account = new EmailAccount();
        account.address = mAddress;
        account.incomingHost = "imap." + domain;
        account.incomingUsername = mAddress;
        account.incomingPassword = mPassword;
        account.outgoingHost = "smtp." + domain;
        account.outgoingUsername = mAddress;
        account.outgoingPassword = mPassword;

        MailLookupResult result = new MailLookupResult();
        SSLSocket socket = null;
        try {
            socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            // The handshake fails unless the certificate names the host dialled.
            SSLParameters parameters = socket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(parameters);
            socket.connect(new InetSocketAddress(account.incomingHost, account.incomingPort), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);

            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);

            String greeting = in.readLine();
            if (greeting == null || !greeting.startsWith("* OK")) {
                return result;
            }
            result.account = account;

            out.write("a1 LOGIN " + quoted(account.incomingUsername) + " " + quoted(account.incomingPassword) + "\r\n");
            out.flush();

            // Untagged lines may come before the tagged answer.
            String line = in.readLine();
            while (line != null && !line.startsWith("a1 ")) {
                line = in.readLine();
            }
            result.incomingAuthenticated = line != null && line.startsWith("a1 OK");

            out.write("a2 LOGOUT\r\n");
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Mail lookup failed for " + account.incomingHost, e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return result;
    }

    /**
     * An IMAP quoted string: backslash and double quote are escaped.
     */
    private static String quoted(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static class MailLookupResult {
        public EmailAccount account;
        public boolean incomingAuthenticated;
    }
}
