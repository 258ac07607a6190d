/*
 * Lists account names as buttons, backed by a second list of usernames matched by index. Tapping a
 * row opens PopupContactDisabledActivity with the username at the same index. It is started
 * without a result.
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
import com.valsalia.mdm.relative.activites.PopupContactDisabledActivity;

import java.util.List;

public class ContactDisabledItemAdapter extends ArrayAdapter<String> {

	private int mLayoutResourceId;
	private Context mContext;
	public List<String> usernames;

	/**
	 * accounts supplies the button labels. usernames is a parallel list, where entry i belongs to
	 * the account at position i.
	 */
	public ContactDisabledItemAdapter(Context context, int resource,
			List<String> accounts, List<String> usernames) {
		super(context, resource, accounts);
		mLayoutResourceId = resource;
		mContext = context;
		this.usernames = usernames;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		ViewHolder holder;

		if (row == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder.name = (Button) row.findViewById(R.id.button_view);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final String seniorName = getItem(position);
		holder.name.setText(seniorName);

		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null usernames list makes taps do nothing. Otherwise the list needs an entry
				// for every position that is shown.
				if (usernames != null) {
					Intent intent = new Intent(getContext(),
							PopupContactDisabledActivity.class);
					intent.putExtra("username", usernames.get(position));
					// Uses the context given to the constructor, which the inflater cast requires
					// to be an Activity.
					mContext.startActivity(intent);
				}
			}
		});
		return row;
	}

	private static class ViewHolder {
		Button name;
	}

}
