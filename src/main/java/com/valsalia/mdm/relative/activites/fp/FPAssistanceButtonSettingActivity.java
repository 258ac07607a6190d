/*
 * Edits the assistance button settings of a senior's phone. Radio groups, a message field, a
 * poll-interval spinner and five contact slots are filled from the inherited mSettings JSON. On
 * save, getJson reads the same widgets back into a new JSONObject under the same keys. The base
 * class calls onSeniorLoadFinished, which binds the views, hides the position options by phone
 * model and then runs loadSettings, so getJson only works after that call. Each Contact slot owns
 * its two TextViews and two keys; tapping a slot opens a contact picker, and onActivityResult
 * writes the chosen name and number back into that slot.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.FPUtil;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import org.json.JSONObject;

public class FPAssistanceButtonSettingActivity extends AbstractSettingActivity implements View.OnClickListener {
	
	private static final String TAG = FPAssistanceButtonSettingActivity.class.getSimpleName();
	
	/**
	 * These keys are shared by loadSettings and getJson, so a saved value reloads into the same
	 * widget.
	 */
	public static final String KEY_ACTIVATION = "emergency.activation";
	public static final String KEY_CONFIRM_WITH_ZERO = "emergency.confirmWithZero";
	public static final String KEY_SIGNAL_TYPE = "emergency.signalType";
	public static final String KEY_SMS_ACTIVATION = "emergency.smsActivation";
	public static final String KEY_SMS_MESSAGE = "emergency.smsMessage";
	public static final String KEY_POSITION_SMS = "general.position.sms.enable";
	public static final String KEY_POSITION_SMS_INTERVAL = "general.position.sms.interval";
	
	int[] mPollValues = { 0, 1, 2 };
	RadioGroup mActivation;
	RadioGroup mConfirmWithZero;
	RadioGroup mSignalType;
	RadioGroup mSmsActivation;
	RadioGroup mPositionSms;
	Spinner mPositionSmsPollInterval;
	
	EditText mSmsMessage;
	
	TextView mName1;
	TextView mName2;
	TextView mName3;
	TextView mName4;
	TextView mName5;
	
	TextView mNumber1;
	TextView mNumber2;
	TextView mNumber3;
	TextView mNumber4;
	TextView mNumber5;

	/**
	 * One Contact per slot, created in loadSettings; getJson writes them in slot order 1 to 5.
	 */
	Contact mContact1;
	Contact mContact2;
	Contact mContact3;
	Contact mContact4;
	Contact mContact5;
	
	/**
	 * Set by the last tapped contact row; onActivityResult writes the picked contact here, so a
	 * later tap before the result arrives redirects it to the newer slot.
	 */
	Contact mPickContact;
	
	/**
	 * onActivityResult matches this code to tell the contact pick apart from other results.
	 */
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
		// Maps the checked button to a code: activation_on_normal gives 0, activation_on3 gives 1,
		// and any other button, or none checked, gives 2; loadSettings applies the reverse
		// mapping.
		int activation = mActivation.getCheckedRadioButtonId() == R.id.activation_on_normal ? 0 
				: (mActivation.getCheckedRadioButtonId() == R.id.activation_on3) ? 1 : 2;
		json.put(KEY_ACTIVATION, activation);
		
		// Boolean options are stored as the strings "true" or "false", which loadSettings reads
		// back with Boolean.parseBoolean.
		json.put(KEY_CONFIRM_WITH_ZERO, (mConfirmWithZero.getCheckedRadioButtonId() == R.id.confirm_on) ? "true" : "false");
		// Same scheme as activation: silent gives 0, low gives 1, and anything else gives 2.
		int signalType = mSignalType.getCheckedRadioButtonId() == R.id.signal_type_silent ? 0
				: mSignalType.getCheckedRadioButtonId() == R.id.signal_type_low ? 1 : 2;
		json.put(KEY_SIGNAL_TYPE, signalType);
		
		json.put(KEY_SMS_ACTIVATION, (mSmsActivation.getCheckedRadioButtonId() == R.id.sms_activation_on) ? "true" : "false");
		json.put(KEY_SMS_MESSAGE, mSmsMessage.getText().toString());
		
		json.put(KEY_POSITION_SMS, (mPositionSms.getCheckedRadioButtonId() == R.id.position_sms_on) ? "true" : "false");
		// The spinner's position index itself is stored, not its label, so the third entry saves
		// as 2 and loadSettings reselects position 2.
		json.put(KEY_POSITION_SMS_INTERVAL, mPositionSmsPollInterval.getSelectedItemPosition());
		
		// Each slot puts its own name and number keys; a slot never picked keeps the strings it
		// loaded, which are empty when the setting was missing.
		mContact1.writeJson(json);
		
		mContact2.writeJson(json);
		
		mContact3.writeJson(json);
		
		mContact4.writeJson(json);
		
		mContact5.writeJson(json);
		
		return json;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fpassistance_button_setting;
	}

	@Override
	protected void onSeniorLoadFinished() {
		mActivation = (RadioGroup) this.findViewById(R.id.activation);
		mConfirmWithZero = (RadioGroup) this.findViewById(R.id.confirm_with_zero);
		mSignalType = (RadioGroup) this.findViewById(R.id.signal_type);
		mSmsActivation = (RadioGroup) this.findViewById(R.id.sms_activation);
		mPositionSms = (RadioGroup) this.findViewById(R.id.position_sms);
		
		mSmsMessage = (EditText) this.findViewById(R.id.sms_activation_msg);
		mPositionSmsPollInterval = (Spinner) this.findViewById(R.id.position_sms_poll);
		
		mName1 = (TextView) this.findViewById(R.id.name1);
		mName2 = (TextView) this.findViewById(R.id.name2);
		mName3 = (TextView) this.findViewById(R.id.name3);
		mName4 = (TextView) this.findViewById(R.id.name4);
		mName5 = (TextView) this.findViewById(R.id.name5);
		
		mNumber1 = (TextView) this.findViewById(R.id.number1);
		mNumber2 = (TextView) this.findViewById(R.id.number2);
		mNumber3 = (TextView) this.findViewById(R.id.number3);
		mNumber4 = (TextView) this.findViewById(R.id.number4);
		mNumber5 = (TextView) this.findViewById(R.id.number5);
		
		// The position-SMS container shows only when FPUtil matches one of these three models; for
		// is6530 the container stays but the interval spinner is hidden.
		String phoneModel = mSenior.getPhoneModel();
		boolean showPositionOptions = FPUtil.is625(phoneModel) 
				|| FPUtil.is632(phoneModel)
				|| FPUtil.is6530(phoneModel);
		if(!showPositionOptions) {
			findViewById(R.id.containerPositionSms).setVisibility(View.GONE);
		}
		
		if(FPUtil.is6530(phoneModel)) {
			mPositionSmsPollInterval.setVisibility(View.GONE);
		}
		
		// Must run after the views above are bound, since it checks the radio buttons and builds
		// Contact slots that hold the name and number TextViews.
		loadSettings();
				
		// The save listener is attached last, so getJson cannot be reached before the Contact
		// fields exist.
		findViewById(R.id.save).setOnClickListener(this);
	}
	
	private void loadSettings() {
		// Missing values fall back to the first choice: activation and signal type 0, the boolean
		// options "true", and an empty message.
		int activation = Integer.parseInt(mSettings.optString(KEY_ACTIVATION, "0"));
		mActivation.check(activation == 0 ? R.id.activation_on_normal : activation == 1 ? R.id.activation_on3 : R.id.activation_off);
		
		boolean isChecked = Boolean.parseBoolean(mSettings.optString(KEY_CONFIRM_WITH_ZERO, "true"));
		mConfirmWithZero.check(isChecked ? R.id.confirm_on : R.id.confirm_off);
		
		int signalType = Integer.parseInt(mSettings.optString(KEY_SIGNAL_TYPE, "0"));
		mSignalType.check(signalType == 0 ? R.id.signal_type_silent : signalType == 1 ? R.id.signal_type_low : R.id.signal_type_high);
		
		isChecked = Boolean.parseBoolean(mSettings.optString(KEY_SMS_ACTIVATION, "true"));
		mSmsActivation.check(isChecked ? R.id.sms_activation_on : R.id.sms_activation_off);
		
		mSmsMessage.setText(mSettings.optString(KEY_SMS_MESSAGE, ""));
		
		isChecked = Boolean.parseBoolean(mSettings.optString(KEY_POSITION_SMS, "true"));
		mPositionSms.check(isChecked ? R.id.position_sms_on : R.id.position_sms_off);
		
		// The stored interval is used directly as a spinner position; for example, "1" selects the
		// second entry.
		int interval = Integer.parseInt(mSettings.optString(KEY_POSITION_SMS_INTERVAL, "0"));
		mPositionSmsPollInterval.setSelection(interval);
		
		// Display positions run 1 to 5 while the setting keys count from 0, so slot 1 reads and
		// writes emergency.contact.0.*.
		mContact1 = new Contact(1, "emergency.contact.0.name", "emergency.contact.0.number", mName1, mNumber1);
		
		mContact2 = new Contact(2, "emergency.contact.1.name", "emergency.contact.1.number", mName2, mNumber2);
		
		mContact3 = new Contact(3, "emergency.contact.2.name", "emergency.contact.2.number", mName3, mNumber3);
		
		mContact4 = new Contact(4, "emergency.contact.3.name", "emergency.contact.3.number", mName4, mNumber4);
		
		mContact5 = new Contact(5, "emergency.contact.4.name", "emergency.contact.4.number", mName5, mNumber5);
	}
	
	/**
	 * One contact slot: it holds the current name and number, the TextViews that show them, and
	 * the keys used to load and save them.
	 */
	private class Contact {
		
		int position;
		String name;
		String number;
		
		TextView nameTV;
		TextView numberTV;
		String nameKey;
		String numberKey;
		
		public Contact(int pos, String nKey, String numKey, TextView nameTV, TextView numberTV) {
			position = pos;
			this.nameTV = nameTV;
			this.numberTV = numberTV;
			this.nameKey = nKey;
			this.numberKey = numKey;
			
			// Loads the stored pair during construction, so the slot shows saved data before any
			// pick.
			updateData(mSettings.optString(nKey, ""), mSettings.optString(numKey, ""));
			
			View contactContainer = null;
			// The position chooses which container row becomes clickable; a position outside 1 to
			// 5 leaves the slot without a click handler.
			switch(position) {
			case 1:
				contactContainer = findViewById(R.id.assistanceContact1);
				break;
			case 2:
				contactContainer = findViewById(R.id.assistanceContact2);
				break;
			case 3:
				contactContainer = findViewById(R.id.assistanceContact3);
				break;
			case 4:
				contactContainer = findViewById(R.id.assistanceContact4);
				break;
			case 5:
				contactContainer = findViewById(R.id.assistanceContact5);
			}
			
			if(contactContainer != null) {
				contactContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Remembers this slot so the picker result lands here.
						mPickContact = Contact.this;
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType(Phone.CONTENT_TYPE);
						startActivityForResult(intent, REQCODE_PICK_CONTACT);
					}
				});
			}
		}
		
		public void updateData(String name, String number) {
			this.name = name;
			this.number = number;
			// An empty name shows the slot number plus the empty string resource, e.g. "3 : "
			// followed by that text; an empty number clears its view.
			if(TextUtils.isEmpty(this.name)) {
				nameTV.setText(position + " : " + getString(R.string.empty));
			}
			else {
				nameTV.setText(position + " : " + name);
			}
			
			if(TextUtils.isEmpty(this.number)) {
				numberTV.setText("");
			}
			else {
				numberTV.setText(this.number);
			}
		}
		
		/**
		 * Exceptions from put are logged and swallowed, so one failing slot does not stop getJson
		 * from returning.
		 */
		public void writeJson(JSONObject json) {
			try {
				json.put(nameKey, this.name);
				json.put(numberKey, this.number);
			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are dropped before the request code is even checked.
        if (data == null) return;

        Uri contactUri = data.getData();
        // The pick is applied only for this request code, only when the result is not cancelled,
        // and only when a slot was tapped.
        if (REQCODE_PICK_CONTACT == requestCode && Activity.RESULT_CANCELED != resultCode && mPickContact != null) {
            if (null == contactUri) return;
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

            if (null == cursor) return;
            try {
                // Only the first row of the picked URI is read; the display name is kept as is,
                // while the number passes through PhoneNumbers.clean, and then updateData shows
                // both.
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                String number = PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                
                mPickContact.updateData(name, number);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
            	// The cursor is closed in every case, including when a column lookup or read
            	// throws.
            	if (cursor != null) cursor.close();
            }
        }
	}
}
