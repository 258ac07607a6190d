/*
 * Manual entry form for an email account's incoming and outgoing server settings, prefilled with
 * the address and password passed in the intent by the lookup screen. The spinners list the
 * constant names of EmailAccount.IncomingProtocol and EmailAccount.SocketType, and the selected
 * name is turned back into a constant with each enum's parse. On validate, every field is checked,
 * a new EmailAccount is built into the inherited mEmailAccount, RESULT_OK is set on the host
 * activity, and the inherited sendEmailAccountRequest is called. The host activity must be a
 * SetUpEmailAccountParametersActivity.
 */
package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpEmailAccountParametersActivity;
import com.valsalia.mdm.relative.helpers.InputHelper;
import com.valsalia.mdm.relative.models.EmailAccount;
import com.valsalia.mdm.relative.models.Senior;

import java.util.ArrayList;
import java.util.List;

public class SetUpEmailAccountParametersFragment extends EmailAccountFragment {

    public SetUpEmailAccountParametersFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set_up_email_account_parameters, container, false);

        final Button validateButton = ((Button) view.findViewById(R.id.set_up_email_account_parameters_validate));
        final EditText emailAddress = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_email));
        final EditText username = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_username));
        final EditText password = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_password));
        final Spinner incomingProtocolSpinner = ((Spinner) view.findViewById(R.id.set_up_email_account_parameters_incoming_protocol));
        final Spinner incomingSecurityTypeSpinner = ((Spinner) view.findViewById(R.id.set_up_email_account_parameters_incoming_security_type));
        final Spinner outgoingSecurityTypeSpinner = ((Spinner) view.findViewById(R.id.set_up_email_account_parameters_outgoing_security_type));
        final EditText incomingHost = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_incoming_host));
        final EditText incomingServerPort = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_incoming_server_port));
        final EditText outgoingHost = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_outgoing_host));
        final EditText outgoingServerPort = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_outgoing_server_port));
        final EditText outgoingUsername = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_outgoing_username));
        final EditText outgoingPassword = ((EditText) view.findViewById(R.id.set_up_email_account_parameters_outgoing_password));

        // These keys match the extras put by SetUpEmailAccountFragment before it starts this
        // activity.
        final String emailAddressValue = getActivity().getIntent().getStringExtra("emailAddress");
        final String passwordValue = getActivity().getIntent().getStringExtra("emailPassword");

        emailAddress.setText(emailAddressValue);
        password.setText(passwordValue);

        // Items are the enum name() strings in declaration order. The validate handler passes the
        // selected string to IncomingProtocol.parse, so the shown text must stay the name() value.
        List<String> protocolValues = new ArrayList<>();
        for (EmailAccount.IncomingProtocol protocol : EmailAccount.IncomingProtocol.values()) {
            protocolValues.add(protocol.name());
        }

        // One list feeds both security spinners, so incoming and outgoing offer the same
        // SocketType choices in the same order.
        List<String> securityTypeValues = new ArrayList<>();
        for (EmailAccount.SocketType securityType : EmailAccount.SocketType.values()) {
            securityTypeValues.add(securityType.name());
        }

        ArrayAdapter<String > incomingProtocolAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, protocolValues);
        incomingProtocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incomingProtocolSpinner.setAdapter(incomingProtocolAdapter);

        ArrayAdapter<String > incomingSecurityTypeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, securityTypeValues);
        incomingSecurityTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        incomingSecurityTypeSpinner.setAdapter(incomingSecurityTypeAdapter);

        ArrayAdapter<String > outgoingSecurityTypeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, securityTypeValues);
        outgoingSecurityTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outgoingSecurityTypeSpinner.setAdapter(outgoingSecurityTypeAdapter);

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. Both the incoming username
                // and outgoing username must be present and have email form. Hosts, ports and
                // passwords only need to be present.
                if (InputHelper.checkRequired(emailAddress) && InputHelper.checkEmail(emailAddress)
                        && InputHelper.checkRequired(username) && InputHelper.checkEmail(username)
                        && InputHelper.checkRequired(password)
                        && InputHelper.checkRequired(incomingHost)
                        && InputHelper.checkRequired(incomingServerPort)
                        && InputHelper.checkRequired(outgoingHost)
                        && InputHelper.checkRequired(outgoingServerPort)
                        && InputHelper.checkRequired(outgoingUsername) && InputHelper.checkEmail(outgoingUsername)
                        && InputHelper.checkRequired(outgoingPassword)) {
                    // Each valid press builds a fresh EmailAccount that replaces any earlier
                    // mEmailAccount. Integer.valueOf reads the port text as a base-10 int, so
                    // "993" becomes 993, and text that is not a valid int throws
                    // NumberFormatException.
                    mEmailAccount = new EmailAccount();
                    mEmailAccount.address = emailAddress.getText().toString();
                    mEmailAccount.incomingProtocol = EmailAccount.IncomingProtocol.parse(incomingProtocolSpinner.getSelectedItem().toString());
                    mEmailAccount.incomingHost = incomingHost.getText().toString();
                    mEmailAccount.incomingPort = Integer.valueOf(incomingServerPort.getText().toString());
                    mEmailAccount.incomingSecurity = EmailAccount.SocketType.parse(incomingSecurityTypeSpinner.getSelectedItem().toString());
                    mEmailAccount.incomingUsername = username.getText().toString();
                    mEmailAccount.incomingPassword = password.getText().toString();
                    mEmailAccount.outgoingHost = outgoingHost.getText().toString();
                    mEmailAccount.outgoingPort = Integer.valueOf(outgoingServerPort.getText().toString());
                    mEmailAccount.outgoingSecurity = EmailAccount.SocketType.parse(outgoingSecurityTypeSpinner.getSelectedItem().toString());
                    mEmailAccount.outgoingUsername = outgoingUsername.getText().toString();
                    mEmailAccount.outgoingPassword = outgoingPassword.getText().toString();

                    // The result is set before sending so that, once this activity finishes, the
                    // calling SetUpEmailAccountFragment sees RESULT_OK and closes its own screen
                    // too.
                    getActivity().setResult(Activity.RESULT_OK);
                    sendEmailAccountRequest();
                }
            }
        });

        return view;
    }

    @Override
    protected void refreshSettingsValue() {
    }

    /**
     * Closes the form as soon as the current senior no longer grants write permission.
     */
    @Override
    protected void refreshSettingsPermission() {
        Senior currentSenior = ((SetUpEmailAccountParametersActivity) getActivity()).getCurrentSenior();

        if (!currentSenior.isWriteAuthorized()) {
            getActivity().finish();
        }
    }

}
