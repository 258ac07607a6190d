package com.valsalia.mdm.relative.sync.handlers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for handlers built from one push notification. Subclasses read "cmd", "data" and "datetime"
 * only through the getters below.
 */
abstract public class AbstractNotificationHandler {

	protected Context mContext;
	protected JSONObject mNotification;

	/**
	 * The constructor.
	 * 
	 * @param context
	 *            The application context
	 * @param notification
	 *            The notification data
	 */
	public AbstractNotificationHandler(Context context, JSONObject notification) {
		mContext = context;
		mNotification = notification;
	}

	/**
	 * Processes the notification.
	 * 
	 * @throws JSONException
	 */
	abstract public void run() throws JSONException;

	/**
	 * Gets the command notification.
	 * 
	 * @return The command name
	 * 
	 * @throws JSONException
	 */
	final protected String getCmd() throws JSONException {
		// Throws JSONException when "cmd" is absent, and subclasses call this before touching the
		// database.
		return mNotification.getString("cmd");
	}

	/**
	 * Gets the datetime notification.
	 * 
	 * @return The notification datetime
	 * 
	 * @throws JSONException
	 */
	final protected long getDatetime() throws JSONException {
		return mNotification.getLong("datetime");
	}

	/**
	 * Gets the JSON data contained in this notification.
	 * 
	 * @return JSON data
	 * 
	 * @throws JSONException
	 */
	final protected JSONObject getData() throws JSONException {
		// "data" must be a JSON object; a missing or non-object value throws JSONException.
		return mNotification.getJSONObject("data");
	}
}
