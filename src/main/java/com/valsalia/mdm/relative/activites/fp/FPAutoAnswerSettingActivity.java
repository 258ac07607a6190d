/*
 * Edits the auto-answer settings: an on/off switch, a delay chosen from fixed seconds values, and
 * a list of 20 phone numbers. onSeniorLoadFinished inflates a header holding the switch and delay
 * spinner, fills both from mSettings, builds the SpeedDial entries and sets the list adapter.
 * Tapping a row remembers that entry and opens a phone contact picker. onActivityResult stores the
 * picked number in that entry in place and refreshes the list. getJson reads the switch, the
 * selected delay and every number back out under the same three keys.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPAutoAnswerSettingActivity extends AbstractSettingActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String KEY_AUTO_ANSWER_ENABLED = "general.autoanswer.enabled";
	public static final String KEY_AUTO_ANSWER_TIME = "general.autoanswer.time";
	public static final String KEY_AUTO_ANSWER_LIST = "general.autoanswer.list";
	
	ListView mList;
	SpeedDialAdapter mAdapter;
	
	RadioGroup mActivation;
	Spinner mAutoTime;
	/**
	 * Delay choices built in onSeniorLoadFinished; their order is the spinner order.
	 */
	List<AutoTime> mAutoTimeValues = new ArrayList<AutoTime>(4);
	
	/**
	 * Holds 20 entries after onSeniorLoadFinished; SpeedDialAdapter wraps this same list.
	 */
	List<SpeedDial> mContacts;
	/**
	 * The entry the user last tapped; onActivityResult writes the picked number into it.
	 */
	SpeedDial mPickedContact;
	
	private static final int REQCODE_PICK_CONTACT = 5555;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.save) {
			uploadSettings();
		}
	}

	@Override
	protected JSONObject getJson() throws Exception {
		JSONObject json = new JSONObject();
		json.put(KEY_AUTO_ANSWER_ENABLED, mActivation.getCheckedRadioButtonId() == R.id.on ? "true" : "false");
		// The delay is saved as the selected option's seconds in string form, e.g. "20", or as an
		// empty string when nothing is selected.
		json.put(KEY_AUTO_ANSWER_TIME, mAutoTime.getSelectedItem() != null ? String.valueOf(((AutoTime) mAutoTime.getSelectedItem()).value) : "");
		JSONArray list = new JSONArray();
		// Every number is written in slot order, empty strings included, so slot positions survive
		// a save and reload.
		for (SpeedDial contact : mContacts) {
			list.put(contact.number);
		}
		json.put(KEY_AUTO_ANSWER_LIST, list);
		return json;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fpauto_answer_setting;
	}

	@Override
	protected void onSeniorLoadFinished() {
		mList = (ListView) findViewById(R.id.list);
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.headerlist_fpautoanswer, null);
		mActivation = (RadioGroup) headerView.findViewById(R.id.activation);
		// Stored as a "true" or "false" string; a missing value means off.
		final boolean isEnabled = Boolean.parseBoolean(mSettings.optString(KEY_AUTO_ANSWER_ENABLED, "false"));
		mActivation.check(isEnabled ? R.id.on : R.id.off);
		
		mAutoTime = (Spinner) headerView.findViewById(R.id.minutes);
		mAutoTimeValues.add(new AutoTime(0));
		mAutoTimeValues.add(new AutoTime(10));
		mAutoTimeValues.add(new AutoTime(20));
		mAutoTimeValues.add(new AutoTime(30));
		mAutoTimeValues.add(new AutoTime(60));
		
		ArrayAdapter<AutoTime> dataAdapter = new ArrayAdapter<AutoTime>(this, android.R.layout.simple_spinner_item, mAutoTimeValues);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mAutoTime.setAdapter(dataAdapter);
		// Looks up the stored seconds among the options: "20" stops at n = 2, while an unlisted
		// value such as "45" runs n to 5, which equals the item count, so the selection is left
		// unchanged.
		final int autoTime = Integer.parseInt(mSettings.optString(KEY_AUTO_ANSWER_TIME, "0"));
		
		int n = 0;
		for(AutoTime a : mAutoTimeValues) {
			if(a.value == autoTime) {
				break;
			}
			n++;
		}
		
		if(n < mAutoTime.getCount()) {
			mAutoTime.setSelection(n);
		}
		
		// The header becomes list position 0, which onItemClick must subtract.
		mList.addHeaderView(headerView);
		
		mContacts = new ArrayList<SpeedDial>();
		
		// optJSONArray returns null when the key is missing or not an array; an empty array is
		// then used, so every slot reads as empty.
		JSONArray contacts = mSettings.optJSONArray(KEY_AUTO_ANSWER_LIST);
		if(contacts == null) {
			contacts = new JSONArray();
		}
		// There are always 20 slots. Entries beyond the stored list's length, or all of them
		// with no stored list, read as "" and show as empty.
		for(int i = 0; i < 20; i++) {
			String number = contacts.optString(i);
			// Slot labels count from 1 while the stored array counts from 0.
			mContacts.add(new SpeedDial(i + 1, number));
		}
		
		mList.setAdapter(mAdapter = new SpeedDialAdapter(this));
		mList.setOnItemClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}
	
	/**
	 * One auto-answer slot: a label position counted from 1 and a number, which onActivityResult
	 * updates in place.
	 */
	private class SpeedDial {
		int position;
		String number;
		
		SpeedDial(int position, String number) {
			this.position = position;
			this.number = number;
		}
	}
	
	/**
	 * A delay option whose toString supplies the spinner text, e.g. 10 becomes "10 " plus the
	 * seconds string.
	 */
	private class AutoTime {
		int value;
		String label;
		
		public AutoTime(int value) {
			this.value = value;
			this.label = value + " " + getString(R.string.seconds);
		}
		
		@Override
		public String toString() {
			return label;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list positions include the header view
		int index = position - mList.getHeaderViewsCount();
		// Ignores the header row, which gives index -1, and any position past the entries.
		if (index < 0 || index >= mContacts.size()) {
			return;
		}
		mPickedContact = mContacts.get(index);
		
		Intent intent_pick = new Intent(Intent.ACTION_PICK);
        intent_pick.setType(Phone.CONTENT_TYPE);
        startActivityForResult(intent_pick, REQCODE_PICK_CONTACT);
		
	}
	
	private class SpeedDialAdapter extends ArrayAdapter<SpeedDial> {

		public SpeedDialAdapter(Context context) {
			// Resource 0 is passed because getView inflates item_fpcontact itself and never uses
			// the adapter's default view.
			super(context, 0, mContacts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.item_fpcontact, null);
			}
			
			SpeedDial item = getItem(position);
			TextView name = (TextView) view.findViewById(R.id.name);
			// Only the number is shown, in the name view, as "slot : number" or as "slot : " plus
			// the empty text; the number view is hidden.
			if(TextUtils.isEmpty(item.number)) {
				name.setText(item.position + " : " + getString(R.string.empty));
			}
			else {
				name.setText(item.position + " : " + item.number);
			}
			
			TextView number = (TextView) view.findViewById(R.id.number);
			number.setVisibility(View.GONE);
			return view;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before the request code check when no Intent came back.
        if (data == null) return;

        Uri contactUri = data.getData();
        if (REQCODE_PICK_CONTACT == requestCode && Activity.RESULT_CANCELED != resultCode && mPickedContact != null) {
            if (null == contactUri) return;
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

            if (null == cursor) return;
            try {
                cursor.moveToFirst();
                String number = PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                
                // The entry is the same object held in mContacts, so setting its number changes
                // what getJson saves; notifyDataSetChanged then redraws the row.
                mPickedContact.number = number;
                mAdapter.notifyDataSetChanged();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
            	if (cursor != null) cursor.close();
            }
        }
	}
}
