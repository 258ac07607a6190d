// Stand-in for Google Play services' GCM client, no network: registration ids are made on the
// device and no message ever arrives through it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String KEY_INSTALL = "install";
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * The same ids give the same registration id until unregister, which makes the next one new.
     */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String install = preferences.getString(KEY_INSTALL, null);
        if (install == null) {
            install = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALL, install).commit();
        }
        String seed = mContext.getPackageName() + ":" + String.join(",", senderIds) + ":" + install;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public synchronized void unregister() throws IOException {
        mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_INSTALL).commit();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
