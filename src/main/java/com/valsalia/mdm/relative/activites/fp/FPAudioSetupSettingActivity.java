/*
 * Lets the user choose a sound volume level for the senior's phone from a single-choice list whose
 * values FPUtil supplies per phone model. onSeniorLoadFinished reads the stored level, checks the
 * matching row and wires the save button. On save, onClick copies the checked row's value into
 * mSeniorAudioVolume, which getJson returns under the volume key.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.FPUtil;

import org.json.JSONObject;

public class FPAudioSetupSettingActivity extends AbstractSettingActivity implements View.OnClickListener {
	Button mSaveButton;
	
	String KEY_AUDIO_SETUP = "general.sound.volume";
	int mSeniorAudioVolume;
	
	ListView mList;
	Integer[] mVolumeValues;

	@Override
	protected JSONObject getJson() throws Exception {
		return new JSONObject().put(KEY_AUDIO_SETUP, mSeniorAudioVolume);
	}

	@Override
	protected int getLayoutResource() {
		return  R.layout.activity_fpaudio_setup_setting;
	}

	@Override
	protected void onSeniorLoadFinished() {
		String phoneModel = mSenior.getPhoneModel();
		mList = (ListView) findViewById(R.id.list);
		mVolumeValues = FPUtil.getSupportedVolumes(phoneModel);
		
		mSeniorAudioVolume = getSeniorVolume();
		mList.setAdapter(new VolumeAdapter(this));
		int pos = 0;
		// Finds the row whose value equals the stored level; if none matches, pos stays 0 and the
		// first row is checked, e.g. stored 3 with values {0, 1, 2}.
		for(int i = 0; i < mVolumeValues.length; i++) {
			if(mVolumeValues[i].equals(mSeniorAudioVolume)) {
				pos = i;
				break;
			}
		}
		mList.setItemChecked(pos, true);

		mSaveButton = (Button) findViewById(R.id.save);
		mSaveButton.setOnClickListener(this);
	}
	
	private class VolumeAdapter extends ArrayAdapter<Integer> {

		public VolumeAdapter(Context context) {
			super(context, R.layout.item_language, mVolumeValues);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.item_language, null);
			}
			CheckedTextView ctv = (CheckedTextView) view;
			int textRes = R.string.normal;
			// Maps a volume value to its label: 0 normal, 1 medium, 2 high, 3 hac_mode; any other
			// value falls back to normal.
			switch (getItem(position)) {
			case 0:
				textRes = R.string.normal;
				break;
			case 1:
				textRes = R.string.medium;
				break;
			case 2:
				textRes = R.string.high;
				break;
			case 3:
				textRes = R.string.hac_mode;
				break;
			default:
				textRes = R.string.normal;
				break;
			}
			ctv.setText(textRes);
			return view;
		}
		
	}
	
	private int getSeniorVolume() {
		int volume = 0;
		try {
			// optInt returns 0 when the key is missing or not numeric, so an unset volume starts
			// at level 0.
			volume = mSettings.optInt(KEY_AUDIO_SETUP);
		} catch (Exception e) {
		}
		return volume;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mSaveButton.getId()) {
			// Stores the value at the checked row, not the row index; with values {0, 2, 3} and
			// row 1 checked, 2 is saved.
			mSeniorAudioVolume = mVolumeValues[mList.getCheckedItemPosition()];
			uploadSettings();
		}
	}
}
