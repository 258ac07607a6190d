package com.valsalia.mdm.relative.services;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Loader that reports whether the account given at construction is known to the server. On success
 * it also stores that user and the server's seniors list locally.
 */
public class RelativeExistLoader extends AsyncTaskLoader<Boolean> {
	private static final String TAG = RelativeExistLoader.class.getSimpleName();

	// We hold a reference to the Loader's data here.
	private Boolean data;
	private final Context mContext;
	private final String mAccount;

	public RelativeExistLoader(Context context, String account) {
		super(context);
		mContext = context;
		mAccount = account;
	}

	/**
	 * This is where the bulk of our work is done. This function is called in a background thread and
	 * should generate a new set of data to be published by the loader.
	 */
	@Override
	public Boolean loadInBackground() {
		Boolean success = false;

		if (!ServerUtil.isNetworkAvailable(getContext())) {
			Log.d(TAG, "No connection");
			return success;
		}

		HttpURLConnection cnt = null;
		try {
			cnt = ServerUtil.openHttpURLConnectionRelativeExist("/relative/me", mAccount);
			cnt.setConnectTimeout(15000);
			cnt.setReadTimeout(15000);

			int statusCode = cnt.getResponseCode();

			// Only a 200 counts. Any other status leaves success false and stores nothing.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = cnt.getInputStream();

				JSONObject json = new JSONObject(IOUtils.toString(in));
				IOUtils.closeQuietly(in);

				JSONObject data = json.getJSONObject("data");

				User user = new User();
				user.setUsername(mAccount);
				user.setFirstname(data.getString("firstname"));
				user.setLastname(data.getString("lastname"));
				// The user is saved before the seniors request, so it stays stored even if that
				// request fails.
				user.save();

				// synch seniors
				HttpURLConnection cntSeniors = null;
				// Failures in the seniors sync are logged and swallowed here, so they never make
				// the overall result false.
				try
				{
					cntSeniors = ServerUtil.openHttpURLConnection("/relative/seniors/", true);
					cntSeniors.setConnectTimeout(15000);
					cntSeniors.setReadTimeout(15000);

					int seniorsStatusCode = cntSeniors.getResponseCode();

					if (seniorsStatusCode == HttpURLConnection.HTTP_OK) {
						Gson gson = new Gson();
						InputStream seniorsIn = cntSeniors.getInputStream();
						RequestContent result = gson.fromJson(IOUtils.toString(seniorsIn), RequestContent.class);
						IOUtils.closeQuietly(seniorsIn);
						if (result.getStatus() == Constants.REQUEST_SUCCESS) {
							if (!result.getData().isJsonNull()) {
								JsonArray seniorList = (JsonArray) result.getData();
								if (seniorList != null && seniorList.size() > 0)
								{
									for (JsonElement seniorJson : seniorList) {
										Senior retrievedSenior = gson.fromJson(seniorJson, Senior.class);
										// The server's "hidden" field becomes the disabled flag. A
										// senior without it throws here, and the catch below ends
										// the loop, keeping the seniors already saved.
										retrievedSenior.setDisabled(seniorJson.getAsJsonObject().get("hidden").getAsBoolean());
										retrievedSenior.save();
									}
								}
							}
						}
					}

				}
				catch (Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
				finally
				{
					if (cntSeniors != null)
						cntSeniors.disconnect();
					}

				// Reached even if the seniors sync failed. True means only that /relative/me
				// answered 200 and its data parsed.
				success = true;

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cnt != null) {
				cnt.disconnect();
			}
		}
		return success;
    }

    /**
     * Called when there is new data to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(Boolean data) {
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

        // A failed load caches false, which is non-null, so a restart redelivers it without a new
        // request unless content changed.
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
        // Clearing data makes the next onStartLoading force a fresh load.
        data = null;
    }
}
