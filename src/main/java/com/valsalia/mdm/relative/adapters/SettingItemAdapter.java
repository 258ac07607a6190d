/*
 * Turns a list of setting string resource ids into buttons that each open the matching set-up
 * screen for one senior. getView labels the button from the resource id. A switch then maps five
 * known ids to an icon and a target activity, and the senior's id is added as the "seniorId" extra
 * before a click listener starts that activity. Ids outside the switch skip the icon and listener
 * setup.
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
import com.valsalia.mdm.relative.activites.SetUpAssistanceButtonActivity;
import com.valsalia.mdm.relative.activites.SetUpDisplayActivity;
import com.valsalia.mdm.relative.activites.SetUpEmailAccountActivity;
import com.valsalia.mdm.relative.activites.SetUpQuickDialActivity;
import com.valsalia.mdm.relative.activites.SetUpVolumeActivity;

import java.util.List;

public class SettingItemAdapter extends ArrayAdapter<Integer> {
    /**
     * Added to every launched set-up intent so the screen it opens is tied to this senior.
     */
    private long seniorId;

    private int mLayoutResourceId;

    public SettingItemAdapter(Context context, int layoutResourceId, List<Integer> settingList, long seniorId) {
        super(context, layoutResourceId, settingList);

        mLayoutResourceId = layoutResourceId;
        this.seniorId = seniorId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // inflate the view
        if (convertView == null) {
            holder = new ViewHolder();

            // The context is cast to Activity, so the adapter must be created with an Activity.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            holder.label = (Button) convertView.findViewById(R.id.button_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // prepare objects
        Integer label = getItem(position);

        // Each item is a string resource id; the same id supplies the text here and chooses the
        // target screen in the switch below.
        holder.label.setText(getContext().getString(label));

        Integer iconId = null;
        Intent intent = null;

        // Each case sets iconId and intent together, so the check after the switch passes only for
        // these five ids.
        switch (label) {
            case R.string.set_up_assistance_button:
                iconId = R.drawable.ico_assistance;
                intent = new Intent(getContext(), SetUpAssistanceButtonActivity.class);
                break;
            case R.string.set_up_display:
                iconId = R.drawable.ico_display;
                intent = new Intent(getContext(), SetUpDisplayActivity.class);
                break;
            case R.string.set_up_quick_dial:
                iconId = R.drawable.ico_quickcontact;
                intent = new Intent(getContext(), SetUpQuickDialActivity.class);
                break;
            case R.string.set_up_email_account_settings_add:
                iconId = R.drawable.ico_add_mail;
                intent = new Intent(getContext(), SetUpEmailAccountActivity.class);
                break;
            case R.string.set_up_volume:
                iconId = R.drawable.ico_volume;
                intent = new Intent(getContext(), SetUpVolumeActivity.class);
                break;
        }

        if (iconId != null && intent != null) {
            // The icon goes on the left and a shared arrow on the right; zeros leave top and
            // bottom empty.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, R.drawable.bg_arrow, 0);

            // The id travels as a long extra under the "seniorId" key.
            intent.putExtra("seniorId", seniorId);
            // Copied into a final local because the anonymous listener can only capture final
            // variables.
            final Intent clickIntent = intent;
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(clickIntent);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's button; one instance lives in each inflated row's tag.
     */
    private static class ViewHolder {
        Button label;
    }
}
