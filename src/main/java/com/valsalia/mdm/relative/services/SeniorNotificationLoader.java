package com.valsalia.mdm.relative.services;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import java.net.HttpURLConnection;

/**
 * Loader that asks the server to send a test notification for the given account, then starts a
 * seniors sync.
 */
public class SeniorNotificationLoader extends AsyncTaskLoader<Boolean> {
	private static final String TAG = SeniorNotificationLoader.class.getSimpleName();

	// We hold a reference to the Loader's data here.
	private Boolean data;
	private final Context mContext;
	private final String mAccount;

	public SeniorNotificationLoader(Context context, String account) {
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
			cnt = ServerUtil.openHttpURLConnection("/test/notification/" + mAccount, true);
			cnt.setConnectTimeout(15000);
			cnt.setReadTimeout(15000);

			int statusCode = cnt.getResponseCode();

			// Only the status is checked; the response body is never read.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cnt != null) {
				cnt.disconnect();
			}
		}

		// The sync starts whether or not the request succeeded, but not when the network check
		// returned early.
		User currentUser = User.getInstance();

		//run sync
		Intent intent = new Intent(getContext(), SeniorsRequestService.class);
		// SeniorsRequestService reads this extra to get a token. It comes from the stored current
		// user, not from mAccount.
		intent.putExtra("userUsername", currentUser.getUsername());
		getContext().startService(intent);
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

        // Any finished load leaves a non-null Boolean, so a restart redelivers it without a new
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
		data = null;
    }
}
