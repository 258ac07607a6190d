/*
 * Shows the home set-up settings screen and refreshes the current senior's device settings from
 * the server through a bound request service. The refresh button calls refreshSettings. That
 * method blocks further clicks through mCanClick, shows the fragment's progress bar and arms a
 * timeout runnable. It then binds and starts SimpleRequestService with request id 10. Once
 * connected, RequestServiceConnection gives the service a Handler, and the reply rewrites the
 * senior's settings and quick-dial slots before hideLoader cancels the timeout. If the timeout
 * fires first, RefreshedRunnable re-enables clicks and hides the progress bar. onStop unbinds the
 * service and cancels any pending timeout.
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
import com.valsalia.mdm.relative.fragments.SetUpHomeFragment;
import com.valsalia.mdm.relative.helpers.JsonHelper;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.services.SimpleRequestService;
import com.valsalia.mdm.relative.services.StreamRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class SetUpHomeActivity extends DoroMdmActivity {
	
	/**
	 * Created lazily on the first refresh and reused for every later bind, so onStop always
	 * unbinds the same object.
	 */
	private RequestServiceConnection mServiceConnection;
	/**
	 * False while a refresh is pending. It is set back to true by hideLoader, by RefreshedRunnable
	 * or through setCanClick.
	 */
	private boolean mCanClick;
	/**
	 * The handler and runnable of the current timeout are kept so stopTimer can cancel it when a
	 * reply arrives or the activity stops.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts unlocked so the first refresh is accepted.
		mCanClick = true;
		setContentView(R.layout.activity_set_up_home);
	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_settings);
	}
	
	@Override
    protected void setActionbarRightButton(ImageButton rightButton) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ico_refresh);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button always sends "POST", so a tap while offline shows the no-network
				// toast.
				refreshSettings("POST", UrlHelper.getRefreshDeviceSettingsUrl(mCurrentSenior.getUsername()));
			}
		});
    }
	
	/**
	 * Does nothing while a refresh is pending. When offline it shows a toast only for "POST". When
	 * the network is up but ServerUtil.servicesConnected is false, it returns without locking or
	 * showing anything.
	 */
	public void refreshSettings(String requestMethod, String url) {
		
		if (mCanClick) {
			if (ServerUtil.isNetworkAvailable(this)) {
				if (ServerUtil.servicesConnected(this)) {
					// Locked before any work is started, so repeated taps during the request are
					// ignored.
					mCanClick = false;
					
					SetUpHomeFragment fragment = (SetUpHomeFragment) getSupportFragmentManager().findFragmentById(R.id.set_up_home_container);
					fragment.getProgressBar().setVisibility(View.VISIBLE);
					
					// A fresh Handler is created on the calling thread's looper. The timeout
					// runnable runs there after Constants.TIMEOUT_DELAY.
					mHandler = new Handler();
					mRunnable = new RefreshedRunnable(this);
					mHandler.postDelayed(mRunnable, Constants.TIMEOUT_DELAY);
					
					if (mServiceConnection == null) {
						mServiceConnection = new RequestServiceConnection();
					}
					
					Intent intent = new Intent(this, SimpleRequestService.class);
					intent.putExtra("requestId", 10);
					intent.putExtra("method", requestMethod);
					intent.putExtra("url", url);
					intent.putExtra("seniorUsername", mCurrentSenior.getUsername());
					
					// Binding lets onServiceConnected hand the service a reply handler. Starting
					// the service as well keeps it running independently of the binding.
					getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
					getApplicationContext().startService(intent);
				}
			}
			else if (requestMethod.equals("POST")) {
				// Only notify about the missing network for POST refreshes
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Clearing mRunnable makes a second call a no-op. mHandler is kept and replaced on the next
	 * refresh.
	 */
	public void stopTimer() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}
	
	@Override
	protected void onStop() {
		// Unbinding a connection that is not bound throws, for example after an earlier onStop.
		// The exception is only logged.
		if (mServiceConnection != null) {
			try {
				getApplicationContext().unbindService(mServiceConnection);
			}
			catch(Exception e) {
				Log.e("Set up home", "Unbind service exception");
			}
		}
		// Cancelling the timer here stops the timeout toast from appearing after the screen has
		// stopped.
		stopTimer();
		super.onStop();
	}
	
	public void setCanClick(boolean canClick) {
		this.mCanClick = canClick;
	}
	
	protected class RequestServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the service's onBind to return a RequestServiceBinder.
			RequestServiceBinder binder = (RequestServiceBinder) service;
			
			// onServiceConnected runs on the main thread, so this Handler delivers replies on the
			// UI thread. That is why the callback can touch views and show toasts.
			Handler msgHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (msg != null && msg.obj != null) {
						// The service sends the string "noResult" when there is no answer. Any
						// other object is parsed as RequestContent JSON.
						boolean displayError = msg.obj.equals("noResult");
						
						if (!displayError) {
							Gson gson = new Gson();
							RequestContent requestContent = gson.fromJson(
									(String) msg.obj, RequestContent.class);
							
							// Any status other than Constants.REQUEST_SUCCESS is reported as an
							// error, and the stored settings stay untouched.
							displayError = requestContent.getStatus() != Constants.REQUEST_SUCCESS;
							
							// Display set up home informations
							if (!displayError && !requestContent.getData().isJsonNull()) {
								JsonObject jsonObject = (JsonObject) requestContent.getData();
								// Copies the settings fields of the reply into mCurrentSenior.
								JsonHelper.getSettingsFromJson(jsonObject, mCurrentSenior);
								
								// QUICK DIAL
								// Get quick contacts
								JsonArray quickContacts = null;
								// An empty object or a missing "quick.contacts" key leaves
								// quickContacts null, so every slot becomes an empty placeholder.
								if (!jsonObject.toString().equals("{}") && jsonObject.has("quick.contacts")) {
									quickContacts = jsonObject.get("quick.contacts").getAsJsonArray();
								}
								
								// All stored contacts of the senior are deleted first. Each slot
								// is then either downloaded again or saved as an empty
								// placeholder.
								Contact.deleteAllForSenior(mCurrentSenior.getId(), SetUpHomeActivity.this);
								for (int i=0; i<Constants.QUICK_CONTACT_COUNT; i++) {
									String contactFileName = null;
									if (quickContacts != null) {
										// Strips the "cid:" prefix, so "cid:abc.vcf" becomes
										// "abc.vcf" for the download URL.
										contactFileName = quickContacts.get(i).getAsString().replace("cid:", "");
									}
									
									if (contactFileName != null && contactFileName.length() > 0) {
										// Request id 11 and the slot position go with the
										// download, so the stream service knows which slot it
										// fills.
										Intent intent = new Intent(SetUpHomeActivity.this, StreamRequestService.class);
										intent.putExtra("requestId", 11);
										intent.putExtra("position", i);
										intent.putExtra("url", UrlHelper.getQuickContactsUrl(mCurrentSenior.getUsername(), contactFileName));
										intent.putExtra("seniorUsername", mCurrentSenior.getUsername());

						        		startService(intent);
									}
									else {
										// A contact with a null first name is stored to mark slot
										// i as empty.
										Contact contact = new Contact();
										contact.setFirstname(null);
										contact.setSenior(mCurrentSenior);
										contact.setPosition(i);
										contact.save();
									}
								}
							}
						}
						
						if (displayError) {
							Toast.makeText(
									getApplicationContext(),
									getApplicationContext().getString(
											R.string.request_error),
									Toast.LENGTH_SHORT).show();
						}
						// Any answer, a 200 with null data included, hides the loader.
						hideLoader();
					}
					else {
						Log.e("SetUpHomeActivity - RequestServiceConnection - handleMessage", "Erreur message null");
					}
					
					return true;
				}
			});
			
			binder.setHandler(msgHandler);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}

		private void hideLoader(){
			// Skipped while finishing, so the fragment's views are not touched. In that case
			// mCanClick stays false.
			if (!isFinishing()) {
				stopTimer();
				SetUpHomeFragment fragment = (SetUpHomeFragment) getSupportFragmentManager().findFragmentById(R.id.set_up_home_container);
				fragment.getProgressBar().setVisibility(View.GONE);
				mCanClick = true;
			}
		}
	}
	
	/**
	 * Static with a weak reference, so the pending timeout does not keep a closed activity alive.
	 */
	private static class RefreshedRunnable implements Runnable {
		private final WeakReference<SetUpHomeActivity> mActivity;
		
		public RefreshedRunnable(SetUpHomeActivity activity) {
			mActivity = new WeakReference<SetUpHomeActivity>(activity);
		}
		
		public void run() {
			// Does nothing if the activity has been collected or is finishing.
			if (mActivity.get() != null && !mActivity.get().isFinishing()) {
				mActivity.get().mCanClick = true;
				Toast.makeText(mActivity.get(), mActivity.get().getString(R.string.request_refresh_error), Toast.LENGTH_SHORT).show();
				SetUpHomeFragment fragment = (SetUpHomeFragment) mActivity.get().getSupportFragmentManager().findFragmentById(R.id.set_up_home_container);
				fragment.getProgressBar().setVisibility(View.GONE);
			}
		}
	}
}
