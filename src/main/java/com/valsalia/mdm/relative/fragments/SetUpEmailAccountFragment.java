/*
 * Collects an email address and password, checks them, and runs a background MailLookup that tries
 * to detect the provider's server settings. If the lookup returns an account whose incoming login
 * was authenticated, that account is stored in the inherited mEmailAccount and the inherited
 * sendEmailAccountRequest is called. Otherwise SetUpEmailAccountParametersActivity is opened with
 * the senior id, address and password for manual entry. When that screen returns RESULT_OK, this
 * activity finishes as well. The Done key and the validate button both lead to the same request
 * method, and the host activity must be a SetUpEmailAccountActivity because of the casts.
 */
package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpEmailAccountActivity;
import com.valsalia.mdm.relative.activites.SetUpEmailAccountParametersActivity;
import com.valsalia.mdm.relative.helpers.InputHelper;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.MailLookup;
import com.valsalia.mdm.relative.utilities.MailLookup.MailLookupResult;

public class SetUpEmailAccountFragment extends EmailAccountFragment {


    public SetUpEmailAccountFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set_up_email_account, container, false);

        final Button validateButton = ((Button) view.findViewById(R.id.set_up_email_account_validate));
        final EditText emailAddress = ((EditText) view.findViewById(R.id.set_up_email_account_email));
        final EditText password = ((EditText) view.findViewById(R.id.set_up_email_account_password));
        final CheckedTextView showPassword = ((CheckedTextView) view.findViewById(R.id.set_up_email_account_show_password));
        final ProgressBar progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));

        // Flips the checked state on each tap. Unchecking restores the password input type and the
        // password transformation, so the characters are masked again. Checking switches to plain
        // text input.
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckedTextView) v).isChecked()) {
                    ((CheckedTextView) v).setChecked(false);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((CheckedTextView) v).setChecked(true);
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Pressing Done on the keyboard submits the form just like the validate button. Returning
        // false for any other action leaves that action to the default editor handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendCreateEmailAccountRequest(emailAddress, password, progressBar);
                    handled = true;
                }
                return handled;
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCreateEmailAccountRequest(emailAddress, password, progressBar);
            }
        });

        return view;
    }

    /**
     * The && chain checks, in order, that an address is present, that it has email form, and that
     * a password is present. The first failure stops the later checks, so nothing is sent.
     */
    private void sendCreateEmailAccountRequest(final EditText emailAddress,
                                               final EditText password,
                                               final ProgressBar progressBar) {
        if (InputHelper.checkRequired(emailAddress) && InputHelper.checkEmail(emailAddress)
                && InputHelper.checkRequired(password)) {
            // The bar stays visible until onPostExecute hides it, and that happens only while the
            // fragment is still added.
            progressBar.setVisibility(View.VISIBLE);

            // Runs on THREAD_POOL_EXECUTOR rather than the default serial executor. The text is
            // read at call time and passed in as params[0] (the address) and params[1] (the
            // password).
            new AsyncTask<String, Void, MailLookupResult>() {
                @Override
                protected MailLookupResult doInBackground(String... params) {
                    // A task cancelled before it starts yields null, which sends the user down the
                    // manual-entry path.
                    return isCancelled() ? null : new MailLookup(params[0], params[1]).getEmailProvider();
                }

                @Override
                protected void onPostExecute(MailLookupResult result) {
                    // isAdded guards the UI work, because the fragment may have been detached
                    // while the lookup ran. getActivity would be null in that case.
                    if (SetUpEmailAccountFragment.this != null && isAdded()) {
                        progressBar.setVisibility(View.GONE);

                        // All three checks must pass. For example, if the lookup found an account
                        // but incomingAuthenticated is false, the user is sent to the manual form,
                        // already filled in.
                        if (result != null && result.account != null && result.incomingAuthenticated) {
                            mEmailAccount = result.account;
                            sendEmailAccountRequest();
                        } else {
                            // The extra keys "emailAddress" and "emailPassword" are the ones read
                            // by SetUpEmailAccountParametersFragment, so they must stay the same
                            // in both places.
                            Intent intent = new Intent(getActivity(), SetUpEmailAccountParametersActivity.class);
                            intent.putExtra("seniorId", ((SetUpEmailAccountActivity) getActivity()).getCurrentSenior().getId());
                            intent.putExtra("emailAddress", emailAddress.getText().toString());
                            intent.putExtra("emailPassword", password.getText().toString());
                            // Started from the fragment so that this fragment's onActivityResult
                            // receives the result under REQUEST_CODE_EMAIL.
                            startActivityForResult(intent, Constants.REQUEST_CODE_EMAIL);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailAddress.getText().toString(),
                    password.getText().toString());
        }
    }

    /**
     * If the manual-parameters screen ends with RESULT_OK, this setup activity is closed too. Any
     * other request code or result leaves it open so the user can try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_EMAIL
            && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * No setting values are shown on this screen, so a change to the senior needs no refresh here.
     */
    @Override
    protected void refreshSettingsValue() {
    }

    /**
     * Closes the screen as soon as the current senior no longer grants write permission.
     */
    @Override
    protected void refreshSettingsPermission() {
        Senior currentSenior = ((SetUpEmailAccountActivity) getActivity()).getCurrentSenior();

        if (!currentSenior.isWriteAuthorized()) {
            getActivity().finish();
        }
    }
}
