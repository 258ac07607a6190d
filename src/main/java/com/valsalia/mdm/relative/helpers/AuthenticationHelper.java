/*
 * Picks the screen that follows sign-in and registers the device for push notifications first.
 * Registration is attempted only when a network is active or connecting. Routing then checks
 * several cases in order. With no stored username and some device accounts, it opens an account
 * picker. Otherwise it opens the senior home if any senior is active, the contacts screen if
 * seniors exist but none is active, and senior creation if there are none. Every path ends by
 * finishing the calling activity with RESULT_OK.
 */
package com.valsalia.mdm.relative.helpers;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valsalia.mdm.relative.activites.AuthenticationAccountActivity;
import com.valsalia.mdm.relative.activites.ContactsActivity;
import com.valsalia.mdm.relative.activites.CreateSeniorActivity;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.jboss.aerogear.android.Callback;
import org.jboss.aerogear.android.unifiedpush.PushConfig;
import org.jboss.aerogear.android.unifiedpush.PushRegistrar;
import org.jboss.aerogear.android.unifiedpush.Registrations;

public class AuthenticationHelper {
	
	/**
	 * Builds a unified push configuration from server environment values, using the current
	 * username as the alias. Registration runs asynchronously; success is ignored and failure is
	 * only logged.
	 */
	private static void registerToPushNotifications(final Activity context) {
		// Before registration, make sure that the device has internet connection
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();

		// With no active network, registration is skipped for this launch and not retried here.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Registrations registrations;
			PushRegistrar registration;
			PushConfig config;

			registrations = new Registrations();

			try {
				MdmServerEnv env = MdmServerEnv.get(context);
				config = new PushConfig(new URI(env.aerogearUrl), env.gcmSenderId);
				config.setVariantID(env.aerogearVariantId);
				config.setSecret(env.aerogearSecret);
				// The alias is null on the account-picker path, since that path is taken only when
				// no username is stored.
				config.setAlias(User.getInstance().getUsername());
				registration = registrations.push("unifiedpush", config);
			} catch (URISyntaxException e) {
				Log.e("Aerogear", "URI Syntax exception");
				// A malformed aerogearUrl is treated as a configuration error and propagates out
				// of launchNextActivity as an unchecked exception.
				throw new RuntimeException(e);
			}

			// The application context is passed, so the asynchronous registration is not tied to
			// the activity, which finishes at the end of launchNextActivity.
			registration.register(context.getApplicationContext(), new Callback<Void>() {
						private static final long serialVersionUID = 1L;

						@Override
						public void onSuccess(Void ignore) {
						}

						@Override
						public void onFailure(Exception exception) {
							Log.e("AuthenticationActivity", exception.getMessage(), exception);
						}
					});
		}
	}

	public static void launchNextActivity(Activity context, Account[] accounts) {
		registerToPushNotifications(context);

		List<Senior> seniors = Senior.getAll();
		List<Senior> activeSeniors = Senior.getAllActive();

		// This check wins even when seniors exist. Example: no stored username and two device
		// accounts opens the picker with both account names under "accounts".
		if (User.getInstance().getUsername() == null && accounts != null && accounts.length > 0) {
			Intent intent = new Intent(context, AuthenticationAccountActivity.class);
			ArrayList<String> accountsNameList = new ArrayList<>();
			for (Account account : accounts) {
				accountsNameList.add(account.name);
			}
			intent.putStringArrayListExtra("accounts", accountsNameList);
			context.startActivity(intent);
		} else if (seniors != null && seniors.size() != 0) {
			// Both fallback screens receive "isFirstPage" set to true.
			if (activeSeniors != null && activeSeniors.size() > 0) {
				Intent intent = new Intent(context, SeniorHomeActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ContactsActivity.class);
				intent.putExtra("isFirstPage", true);
				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(context, CreateSeniorActivity.class);
			intent.putExtra("isFirstPage", true);
			context.startActivity(intent);
		}

		// Runs after every branch, so the caller always receives RESULT_OK and this activity
		// leaves the back stack.
		context.setResult(Activity.RESULT_OK);
		context.finish();
	}
}
