/*
 * Base class for screens that edit a senior's settings, which are kept as a JSON string on the
 * Senior record. onCreate inflates the subclass layout, reads the senior id from the "_id" extra
 * and loads the Senior in a background loader. onLoadFinished parses the settings into mSettings
 * before calling the subclass hook onSeniorLoadFinished. uploadSettings hands the subclass's
 * getJson result to FPMultipartSettingUploadService and closes the screen, while a local broadcast
 * receiver shows the upload result as a toast when the screen is resumed.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.FPMultipartSettingUploadService;
import com.valsalia.mdm.relative.utilities.BaseAsyncTaskLoader;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractSettingActivity extends Activity implements LoaderManager.LoaderCallbacks<Senior>
{
	/**
	 * A broadcast without a "status" extra falls back to 500 and shows the error toast; only
	 * Constants.REQUEST_SUCCESS counts as success.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getIntExtra("status", 500) == Constants.REQUEST_SUCCESS)
			{
				Toast.makeText(context, R.string.settings_updated, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, R.string.error_loading_settings, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The "_id" key must match what onCreate reads; without it mSeniorId becomes -1.
	 */
	public static void start(Context context, Class<? extends AbstractSettingActivity> cls, long seniorId)
	{
		context.startActivity(new Intent(context, cls).putExtra("_id", seniorId));
	}

	protected long mSeniorId;
	protected Senior mSenior;
	protected JSONObject mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResource());

		mSeniorId = getIntent().getLongExtra("_id", -1);

		((ImageButton) ActionbarHelper.createCustomActionbarWithBackButton(this, getString(R.string.senior_home_set_up_button))
				.findViewById(R.id.actionbar_custom_with_back_right_button)).setVisibility(View.GONE);

		// restartLoader drops any earlier loader with this id, so the senior is reloaded from
		// storage each time onCreate runs.
		getLoaderManager().restartLoader(9632, null, this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so upload results produce toasts only while this
		// screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("FPMultipartSettingUploadService"));
	}

	@Override
	protected void onPause()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public Loader<Senior> onCreateLoader(int id, Bundle args)
	{
		return new BaseAsyncTaskLoader<Senior>(this)
		{
			@Override
			public Senior loadInBackground()
			{
				return Senior.load(Senior.class, mSeniorId);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Senior> loader, Senior senior)
	{
		mSenior = senior;

		try
		{
			// Null settings start as an empty object. On a parse error mSettings keeps its
			// previous value, or starts empty on the first load, and onSeniorLoadFinished still
			// runs.
			if(mSenior.getJsonSettings() != null)
			{
				mSettings = new JSONObject(mSenior.getJsonSettings());
			}
			else
			{
				mSettings = new JSONObject();
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(this, R.string.error_loading_settings, Toast.LENGTH_SHORT).show();
			if(mSettings == null)
			{
				mSettings = new JSONObject();
			}
		}

		onSeniorLoadFinished();
	}

	@Override
	public void onLoaderReset(Loader<Senior> loader)
	{
	}

	protected final void uploadSettings()
	{
		if(ServerUtil.isNetworkAvailable(this))
		{
			try
			{
				// finish runs only after the service has started; if getJson throws, the stack
				// trace is printed and the screen stays open with its edits.
				FPMultipartSettingUploadService.start(this, mSeniorId, getJson());
				finish();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(this, R.string.request_no_network, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Subclasses must follow this contract: getLayoutResource is read first in onCreate,
	 * onSeniorLoadFinished runs after mSenior and mSettings are set, and getJson may throw to stop
	 * an upload.
	 */
	protected abstract int getLayoutResource();
	protected abstract void onSeniorLoadFinished();
	protected abstract JSONObject getJson() throws Exception;
}
