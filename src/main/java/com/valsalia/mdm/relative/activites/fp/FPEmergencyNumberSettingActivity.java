/*
 * Edits the single emergency call number of the senior's phone. onSeniorLoadFinished shows the
 * stored number on a button, falling back to the empty text, and wires that button to open a phone
 * contact picker and the save button to uploadSettings. onActivityResult takes the picked number,
 * stores it in mEmergencyNumber and shows it on the button. getJson returns that field under the
 * emergency number key.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import org.json.JSONObject;

public class FPEmergencyNumberSettingActivity extends AbstractSettingActivity implements View.OnClickListener {
	
	Button mEmergencyButton;
	Button mSaveButton;

	String mEmergencyNumber;
	/**
	 * onActivityResult checks this code to recognise the contact picker result.
	 */
	private static final int REQCODE_PICK_CONTACT = 4444;

	private static final String KEY_EMERGENCY_NUMBER = "general.call.emergency.number";

	@Override
	protected JSONObject getJson() throws Exception {
		return new JSONObject().put(KEY_EMERGENCY_NUMBER, mEmergencyNumber);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fpemergency_setting;
	}

	@Override
	protected void onSeniorLoadFinished() {
		mEmergencyButton = (Button) findViewById(R.id.emergency_button);
		// optString without a default returns an empty string for a missing key; that shows as the
		// empty text and is saved back empty unless a number is picked.
		mEmergencyNumber = mSettings.optString(KEY_EMERGENCY_NUMBER);
		if (TextUtils.isEmpty(mEmergencyNumber)) {
			mEmergencyButton.setText(R.string.empty);
		} else {
			mEmergencyButton.setText(mEmergencyNumber);
		}
		mEmergencyButton.setOnClickListener(this);
		mSaveButton = (Button) findViewById(R.id.save);
		mSaveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mEmergencyButton.getId()) {
			Intent intent_pick = new Intent(Intent.ACTION_PICK);
			intent_pick.setType(Phone.CONTENT_TYPE);
			startActivityForResult(intent_pick, REQCODE_PICK_CONTACT);
		} else if (v.getId() == mSaveButton.getId()) {
			uploadSettings();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null)
			return;

		Uri contactUri = data.getData();
		// With only one target, no picked-entry check is needed; a non-cancelled result carrying a
		// data URI is enough.
		if (REQCODE_PICK_CONTACT == requestCode && Activity.RESULT_CANCELED != resultCode) {
			if (null == contactUri)
				return;
			Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

			if (null == cursor)
				return;
			try {
				// Reads the first row only; the number passes through PhoneNumbers.clean, and,
				// unlike the loading path, an empty result shows as a blank button rather than the
				// empty text.
				cursor.moveToFirst();
				String number = PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));

				mEmergencyNumber = number;
				mEmergencyButton.setText(mEmergencyNumber);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally, so the cursor is released even when the column lookup throws.
				if (cursor != null)
					cursor.close();
			}
		}
	}
}
