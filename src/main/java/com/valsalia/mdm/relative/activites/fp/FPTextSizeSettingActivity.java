/*
 * Lets the user pick one of two text sizes for the senior as a single-choice list and uploads the
 * choice. When the senior's settings have loaded, onSeniorLoadFinished reads the stored value from
 * mSettings and checks the matching row. Tapping save copies the checked row's value into
 * mSeniorTextSize before calling uploadSettings. getJson builds its object from that field, so the
 * field must be updated before the upload.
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

import org.json.JSONObject;

public class FPTextSizeSettingActivity extends AbstractSettingActivity implements View.OnClickListener {
	String KEY_TEXT_SIZE = "general.display.fontsize";
	int mSeniorTextSize;
	Integer[] mTextSizes = new Integer[] { 0,1 };
	ListView mList;
	Button mSaveButton;

	@Override
	protected JSONObject getJson() throws Exception {
		return new JSONObject().put(KEY_TEXT_SIZE, mSeniorTextSize);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fptextsize_setting;
	}

	@Override
	protected void onSeniorLoadFinished() {
		mList = (ListView) findViewById(R.id.list);
		mSaveButton = (Button) findViewById(R.id.save);
		mSaveButton.setOnClickListener(this);
		mSeniorTextSize = getSeniorTextSize();
		mList.setAdapter(new LanguageAdapter(this));
		// The stored value is used directly as the row index, which relies on each entry in
		// mTextSizes being equal to its own position (0 at row 0, 1 at row 1).
		mList.setItemChecked(mSeniorTextSize, true);
	}

	private int getSeniorTextSize() {
		int textSize = 0;
		try {
			// optInt gives 0 when the key is absent or not numeric, so a missing setting selects
			// the first row.
			textSize = mSettings.optInt(KEY_TEXT_SIZE);
		} catch (Exception e) {
		}
		return textSize;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mSaveButton.getId()) {
			// The checked row is mapped back through mTextSizes. For example, row 1 gives 1, which
			// getJson then writes under KEY_TEXT_SIZE.
			mSeniorTextSize = mTextSizes[mList.getCheckedItemPosition()];
			uploadSettings();
		}
	}

	private class LanguageAdapter extends ArrayAdapter<Integer> {
		public LanguageAdapter(Context ctx) {
			super(ctx, R.layout.item_language, mTextSizes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_language, null);
			}

			int size = getItem(position);
			CheckedTextView ctv = (CheckedTextView)convertView;
			// A value of 0 shows the "normal" label, and every other value shows "large".
			ctv.setText(size == 0 ? R.string.normal:R.string.large);

			return convertView;
		}
	}
}
