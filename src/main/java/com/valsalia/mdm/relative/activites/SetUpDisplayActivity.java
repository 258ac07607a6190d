package com.valsalia.mdm.relative.activites;

import android.os.Bundle;

import com.valsalia.mdm.relative.R;

/**
 * Display setup screen. It only sets the layout and the settings action bar title.
 */
public class SetUpDisplayActivity extends DoroMdmActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_display);
	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_settings);
	}
}
