/*
 * Shows the current senior's metrics in an accordion-style expandable list. When none need
 * showing, a message says either that all is well or that there is no data, and in the no-data
 * case a metrics refresh is requested. A content observer registered in onAttach reloads the list
 * whenever ActiveAndroid Senior data changes. A broadcast receiver registered in onCreateView
 * hides the progress bar and unlocks the activity when a refresh finishes. Both are unregistered
 * in onDetach.
 */
package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.StatusActivity;
import com.valsalia.mdm.relative.adapters.MetricItemAdapter;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.Senior;

import java.util.List;

public class StatusFragment extends Fragment {
    /**
     * Stays null when the activity had no current senior at view creation, and the observer checks
     * for that.
     */
    private MetricItemAdapter mAdapter;
    private ProgressBar mProgressBar;
    private StatusRefreshedReceiver mBroadcastReceiver;

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so onChange
     * runs on that thread.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Without a senior no list was built, and without a view there is nothing to reload.
            if (mAdapter == null || getView() == null) {
                return;
            }

            // Read rights are checked again on every change; if they are lost, the hosting
            // activity closes.
            if (!((StatusActivity) getActivity()).getCurrentSenior().isReadAuthorized()) {
                getActivity().finish();
            } else {
                // Cleared first, so that each reload replaces the rows instead of appending to
                // them.
                mAdapter.clear();

                List<Metric> metrics = getMetricsToDisplay();
                TextView noStatus = (TextView) getView().findViewById(R.id.status_nothing);

                if (metrics != null && metrics.size() > 0) {
                    mAdapter.addAll(metrics);
                    noStatus.setVisibility(View.GONE);
                } else {
                    noStatus.setVisibility(View.VISIBLE);
                    List<Metric> allMetrics =
                            Metric.getAllForSenior(((StatusActivity) getActivity()).getCurrentSenior().getId());

                    // Metrics that exist but are not selected for display mean "all good"; unlike
                    // onCreateView, this path never requests a refresh.
                    if (allMetrics != null && allMetrics.size() > 0) {
                        noStatus.setText(getString(R.string.status_all_good));
                    } else {
                        noStatus.setText(getString(R.string.status_nothing));
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        final ExpandableListView detailsListView = (ExpandableListView) view.findViewById(R.id.status_list);
        TextView noStatus = (TextView) view.findViewById(R.id.status_nothing);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        if (((StatusActivity) getActivity()).getCurrentSenior() != null) {
            List<Metric> metrics = getMetricsToDisplay();

            mAdapter = new MetricItemAdapter(getActivity(), metrics);
            detailsListView.setAdapter(mAdapter);

            // Expanding one group collapses every other position, so at most one group stays open.
            detailsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    for (int i = 0; i < detailsListView.getCount(); i++) {
                        if (i != groupPosition) {
                            detailsListView.collapseGroup(i);
                        }
                    }
                }
            });

            if (metrics == null || metrics.size() == 0) {
                noStatus.setVisibility(View.VISIBLE);
                List<Metric> allMetrics = Metric.getAllForSenior(((StatusActivity) getActivity()).getCurrentSenior().getId());

                if (allMetrics != null && allMetrics.size() > 0) {
                    noStatus.setText(getString(R.string.status_all_good));
                } else {
                    // A device refresh is requested only when the senior has no stored metrics at
                    // all.
                    noStatus.setText(getString(R.string.status_nothing));
                    ((StatusActivity) getActivity()).refreshStatus("POST",
                            UrlHelper.getRefreshDeviceMetricsUrl(((StatusActivity) getActivity()).getCurrentSenior().getUsername()));
                }
            }
        }

        // Registered on the application context, even when there is no senior; onDetach
        // unregisters it from that same context.
        mBroadcastReceiver = new StatusRefreshedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("doro.mdm.relative.STATUS_REFRESHED");
        getActivity().getApplicationContext().registerReceiver(mBroadcastReceiver, filter);

        return view;
    }

    private List<Metric> getMetricsToDisplay() {
        long seniorId = ((StatusActivity) getActivity()).getCurrentSenior().getId();
        // The returned list is changed below, so it must be non-null and modifiable.
        List<Metric> result = Metric.getMetricsToDisplayWithoutStorage(seniorId);

        List<Metric> storageMetrics = Metric.getStorageMetricsToDisplay(seniorId);

        if (storageMetrics != null && storageMetrics.size() > 0) {
            // Storage metrics with status 2 go to the top of the list
            if (storageMetrics.get(0).getStatus() == 2) {
                result.addAll(0, storageMetrics);
            } else {
                result.addAll(storageMetrics);
            }
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passing notifyForDescendants true means changes to URIs under the Senior URI also
        // trigger onChange.
        Uri uri = ContentProvider.createUri(Senior.class, null);
        // Registered at attach time, before any view exists, which is why onChange checks
        // getView() and mAdapter.
        getActivity().getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        getActivity().getApplicationContext().unregisterReceiver(mBroadcastReceiver);
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    private class StatusRefreshedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded guards the getView and getActivity calls after detach; the toast below is
            // shown even when the fragment is not added.
            if (StatusFragment.this != null && StatusFragment.this.isAdded()) {
                ProgressBar progressBar = (ProgressBar) StatusFragment.this.getView().findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.GONE);
                ((StatusActivity) getActivity()).setCanClick(true);
                ((StatusActivity) getActivity()).stopTimer();
            }

            Toast.makeText(context, context.getString(R.string.status_refreshed), Toast.LENGTH_SHORT).show();
        }
    }
}
