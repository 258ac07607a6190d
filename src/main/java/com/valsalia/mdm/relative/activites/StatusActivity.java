/*
 * Shows a senior's device status and lets the user ask the server for a fresh reading from the
 * action bar's refresh button. A refresh sets mCanClick to false, shows the StatusFragment
 * progress bar, arms a timeout on mHandler, and binds to and starts SimpleRequestService with the
 * request passed as intent extras. The service answers through the Handler given in
 * onServiceConnected, and hideLoader then cancels the timeout and unlocks clicks. If no answer
 * comes first, RefreshedRunnable unlocks clicks and hides the bar, and onStop unbinds and cancels
 * the timer.
 */
package com.valsalia.mdm.relative.activites;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.fragments.StatusFragment;
import com.valsalia.mdm.relative.helpers.JsonHelper;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.services.SimpleRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class StatusActivity extends DoroMdmActivity
{
	/**
	 * Created on the first refresh and reused afterwards, so onStop has one connection to unbind.
	 */
	private RequestServiceConnection mServiceConnection;

	/**
	 * False from the start of a refresh until hideLoader or the timeout sets it back, so a refresh
	 * cannot start while another one is pending.
	 */
	private boolean mCanClick;

	private Handler mHandler;

	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCanClick = true;
		setContentView(R.layout.activity_status);

	}

	@Override
	protected String getActionBarLabel()
	{
		return getString(R.string.actionbar_status);
	}

	@Override
	protected void setActionbarRightButton(ImageButton rightButton)
	{
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ico_refresh);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Always a POST, so an offline tap on this button gets the no-network toast.
				refreshStatus("POST",
							  UrlHelper.getRefreshDeviceMetricsUrl(mCurrentSenior.getUsername()));
			}
		});
	}

	/**
	 * Cancels the pending timeout so RefreshedRunnable does not run after an answer or onStop.
	 */
	public void stopTimer()
	{
		if (mHandler != null && mRunnable != null)
		{
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}

	/**
	 * Method to refresh the status of the device
	 */
	public void refreshStatus(String method, String url)
	{
		// A tap is dropped with no feedback while a refresh is pending or when the services check
		// fails; only an offline POST shows a message.
		if (mCanClick)
		{
			if (ServerUtil.isNetworkAvailable(this))
			{
				if (ServerUtil.servicesConnected(this))
				{
					mCanClick = false;
					StatusFragment statusFragment = (StatusFragment) getSupportFragmentManager()
						.findFragmentById(R.id.status_container);
					statusFragment.getProgressBar().setVisibility(View.VISIBLE);

					// Each refresh gets a new Handler on the calling thread's looper, and the
					// timeout fires after Constants.TIMEOUT_DELAY unless stopTimer removes it
					// first.
					mHandler = new Handler();
					mRunnable = new RefreshedRunnable(this);
					mHandler.postDelayed(mRunnable, Constants.TIMEOUT_DELAY);

					// Start Service
					if (mServiceConnection == null)
					{
						mServiceConnection = new RequestServiceConnection();
					}

					final Intent intent = new Intent(StatusActivity.this, SimpleRequestService.class);
					intent.putExtra("requestId", 9);
					intent.putExtra("method", method);
					intent.putExtra("url", url);
					intent.putExtra("seniorUsername",
									mCurrentSenior.getUsername());

					// Bound through the application context because onStop unbinds through the
					// same context; startService keeps the service running apart from the binding.
					getApplicationContext()
						.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
					getApplicationContext().startService(intent);
				}
			}
			else
			{
				if (method.equals("POST"))
				{
					Toast.makeText(getApplicationContext(),
								   getApplicationContext().getString(R.string.request_no_network),
								   Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	protected class RequestServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName component, IBinder iBinder)
		{
			RequestServiceBinder binder = (RequestServiceBinder) iBinder;
			// msg.obj is handled either as the literal "noResult" or as a JSON string parsed into
			// RequestContent.
			binder.setHandler(new Handler(new Handler.Callback()
			{
				@Override public boolean handleMessage(Message msg)
				{
					// A message without obj is consumed, but the progress bar and click lock are
					// left for the timeout to clear.
					if (msg != null && msg.obj != null)
					{
						boolean hasError = "noResult".equals(msg.obj);
						if (!hasError)
						{
							Gson gson = new Gson();
							RequestContent content = gson
								.fromJson((String) msg.obj, RequestContent.class);
							// Any status other than Constants.REQUEST_SUCCESS becomes an error
							// toast; success with an object in data updates mCurrentSenior.
							hasError = (content.getStatus() != Constants.REQUEST_SUCCESS);
							// A 200 whose data is JSON null does not update the senior.
							if (!hasError && !content.getData().isJsonNull())
							{
								JsonObject data = (JsonObject) content.getData();
								JsonHelper.getStatusFromJson(data, mCurrentSenior);
							}
						}

						if (hasError)
						{
							Toast.makeText(getApplicationContext(),
										   getApplicationContext().getString(R.string.request_error),
										   Toast.LENGTH_SHORT).show();
						}
						hideLoader();
					}
					return true;
				}
			}));
		}

		private void hideLoader()
		{
			// While finishing, the UI is left alone and mCanClick stays false. An answer cancels
			// the pending timeout.
			if (!isFinishing())
			{
				stopTimer();
				StatusFragment statusFragment = (StatusFragment) getSupportFragmentManager()
					.findFragmentById(R.id.status_container);
				statusFragment.getProgressBar().setVisibility(View.GONE);
				mCanClick = true;
			}
		}

		@Override public void onServiceDisconnected(ComponentName name)
		{
			// Do nothing
		}
	}

	@Override protected void onStop()
	{
		if (mServiceConnection != null)
		{
			// unbindService throws IllegalArgumentException when the connection is not bound, for
			// example on a later onStop after an earlier one already unbound it, so the exception
			// is only logged.
			try
			{
				getApplicationContext().unbindService(mServiceConnection);
			}
			catch (Exception e)
			{
				Log.e("Status", "Unbind service exception");
			}
		}
		stopTimer();
		super.onStop();
	}

	/**
	 * Method to set if the user can click for refresh purpose
	 */
	public void setCanClick(boolean canClick)
	{
		mCanClick = canClick;
	}

	/**
	 * Static, with only a weak reference, so the queued timeout does not keep the activity
	 * reachable; it does nothing once the activity is gone or finishing.
	 */
	private static class RefreshedRunnable implements Runnable
	{
		private final WeakReference<StatusActivity> mActivity;

		public RefreshedRunnable(StatusActivity activity)
		{
			this.mActivity = new WeakReference<StatusActivity>(activity);
		}

		@Override public void run()
		{
			if (mActivity.get() != null)
			{
				StatusActivity statusActivity = mActivity.get();
				if (!statusActivity.isFinishing())
				{
					// A late answer after this still reaches hideLoader, which hides the bar
					// again.
					statusActivity.setCanClick(true);
					Toast.makeText(statusActivity, statusActivity.getString(R.string.request_refresh_error),
								   Toast.LENGTH_SHORT).show();
					StatusFragment statusFragment = (StatusFragment) statusActivity
						.getSupportFragmentManager()
						.findFragmentById(R.id.status_container);
					statusFragment.getProgressBar().setVisibility(View.GONE);
				}
			}
		}
	}

}
