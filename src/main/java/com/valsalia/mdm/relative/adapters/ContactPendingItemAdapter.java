/*
 * Lists pending account names as buttons, with a parallel usernames list matched by index. Tapping
 * a row opens PopupContactPendingActivity for the username at the same index. It is started for a
 * result with REQUEST_CODE_SENIOR_SEND_NOTIFICATION, so the host activity sees the popup's outcome
 * in its own result handling.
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
import com.valsalia.mdm.relative.activites.PopupContactPendingActivity;
import com.valsalia.mdm.relative.utilities.Constants;

import java.util.List;

public class ContactPendingItemAdapter extends ArrayAdapter<String> {

	private int mLayoutResourceId;
	private Context mContext;
	public List<String> usernames;

	public ContactPendingItemAdapter(Context context, int resource, List<String> accounts, List<String> usernames) {
		super(context, resource, accounts);
		mLayoutResourceId = resource;
		// The stored context must be an Activity, because it is cast to start the popup for a
		// result.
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

				// Guards both a null list and a shorter list. With three accounts and two
				// usernames, the third button does nothing.
				if (usernames != null && position < usernames.size()) {
					Intent intent = new Intent(getContext(), PopupContactPendingActivity.class);
					intent.putExtra("username", usernames.get(position));
					((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_CODE_SENIOR_SEND_NOTIFICATION);
				}
			}
		});
		return row;
	}

	private static class ViewHolder {
		Button name;
	}

}
