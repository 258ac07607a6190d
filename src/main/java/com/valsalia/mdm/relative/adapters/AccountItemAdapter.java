package com.valsalia.mdm.relative.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.AuthenticationAccountActivity;

import java.util.List;

/**
 * Lists the device's accounts, each with the account type's icon. The context must be an
 * AuthenticationAccountActivity, which checks the tapped account.
 */
public class AccountItemAdapter extends ArrayAdapter<String> {

	private int mLayoutResourceId;
	private Drawable mIcon;

	public AccountItemAdapter(Context context, int resource, List<String> accounts, Drawable icon) {
		super(context, resource, accounts);
		mLayoutResourceId = resource;
		mIcon = icon;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		ViewHolder holder;

		if (row == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder.account = (Button) row.findViewById(R.id.button_view);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final String account = getItem(position);
		holder.account.setText(account);
		// A null icon leaves the button without one.
		holder.account.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);

		holder.account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AuthenticationAccountActivity) getContext()).checkAccountExisted(account);
			}
		});

		return row;
	}

	private static class ViewHolder {
		Button account;
	}
}
