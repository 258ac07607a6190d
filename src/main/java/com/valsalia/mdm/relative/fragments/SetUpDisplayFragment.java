/*
 * Brightness settings screen with a seek bar from 0 to Constants.MAX_BRIGHTNESS_VALUE and an
 * automatic-brightness toggle. Seek bar progress is multiplied by CONV_BRIGHTNESS_VALUE when saved
 * and divided by it when loaded. Saving writes the Senior and then sends a JSON request through
 * SetUpFragment.sendSetUpRequest. When the host SetUpDisplayActivity has no current senior, the
 * view is returned with no values loaded and no listeners set.
 */
package com.valsalia.mdm.relative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpDisplayActivity;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.Constants;
import com.google.gson.JsonObject;

public class SetUpDisplayFragment extends SetUpFragment {

    private CheckedTextView mBrightnessAuto;
    private SeekBar mBrightnessLevel;
    private TextView mBrightnessLevelText;

    /**
     * Scale between seek bar steps and stored brightness: progress 7 saves (int)(7 × 36.42) = 254,
     * and 254 loads as round(254 / 36.42) = round(6.974) = 7.
     */
    public static final double CONV_BRIGHTNESS_VALUE = 36.42;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_up_display, container, false);

        Button registerSettings = (Button) view.findViewById(R.id.set_up_save);
        mBrightnessLevel = (SeekBar) view.findViewById(R.id.set_up_display_brightness_level);
        mBrightnessAuto = (CheckedTextView) view.findViewById(R.id.set_up_display_brightness_auto);
        mBrightnessLevelText = (TextView) view.findViewById(R.id.set_up_display_brightness_level_text);

        final Senior senior = ((SetUpDisplayActivity) getActivity()).getCurrentSenior();

        if (senior != null) {
            // The max is set before refreshSettingsValue calls setProgress, because setProgress
            // clamps to the current max, which is 100 by default.
            mBrightnessLevel.setMax(Constants.MAX_BRIGHTNESS_VALUE);

            refreshSettingsValue();
            refreshSettingsPermission();

            // CheckedTextView does not toggle itself on click, so this listener flips the checked
            // state.
            mBrightnessAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBrightnessAuto.isChecked()) {
                        mBrightnessAuto.setChecked(false);
                    } else {
                        mBrightnessAuto.setChecked(true);
                    }
                }
            });

            registerSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast truncates toward zero, so fractional results round down, for
                    // example 254.94 becomes 254.
                    Integer brightness = (int) (mBrightnessLevel.getProgress() * CONV_BRIGHTNESS_VALUE);
                    senior.setBrightness(brightness);
                    senior.setIsBrightnessAuto(mBrightnessAuto.isChecked());
                    senior.save();

                    sendSetUpRequest(getDisplayRequestContent(),
                            7,
                            senior.getUsername(),
                            null);
                }
            });

            mBrightnessLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows the raw step count, not the converted brightness value.
                    mBrightnessLevelText.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }


        return view;
    }

    @Override
    protected void refreshSettingsValue() {
        Senior senior = ((SetUpDisplayActivity) getActivity()).getCurrentSenior();

        // Math.round returns a long, which is narrowed back to int for the progress value.
        Integer level = (int) Math.round(senior.getBrightness() / CONV_BRIGHTNESS_VALUE);
        mBrightnessLevel.setProgress(level);
        mBrightnessLevelText.setText(level.toString());
        mBrightnessAuto.setChecked(senior.isBrightnessAuto());
    }

    @Override
    protected void refreshSettingsPermission() {
        Senior senior = ((SetUpDisplayActivity) getActivity()).getCurrentSenior();

        // Without write rights the whole settings activity closes.
        if (!senior.isWriteAuthorized())
            getActivity().finish();
    }

    /**
     * Reads the saved senior back from the activity and sends both values as strings, for example
     * {"display.brightness":"254","display.brightness.auto":"true"}.
     */
    private String getDisplayRequestContent() {
        Senior senior = ((SetUpDisplayActivity) getActivity()).getCurrentSenior();

        JsonObject json = new JsonObject();

        json.addProperty("display.brightness", senior.getBrightness().toString());
        json.addProperty("display.brightness.auto", senior.isBrightnessAuto()? "true" : "false");

        return json.toString();
    }
}
