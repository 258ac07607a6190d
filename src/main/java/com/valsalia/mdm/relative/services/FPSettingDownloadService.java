/*
 * Fetches one senior's full settings from the server and stores the reply's data object as that
 * senior's local settings JSON. start() passes the username, and onHandleIntent looks the senior
 * up locally. It then queues an asynchronous request through VolleyManager, so the save happens
 * later in onResponse rather than on the intent's worker thread. A username with no local senior
 * sends nothing.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;
import com.valsalia.mdm.relative.utilities.VolleyManager;

import org.json.JSONObject;

public class FPSettingDownloadService extends IntentService implements Response.Listener<String>
{
    private static final String TAG = FPSettingDownloadService.class.getSimpleName();

    /**
     * Senior that the next onResponse call writes to; it is shared between onHandleIntent and the
     * response callback.
     */
    Senior mSenior;

    public static void start(Context context, String username)
    {
        context.startService(new Intent(context, FPSettingDownloadService.class).putExtra(
                "username", username));
    }

    public FPSettingDownloadService(String name)
    {
        super(name);
    }

    public FPSettingDownloadService()
    {
        // The no-argument constructor is the one the system calls to create the service.
        this("FPSettingDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String username = intent.getStringExtra("username");
        mSenior = Senior.getSeniorByUsername(username);

        if (mSenior != null)
        {
            String url = MdmServerEnv.get(this).apiUrl + "/relative/seniors/" + username
                    + "/settings";

            // onResponse works on the mSenior field, so each response sets it back to the senior
            // its own intent loaded before onResponse runs.
            final Senior senior = mSenior;
            VolleyManager.addRequest(VolleyManager.get().string(true, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    mSenior = senior;
                    FPSettingDownloadService.this.onResponse(response);
                }
            }, new VolleyManager.LogErrorListener("FPSettingDownloadService"), username));
        }
    }

    @Override
    public void onResponse(String response)
    {
        try
        {
            // Only the data member of the reply is kept; a reply without it throws, and nothing is
            // saved.
            mSenior.setJsonSettings(new JSONObject(response).getJSONObject("data").toString());
            mSenior.save();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
