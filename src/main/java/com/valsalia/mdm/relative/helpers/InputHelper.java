package com.valsalia.mdm.relative.helpers;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.models.Senior;

/**
 * Form checks. Each one flags the field with an error message and returns false when it fails.
 */
public class InputHelper {

    /**
     * Blank text (spaces only) counts as missing.
     */
    public static boolean checkRequired(EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(editText.getContext().getString(R.string.inputvalidator_required));
            return false;
        }
        return true;
    }

    public static boolean checkEmail(EditText editText) {
        if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
            editText.setError(editText.getContext().getString(R.string.email_error_message));
            return false;
        }
        return true;
    }

    /**
     * Fails when a stored senior already has this username.
     */
    public static boolean checkUnique(EditText editText) {
        if (Senior.getSeniorByUsername(editText.getText().toString()) != null) {
            editText.setError(editText.getContext().getString(R.string.email_already_exit_message));
            return false;
        }
        return true;
    }
}
