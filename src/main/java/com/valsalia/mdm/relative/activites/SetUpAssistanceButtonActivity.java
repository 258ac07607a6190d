package com.valsalia.mdm.relative.activites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.adapters.AssistanceButtonNumberItemAdapter;
import com.valsalia.mdm.relative.fragments.SetUpAssistanceButtonFragment;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

/**
 * Assistance button setup screen. It applies the action chosen in the menu popup to the number
 * selected in the adapter: a number picked from the contacts, a number typed in, or none.
 */
public class SetUpAssistanceButtonActivity extends DoroMdmActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_assistance_button);
	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_settings);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			// Request 4 is the menu popup; its result code is the chosen action: 4 contact,
			// 5 typed number, 6 remove.
			case Constants.PICK_ASSISTANT_BUTTON_MENU:
				switch (resultCode) {
					case Constants.REQUEST_CODE_ASSISTANT_BUTTON_CONTACT:
						Intent pickIntent = new Intent(Intent.ACTION_PICK);
						pickIntent.setType(Phone.CONTENT_TYPE);
						startActivityForResult(pickIntent, Constants.PICK_CONTACT);
						break;
					case Constants.REQUEST_CODE_ASSISTANT_BUTTON_NUMBER:
						Intent numberIntent = new Intent(this, SetUpAssistanceButtonNumberActivity.class);
						numberIntent.putExtra("seniorId", mCurrentSenior.getId());
						startActivityForResult(numberIntent, Constants.PICK_ASSISTANT_BUTTON_NUMBER);
						break;
					case Constants.REQUEST_CODE_ASSISTANT_BUTTON_REMOVE:
						setSelectedPhoneNumber(null);
						break;
				}
				break;
			// Request code 2 is a phone number picked from the contacts.
			case Constants.PICK_CONTACT:
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							setSelectedPhoneNumber(PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(Phone.NUMBER))));
						}
						cursor.close();
					}
				}
				break;
			// Request code 5 is the number typed in SetUpAssistanceButtonNumberActivity.
			case Constants.PICK_ASSISTANT_BUTTON_NUMBER:
				if (resultCode == RESULT_OK && data != null) {
					setSelectedPhoneNumber(data.getStringExtra("phoneNumber"));
				}
				break;
		}
	}
	
	/**
	 * Sets the value of the number whose menu was opened, found by its own position. It is stored
	 * with the other rows when the fragment's save button sends the settings.
	 */
	private void setSelectedPhoneNumber(String value) {
		SetUpAssistanceButtonFragment fragment = (SetUpAssistanceButtonFragment) getSupportFragmentManager().findFragmentById(R.id.set_up_assistance_button_container);
		AssistanceButtonNumberItemAdapter adapter = fragment.getAdapter();
		
		for (int i = 0; i < adapter.getCount(); i++) {
			PhoneNumber phoneNumber = adapter.getItem(i);
			if (phoneNumber.getPosition() == adapter.getSelectedPhonePosition()) {
				phoneNumber.setValue(value);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
