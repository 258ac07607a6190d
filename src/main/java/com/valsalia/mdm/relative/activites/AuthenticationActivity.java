/*
 * Entry screen that decides whether the user can skip account setup, based on the Google accounts
 * on the device and the stored User. If the stored username matches a device account, or there is
 * no stored user and at least one account exists, it launches the next activity. Otherwise it
 * shows a layout offering to create a Google account through AccountManager. After a successful
 * create, the flow continues with just that account. The opt-in screen is checked on every resume.
 */
package com.valsalia.mdm.relative.activites;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;
import com.valsalia.mdm.relative.helpers.AuthenticationHelper;
import com.valsalia.mdm.relative.models.User;

import java.io.IOException;

public class AuthenticationActivity extends FragmentActivity {

    /**
     * Holds either every Google account on the device or, after createAccount succeeds, a
     * one-element array with the new account. getAccounts exposes it.
     */
    private Account[] mAccounts;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = AccountManager.get(this);
        mAccounts = accountManager.getAccountsByType("com.google");

        User currentUser = User.getInstance();

        if (currentUser.getUsername() != null) {
            // Each device account name is compared with the stored username. A match hands the
            // full account list to the next activity.
            for (int position = 0; position < mAccounts.length; position++) {
                if (mAccounts[position].name.equals(currentUser.getUsername()))
                    AuthenticationHelper.launchNextActivity(this, mAccounts);
            }
        }
        // Without a stored user, any Google account lets the flow continue. The create-account
        // screen is shown when there are no accounts, or when none has the stored username.
        if (currentUser.getUsername() == null || !isFinishing()) {
            if (currentUser.getUsername() == null && mAccounts != null && mAccounts.length > 0)
                AuthenticationHelper.launchNextActivity(this, mAccounts);
            else {
                setContentView(R.layout.activity_authentication);
                ActionbarHelper.createCustomActionbar(this).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the terms screen comes back until they are accepted.
        OptInScreen.startIfNeeded(this);
    }

    public void cancelAuthentication(View view) {
        finish();
    }

    @SuppressWarnings("deprecation")
	public void createAccount(View view) {
        // The callback reads the outcome of the add-account flow started below. A cancel, an
        // authenticator error or an I/O error is only logged, which leaves data null so nothing is
        // launched.
        AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> pFuture) {
            	Bundle data = null;
                try {
                    data = pFuture.getResult();
                } catch (OperationCanceledException e) {
                    Log.e("Create Google account", (e.getMessage() != null ? e.getMessage() : ""));
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    Log.e("Create Google account", (e.getMessage() != null ? e.getMessage() : ""));
                } catch (IOException e) {
                    Log.e("Create Google account", (e.getMessage() != null ? e.getMessage() : ""));
                }
                if (pFuture.isDone() && data != null) {
                    mAccounts = new Account[1];
                    // The result bundle gives the new account's name under "authAccount" and its
                    // type under "accountType". These are wrapped into a single Account.
                    mAccounts[0] = new Account(data.getString("authAccount"), data.getString("accountType"));
                    AuthenticationHelper.launchNextActivity(AuthenticationActivity.this, mAccounts);
                }
            }
        };

        AccountManager accountManager = AccountManager.get(this);
        // The activity is passed so AccountManager can start the add-account UI itself. No handler
        // is given, so the callback runs on the main thread.
        accountManager.addAccount("com.google", null, null, null, this, accountManagerCallback, null);
    }

    public Account[] getAccounts() {
        return this.mAccounts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches OptInScreen.startIfNeeded, so a refused opt-in closes this screen too.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
