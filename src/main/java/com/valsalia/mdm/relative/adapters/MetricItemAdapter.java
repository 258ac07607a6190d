/*
 * Shows metrics in an expandable list, grouped by each metric's getGroup value. Metrics in the
 * same group must sit next to each other in the list, because mGroups records only the start index
 * of each run. A group view shows its first metric, and a child is found as that start index plus
 * childPosition. Only the memory-available group expands to its whole run; every other group shows
 * a single child. A status of 1 picks the medium look and any other status the critical one, both
 * for the header colour and the memory bar. To refill the adapter, call clear and then addAll.
 */
package com.valsalia.mdm.relative.adapters;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.models.Metric;

import java.util.ArrayList;
import java.util.List;

public class MetricItemAdapter extends BaseExpandableListAdapter {

	private Activity mContext;
	private List<Metric> mMetrics;
	/**
	 * Start index of each run of equal groups. For groups A, A, B, A this is [0, 2, 3], so the
	 * later A forms a separate group.
	 */
	private List<Integer> mGroups;

	public MetricItemAdapter(Activity context, List<Metric> metrics) {
		mContext = context;
		mMetrics = metrics;
		mGroups = new ArrayList<Integer>();

		// Starts a new group at index 0 and wherever the group value changes from the previous
		// metric.
		for (int i = 0; i < mMetrics.size(); i++)
			if ((i == 0) || (mMetrics.get(i).getGroup() != mMetrics.get(i - 1).getGroup()))
				mGroups.add(i);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For example, with mGroups [0, 2, 3], group 1 child 0 is metric 2 and group 0 child 1 is
		// metric 1.
		return mMetrics.get(mGroups.get(groupPosition) + childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns the metric's status rather than a position-based id. getGroupView compares this
		// value with 1 to pick the header colour.
		return ((Metric) getChild(groupPosition, childPosition)).getStatus();
	}

	private static class ChildViewHolder {
		RelativeLayout layout;
		FrameLayout frame;
		TextView name;
		TextView value;
		SeekBar color;
	}

	private static class GroupViewHolder {
		TextView name;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final Metric metric = (Metric) getChild(groupPosition, childPosition);
		ChildViewHolder holder;
		
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_metric_child, parent, false);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.metric_child_frame);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.metric_child_layout);
			holder.name = (TextView) convertView.findViewById(R.id.metric_child_name);
			holder.value = (TextView) convertView.findViewById(R.id.metric_child_value);
			holder.color = (SeekBar) convertView.findViewById(R.id.metric_child_value_color);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		holder.name.setText(metric.getDisplayNameIdText(mContext));
		// The bottom padding stays 0 for memory rows that are not last. It is set for the last
		// memory row and for every non-memory row.
		int bottom = 0;

		if (metric.getGroup() == R.string.status_memory_available_group) {
			holder.value.setVisibility(View.VISIBLE);
			holder.color.setVisibility(View.VISIBLE);

			// Middle rows use the mid background and the last row uses the closing background, so
			// a run of rows reads as one block.
			if (!isLastChild) {
				holder.layout.setBackgroundResource(R.drawable.bg_content_mid);
			} else {
				holder.layout.setBackgroundResource(R.drawable.bg_content);
				bottom = mContext.getResources().getDimensionPixelSize(R.dimen.metric_child_padding_bottom);
			}

			// The value is truncated to a whole number, so 87.6 shows as "87%".
			holder.value.setText((Float.valueOf(metric.getValue()).intValue()) + "%");
			if (metric.getStatus() == 1) {
				holder.color.setProgressDrawable(mContext.getResources().getDrawable((R.drawable.progress_bar_medium)));
			} else {
				holder.color.setProgressDrawable(mContext.getResources().getDrawable((R.drawable.progress_bar_critical)));
			}
			// The listener consumes every touch, so the bar only displays a value and cannot be
			// dragged.
			holder.color.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// The bar shows 100 minus the truncated value. For example, 87.6 gives a progress of
			// 13.
			holder.color.setProgress(100 - Float.valueOf(metric.getValue()).intValue());
		} else {
			holder.value.setVisibility(View.GONE);
			holder.color.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(R.drawable.bg_content);
			bottom = mContext.getResources().getDimensionPixelSize(R.dimen.metric_child_padding_bottom);
		}

		// The same horizontal padding is applied to every row, while the bottom padding comes from
		// the branch above.
		int leftRight = mContext.getResources().getDimensionPixelSize(R.dimen.metric_child_padding_left_right);
		holder.frame.setPadding(leftRight, 0, leftRight, bottom);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// only the memory group lists all its metrics as children
		if (getGroupId(groupPosition) == R.string.status_memory_available_group) {
			// Run length is the next start minus this start, and the last group runs to the list
			// end. With mGroups [0, 2, 3] and five metrics, group 0 has 2 children and group 2 has
			// 5 - 3 = 2.
			if (groupPosition < getGroupCount() - 1) {
				return (mGroups.get(groupPosition + 1) - mGroups.get(groupPosition));
			} else {
				return (mMetrics.size() - mGroups.get(groupPosition));
			}
		} else {
			// Every non-memory group shows only its first metric as its one child.
			return 1;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mMetrics.get(mGroups.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the group value itself, which getChildrenCount compares with the memory
		// group's string resource.
		return mMetrics.get(mGroups.get(groupPosition)).getGroup();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GroupViewHolder holder;

		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_metric_group, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.metric_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		Metric group = (Metric) getGroup(groupPosition);
		holder.name.setText(group.getGroupText(mContext));

		// The header is orange when the first child's status is 1, and red for any other status.
		if (getChildId(groupPosition, 0) == 1) {
			holder.name.setTextColor(mContext.getResources().getColor(R.color.orange));
		} else {
			holder.name.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Both lists are replaced with new empty lists, so the list passed to the constructor is left
	 * as it was.
	 */
	public void clear() {
		mMetrics = new ArrayList<Metric>();
		mGroups = new ArrayList<Integer>();
	}

	public void addAll(List<Metric> metrics) {
		// The scan restarts at index 0 and appends to mGroups, so clear must come first. Without
		// clear, metrics are also appended into the list given to the constructor.
		mMetrics.addAll(metrics);
		for (int i = 0; i < mMetrics.size(); i++) {
			if ((i == 0) || (mMetrics.get(i).getGroup() != mMetrics.get(i - 1).getGroup()))
				mGroups.add(i);
		}
	}
}
