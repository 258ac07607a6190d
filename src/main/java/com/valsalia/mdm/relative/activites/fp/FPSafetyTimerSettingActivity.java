/*
 * Edits the senior's safety timer: an on/off radio group for the timer sound setting and a spinner
 * of 1 to 120 minutes. onSeniorLoadFinished fills both from the inherited mSettings. The save
 * button calls the inherited uploadSettings, and getJson writes both values back as strings.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valsalia.mdm.relative.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FPSafetyTimerSettingActivity extends AbstractSettingActivity implements View.OnClickListener {

    public static final String KEY_SAFETY_TIMER_ACTIVATION = "general.safetytimer.sound.enabled";
    public static final String KEY_SAFETY_TIMER_MINUTES = "general.safetytimer.value";

    RadioGroup mActivation;
    Spinner mMinutes;
    ArrayList<String> minutes;

    public FPSafetyTimerSettingActivity() {
        minutes = new ArrayList<String>(120);
    }


    /**
     * Spinner position p means p + 1 minutes, so position 0 saves "1" and position 119 saves
     * "120". Activation saves "true" only when the on button is checked.
     */
    @Override
    protected JSONObject getJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put(KEY_SAFETY_TIMER_ACTIVATION, mActivation.getCheckedRadioButtonId() == R.id.on ? "true" : "false");
        json.put(KEY_SAFETY_TIMER_MINUTES, (mMinutes.getSelectedItemPosition() + 1) + "");
        return json;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fpsafety_timer_setting;
    }

    @Override
    protected void onSeniorLoadFinished() {
        mActivation = (RadioGroup) findViewById(R.id.activation);
        // The value is stored as text. Anything other than "true", ignoring case, checks off, and
        // off is also the default when the key is missing.
        mActivation.check(Boolean.parseBoolean(mSettings.optString(KEY_SAFETY_TIMER_ACTIVATION, "false")) ? R.id.on : R.id.off);

        String min = getString(R.string.minutes);
        for (int i = 1; i <= 120; i++) {
            minutes.add(String.valueOf(i) + " " + min);
        }
        mMinutes = (Spinner) findViewById(R.id.minutes);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, minutes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMinutes.setAdapter(dataAdapter);
        // Values outside 1..120 fall back to 1, so "0" or "500" selects position 0. Non-numeric
        // text makes Integer.parseInt throw.
        int i = Integer.parseInt(mSettings.optString(KEY_SAFETY_TIMER_MINUTES, "1"));
        i = i < 1 || i > 120 ? 1 : i;
        mMinutes.setSelection(i - 1);

        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            uploadSettings();
        }
    }
}
