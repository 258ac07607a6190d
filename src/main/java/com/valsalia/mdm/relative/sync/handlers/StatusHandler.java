package com.valsalia.mdm.relative.sync.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valsalia.mdm.relative.helpers.JsonHelper;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.SimpleRequestService;
import com.valsalia.mdm.relative.utilities.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class retrieves the new status for a given senior
 * It is called when we receive a push asking a device to refresh
 * its status. To do so, the webservice API is queried and parsed.
 * Then the database is updated with the new metrics.
 */
public class StatusHandler extends AbstractNotificationHandler {

	/**
	 * Holds the same context as mContext.
	 */
	private Context context;
	/**
	 * Set by run() and read by the callback when the response arrives.
	 */
	private String username;

	/**
	 * The constructor
	 * 
	 * @param context
	 *            The application context
	 * @param notification
	 *            The push notification
	 */
	public StatusHandler(Context context, JSONObject notification) {
		super(context, notification);
		this.context = context;
	}

	/**
	 * The main process of this handler. It requests the senior's
	 * status and saves the newly received one.
	 * 
	 * @throws JSONException
	 */
	@Override
	public void run() throws JSONException {
		// Retrieve the data from notification
		String cmd = getCmd();
		JSONObject data = getData();

		// Retrieve status
		if ("GET".equalsIgnoreCase(cmd)) {
			// We've got the senior username
			username = data.getString("username");

			// Only one metrics request is made, so the first response unbinds and broadcasts
			// without any counting.
			Intent simpleReq = new Intent(context, SimpleRequestService.class);
			simpleReq.putExtra("method", "GET");
			simpleReq.putExtra("url", UrlHelper.getDeviceMetricsUrl(username));
			simpleReq.putExtra("seniorUsername", username);
			// Each run() binds a new connection, which sets its handler on the service binder once
			// connected.
			context.bindService(simpleReq, new RequestServiceConnection(), Context.BIND_AUTO_CREATE);
			context.startService(simpleReq);
		}
	}

	/**
	 * The service connection is a private class.
	 * It manages the request when it is done.
	 */
	private class RequestServiceConnection implements ServiceConnection {

		/**
		 * When the service is bound to this connection, we set the handler.
		 * 
		 * @param name
		 *            The service
		 * @param serviceBinder
		 *            The binder to interact with the service
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
			((RequestServiceBinder) serviceBinder).setHandler(new Handler(new Handler.Callback() {

				/**
				 * The handler saves the data received from the request into the database.
				 * It retrieves the metrics from the webservice.
				 * 
				 * @param msg
				 *            The complete response from the webservice
				 * @return boolean
				 */
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.obj.equals("noResult")) {
						// No result, nothing to save
					} else {
						// Here we have the RequestContent
						Gson gson = new Gson();
						// msg.obj holds the JSON text of a RequestContent.
						RequestContent content = gson.fromJson(msg.obj.toString(), RequestContent.class);

						// A non-200 status or JSON-null data skips saving but still reaches the
						// unbind and broadcast below.
						if (content.getStatus() == Constants.REQUEST_SUCCESS && !content.getData().isJsonNull()) {
							// Retrieving senior from database
							Senior senior = Senior.getSeniorByUsername(username);
							if (senior != null) {
								// The status data
								JsonObject data = (JsonObject) content.getData();

								// We save metrics
								JsonHelper.getStatusFromJson(data, senior);
							}
						}
					}

					// Unbind the service
					try {
						// Unbinds after the first message, because no further response is expected
						// for this connection.
						context.unbindService(RequestServiceConnection.this);
					} catch (Exception e) {
						Log.e("Status Handler", "Unbind service exception");
					}

					// Send a broadcast when status refreshed
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("doro.mdm.relative.STATUS_REFRESHED");
					context.sendBroadcast(broadcastIntent);

					return true;
				}
			}));
		}

		/**
		 * This is just the empty default method when a service is disconnected.
		 * 
		 * @param name
		 *            The component name (the service)
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {}

	}
}
