/*
 * Pager page showing the name and username of the active senior at a given position in
 * Senior.getAllActive(). newInstance stores the position in the arguments, and onCreateView reads
 * it back. When the page is created for the activity's current senior, or later becomes the
 * visible page, refreshContentFragment measures the header and passes its height and the senior to
 * the hosting SeniorHomeActivity.
 */
package com.valsalia.mdm.relative.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.models.Senior;

public class SeniorHomePagerFragment extends Fragment {

    private TextView mSeniorName;
    private TextView mSeniorUsername;

    private int mSeniorPosition;

    private Senior mCurrentSenior;

    private View mSeniorHeaderLayout;

    /**
     * The position goes into the arguments bundle rather than a field, because arguments are
     * restored when the system recreates the fragment.
     */
    public static SeniorHomePagerFragment newInstance(int seniorPosition) {
        SeniorHomePagerFragment pagerFragment = new SeniorHomePagerFragment();

        Bundle args = new Bundle();
        args.putInt("seniorPosition", seniorPosition);
        pagerFragment.setArguments(args);

        return pagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_senior_home_pager, container, false);

        // The root view is kept so refreshContentFragment can measure the header height.
        mSeniorHeaderLayout = view;

        mSeniorName = (TextView) view.findViewById(R.id.senior_name);
        mSeniorUsername = (TextView) view.findViewById(R.id.senior_username);

        mSeniorPosition = getArguments().getInt("seniorPosition");
        // get throws an IndexOutOfBoundsException if the active list has shrunk below the stored
        // position since the page was created.
        mCurrentSenior = Senior.getAllActive().get(mSeniorPosition);

        if (mCurrentSenior != null) {
            mSeniorName.setText(mCurrentSenior.getName());
            mSeniorUsername.setText(mCurrentSenior.getUsername());

            // Refreshes at once only when this page's senior id equals the activity's current
            // senior id, so only the matching page updates the bottom content.
            if (((SeniorHomeActivity) getActivity()).mCurrentSenior != null
                    && mCurrentSenior.getId() != null
                    && mCurrentSenior.getId().equals(((SeniorHomeActivity) getActivity()).mCurrentSenior.getId())) {
                refreshContentFragment();
            }
        }

        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible && getActivity() != null) {
            refreshContentFragment();
        }
    }

    private void refreshContentFragment() {
        // UNSPECIFIED measuring yields the header's natural height even if the page has not been
        // laid out yet.
        mSeniorHeaderLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ((SeniorHomeActivity) getActivity()).setContactNameHeight(mSeniorHeaderLayout.getMeasuredHeight());
        ((SeniorHomeActivity) getActivity()).setPagerHeight();

        ((SeniorHomeActivity) getActivity()).refreshBottomContentFragment(mCurrentSenior);
    }
}
