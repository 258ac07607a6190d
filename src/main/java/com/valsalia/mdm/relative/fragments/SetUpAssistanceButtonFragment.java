/*
 * Settings screen for the assistance button: a radio group for its status and a list of phone
 * numbers. The radio options map to status codes 0 for off, 1 for on_normal and 2 for on_3. Saving
 * writes the status and each listed number locally, then sends a JSON request built from stored
 * data through SetUpFragment.sendSetUpRequest. For seniors whose OS version contains "_US_", the
 * normal option is hidden and the list uses a filtered query. The host must be
 * SetUpAssistanceButtonActivity.
 */
package com.valsalia.mdm.relative.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpAssistanceButtonActivity;
import com.valsalia.mdm.relative.adapters.AssistanceButtonNumberItemAdapter;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class SetUpAssistanceButtonFragment extends SetUpFragment {

    private Button mRegisterSettings;

    private RadioGroup mButtonStatus;

    private ListView mNumbersListView;

    private AssistanceButtonNumberItemAdapter mAdapter;

    /**
     * Captured once in onCreateView for the listener and isSeniorFromUS; the other methods fetch
     * the current senior from the activity again on each call.
     */
    private Senior senior;

    /**
     * A null or empty version string gives false; a version such as "X_US_Y" gives true.
     */
    private boolean isSeniorFromUS() {
        return !TextUtils.isEmpty(senior.getDeviceOsVersion())
               && senior.getDeviceOsVersion().contains("_US_");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        senior = ((SetUpAssistanceButtonActivity) getActivity()).getCurrentSenior();
        View view = inflater.inflate(R.layout.fragment_set_up_assistance_button, container, false);

        mRegisterSettings = (Button) view.findViewById(R.id.set_up_save);
        mButtonStatus = (RadioGroup) view.findViewById(R.id.set_up_assistance_button_status);
        mNumbersListView = (ListView) view.findViewById(R.id.set_up_assistance_button_numbers_list);

        if (isSeniorFromUS()) {
            view.findViewById(R.id.set_up_assistance_button_status_on_normal).setVisibility(View.GONE);
        }

        mRegisterSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no option is checked, getCheckedRadioButtonId returns -1, no case matches,
                // and the stored status stays unchanged.
                switch (mButtonStatus.getCheckedRadioButtonId()) {
                    case R.id.set_up_assistance_button_status_on_normal:
                        senior.setAssistanceButtonStatus(1);
                        break;
                    case R.id.set_up_assistance_button_status_on_3:
                        senior.setAssistanceButtonStatus(2);
                        break;
                    case R.id.set_up_assistance_button_status_off:
                        senior.setAssistanceButtonStatus(0);
                        break;
                }
                // Saving before the request matters because getAssistanceButtonRequestContent
                // reads the numbers back from storage rather than from the adapter.
                senior.save();

                // mAdapter is only non-null when numbers were found, and the save button is
                // enabled only in that case, so the loop does not reach a null adapter through
                // this button.
                for (int j = 0; j < mAdapter.getCount(); j++) {
                    PhoneNumber phoneNumber = mAdapter.getItem(j);
                    phoneNumber.save();
                }

                sendSetUpRequest(getAssistanceButtonRequestContent(),
                        7,
                        senior.getUsername(),
                        null);
            }
        });

        // Values are loaded first; the permission check afterwards may finish the activity.
        refreshSettingsValue();
        refreshSettingsPermission();

        return view;
    }

    /**
     * Maps stored status 0, 1 and 2 to their radio buttons; any other value leaves the current
     * selection.
     */
    @Override
    protected void refreshSettingsValue() {
        Senior senior = ((SetUpAssistanceButtonActivity) getActivity()).getCurrentSenior();

        switch (senior.getAssistanceButtonStatus()) {
            case 0:
                mButtonStatus.check(R.id.set_up_assistance_button_status_off);
                break;
            case 1:
                mButtonStatus.check(R.id.set_up_assistance_button_status_on_normal);
                break;
            case 2:
                mButtonStatus.check(R.id.set_up_assistance_button_status_on_3);
                break;
        }

        long id = senior.getId();
        List<PhoneNumber> phoneNumbers;
        // US seniors get the two-argument query with 1, while other seniors get all of their
        // numbers.
        if (isSeniorFromUS()) {
            phoneNumbers = PhoneNumber.getAllForSenior(id, 1);
        } else {
            phoneNumbers = PhoneNumber.getAllForSenior(id);
        }

        // With no numbers the save button is disabled and the adapter is not touched, so rows from
        // an earlier refresh stay visible.
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            // The adapter is created once and then refilled in place, so the list view keeps the
            // same adapter.
            if (null == mAdapter) {
                mAdapter = new AssistanceButtonNumberItemAdapter(getActivity(), R.layout.item_button, phoneNumbers);
                mNumbersListView.setAdapter(mAdapter);
            } else {
                mAdapter.clear();
                mAdapter.addAll(phoneNumbers);
                mAdapter.notifyDataSetChanged();
            }
            mRegisterSettings.setEnabled(true);
        } else {
            mRegisterSettings.setEnabled(false);
        }
    }

    @Override
    protected void refreshSettingsPermission() {
        Senior senior = ((SetUpAssistanceButtonActivity) getActivity()).getCurrentSenior();

        // Without write rights the whole settings activity closes.
        if (!senior.isWriteAuthorized())
            getActivity().finish();
    }

    /**
     * Builds a JSON object such as
     * {"assistance.contacts":["0102",""],"assistance.activation":"2"}. It uses the one-argument
     * query for every senior, and the activation code is sent as a string.
     */
    private String getAssistanceButtonRequestContent() {
        Senior senior = ((SetUpAssistanceButtonActivity) getActivity()).getCurrentSenior();

        List<PhoneNumber> phoneNumbers = PhoneNumber.getAllForSenior(senior.getId());

        JsonObject json = new JsonObject();

        JsonArray phones = new JsonArray();
        for (PhoneNumber phoneNumber : phoneNumbers) {
            JsonPrimitive numberValue;
            // Null or empty numbers become "" rather than being dropped, so the array keeps one
            // entry per stored number and its position.
            if (phoneNumber.getValue() != null && phoneNumber.getValue().length() > 0) {
                numberValue = new JsonPrimitive(phoneNumber.getValue());
            } else {
                numberValue = new JsonPrimitive("");
            }

            phones.add(numberValue);
        }

        json.add("assistance.contacts", phones);
        json.addProperty("assistance.activation", String.valueOf(senior.getAssistanceButtonStatus()));

        return json.toString();
    }

    /**
     * Returns null until refreshSettingsValue has found at least one number.
     */
    public AssistanceButtonNumberItemAdapter getAdapter() {
        return mAdapter;
    }
}
