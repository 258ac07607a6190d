/*
 * Lets the user set the current senior's volume with a seek bar and shows the chosen number beside
 * it. The bar's maximum depends on whether the device OS version starts with one of several listed
 * prefixes. Saving stores the volume on the senior record and sends it as a JSON setup request.
 * When the activity has no current senior, the view is inflated but nothing is loaded or wired.
 */
package com.valsalia.mdm.relative.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpVolumeActivity;
import com.valsalia.mdm.relative.models.Senior;
import com.google.gson.JsonObject;

public class SetUpVolumeFragment extends SetUpFragment {
    /**
     * Maximum used when the OS version matches none of the listed prefixes, so progress runs from
     * 0 to 7.
     */
    private static int MAX_VOLUME_VALUE = 7;
    /**
     * Maximum used for the listed prefixes, so progress runs from 0 to 8.
     */
    private static int MAX_VOLUME_VALUE_YBOX3_YBOX4 = 8;

    private SeekBar mVolumeLevel;

    private TextView mVolumeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_up_volume, container, false);

        Button registerSettings = (Button) view.findViewById(R.id.set_up_save);
        mVolumeLevel = (SeekBar) view.findViewById(R.id.set_up_volume_level);
        mVolumeText = (TextView) view.findViewById(R.id.set_up_volume_level_text);

        final Senior senior = ((SetUpVolumeActivity) getActivity()).getCurrentSenior();

        if (senior != null) {
            // Example: a version starting "825" gets a maximum of 8, while a null or empty version
            // skips the prefix checks and gets 7.
            if (!TextUtils.isEmpty(senior.getDeviceOsVersion()) &&
                    (senior.getDeviceOsVersion().startsWith("822") ||
                            senior.getDeviceOsVersion().startsWith("DSB0010_EU_ORF") ||
                            senior.getDeviceOsVersion().startsWith("DSB0010_EU_RET") ||
                            senior.getDeviceOsVersion().startsWith("824") ||
                            senior.getDeviceOsVersion().startsWith("DSB0020_CA") ||
                            senior.getDeviceOsVersion().startsWith("825"))) {
                mVolumeLevel.setMax(MAX_VOLUME_VALUE_YBOX3_YBOX4);
            } else {
                mVolumeLevel.setMax(MAX_VOLUME_VALUE);
            }
            // Runs after setMax, so a stored volume above the chosen maximum is clamped by the
            // seek bar.
            refreshSettingsValue();
            refreshSettingsPermission();

            registerSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The volume must be set first, because getVolumeRequestContent reads it back
                    // from the activity's current senior instead of from the seek bar.
                    senior.setVolume(mVolumeLevel.getProgress());
                    senior.save();
                    sendSetUpRequest(getVolumeRequestContent(), 7, senior.getUsername(), null);
                }
            });


            // This listener is attached only after the first refresh, so that refresh sets the
            // label text itself.
            mVolumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Also fires on programmatic setProgress calls made after this point, which
                    // keeps the label in step with the bar.
                    mVolumeText.setText(String.valueOf(progress));
                }
            });
        }

        return view;
    }

    @Override
    protected void refreshSettingsValue() {
        mVolumeLevel.setProgress(((SetUpVolumeActivity) getActivity()).getCurrentSenior().getVolume());
        mVolumeText.setText(((SetUpVolumeActivity) getActivity()).getCurrentSenior().getVolume().toString());
    }

    @Override
    protected void refreshSettingsPermission() {

        if (!((SetUpVolumeActivity) getActivity()).getCurrentSenior().isWriteAuthorized()) {
            getActivity().finish();
        }
    }

    /**
     * Builds a body such as {"sound.volume":"5"}; the volume is sent as a string, not a number.
     */
    private String getVolumeRequestContent() {
        JsonObject json = new JsonObject();

        json.addProperty("sound.volume",
                ((SetUpVolumeActivity) getActivity()).getCurrentSenior().getVolume().toString());

        return json.toString();
    }
}
