package com.valsalia.mdm.relative.activites;

import android.os.Bundle;

import com.valsalia.mdm.relative.R;

/**
 * Screen for typing an assistance button number. Its fragment returns the number as the
 * "phoneNumber" extra with RESULT_OK.
 */
public class SetUpAssistanceButtonNumberActivity extends DoroMdmActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_assistance_button_number);
	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_settings);
	}
}
