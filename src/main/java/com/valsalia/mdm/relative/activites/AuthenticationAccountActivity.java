/*
 * Asks the user to pick an account, then checks with RelativeExistLoader whether that account is
 * already known. A known account goes straight to the next activity. An unknown one is passed to
 * AuthenticationNameActivity, and a successful result from it ends this screen. The opt-in screen
 * may be shown first, and refusing it also ends this screen.
 */
package com.valsalia.mdm.relative.activites;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;
import com.valsalia.mdm.relative.helpers.AuthenticationHelper;
import com.valsalia.mdm.relative.services.RelativeExistLoader;
import com.valsalia.mdm.relative.utilities.Constants;

public class AuthenticationAccountActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Set by checkAccountExisted before the loader restarts, and read both when the loader is
     * built and when its result arrives.
     */
    private String mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_account);
        ActionbarHelper.createCustomActionbar(this).setVisibility(View.INVISIBLE);
        OptInScreen.startIfNeeded(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from AuthenticationNameActivity, started in onLoadFinished, means setup is
        // done.
        if ( requestCode == Constants.REQUEST_CODE_AUTHENTICATION && resultCode == RESULT_OK) {
            finish();
        }
        else if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    public void checkAccountExisted(String account) {
        mAccount = account;
        // restartLoader makes a new loader with id 8888 on each pick, so the account checked is
        // the one picked.
        getLoaderManager().restartLoader(8888, null, this);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new RelativeExistLoader(this, mAccount);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean found) {
        // A known account continues with no account list, since the existence check already
        // settled which account is used.
        if (found) {
            AuthenticationHelper.launchNextActivity(this, null);
        }
        else {
            Intent intent = new Intent(AuthenticationAccountActivity.this, AuthenticationNameActivity.class);
            // The picked account travels under the "accountSelected" extra so the name screen can
            // use it.
            intent.putExtra("accountSelected", mAccount);
            startActivityForResult(intent, Constants.REQUEST_CODE_AUTHENTICATION);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {}
}
