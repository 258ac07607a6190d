/*
 * Lists senior names as buttons, and a tap reports the tapped list index under "seniorPosition".
 * On the first page the tap opens SeniorHomeActivity with that index and closes the current
 * screen. Otherwise the index goes back to the caller as a RESULT_OK result and the screen closes.
 * The context must be an Activity, because it is cast both for inflating and for finishing.
 */
package com.valsalia.mdm.relative.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;

import java.util.List;

public class ContactItemAdapter extends ArrayAdapter<String> {

	private int mLayoutResourceId;
	/**
	 * Chooses between starting the home screen and returning a result to the caller when a row is
	 * tapped.
	 */
	private boolean mIsFirstPage;

	public ContactItemAdapter(Context context, int resource, List<String> accounts, boolean isFirstPage) {
		super(context, resource, accounts);
		mLayoutResourceId = resource;
		mIsFirstPage = isFirstPage;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its Button cached in a ViewHolder. Recycled rows reuse the
		// cached holder from their tag.
		if (row == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder.name = (Button) row.findViewById(R.id.button_view);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		String seniorName = getItem(position);
		holder.name.setText(seniorName);

		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_arrow, 0);

		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is passed as-is. For example, tapping the third name sends
				// seniorPosition 2.
				if (mIsFirstPage) {
					Intent intent = new Intent(getContext(), SeniorHomeActivity.class);
					intent.putExtra("seniorPosition", position);
					getContext().startActivity(intent);
					((Activity) getContext()).finish();
				} else {
					// The caller reads "seniorPosition" from this result intent in its own result
					// handling.
					Intent intent = new Intent();
					intent.putExtra("seniorPosition", position);
					((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
					((Activity) getContext()).finish();
				}
			}
		});

		return row;
	}

	private static class ViewHolder {
		Button name;
	}
}
