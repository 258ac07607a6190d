/*
 * Asks for a feature-phone senior's password and sends it to the server for that senior, whose
 * username arrives as the "username" extra set by start. The confirm button POSTs the password
 * through Volley, and this activity acts as both the success and the error listener. On success, a
 * local Senior record is saved in the background, SeniorsRequestService and
 * FPSettingDownloadService are started, and the app reopens SeniorHomeActivity in a fresh task. On
 * failure, the button is enabled again and an error toast is shown.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.helpers.InputHelper;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.services.FPSettingDownloadService;
import com.valsalia.mdm.relative.services.SeniorsRequestService;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.valsalia.mdm.relative.utilities.VolleyManager;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AuthenticateFeaturePhoneSenior extends Activity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener
{
	private static final String TAG = AuthenticateFeaturePhoneSenior.class.getSimpleName();

	public static void start(Context context, String username)
	{
		context.startActivity(new Intent(context, AuthenticateFeaturePhoneSenior.class).putExtra("username", username));
	}

	EditText mPassword;
	Button mConfirm;
	ProgressBar mProgress;
	String mUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authenticate_feature_phone_senior);

		mUsername = getIntent().getStringExtra("username");
		mPassword = (EditText) findViewById(R.id.password);
		mConfirm = (Button) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == mConfirm.getId())
		{
			sendRelativeRequest();
		}
	}

	private void sendRelativeRequest()
	{
		// Nothing is sent unless InputHelper.checkRequired accepts the password field, and the
		// button is disabled before sending so a second tap cannot send it again.
		if (InputHelper.checkRequired(mPassword))
		{
			if (!ServerUtil.isNetworkAvailable(this))
			{
				Toast.makeText(this, R.string.request_no_network, Toast.LENGTH_SHORT).show();
			}
			else
			{
				enableClick(false);

				try
				{
					// Example: username "s1" gives apiUrl + "/relative/seniors/s1", with the body
					// {"password": typed text}.
					String url = MdmServerEnv.get(this).apiUrl + "/relative/seniors/" + mUsername;

					JSONObject body = new JSONObject().put("password", mPassword.getText().toString());

					VolleyManager.addRequest(VolleyManager.get().object(Request.Method.POST, true, url,
							body, this, this));
				}
				catch (Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void onResponse(JSONObject response)
	{
		// The response body is never read, so any success reply is enough. Saving and starting the
		// services run off the main thread, and onPostExecute then navigates on the main thread.
		new AsyncTask<Void, Void, Long>(){
			@Override
			protected Long doInBackground(Void... params) {
				Senior senior = new Senior();
				senior.setUsername(mUsername);
				senior.setActive(true);
				senior.setWriteAuthorized(true);
				senior.setReadAuthorized(true);
				senior.setPhoneModel("622");
				senior.save();

				User user = User.getInstance();
				Intent intent = new Intent(AuthenticateFeaturePhoneSenior.this, SeniorsRequestService.class);
				intent.putExtra("userUsername", user.getUsername());
				startService(intent);

				FPSettingDownloadService.start(AuthenticateFeaturePhoneSenior.this, mUsername);

				// The returned id reaches onPostExecute but is not used there.
				return senior.getId();
			}

			@Override
			protected void onPostExecute(Long result) {
				Intent intent = new Intent(AuthenticateFeaturePhoneSenior.this, SeniorHomeActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity of the old task, so
				// Back from the home screen does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				AuthenticateFeaturePhoneSenior.this.finish();
			}
		}.execute();
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		enableClick(true);
		Toast.makeText(this, R.string.request_error, Toast.LENGTH_SHORT).show();
	}

	private void enableClick(boolean enable)
	{
		mConfirm.setEnabled(enable);
		// The button and the progress bar always switch together: when the button is enabled, the
		// progress bar is hidden.
		mProgress.setVisibility(enable ? View.GONE : View.VISIBLE);
	}
}
