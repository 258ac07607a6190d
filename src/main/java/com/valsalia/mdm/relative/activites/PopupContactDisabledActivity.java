package com.valsalia.mdm.relative.activites;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.services.DisableSeniorLoader;

/**
 * Popup for a hidden senior (extra "username"). Accepting shows the senior again on the server and
 * locally; declining just closes the popup.
 */
public class PopupContactDisabledActivity extends Activity implements LoaderManager.LoaderCallbacks<Integer> {

	private String mUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_contact_disabled);

		mUsername = getIntent().getStringExtra("username");

		findViewById(R.id.acceptBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// restartLoader, so a tap after a failure sends a new request.
				getLoaderManager().restartLoader(8888, null, PopupContactDisabledActivity.this);
			}
		});

		findViewById(R.id.declineBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args) {
		return new DisableSeniorLoader(this, mUsername, false);
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer result) {
		// 0 means the senior is shown again; the contacts list follows the stored change.
		if (result == 0) {
			finish();
		}
		else {
			Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<Integer> loader) {}
}
