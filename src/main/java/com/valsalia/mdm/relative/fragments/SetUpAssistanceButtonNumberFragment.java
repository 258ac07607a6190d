/*
 * Form for entering one number. Pressing Done on the keyboard or the button runs
 * validateAddFreeNumber: if InputHelper.checkRequired accepts the field, the text is returned to
 * the calling activity as the "phoneNumber" extra with RESULT_OK and the activity finishes.
 * Otherwise the screen stays open.
 */
package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.InputHelper;

public class SetUpAssistanceButtonNumberFragment extends Fragment {

    private Button mRegisterNumber;
    private EditText mEditNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_up_assistance_button_number, container, false);

        mRegisterNumber = (Button) view.findViewById(R.id.set_up_save);
        // Reuses the shared set_up_save button id with its own label.
        mRegisterNumber.setText(getString(R.string.assistant_button_number_btn));

        mEditNumber = (EditText) view.findViewById(R.id.set_up_assistance_button_edit);
        mEditNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_DONE is consumed; other actions return false so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAddFreeNumber(mEditNumber);
                    handled = true;
                }
                return handled;
            }
        });

        mRegisterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAddFreeNumber(mEditNumber);
            }
        });

        return view;
    }

    /**
     * Reads the text from mEditNumber, the same view that both callers pass in. The text is
     * returned as typed, without trimming.
     */
    private void validateAddFreeNumber(EditText editNumber){
        if (InputHelper.checkRequired(editNumber)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("phoneNumber", mEditNumber.getText().toString());
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }
}
