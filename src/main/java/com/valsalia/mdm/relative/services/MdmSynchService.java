/*
 * Pulls pending notifications from the server in one GET and hands each to a handler chosen by its
 * type field: RELREQ, SETTINGS or STATUS, compared case-insensitively. Each handler is built with
 * the application context and the notification's JSON. Handlers run one after another on this
 * service's worker thread, in the order the server listed them. A failure before or during the
 * loop is logged and ends the pass, so notifications after a failing one are not handled.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valsalia.mdm.relative.sync.handlers.AbstractNotificationHandler;
import com.valsalia.mdm.relative.sync.handlers.RelativeRequestHandler;
import com.valsalia.mdm.relative.sync.handlers.SettingsHandler;
import com.valsalia.mdm.relative.sync.handlers.StatusHandler;
import com.valsalia.mdm.relative.utilities.JSONParser;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class MdmSynchService extends IntentService
{
    private static final String TAG = MdmSynchService.class.getSimpleName();

    public MdmSynchService(String name)
    {
        super(name);
    }

    public MdmSynchService()
    {
        // Name given to the IntentService worker thread.
        this("com.valsalia.apps.mdm.sync.MdmSynchService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try 
		{
            HttpURLConnection cnt = ServerUtil.openHttpURLConnection("/relative/notifications", true);

            // A non-200 response, or no connection, ends the pass quietly with nothing handled.
            if (cnt != null && cnt.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                // The body's data member must be an array; otherwise the cast throws and the pass
                // ends in the catch below.
                JSONArray notifications = (JSONArray) JSONParser.parseObject(cnt.getInputStream()).get("data");
                Log.d(TAG, "Server sent " + notifications.length() + " notifications");

                for (int i = 0; i < notifications.length(); ++i) 
				{
                    JSONObject notification = notifications.getJSONObject(i);
                    String type = notification.getString("type");
                    AbstractNotificationHandler handler;

                    // An unrecognized type is skipped, and the later entries are still handled.
                    if ("RELREQ".equalsIgnoreCase(type))
                        handler = new RelativeRequestHandler(getApplicationContext(), notification);
                    else if ("SETTINGS".equalsIgnoreCase(type))
                        handler = new SettingsHandler(getApplicationContext(), notification);
                    else if ("STATUS".equalsIgnoreCase(type))
                        handler = new StatusHandler(getApplicationContext(), notification);
					else
                        continue;

					handler.run();
                }
            }
        }
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
        }
    }
}
