/*
 * Notice screen that can be turned off with a "do not show again" box stored in default shared
 * preferences. When the notice is turned off it forwards straight to AuthenticationActivity.
 * Otherwise it offers a store link or an OK button. The box's state is written back when the
 * activity is destroyed.
 */
package com.valsalia.mdm.relative.activites;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.valsalia.mdm.relative.R;

public class EndOfLifeActivity extends Activity {

	/**
	 * Defaults to true when absent, so the notice shows until onDestroy writes false.
	 */
	private final static String CAN_SHOW_END_OF_LIFE_NOTICE = "canShowEndOfLifeNotice";
	private CheckBox mDoNotShowAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Once the user has opted out, the notice is skipped and authentication starts directly.
		if ( ! prefs.getBoolean(CAN_SHOW_END_OF_LIFE_NOTICE, true)) {
			startActivity(new Intent(this, AuthenticationActivity.class));
			finish();
		}
		setContentView(R.layout.activity_end_of_life);
		mDoNotShowAgain = (CheckBox) findViewById(R.id.do_not_show_again);
	}

	public void onDownloadCnCClicked(View pButton) {
		// Checking the box here means following the download link also turns the notice off,
		// because onDestroy persists the box's state.
		mDoNotShowAgain.setChecked(true);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valsalia.cnc.mobile")));
		} catch (ActivityNotFoundException anfe) {
			// Without an app that handles market links, the error is only printed and the screen
			// still finishes.
			anfe.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a checked box writes false. Leaving it unchecked keeps the stored value, so the
		// notice comes back next time.
		if (mDoNotShowAgain.isChecked()) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(CAN_SHOW_END_OF_LIFE_NOTICE, false).apply();
		}
	}

    public void onOkClicked(View pView) {
		startActivity(new Intent(this, AuthenticationActivity.class));
		finish();
    }
}
