package com.valsalia.mdm.relative.services;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.valsalia.mdm.relative.utilities.MdmServerEnv;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Loader that fetches the server's version code. -1 means unknown: no network, a non-200 status,
 * or an unreadable response.
 */
public class VersionCodeLoader extends AsyncTaskLoader<Integer> {
	private static final String TAG = VersionCodeLoader.class.getSimpleName();

	// We hold a reference to the Loader's data here.
	private Integer data;

	public VersionCodeLoader(Context context) {
		super(context);
	}

	/**
	 * This is where the bulk of our work is done. This function is called in a background thread and
	 * should generate a new set of data to be published by the loader.
	 */
	@Override
	public Integer loadInBackground() {
		if (!ServerUtil.isNetworkAvailable(getContext())) {
			Log.d(TAG, "No connection");
			return -1;
		}

		HttpURLConnection cnt = null;
		try {
			// Builds the URL itself from MdmServerEnv's apiUrl instead of going through
			// ServerUtil's connection helpers.
			URL url = new URL(MdmServerEnv.get(getContext()).apiUrl + "/relative/versioncode");
			cnt = (HttpURLConnection)url.openConnection();
			// Connect timeout is 5 s and read timeout 10 s, shorter than the other loaders' 15 s.
			cnt.setConnectTimeout(5000);
			cnt.setReadTimeout(10000);

			if (cnt.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Unexpected server response
				return -1;
			}

			InputStream in = cnt.getInputStream();

			JSONObject json = new JSONObject(IOUtils.toString(in));
			IOUtils.closeQuietly(in);

			// Expects {"data":{"versionCode":n}}. A missing key throws, which is caught below and
			// returns -1.
			return json.getJSONObject("data").getInt("versionCode");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// Also runs after the early return above, so the connection is always released.
			if (cnt != null) cnt.disconnect();
		}

		return -1;
	}

    /**
     * Called when there is new data to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(Integer data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            return;
        }

        this.data = data;
        super.deliverResult(data);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (data != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(data);
        }

        // -1 is cached as non-null, so a failed check is not retried on restart unless content
        // changed or the loader was reset.
        if (takeContentChanged() || data == null) {
            // If the content has changed (or if the current data is null), we force a new load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped.
        onStopLoading();
		data = null;
    }
}
