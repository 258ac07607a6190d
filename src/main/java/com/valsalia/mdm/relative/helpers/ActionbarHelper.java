/*
 * Replaces the activity's stock action bar with an inflated custom layout. Each method hides the
 * home icon and title, inflates its layout with no parent, installs it as the custom view and
 * turns custom display on. One variant sets a title and wires a back button to the activity's own
 * back handling. The other returns its contacts button for the caller to wire up.
 */
package com.valsalia.mdm.relative.helpers;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;

public class ActionbarHelper {

    /**
     * Requires an activity whose theme provides an action bar, because getActionBar's result is
     * used without a check. The inflated view is returned so callers can reach other children of
     * the layout.
     */
    public static View createCustomActionbarWithBackButton(final Activity context, String bannerTitle) {
        ActionBar actionBar = context.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View actionBarCustom = inflater.inflate(R.layout.actionbar_custom_with_back, null);

        ImageButton backButton = (ImageButton) actionBarCustom.findViewById(R.id.actionbar_custom_with_back_button);
        TextView actionbarTitle = (TextView) actionBarCustom.findViewById(R.id.actionbar_custom_with_back_title);
        actionbarTitle.setText(bannerTitle);

        // Pressing the button runs the activity's onBackPressed, so it acts like the system back
        // key, including any override the activity defines.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });

        actionBar.setCustomView(actionBarCustom);
        actionBar.setDisplayShowCustomEnabled(true);

        return actionBarCustom;
    }

    /**
     * Unlike the back-button variant, this sets no listener and no title; the caller must attach a
     * click listener to the returned button for it to do anything.
     */
    public static ImageButton createCustomActionbar(Activity context) {
        // Hide the default home icon and title
        ActionBar actionBar = context.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflate and customize the actionbar layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View actionBarCustom = inflater.inflate(R.layout.actionbar_custom, null);

        ImageButton contactsButton = (ImageButton) actionBarCustom.findViewById(R.id.actionbar_custom_contacts);

        actionBar.setCustomView(actionBarCustom);
        actionBar.setDisplayShowCustomEnabled(true);

        return contactsButton;
    }
}
