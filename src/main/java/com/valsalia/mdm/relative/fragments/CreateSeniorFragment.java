/*
 * Lets the user connect to a senior by typing an email address or a login. Text that matches
 * mEmailPattern is sent as a POST connection request through SimpleRequestService. That service's
 * binder gets a Handler that saves the senior on success and moves to another screen. Any other
 * text is checked with a Volley GET, and when that request succeeds,
 * AuthenticateFeaturePhoneSenior is started with the text. mCanClick blocks a second request while
 * one is pending, and the failure paths set it back to true.
 */
package com.valsalia.mdm.relative.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.ContactsActivity;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.activites.fp.AuthenticateFeaturePhoneSenior;
import com.valsalia.mdm.relative.helpers.InputHelper;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.SimpleRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.valsalia.mdm.relative.utilities.VolleyManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateSeniorFragment extends Fragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Holds an email address or a login. onResponse reads it again when the reply arrives, so
     * edits made in between change what is passed on.
     */
    EditText mEmailOrLogin;
    ProgressBar mProgress;

    private Senior mSenior;
    /**
     * Becomes false once a request is sent. Failure paths restore it; success paths leave the
     * screen or start another activity without resetting it.
     */
    private boolean mCanClick;

    private Pattern mEmailPattern;
    private Matcher matcher;
    private RequestServiceConnection mServiceConnection;

    public CreateSeniorFragment() {
        mEmailPattern = Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        mCanClick = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_senior, container, false);
        Button confirmButton = (Button) view.findViewById(R.id.create_senior_confirm);
        mEmailOrLogin = (EditText) view.findViewById(R.id.create_senior_email);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The keyboard's Done action submits just as the button does. Other actions return false,
        // so their default handling still runs.
        mEmailOrLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendConnectToSeniorRequest();
                    return true;
                }

                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConnectToSeniorRequest();
            }
        });

        return view;
    }

    private void sendConnectToSeniorRequest() {
        // While a request is pending, mCanClick is false and every tap does nothing. The
        // InputHelper checks run only after that test passes.
        if (mCanClick &&
                InputHelper.checkRequired(mEmailOrLogin) &&
                InputHelper.checkUnique(mEmailOrLogin)) {

            if (ServerUtil.isNetworkAvailable(getActivity())) {
                // When servicesConnected returns false, nothing is sent, no message is shown and
                // mCanClick stays true.
                if (ServerUtil.servicesConnected(getActivity())) {

                    // Set before the branch, so both the service path and the Volley path start
                    // with clicks blocked.
                    mCanClick = false;
                    mProgress.setVisibility(View.VISIBLE);

                    matcher = mEmailPattern.matcher(mEmailOrLogin.getText().toString());
                    if (matcher.matches()) {
                        mSenior = new Senior();
                        // Held in mSenior until the service replies, and saved only after a
                        // success status.
                        mSenior.setUsername(mEmailOrLogin.getText().toString());

                        if (mServiceConnection == null) {
                            mServiceConnection = new RequestServiceConnection();
                        }

                        Intent intent = new Intent(getActivity(), SimpleRequestService.class);
                        intent.putExtra("method", "POST");
                        // The URL comes from UrlHelper for this username; the username also
                        // travels as its own extra.
                        intent.putExtra("url", UrlHelper.getConnectionRequestUrl(mSenior.getUsername()));
                        intent.putExtra("seniorUsername", mSenior.getUsername());
                        // Binding hands the binder to RequestServiceConnection, which installs the
                        // result Handler; startService keeps the service alive apart from the
                        // binding.
                        getActivity().getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                        getActivity().getApplicationContext().startService(intent);
                    }
                    else {
                        // The text typed in the field is encoded as the last path segment.
                        StringRequest req = new StringRequest(Request.Method.GET,
                                MdmServerEnv.get(getActivity()).demApiUrl + "/y-box/user/exist/" + Uri.encode(mEmailOrLogin.getText().toString()),
                                this, this);
                        // This fragment is both the listener and the error listener, so the reply
                        // arrives in onResponse or onErrorResponse. For example, jsmith requests
                        // demApiUrl followed by /y-box/user/exist/jsmith.
                        VolleyManager.addRequest(req);
                    }
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any successful reply counts as the login existing, and the body is ignored. mCanClick stays
     * false.
     */
    @Override
    public void onResponse(String response) {
        mProgress.setVisibility(View.GONE);
        AuthenticateFeaturePhoneSenior.start(getActivity(), mEmailOrLogin.getText().toString());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mProgress.setVisibility(View.GONE);
        mCanClick = true;

        // networkResponse is null when no HTTP response came back, as with a timeout, and that
        // case falls to the generic error.
        if (error.networkResponse != null && error.networkResponse.statusCode == Constants.REQUEST_NOT_FOUND) {
            Toast.makeText(getActivity(), R.string.create_senior_not_found, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getActivity(), R.string.request_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        // unbindService throws if this connection is not bound at the moment, for example when no
        // request was sent since the last unbind. The exception is caught and only logged.
        if (mServiceConnection != null) {
            try {
                getActivity().getApplicationContext().unbindService(mServiceConnection);
            } catch (Exception e) {
                Log.e("Create senior", "Unbind service exception");
            }
        }
        super.onStop();
    }

    private class RequestServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            RequestServiceBinder binder = (RequestServiceBinder) serviceBinder;
            binder.setHandler(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Messages that arrive after the fragment has left its activity return false
                    // and touch no views.
                    if (CreateSeniorFragment.this.isAdded()) {
                        RequestContent content;

                        getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);

                        if (msg.obj.equals("noResult")) {
                            Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                            mCanClick = true;
                            return true;
                        }

                        Gson gson = new Gson();
                        // The status is checked against Constants: success, then not found; any
                        // other value gives the generic error.
                        content = gson.fromJson((String) msg.obj, RequestContent.class);

                        if (content.getStatus() == Constants.REQUEST_SUCCESS) {
                            mSenior.save();

                            // If any active senior exists, the user goes to SeniorHomeActivity.
                            // Otherwise a first-page start goes on to ContactsActivity with the
                            // flag kept, and any other start just closes this screen.
                            List<Senior> activeSeniors = Senior.getAllActive();

                            if (activeSeniors != null && activeSeniors.size() > 0) {
                                Intent intent = new Intent(getActivity(), SeniorHomeActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (getActivity().getIntent().getBooleanExtra("isFirstPage", false)) {
                                Intent intent = new Intent(getActivity(), ContactsActivity.class);
                                intent.putExtra("isFirstPage", true);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                getActivity().finish();
                            }

                            Toast.makeText(getActivity(), getString(R.string.create_senior_invitation_sent, mSenior.getUsername()), Toast.LENGTH_SHORT).show();

                            return true;
                        } else if (content.getStatus() == Constants.REQUEST_NOT_FOUND) {
                            Toast.makeText(getActivity(), getString(R.string.create_senior_not_found), Toast.LENGTH_SHORT).show();
                            mCanClick = true;
                            return true;
                        }

                        Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                        mCanClick = true;
                        return true;
                    }

                    return false;
                }
            }));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
