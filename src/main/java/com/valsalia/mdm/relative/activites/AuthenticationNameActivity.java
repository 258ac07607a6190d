/*
 * Screen where the user enters a name during authentication, with back and cancel both gated by a
 * flag that other code toggles through setCanClick. While the flag is false, neither back nor the
 * cancel button leaves the screen.
 */
package com.valsalia.mdm.relative.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;

public class AuthenticationNameActivity extends FragmentActivity {

    /**
     * Starts true. While false, onBackPressed and cancelAuthentication do nothing.
     */
    private boolean mCanClick = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_name);
        ActionbarHelper.createCustomActionbar(this).setVisibility(View.INVISIBLE);
        OptInScreen.startIfNeeded(this);
    }

    @Override
    public void onBackPressed() {
        if ( mCanClick ) {
            super.onBackPressed();
        }
    }

    public void cancelAuthentication(View view) {
        if ( mCanClick ) {
            // RESULT_CANCELED lets the caller tell a cancel apart from the RESULT_OK that ends
            // AuthenticationAccountActivity.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public boolean canClick() {
        return mCanClick;
    }

    public void setCanClick(boolean canClick) {
        mCanClick = canClick;
    }
}
