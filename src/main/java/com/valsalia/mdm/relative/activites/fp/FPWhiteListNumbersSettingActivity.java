/*
 * Edits the senior's auto-answer on/off flag and a fixed list of twenty numbered whitelist slots.
 * onSeniorLoadFinished fills mContacts from the JSON array in mSettings. That same list backs both
 * the adapter and getJson, so any edit to a slot shows in the list and in the upload. Tapping a
 * slot remembers it in mPickedContact and opens the phone picker. onActivityResult then writes the
 * chosen, cleaned number into that same SpeedDial object. Save uploads every slot along with the
 * flag.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPWhiteListNumbersSettingActivity extends AbstractSettingActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String KEY_WHITE_LIST_ENABLED = "general.autoanswer.enabled";
	public static final String KEY_WHITE_LIST = "general.white.list";

	/**
	 * Holds one slot: a zero-based slot index and its number. An empty string means the slot is
	 * unused.
	 */
	private class SpeedDial {
		int position;
		String number;

		SpeedDial(int position, String number) {
			this.position = position;
			this.number = number;
		}
	}

	ListView mList;
	RadioGroup mActivation;
	SpeedDialAdapter mAdapter;
	/**
	 * Lets onActivityResult tell the picker's result apart from other results.
	 */
	private static final int REQCODE_PICK_CONTACT = 5555;
	SpeedDial mPickedContact;
	List<SpeedDial> mContacts;

	@Override
	protected JSONObject getJson() throws Exception {
		JSONObject json = new JSONObject();
		// enabled
		json.put(KEY_WHITE_LIST_ENABLED, mActivation.getCheckedRadioButtonId() == R.id.on ? "true" : "false");
		// whitelist numbers
		JSONArray array = new JSONArray();
		// Every slot is written, empty ones included, so the array always has twenty entries and
		// each number keeps its slot position.
		for (SpeedDial sd : mContacts) {
			array.put(sd.number);
		}
		json.put(KEY_WHITE_LIST, array);
		return json;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fpwhite_list_numbers_setting;
	}

	@Override
	protected void onSeniorLoadFinished() {
		mList = (ListView) findViewById(R.id.list);
		LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.headerlist_fpwhitelist, null);
		mActivation = (RadioGroup) header.findViewById(R.id.activation);
		// A missing key falls back to "false", so the radio group starts on off.
		mActivation.check(Boolean.parseBoolean(mSettings.optString(KEY_WHITE_LIST_ENABLED, "false")) ? R.id.on : R.id.off);
		// The header is added before setAdapter below, which older ListView versions require.
		mList.addHeaderView(header);

		mContacts = new ArrayList<SpeedDial>();
		JSONArray contacts = mSettings.optJSONArray(KEY_WHITE_LIST);
		// When the key is absent the slots start empty.
		if (contacts == null) {
			contacts = new JSONArray();
		}
		// There are always exactly twenty slots. optString returns "" for indexes past the end, so
		// a stored array of five numbers gives slots 6 to 20 empty, and entries beyond the
		// twentieth are dropped.
		for (int i = 0; i < 20; i++) {
			String s = contacts.optString(i);
			mContacts.add(new SpeedDial(i, s));
		}

		mList.setAdapter(mAdapter = new SpeedDialAdapter(this));
		mList.setOnItemClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			uploadSettings();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the header view
		if (position < 1)
			return;
		// List positions are shifted by one because of the header. Tapping position 3 picks slot
		// index 2, which is shown as "3 : ...".
		mPickedContact = mContacts.get(position - 1);
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Asks the picker for a phone entry, so the returned row has the Phone.NUMBER column read
		// below.
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, REQCODE_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A back or cancel from the picker can return no intent, which is ignored here.
		if (intent == null)
			return;

		Uri contactUri = intent.getData();

		if (REQCODE_PICK_CONTACT == requestCode && RESULT_CANCELED != resultCode && mPickedContact != null && contactUri != null) {
			Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

			if (cursor != null)
				try {
					cursor.moveToFirst();

					// Writing into mPickedContact changes the object held in mContacts, so the
					// adapter refresh and a later getJson both see the new number.
					mPickedContact.number = PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed in every case, including when the read above throws.
					cursor.close();
				}
		}
	}

	private class SpeedDialAdapter extends ArrayAdapter<SpeedDial> {
		public SpeedDialAdapter(Context ctx) {
			// Passes 0 as the resource because getView inflates item_fpcontact itself.
			super(ctx, 0, mContacts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_fpcontact, null);
			}

			// The label is built left to right, so the integer addition happens before the string
			// concatenation. Slot 0 holding 555 shows "1 : 555", and an empty slot shows "1 : "
			// followed by the empty string.
			SpeedDial sd = getItem(position);
			((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(sd.number) ? (sd.position + 1 + " : " + getString(R.string.empty)) : (sd.position + 1 + " : " + sd.number));

			// hide second line in this screen
			((TextView) convertView.findViewById(R.id.number)).setVisibility(View.GONE);

			return convertView;
		}
	}
}
