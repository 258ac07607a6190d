/*
 * Sends one request that hides or restores one senior on the server, using DELETE when hide is
 * true and PUT otherwise, then copies the disabled flag onto the locally stored senior. The result
 * is 0 on success and -1 on any non-200 response or exception. The last result is cached in data,
 * so onStartLoading can hand it back without a new request. onReset clears the cache so the next
 * start loads again.
 */
package com.valsalia.mdm.relative.services;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import java.net.HttpURLConnection;

public class DisableSeniorLoader extends AsyncTaskLoader<Integer>
{
    private static final String TAG = DisableSeniorLoader.class.getSimpleName();

    /**
     * Cached result of the last load; null means no load has finished since creation or reset.
     */
    private Integer data;

    String username;
    boolean hide;

    public DisableSeniorLoader(Context context, String username, boolean hide)
    {
        super(context);
        this.username = username;
        this.hide = hide;
    }

    @Override
    public Integer loadInBackground()
    {
        HttpURLConnection cnt = null;
        try
        {
            cnt = ServerUtil.openHttpURLConnection("/relative/seniors/" + username, true);
            cnt.setConnectTimeout(5000);
            cnt.setReadTimeout(10000);
            cnt.setRequestMethod(hide ? "DELETE" : "PUT");

            // Only 200 counts as success: a 204, for example, also returns -1 and leaves the local
            // record as it was.
            if (cnt.getResponseCode() != HttpURLConnection.HTTP_OK)
                return -1;

            // The local record changes only after the server accepted the change, so the two stay
            // in step.
            Senior senior = Senior.getSeniorByUsername(username);
            senior.setDisabled(hide);
            senior.save();

            return 0;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
        finally
        {
            if (cnt != null)
            {
                cnt.disconnect();
            }
        }
    }

    @Override
    public void deliverResult(Integer data)
    {
        // A result that arrives after a reset is dropped, so data is not filled again.
        if (!isReset())
        {
            this.data = data;
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (data != null)
        {
            deliverResult(data);
        }
        // Loads when nothing is cached or the content changed since the last load;
        // takeContentChanged also clears the changed flag.
        if (takeContentChanged() || data == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        data = null;
    }
}
