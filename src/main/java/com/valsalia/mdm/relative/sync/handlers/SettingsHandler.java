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
import com.valsalia.mdm.relative.models.App;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Folder;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.SimpleRequestService;
import com.valsalia.mdm.relative.services.StreamRequestService;
import com.valsalia.mdm.relative.utilities.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class retrieves the new settings for a given senior
 * It is called when we receive a push asking a device to refresh
 * its settings. To do so, the webservice API is queried and parsed.
 * Then the database is updated with the new data.
 */
public class SettingsHandler extends AbstractNotificationHandler {

	/**
	 * Set in run() and read later by the connection callback when responses arrive.
	 */
	private String mUsername;

	/**
	 * The constructor.
	 * 
	 * @param context
	 *            The application context
	 * @param notification
	 *            The push notification
	 */
	public SettingsHandler(Context context, JSONObject notification) {
		super(context, notification);
	}

	/**
	 * The main process of this handler. It deletes the previous
	 * settings and replace them with the newly received ones.
	 * 
	 * @throws JSONException
	 */
	@Override
	public void run() throws JSONException {
		String cmd = getCmd();
		JSONObject data = getData();

		// Retrieve settings
		if ("GET".equalsIgnoreCase(cmd)) {
			mUsername = data.getString("username");

			RequestServiceConnection serviceConnection = new RequestServiceConnection();
			// The settings request is counted before it starts, so the first response is compared
			// against at least one pending request.
			serviceConnection.requestLaunched++;
			Intent simpleReq = new Intent(mContext, SimpleRequestService.class);
			// Request id 10: settings request
			simpleReq.putExtra("requestId", 10);
			simpleReq.putExtra("method", "GET");
			simpleReq.putExtra("url", UrlHelper.getDeviceSettingsUrl(mUsername));
			simpleReq.putExtra("seniorUsername", mUsername);
			// Binding lets the connection set its handler on the service binder. BIND_AUTO_CREATE
			// creates the service if it is not running.
			mContext.bindService(simpleReq, serviceConnection, Context.BIND_AUTO_CREATE);
			mContext.startService(simpleReq);
		}
	}

	/**
	 * The service connection is a private class.
	 * It launches new requests and manages them when they are done.
	 */
	private class RequestServiceConnection implements ServiceConnection {

		// The settings request and one request per quick contact
		// picture have to complete before the service connection
		// is closed.
		public int requestLaunched = 0;
		/**
		 * Incremented for every message, "noResult" included. When it equals requestLaunched, the
		 * connection is unbound and the refresh broadcast is sent.
		 */
		private int requestFinished = 0;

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
				 * It retrieves the settings from the webservice then inserts
				 * in the database the app, folder, and contacts shortcuts (quick dial).
				 * 
				 * @param msg
				 *            The complete response from the webservice
				 * @return boolean
				 */
				@Override
				public boolean handleMessage(Message msg) {
					// Counted first so empty or failed responses still let the count reach
					// requestLaunched.
					requestFinished++;

					if (msg.obj.equals("noResult")) {
						// No result, nothing to save
					} else {
						// Here we have the RequestContent
						Gson gson = new Gson();
						// msg.obj is the JSON text of a RequestContent passed through
						// RequestServiceBinder.sendStatus().
						RequestContent content = gson.fromJson((String) msg.obj, RequestContent.class);

						if (content.getStatus() == Constants.REQUEST_SUCCESS) {
							// Request id 10: settings request
							if (msg.what == 10) {
								// We are in the settings case
								// Retrieving senior from database
								Senior senior = Senior.getSeniorByUsername(mUsername);
								if (senior != null && !content.getData().isJsonNull()) {
									// The settings data
									JsonObject data = (JsonObject) content.getData();

									// Retrieve the settings from API
									JsonHelper.getSettingsFromJson(data, senior);

									// Retrieve the quick contacts from API
									JsonArray qc = null;
									// "quick.contacts" is optional. Without it qc stays null and
									// the loop does nothing, yet the old shortcuts below are still
									// deleted.
									if (!data.toString().equals("{}") && data.has("quick.contacts")) {
										qc = data.get("quick.contacts").getAsJsonArray();
									}

									// Saving the quick contact on database
									Contact.deleteAllForSenior(senior.getId(), mContext);
									App.deleteAllForSenior(senior.getId(), mContext);
									Folder.deleteAllForSenior(senior.getId(), mContext);

									// For each quick contact, if it exists we save it
									// in the database according to its position
									String value;
									for (int position = 0; qc != null && position < qc.size(); position++) {
										value = null;
										if (qc != null && qc.size() > position) {
											// Every "cid:" is stripped, so "cid:app:Mail" becomes
											// "app:Mail".
											value = qc.get(position).getAsString().replace("cid:", "");
										}

										// Empty, "app" and "folder" entries are saved directly.
										// Any other value is sent as a quick contact picture
										// request.
										if (value == null || value.length() <= 0 || value.startsWith("app")
												|| value.startsWith("folder")) {
											// No picture, we just save information in database
											Contact contact = new Contact();
											if (value != null && value.startsWith("app")) {
												// We're saving an application
												App app = new App();
												app.setSenior(senior);
												// The name is the part after the first colon:
												// "app:Mail" gives "Mail", and "app" alone gives "".
												String[] parts = value.split(":");
												if (parts.length > 1) {
													app.setName(parts[1]);
												} else {
													app.setName("");
												}
												app.setPosition(position);
												App.deleteAppBySeniorAndPosition(senior, position);
												app.save();
												contact.setFirstname("QuickDial.App");
											} else if (value != null && value.startsWith("folder")) {
												// We're saving a folder
												Folder folder = new Folder();
												folder.setSenior(senior);
												String[] parts = value.split(":");
												if (parts.length > 1) {
													folder.setName(parts[1]);
												} else {
													folder.setName("");
												}
												folder.setPosition(position);
												Folder.deleteFolderBySeniorAndPosition(senior, position);
												folder.save();
												contact.setFirstname("QuickDial.Folder");
											}
											// Each empty, app or folder slot also gets a Contact
											// at its position. Its firstname marks app or folder
											// and stays unset for an empty slot.
											contact.setSenior(senior);
											contact.setPosition(position);
											Contact.deleteContactBySeniorAndPosition(senior, position);
											contact.save();
										} else {
											// We have a picture, we launch a new request
											requestLaunched++;
											Intent streamReq = new Intent(mContext, StreamRequestService.class);
											// Request id 11: quick contact picture request
											streamReq.putExtra("requestId", 11);
											streamReq.putExtra("position", position);
											streamReq.putExtra("url",
													UrlHelper.getQuickContactsUrl(mUsername, value));
											streamReq.putExtra("seniorUsername", mUsername);
											// Binding this same connection to StreamRequestService
											// installs the same counting handler on that service's
											// binder.
											mContext.bindService(streamReq, RequestServiceConnection.this,
													Context.BIND_AUTO_CREATE);
											mContext.startService(streamReq);
										}
									}

								}
							}
						}
					}

					// Runs once every launched request has answered; the settings request plus two
					// pictures means three messages.
					if (requestLaunched == requestFinished) {
						try {
							// Unbind failures are only logged, so the broadcast is still sent.
							mContext.unbindService(RequestServiceConnection.this);
						} catch (Exception e) {
							Log.e("Settings handler", "Unbind service exception");
						}
						// Send a broadcast when settings refreshed
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("doro.mdm.relative.SETTINGS_REFRESHED");
						mContext.sendBroadcast(broadcastIntent);
					}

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
