/*
 * Renders each quick-dial slot of a list as a row and lets the user pick a device contact for it.
 * getView reuses row views through a tag-held ViewHolder. When the slot holds a real contact, it
 * shows that contact's name and number. Otherwise it looks up an App or Folder assigned to the
 * current senior at that list position to label the slot, falling back to an empty-slot label.
 * Tapping a row records the contact's own position and launches the system contacts picker for a
 * result, so the hosting activity reads getSelectedContactPosition to know which slot the picked
 * contact belongs to.
 */
package com.valsalia.mdm.relative.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.DoroMdmActivity;
import com.valsalia.mdm.relative.models.App;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Folder;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.Constants;

import java.util.List;

public class QuickDialContactItemAdapter extends ArrayAdapter<Contact> {
    private int mLayoutResourceId;
    /**
     * Slot position of the most recently tapped row, taken from Contact.getPosition rather than
     * the adapter index; it stays 0 until a row is clicked.
     */
    private int mSelectedContactPosition;

    /**
     * Kept so getView can cast it to DoroMdmActivity to reach the current senior, so for
     * placeholder rows the constructor's context must be that activity.
     */
    private Context mContext;

    public QuickDialContactItemAdapter(Context context, int layoutResourceId, List<Contact> contacts) {
        super(context, layoutResourceId, contacts);

        mLayoutResourceId = layoutResourceId;
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // inflate the view
        if (convertView == null) {
            holder = new ViewHolder();

            // The context is cast to Activity, so the adapter must be built with an Activity and
            // not an application context.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            holder.layout = (RelativeLayout) convertView.findViewById(R.id.contact_layout);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.contact_phone_number);
            holder.imgArrow = (ImageView) convertView.findViewById(R.id.contact_img_arrow);

            // Storing the holder on the view lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // prepare objects
        holder.layout.setEnabled(true);
        // Views are recycled, so the arrow, enabled state and number's visibility are set again
        // for every row.
        holder.imgArrow.setVisibility(View.VISIBLE);
        final Contact contact = getItem(position);
        String displayName = contact.getDisplayName();
        String displayPhone = contact.getPhone();

        // A row counts as a real contact when its name is non-empty and not an App or Folder
        // marker, or when it has any phone number; e.g. a name starting with "QuickDial.App" and
        // phone "12" still shows as a contact, because the phone alone passes.
        if ((displayName != null && displayName.length() > 0 && !displayName.startsWith("QuickDial.App") && !displayName.startsWith("QuickDial.Folder")) || (displayPhone != null && displayPhone.length() > 0)) {
            holder.name.setText(displayName);
            holder.phoneNumber.setText(displayPhone);
            holder.phoneNumber.setVisibility(View.VISIBLE);
        } else {
            // Only placeholder rows need the senior, so the activity cast happens here and not for
            // ordinary contacts.
            Senior currentSenior = ((DoroMdmActivity) mContext).getCurrentSenior();

            if (displayName != null && displayName.startsWith("QuickDial.App")) {
                // The lookup uses the adapter index, so list order must match the slot positions
                // stored for the senior's apps.
                App contactApp = App.getForSeniorAndPosition(currentSenior.getId(), position);

                if (contactApp != null) {
                    // The label reads as the set-up text, then " : ", then the app name.
                    holder.name.setText(getContext().getResources().getString(R.string.set_up_quick_contact_app) + " " + ":" + " " + contactApp.getName());
                    holder.phoneNumber.setText(null);
                } else {
                    holder.name.setText(getContext().getResources().getString(R.string.set_up_quick_contact_empty));
                    holder.phoneNumber.setText(null);
                }
            } else if (displayName != null && displayName.startsWith("QuickDial.Folder")) {
                Folder contactFolder = Folder.getForSeniorAndPosition(currentSenior.getId(), position);

                if (contactFolder != null) {
                    holder.name.setText(getContext().getResources().getString(R.string.set_up_quick_contact_folder) + " " + ":" + " " + contactFolder.getName());
                    holder.phoneNumber.setText(null);
                } else {
                    holder.name.setText(getContext().getResources().getString(R.string.set_up_quick_contact_empty));
                    holder.phoneNumber.setText(null);
                }
            } else {
                holder.name.setText(getContext().getResources().getString(R.string.set_up_quick_contact_empty));
                holder.phoneNumber.setText(null);
            }

            // The number line is hidden for every placeholder so the name alone fills the row.
            holder.phoneNumber.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so a recycled row always picks for the contact
        // it currently shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedContactPosition = contact.getPosition();

                // The result goes to the hosting activity under the Constants.PICK_CONTACT request
                // code, not to this adapter.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                ((Activity) getContext()).startActivityForResult(intent, Constants.PICK_CONTACT);
            }
        });

        return convertView;
    }

    /**
     * Read by the hosting activity when the picker result arrives to know which slot to fill.
     */
    public int getSelectedContactPosition() {
        return mSelectedContactPosition;
    }

    /**
     * Caches a row's child views; one instance lives in each inflated row's tag.
     */
    private static class ViewHolder {
        RelativeLayout layout;
        TextView name;
        TextView phoneNumber;
        ImageView imgArrow;
    }
}
