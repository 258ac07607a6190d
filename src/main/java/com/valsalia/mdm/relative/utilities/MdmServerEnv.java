package com.valsalia.mdm.relative.utilities;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Server settings, read once from the app's assets/mdm_server.properties (keys named like the
 * fields). The fields stay public and writable so tests can point them at another server.
 */
public class MdmServerEnv {
    private static final String SETTINGS_FILE = "mdm_server.properties";

    private static MdmServerEnv sInstance;

    public String apiUrl;
    public String demApiUrl;
    public String aerogearUrl;
    public String gcmSenderId;
    public String aerogearVariantId;
    public String aerogearSecret;
    /**
     * AES key (16 characters) of the email passwords sent to the server, see Encryption.
     */
    public String aesKey;

    private MdmServerEnv(Properties settings) {
        apiUrl = settings.getProperty("apiUrl");
        demApiUrl = settings.getProperty("demApiUrl");
        aerogearUrl = settings.getProperty("aerogearUrl");
        gcmSenderId = settings.getProperty("gcmSenderId");
        aerogearVariantId = settings.getProperty("aerogearVariantId");
        aerogearSecret = settings.getProperty("aerogearSecret");
        aesKey = settings.getProperty("aesKey");
    }

    public static synchronized MdmServerEnv get(Context context) {
        if (sInstance == null) {
            Properties settings = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(SETTINGS_FILE);
                settings.load(in);
            } catch (IOException e) {
                // The file ships with the app, so this is a packaging error.
                throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
            } finally {
                IOUtils.closeQuietly(in);
            }
            sInstance = new MdmServerEnv(settings);
        }

        return sInstance;
    }
}
