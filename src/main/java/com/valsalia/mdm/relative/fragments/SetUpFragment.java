/*
 * Abstract base for the setup screens. On attach it registers a content observer on the Senior
 * table URI that calls the subclass hooks refreshSettingsValue and refreshSettingsPermission, and
 * it unregisters the observer in onDestroy. sendSetUpRequest sends a POST through
 * MultipartFileRequestService to the senior's device settings URL, using the application context
 * to both bind and start the service, and then finishes the activity. A RequestServiceConnection
 * gives the service a Handler whose toast reports success or failure after the screen is gone.
 * onStop unbinds the connection.
 */
package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.MultipartFileRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;

public abstract class SetUpFragment extends Fragment {
    /**
     * Created in onAttach and unregistered in onDestroy.
     */
    protected ContentObserver mSeniorObserver;
    /**
     * Set only by sendSetUpRequest and used by onStop to unbind.
     */
    protected RequestServiceConnection mServiceConnection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The observer must exist before it is registered on the next line.
        createContentObservers();

        Uri uriSenior = ContentProvider.createUri(Senior.class, null);
        // notifyForDescendants is true, so a change to any single senior row URI under this table
        // also triggers the refresh hooks.
        getActivity().getContentResolver().registerContentObserver(uriSenior, true, mSeniorObserver);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getContentResolver().unregisterContentObserver(mSeniorObserver);
    }

    private void createContentObservers() {
        // new Handler() uses the looper of the thread calling onAttach, the main thread, so
        // onChange can update views directly.
        mSeniorObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                refreshSettingsValue();
                refreshSettingsPermission();
            }
        };
    }

    /**
     * With no network, a long toast is shown. With network but servicesConnected false, the method
     * returns without any feedback. emailAddress selects which success toast is shown, and null
     * gives the generic settings message.
     */
    protected void sendSetUpRequest(String requestContent, int requestIdentifier,
                                    String seniorUsername, String emailAddress) {
        if (ServerUtil.isNetworkAvailable(getActivity())) {
            if (ServerUtil.servicesConnected(getActivity())) {
                // The application context is used so that the binding and later toasts outlive the
                // activity finished below.
                mServiceConnection = new RequestServiceConnection(getActivity().getApplicationContext(), emailAddress);
                Intent intent = new Intent(getActivity(), MultipartFileRequestService.class);
                intent.putExtra("requestId", requestIdentifier);
                intent.putExtra("content", requestContent);
                intent.putExtra("method", "POST");
                intent.putExtra("url", UrlHelper.getDeviceSettingsUrl(seniorUsername));
                intent.putExtra("seniorUsername", seniorUsername);

                // BIND_AUTO_CREATE creates the service for the binding. startService keeps it
                // running after onStop unbinds.
                getActivity().getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                getActivity().getApplicationContext().startService(intent);
                // The screen closes right away, and the outcome is reported only by the
                // connection's toast.
                getActivity().finish();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(),
                    getActivity().getApplicationContext()
                            .getString(R.string.request_no_network),
                    Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void refreshSettingsValue();

    protected abstract void refreshSettingsPermission();

    protected class RequestServiceConnection implements ServiceConnection {
        private Context mContext;
        private String mEmailAddress;

        public RequestServiceConnection(Context context, String emailAddress) {
            this.mContext = context;
            this.mEmailAddress = emailAddress;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            ((RequestServiceBinder) serviceBinder).setHandler(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (message != null) {
                        if (!message.obj.equals("noResult")) {
                            Gson gson = new Gson();
                            RequestContent result = gson.fromJson((String) message.obj, RequestContent.class);

                            if (result.getStatus() == Constants.REQUEST_SUCCESS) {
                                if (mEmailAddress != null) {
                                    Toast.makeText(mContext, mContext.getString(R.string.set_up_email_account_saved, mEmailAddress),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.set_up_settings_saved),
                                            Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        }
                    } else {
                        // A null message is logged and then also ends in the error toast below.
                        Log.e("RequestServiceConnection", "message null");
                    }

                    Toast.makeText(mContext, mContext.getString(R.string.request_error), Toast.LENGTH_LONG).show();
                    return true;
                }
            }));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

    /**
     * The try/catch absorbs the exception unbindService throws for a connection that is not bound,
     * such as one an earlier onStop already unbound.
     */
    @Override
    public void onStop() {
        if (mServiceConnection != null) {
            try {
                getActivity().getApplicationContext().unbindService(mServiceConnection);
            } catch (Exception e) {
                Log.e("Set up", "Unbind service exception");
            }
        }
        super.onStop();
    }
}
