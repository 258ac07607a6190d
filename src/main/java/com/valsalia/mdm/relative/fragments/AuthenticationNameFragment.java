/*
 * Collects a first and last name for an already chosen account and registers that user with the
 * server through a bound background service. Three triggers call sendAuthenticationRequest: the
 * Done key on the last-name field and either of two validate buttons. That method checks input,
 * network and services, fills the shared User instance, then binds to and starts
 * RegistrationRequestService with the request details as extras. Once bound,
 * RequestServiceConnection hands the service a Handler whose callback reads the reply and either
 * saves the user and moves on or shows an error and re-enables input. A global layout listener
 * swaps between two button rows depending on whether the soft keyboard appears open, and onStop
 * unbinds the service.
 */
package com.valsalia.mdm.relative.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.AuthenticationNameActivity;
import com.valsalia.mdm.relative.helpers.AuthenticationHelper;
import com.valsalia.mdm.relative.helpers.InputHelper;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.services.RegistrationRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.AccountHelper;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class AuthenticationNameFragment extends Fragment {
    /**
     * Shared User singleton filled by sendAuthenticationRequest and saved by the reply handler
     * only after an HTTP 200 status.
     */
    private User mCurrentUser;

    /**
     * Created on the first request and reused, so later requests and onStop all work with the same
     * connection object.
     */
    private RequestServiceConnection mServiceConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication_name, container, false);

        final Button validateButton = (Button) view.findViewById(R.id.authentication_name_validate);
        final Button validateButtonWithKeyboard = (Button) view.findViewById(R.id.authentication_name_validate_keyboard_up);
        final EditText firstName = (EditText) view.findViewById(R.id.authentication_name_firstname);
        final EditText lastName = (EditText) view.findViewById(R.id.authentication_name_lastname);
        TextView account = (TextView) view.findViewById(R.id.authentication_name_account);
        final LinearLayout keyboardUpLayout = (LinearLayout) view.findViewById(R.id.authentication_name_buttons_keyboard_up);
        final LinearLayout keyboardDownLayout = (LinearLayout) view.findViewById(R.id.authentication_name_buttons);
        final ScrollView layout = (ScrollView) view.findViewById(R.id.authentication_name_layout);

        // Account name chosen on the previous screen, read from the "accountSelected" extra; it
        // becomes the username sent to the server.
        final String accountValue = getActivity().getIntent().getStringExtra("accountSelected");

        account.setText(accountValue);

        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The gap between the root view's height and the content height grows when the
                // soft keyboard shrinks the content; e.g. a 1920 px root over 1100 px of content
                // gives 820, which selects the keyboard-up buttons.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > 110) { // if more than 110 pixels, its probably a keyboard...
                    keyboardUpLayout.setVisibility(View.VISIBLE);
                    keyboardDownLayout.setVisibility(View.GONE);

                    // Scrolling to the bottom keeps the last fields and the keyboard-up buttons
                    // visible above the keyboard.
                    layout.scrollTo(0, layout.getBottom());
                } else {
                    keyboardUpLayout.setVisibility(View.GONE);
                    keyboardDownLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendAuthenticationRequest(firstName, lastName, accountValue);

                    handled = true;
                }

                // Returning false for other actions leaves them to the default editor handling.
                return handled;
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuthenticationRequest(firstName, lastName, accountValue);
            }
        });

        validateButtonWithKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuthenticationRequest(firstName, lastName, accountValue);
            }
        });

        return view;
    }

    private void sendAuthenticationRequest(EditText firstName, EditText lastName, String accountValue) {
        // canClick guards against a second tap or Done press while a request is pending; because
        // && stops at the first false, the required-field checks run only when it is true.
        if (((AuthenticationNameActivity) getActivity()).canClick() && InputHelper.checkRequired(firstName) && InputHelper.checkRequired(lastName)) {
            if (ServerUtil.isNetworkAvailable(getActivity())) {
                if (ServerUtil.servicesConnected(getActivity())) {
                    ((AuthenticationNameActivity) getActivity()).setCanClick(false);
                    // Together with setCanClick(false) above, the spinner and disabled button mark
                    // a pending request; the reply handler reverses all three.
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
                    progressBar.setVisibility(View.VISIBLE);
                    Button validateButton = (Button) getView().findViewById(R.id.authentication_name_validate);
                    validateButton.setEnabled(false);

                    // start request service
                    mCurrentUser = User.getInstance();

                    mCurrentUser.setFirstname(firstName.getText().toString());
                    mCurrentUser.setLastname(lastName.getText().toString());
                    mCurrentUser.setUsername(accountValue);

                    AccountHelper.clearData();

                    if (mServiceConnection == null) {
                        mServiceConnection = new RequestServiceConnection();
                    }

                    Intent serviceIntent = new Intent(getActivity(), RegistrationRequestService.class);
                    // The service receives everything for the request as intent extras: method,
                    // URL, request id and the three user fields.
                    serviceIntent.putExtra("method", "POST");
                    serviceIntent.putExtra("url", UrlHelper.getRegistrationUrl());
                    serviceIntent.putExtra("requestId", 1);
                    serviceIntent.putExtra("userUsername", mCurrentUser.getUsername());
                    serviceIntent.putExtra("userFirstname", mCurrentUser.getFirstname());
                    serviceIntent.putExtra("userLastname", mCurrentUser.getLastname());
                    // Binding through the application context delivers the binder that receives
                    // the Handler, while startService with the same intent starts the service as
                    // well.
                    getActivity().getApplicationContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    getActivity().getApplicationContext().startService(serviceIntent);
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStop() {
        if (mServiceConnection != null) {
            try {
                // Unbinding also goes through the application context to match the bind call; the
                // catch covers unbinding a connection that is not currently bound, which throws
                // IllegalArgumentException.
                getActivity().getApplicationContext().unbindService(mServiceConnection);
            } catch (Exception e) {
                Log.e("Authentication name", "Unbind service exception");
            }
        }

        super.onStop();
    }

    /**
     * Casts the received binder to RequestServiceBinder, so it expects the service to return that
     * binder type.
     */
    private class RequestServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ((RequestServiceBinder) service).setHandler(new Handler(new Handler.Callback() {
                // Built without an explicit Looper, the Handler uses the main thread's looper
                // because onServiceConnected runs there, so replies are handled on the UI thread.
                @Override
                public boolean handleMessage(Message msg) {
                    boolean ok = false;

                    // Replies that arrive after the fragment is detached are left unhandled, since
                    // getView and getActivity are no longer usable then.
                    if (AuthenticationNameFragment.this.isAdded()) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
                        progressBar.setVisibility(View.GONE);
                        Button validateButton = (Button) getView().findViewById(R.id.authentication_name_validate);
                        validateButton.setEnabled(true);

                        // msg.obj is either one of the marker strings "noToken" or "noResult" or
                        // the JSON reply text.
                        if (msg.obj.equals("noToken")) {
                            Toast.makeText(getActivity(), getString(R.string.request_token_error), Toast.LENGTH_SHORT).show();

                            ((AuthenticationNameActivity) getActivity()).setCanClick(true);
                        } else if (msg.obj.equals("noResult")) {
                            Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();

                            ((AuthenticationNameActivity) getActivity()).setCanClick(true);
                        } else {
                            Gson gson = new Gson();

                            String jsonResult = (String) msg.obj;

                            // The JSON is parsed into RequestContent, whose status carries the
                            // server's HTTP code.
                            RequestContent content = gson.fromJson(jsonResult, RequestContent.class);

                            // 200 saves the user and continues, 405 means the account is already
                            // registered, and any other code is a generic error; every branch
                            // except 200 re-enables clicking.
                            if (content.getStatus() == HttpURLConnection.HTTP_OK) {
                                mCurrentUser.save();

                                // we got a valid server profile and everything is fine
                                AuthenticationHelper.launchNextActivity(getActivity(), null);
                            } else if (content.getStatus() == HttpURLConnection.HTTP_BAD_METHOD) {
                                Toast.makeText(getActivity(), getString(R.string.authentication_already_exists), Toast.LENGTH_SHORT).show();

                                ((AuthenticationNameActivity) getActivity()).setCanClick(true);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();

                                ((AuthenticationNameActivity) getActivity()).setCanClick(true);
                            }
                        }

                        // Reported as handled whenever the fragment was attached, whichever branch
                        // ran.
                        ok = true;
                    }

                    return ok;
                }
            }));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    }
}
