/*
 * Downloads a vCard for one contact slot of a senior, stores it as a file, and saves a Contact at
 * that position in place of any earlier one. The extras "url", "seniorUsername", "requestId" and
 * "position" describe the request. On a non-200 status the method returns early, saving nothing
 * and reporting nothing. Otherwise a Contact is saved and "noResult" is reported, even when
 * download or parsing failed.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.valsalia.mdm.relative.utilities.VCardContact;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.UUID;

public class StreamRequestService extends IntentService {
	private static final String TAG = StreamRequestService.class.getSimpleName();
	protected RequestServiceBinder mBinder = new RequestServiceBinder();

	public StreamRequestService() {
		super("IntentService");
	}

	@Override
	public IBinder onBind (Intent intent) {
		return mBinder;
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {
			String requestUrl = intent.getStringExtra("url");
			String seniorUsername = intent.getStringExtra("seniorUsername");
			int requestIdentifier = intent.getIntExtra("requestId", -1);
			int requestPosition = intent.getIntExtra("position", -1);

			Contact contact = null;
			Senior senior = Senior.getSeniorByUsername(seniorUsername);

			HttpURLConnection cnt = null;
			try {
				cnt = ServerUtil.openHttpURLConnection(requestUrl, true);
				cnt.addRequestProperty("X-Mdm-Senior", seniorUsername);
				if (cnt.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return;
				}

				// The stored file is named after the first 10 characters of a random UUID.
				String vcardFileName = VCardContact.saveVcard(this, cnt.getInputStream(), UUID.randomUUID().toString().substring(0, 10));

				if (vcardFileName != null) {
					// The files-directory prefix is stripped for parsing, while the full path is
					// kept on the contact.
					contact = VCardContact.getContactFromLocalVCard(this, vcardFileName.replace(getFilesDir() + File.separator, ""));

					if (contact != null) {
						contact.setVcardFileName(vcardFileName);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (cnt != null) {
					cnt.disconnect();
				}
			}


			// If the download or parsing failed, an empty Contact still occupies the slot.
			if (contact == null) {
				contact = new Contact();
			}

			contact.setSenior(senior);
			contact.setPosition(requestPosition);
			// Deleting the old contact at this senior and position first keeps at most one saved
			// contact per slot.
			Contact.deleteContactBySeniorAndPosition(senior, requestPosition);
			contact.save();
			// The status carries no payload; clients learn only that the slot was written.
			mBinder.sendStatus(requestIdentifier, "noResult");


		}
	}
}
