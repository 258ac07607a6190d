/*
 * Shows each PhoneNumber as a button with an arrow. An empty number shows a placeholder text
 * instead. Tapping a button stores that number's own position and opens
 * PopupAssistantButtonMenuActivity for a result, passing whether the slot is empty. The host
 * activity then reads getSelectedPhonePosition when the result arrives, to know which number the
 * menu choice applies to. The context must be an Activity, because it is cast for inflating and
 * for starting the popup.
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
import com.valsalia.mdm.relative.activites.PopupAssistantButtonMenuActivity;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.utilities.Constants;

import java.util.List;

public class AssistanceButtonNumberItemAdapter extends ArrayAdapter<PhoneNumber> {

	/**
	 * Holds the position of the most recently tapped number. It is 0 until the first tap.
	 */
	private int mSelectedPhonePosition;
	private int mLayoutResourceId;

	public AssistanceButtonNumberItemAdapter(Context context, int resource, List<PhoneNumber> phones) {
		super(context, resource, phones);
		mLayoutResourceId = resource;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its Button cached in a ViewHolder. A recycled row reuses the
		// holder stored in its tag.
		if (row == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			row = inflater.inflate(mLayoutResourceId, parent, false);
			holder.phoneNumber = (Button) row.findViewById(R.id.button_view);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final PhoneNumber phoneNumber = getItem(position);

		final boolean phoneEmpty = phoneNumber.isEmpty();

		if (phoneEmpty) {
			holder.phoneNumber.setText(getContext().getResources().getString(R.string.set_up_assistance_button_empty));
		} else {
			holder.phoneNumber.setText(phoneNumber.getValue());
		}

		holder.phoneNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_arrow, 0);
		
		holder.phoneNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Takes the position stored on the PhoneNumber rather than the list index, so what
				// is stored is the model's own slot.
				mSelectedPhonePosition = phoneNumber.getPosition();

				Intent intent = new Intent(getContext(), PopupAssistantButtonMenuActivity.class);
				// The popup receives the emptiness flag under the key "phoneEmpty".
				intent.putExtra("phoneEmpty", phoneEmpty); // TODO Constants
				((Activity) getContext()).startActivityForResult(intent, Constants.PICK_ASSISTANT_BUTTON_MENU);
			}
		});
		
		return row;
	}

	public int getSelectedPhonePosition() {
		return mSelectedPhonePosition;
	}

	private static class ViewHolder {
		Button phoneNumber;
	}

}
