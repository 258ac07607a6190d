package com.valsalia.mdm.relative.activites;

import android.os.Bundle;

import com.valsalia.mdm.relative.R;

/**
 * Email account setup screen. It only sets the layout and the settings action bar title.
 */
public class SetUpEmailAccountActivity extends DoroMdmActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_email_account);
	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_settings);
	}
}
