/*
 * Blocking popup telling the user an app update is required. Its one button opens the store page
 * for this app's own package, and the back key is swallowed so the popup cannot be dismissed with
 * back.
 */
package com.valsalia.mdm.relative.activites;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.valsalia.mdm.relative.R;

public class PopupAppUpdateRequiredActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_popup_app_update_required);

		Button openPlayStore = (Button) findViewById(R.id.openPlayStore);
		openPlayStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPackageName makes the link point at whichever package is installed, with no
				// hard-coded id.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super means Activity never starts tracking the back key,
		// so the popup is not closed by back.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) return false;
		return super.onKeyDown(keyCode, event);
	}
}
