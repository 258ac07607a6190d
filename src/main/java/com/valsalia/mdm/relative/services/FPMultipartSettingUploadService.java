/*
 * Uploads a partial settings JSON for one senior as a multipart form and, on HTTP 200, merges
 * those keys into the senior's locally stored settings. Callers use start(), which packs the
 * senior's row id and the JSON text into the intent. onHandleIntent runs on the IntentService
 * worker thread, one intent at a time. The response code is then broadcast locally under BROADCAST
 * with EXTRA_SC, whether or not the upload succeeded, so a screen can react to the outcome.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;
import com.valsalia.mdm.relative.utilities.MultipartUtility;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FPMultipartSettingUploadService extends IntentService
{
    public static final String PART_JSON = "json";

    public static final String BROADCAST = "FPMultipartSettingUploadService";
    public static final String EXTRA_SC = "status";

    private static final String TAG = FPMultipartSettingUploadService.class.getSimpleName();

    public static final void start(Context context, long seniorId, JSONObject json)
    {
        Intent intent = new Intent(context, FPMultipartSettingUploadService.class);
        // The id travels as a long; onHandleIntent reads it back with -1 as the default when it is
        // missing.
        intent.putExtra("_id", seniorId);
        intent.putExtra(PART_JSON, json.toString());

        context.startService(intent);
    }

    public FPMultipartSettingUploadService()
    {
        // The string names the IntentService worker thread.
        super(BROADCAST);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            Senior senior = Senior.getSeniorById(intent.getLongExtra("_id", -1));
            // An unknown id returns with no broadcast, so listeners hear nothing for that request.
            if (senior == null)
            {
                return;
            }

            String url = MdmServerEnv.get(this).apiUrl + "/relative/seniors/" + senior.getUsername() + "/settings";

            String requestContent = intent.getStringExtra(PART_JSON);
            JSONObject json = new JSONObject(requestContent);
            MultipartUtility mu = new MultipartUtility(url, senior.getUsername());

            if (!TextUtils.isEmpty(requestContent))
            {
                mu.addFormField(PART_JSON, requestContent);
                mu.finish();

                // The response code is read from the connection MultipartUtility used, after
                // finish() has been called.
                HttpURLConnection cnt = mu.httpConn;

                if (cnt.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // Merge, not replace: uploaded keys overwrite the same stored keys and all
                    // other stored keys stay. Example: stored {a:1,b:2} plus uploaded {b:5} saves
                    // {a:1,b:5}.
                    JSONObject seniorSettings = new JSONObject(senior.getJsonSettings());

                    Iterator<String> keys = json.keys();

                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        Object value = json.opt(key);

                        try
                        {
                            // A value that cannot be stored is only logged, and the remaining keys
                            // are still merged.
                            seniorSettings.put(key, value);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    senior.setJsonSettings(seniorSettings.toString());
                    senior.save();
                }

                // Sent for failure codes too, so the listener learns the status either way.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent(BROADCAST).putExtra(EXTRA_SC, cnt.getResponseCode()));
            }

        }
        catch (Exception e)
        {
            // Exceptions such as a network failure are only logged, and no broadcast is sent.
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
