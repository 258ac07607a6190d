package com.valsalia.mdm.relative.sync.handlers;

import android.content.Context;

import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles notifications from push sent by other relatives.
 * When a relative connects to a device, this senior want to know it so
 * it sends a push notification. This class handles a POST request push
 * notification caused by another relative connection. The DELETE is sent
 * when a relative delete a senior. We also receive a notification when relative
 * rights are updated (PUT).
 */
public class RelativeRequestHandler extends AbstractNotificationHandler {

	/**
	 * The constructor
	 *
	 * @param context
	 *            The application context
	 * @param notification
	 *            The push notification
	 */
	public RelativeRequestHandler(Context context, JSONObject notification) {
		super(context, notification);
	}

	/**
	 * The main process for this notification handler.
	 *
	 * @throws JSONException
	 */
	@Override
	public void run() throws JSONException {
		String cmd = getCmd();
		JSONObject data = getData();

		// Commands match case-insensitively. Any other cmd, or a username with no stored senior,
		// leaves the database unchanged.
		if ("POST".equalsIgnoreCase(cmd)) {
			// A relative connects himself to the senior
			Senior senior = Senior.getSeniorByUsername(data.getString("username"));

			if (senior != null) {
				// A missing key throws JSONException before save(), so the stored row keeps its
				// old values.
				senior.setFirstname(data.getString("firstname"));
				senior.setLastname(data.getString("lastname"));
				senior.setReadAuthorized(data.getBoolean("readAuthorized"));
				senior.setWriteAuthorized(data.getBoolean("writeAuthorized"));
				// A POST always marks the senior active again, whatever state was stored.
				senior.setActive(true);
				senior.save();
			}

		} else if ("DELETE".equalsIgnoreCase(cmd)) {
			// A relative disconnects himself from the senior
			Senior senior = Senior.getSeniorByUsername(data.getString("username"));

			if (senior != null) {
				// Dependent contacts, phone numbers and metrics are removed by senior id first,
				// and the senior itself is deleted last.
				Contact.deleteAllForSenior(senior.getId(), mContext);
				PhoneNumber.deleteAllForSenior(senior.getId());
				Metric.deleteAllForSenior(senior.getId());

				senior.delete();
			}
		} else if ("PUT".equalsIgnoreCase(cmd)) {
			Senior senior = Senior.getSeniorByUsername(data.getString("username"));

			if (senior != null) {
				// PUT changes only the two rights flags; name and active state keep their stored
				// values.
				senior.setReadAuthorized(data.getBoolean("readAuthorized"));
				senior.setWriteAuthorized(data.getBoolean("writeAuthorized"));
				senior.save();
			}
		}
	}

}
