/*
 * Home menu of settings for the current senior held by SetUpHomeActivity, shown as a list of
 * string resource ids handed to SettingItemAdapter along with the senior's id. If the senior's
 * volume or brightness is missing, the activity is asked to refresh settings from the server.
 * Until both are present, a message replaces the list. A receiver registered on the application
 * context waits for the settings-refreshed broadcast. It then reloads the senior by username,
 * hides the progress bar, re-enables clicks, stops the activity's timer and rebuilds the menu. The
 * receiver is unregistered in onDetach.
 */
package com.valsalia.mdm.relative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpHomeActivity;
import com.valsalia.mdm.relative.adapters.SettingItemAdapter;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.Senior;

import java.util.ArrayList;
import java.util.List;

public class SetUpHomeFragment extends SetUpFragment {

    private TextView mErrorMessage;
    private ListView mSettingsListView;
    private ProgressBar mProgressBar;
    private SettingsRefreshedReceiver mBroadcastReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_up_home, container, false);

        mErrorMessage = (TextView) view.findViewById(R.id.set_up_nothing);
        mSettingsListView = ((ListView) view.findViewById(R.id.set_up_home_menu));
        mProgressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));

        // Without a current senior, no menu, refresh or receiver is set up, and the layout is
        // shown as inflated.
        if (((SetUpHomeActivity) getActivity()).getCurrentSenior() != null) {
            Senior senior = ((SetUpHomeActivity) getActivity()).getCurrentSenior();

            // List order is menu order. A senior with an empty device OS version gets four
            // entries. Otherwise quick dial is a fifth entry, between display and the assistance
            // button.
            List<Integer> settingList = new ArrayList<>();

            settingList.add(R.string.set_up_email_account_settings_add);
            settingList.add(R.string.set_up_volume);
            settingList.add(R.string.set_up_display);

            if (!TextUtils.isEmpty(senior.getDeviceOsVersion())) {
                settingList.add(R.string.set_up_quick_dial);
            }
            settingList.add(R.string.set_up_assistance_button);

            SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), R.layout.item_button,
                    settingList, ((SetUpHomeActivity) getActivity()).getCurrentSenior().getId());
            mSettingsListView.setAdapter(adapter);

            // Either value being null triggers a POST refresh. Its result comes back through the
            // settings-refreshed broadcast handled below.
            if ((senior.getVolume() == null) || (senior.getBrightness() == null)) {
                ((SetUpHomeActivity) getActivity()).refreshSettings("POST", UrlHelper.getRefreshDeviceSettingsUrl(senior.getUsername()));
            }

            // Applies the current state once now, because the content observer only fires on later
            // changes.
            refreshSettingsValue();
            refreshSettingsPermission();

            mBroadcastReceiver = new SettingsRefreshedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("doro.mdm.relative.SETTINGS_REFRESHED");
            // Registered on the application context, so it must be unregistered on that same
            // context, as onDetach does.
            getActivity().getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
        }

        return view;
    }


    @Override
    public void onDetach() {
        // No receiver was registered without a current senior.
        if (mBroadcastReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDetach();
    }


    /**
     * The list shows only when both volume and brightness are non-null. For example, a volume of 5
     * with a null brightness still shows the error message. The getActivity check covers observer
     * callbacks that arrive after detach.
     */
    @Override
    protected void refreshSettingsValue() {
        if (getActivity() != null) {
            Senior senior = ((SetUpHomeActivity) getActivity()).getCurrentSenior();

            if ((senior.getVolume() != null) && senior.getBrightness() != null) {
                mSettingsListView.setVisibility(View.VISIBLE);
                mErrorMessage.setVisibility(View.GONE);
            } else {
                mSettingsListView.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e("SetUpHomeFragment - refreshSettingsValue", "Activity null");
        }
    }

    /**
     * Closes the screen as soon as the current senior no longer grants write permission.
     */
    @Override
    protected void refreshSettingsPermission() {
        Senior currentSenior = ((SetUpHomeActivity) getActivity()).getCurrentSenior();

        if (!currentSenior.isWriteAuthorized()) {
            getActivity().finish();
        }
    }

    /**
     * Exposes the fragment's progress bar to callers outside the fragment.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }


    /**
     * Handles the settings-refreshed broadcast that ends a refresh started from this screen or its
     * activity.
     */
    private class SettingsRefreshedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded guards getView and getActivity, which are only usable while the fragment is
            // attached. The toast at the end is shown even when the fragment is not added.
            if (SetUpHomeFragment.this != null && SetUpHomeFragment.this.isAdded()) {
                ((ProgressBar)getView().findViewById(R.id.progress_bar)).setVisibility(View.GONE);
                ((SetUpHomeActivity)getActivity()).setCanClick(true);
                ((SetUpHomeActivity)getActivity()).stopTimer();

                // Reloads the senior from storage by username so the refreshed values replace the
                // activity's copy. The adapter below then takes its id from that new copy.
                Senior senior = Senior.getSeniorByUsername(((SetUpHomeActivity)getActivity())
                        .getCurrentSenior().getUsername());

                ((SetUpHomeActivity)getActivity()).setCurrentSenior(senior);

                // Builds the list by the same rules as onCreateView, so the two must be kept in
                // step.
                List<Integer> settingList = new ArrayList<>();

                settingList.add(R.string.set_up_email_account_settings_add);
                settingList.add(R.string.set_up_volume);
                settingList.add(R.string.set_up_display);

                if (!TextUtils.isEmpty(senior.getDeviceOsVersion())) {
                    settingList.add(R.string.set_up_quick_dial);
                }

                settingList.add(R.string.set_up_assistance_button);
                SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), R.layout.item_button,
                        settingList, ((SetUpHomeActivity)getActivity()).getCurrentSenior().getId());
                mSettingsListView.setAdapter(adapter);
            }

            // Uses the receiver's own context, which stays valid even when the fragment is gone.
            Toast.makeText(context, context.getString(R.string.set_up_settings_refreshed), Toast.LENGTH_SHORT).show();
        }
    }
}
