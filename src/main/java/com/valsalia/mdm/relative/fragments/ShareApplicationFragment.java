package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valsalia.mdm.relative.R;

import java.util.Collections;
import java.util.List;

/**
 * Lists the apps that have a launcher entry, by name. A tap returns the app's "label" and
 * "packageName" with RESULT_OK to the activity that started the host screen.
 */
public class ShareApplicationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_application, container, false);

        PackageManager packageManager = getActivity().getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

        ListView appsList = (ListView) view.findViewById(R.id.share_application_list);
        appsList.setAdapter(new ApplicationItemAdapter(getActivity(), R.layout.item_button, apps));

        return view;
    }

    /**
     * One button per app, with its label and icon.
     */
    private static class ApplicationItemAdapter extends ArrayAdapter<ResolveInfo> {

        private int mLayoutResourceId;

        public ApplicationItemAdapter(Context context, int resource, List<ResolveInfo> apps) {
            super(context, resource, apps);
            mLayoutResourceId = resource;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = ((Activity) getContext()).getLayoutInflater().inflate(mLayoutResourceId, parent, false);
            }
            Button appButton = (Button) row.findViewById(R.id.button_view);

            PackageManager packageManager = getContext().getPackageManager();
            final ResolveInfo app = getItem(position);
            final String label = app.loadLabel(packageManager).toString();

            appButton.setText(label);
            appButton.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(packageManager), null, null, null);

            appButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("label", label);
                    result.putExtra("packageName", app.activityInfo.packageName);
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, result);
                    ((Activity) getContext()).finish();
                }
            });

            return row;
        }
    }
}
