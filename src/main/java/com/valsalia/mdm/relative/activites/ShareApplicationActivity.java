/*
 * Shows the application picker layout with a custom action bar that has a back button.
 * ShareActivity starts it for a result and reads the "label" and "packageName" extras from it.
 */
package com.valsalia.mdm.relative.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;

public class ShareApplicationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_application);
		ActionbarHelper.createCustomActionbarWithBackButton(this, getString(R.string.actionbar_share));
	}
}
