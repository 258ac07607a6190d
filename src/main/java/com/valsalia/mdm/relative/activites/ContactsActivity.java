/*
 * Contacts screen whose action bar gets an add button that opens CreateSeniorActivity. When a
 * result arrives under REQUEST_CODE_SENIOR_SEND_NOTIFICATION with RESULT_OK, the senior's username
 * is taken from it and SeniorNotificationLoader is restarted with it. A toast then reports whether
 * the invitation was sent.
 */
package com.valsalia.mdm.relative.activites;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;
import com.valsalia.mdm.relative.services.SeniorNotificationLoader;
import com.valsalia.mdm.relative.utilities.Constants;

public class ContactsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Boolean> {

	/**
	 * Username of the senior being notified, used by the loader and as the argument of both toast
	 * strings.
	 */
	private String mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		View actionbar_custom = ActionbarHelper.createCustomActionbarWithBackButton(this, getString(R.string.actionbar_contacts));
		// The custom action bar's right button is hidden by default, so it is made visible and
		// turned into an add button here.
		ImageButton rightButton = (ImageButton) actionbar_custom.findViewById(R.id.actionbar_custom_with_back_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ico_add);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsActivity.this, CreateSeniorActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contacts_menu, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result is ignored, and super is called only on this path.
		if (requestCode == Constants.REQUEST_CODE_SENIOR_SEND_NOTIFICATION && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			// The caller must put "seniorUsername" in the result, since it is what the loader
			// sends to and what the toast names.
			mAccount = data.getStringExtra("seniorUsername");
			// restartLoader discards a previous result, so each returned senior triggers a fresh
			// send for that username.
			getLoaderManager().restartLoader(8888, null, this);
		}
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		return new SeniorNotificationLoader(this, mAccount);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean isCompleted) {
		if ( this != null ) {
			// isCompleted is unboxed, so the loader must deliver a non-null value.
			if ( isCompleted ) {
				Toast.makeText(this, getResources().getString(R.string.create_senior_invitation_sent, mAccount), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.create_senior_invitation_notsent, mAccount), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {}
}
