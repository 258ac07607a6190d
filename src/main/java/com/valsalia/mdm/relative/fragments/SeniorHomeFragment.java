/*
 * Shows one senior's phone on the home screen. onCreateView binds the views and fonts, and callers
 * then pass a Senior to refreshStatusValue, which fills in the model name, background, status dot,
 * menu tiles, share button and page-position bubbles. Tiles are greyed by displayMenuAccessibility
 * when read or write rights are missing, and their click handlers check the same rights again
 * before opening an activity. blurBackgrounds crops the second model background to the laid-out
 * content area and phone label, so it needs bgResources from a prior refreshStatusValue and
 * measured views.
 */
package com.valsalia.mdm.relative.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.activites.SetUpHomeActivity;
import com.valsalia.mdm.relative.activites.ShareActivity;
import com.valsalia.mdm.relative.activites.StatusActivity;
import com.valsalia.mdm.relative.activites.fp.FPHomeSettingsActivity;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.FPUtil;

public class SeniorHomeFragment extends Fragment {

    private RelativeLayout mContentLayoutWithoutMenu;
    private LinearLayout mPositionIndicatorLayout;

    /**
     * Filled by FPUtil.getModelBG from the phone model: index 0 becomes the content layout
     * background and index 1 is decoded in blurBackgrounds. It stays null until refreshStatusValue
     * runs with a non-null senior, so calling blurBackgrounds earlier throws a
     * NullPointerException.
     */
    int[] bgResources;

    private TextView mStatusLabel;
    private ImageView mStatus;
    private TextView mPhoneName;

    private LinearLayout mUsageLayout;
    private LinearLayout mSettingsLayout;
    private Button mShareButton;

    private ImageView mSeniorBackground;
    private ImageView mPhoneBackground;

    /**
     * ARGB colour with partial alpha, applied with PorterDuff MULTIPLY so that tiles for missing
     * rights look dimmed rather than hidden.
     */
    private static final int COLOR_GREY = 0x66EBEBEB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_senior_home, container, false);

        mStatus = (ImageView) view.findViewById(R.id.senior_home_status);
        mStatusLabel = (TextView) view.findViewById(R.id.senior_home_status_label);
        mUsageLayout = (LinearLayout) view.findViewById(R.id.senior_home_usage_layout);
        mSettingsLayout = (LinearLayout) view.findViewById(R.id.senior_home_settings_layout);
        mShareButton = (Button) view.findViewById(R.id.senior_home_share);
        mPositionIndicatorLayout = (LinearLayout) view.findViewById(R.id.senior_home_position_indicator);
        mSeniorBackground = (ImageView) view.findViewById(R.id.senior_home_content_image_background);
        mPhoneBackground = (ImageView) view.findViewById(R.id.senior_home_phone_image_background);

        mContentLayoutWithoutMenu = (RelativeLayout) view.findViewById(R.id.senior_home_content_layout);
        mPhoneName = (TextView) view.findViewById(R.id.senior_home_phone);

        // Asset paths are relative to the assets folder, and both fonts are loaded again each time
        // the view is created; a missing asset throws here.
        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(), "Roboto/Roboto-Light.ttf");
        Typeface fontThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto/Roboto-Thin.ttf");

        mPhoneName.setTypeface(fontLight);
        mStatusLabel.setTypeface(fontThin);

        return view;
    }

    /**
     * Does nothing for a null senior. The click listeners capture this senior, so each call
     * replaces them and clicks always act on the Senior from the latest call.
     */
    public void refreshStatusValue(final Senior senior) {
        if (senior != null) {
            final boolean isFeaturePhone = FPUtil.isFeaturePhone(senior.getPhoneModel());

            // A non-empty OS version string takes precedence over the phone model for the
            // displayed name; both go through FPUtil.getStringModel.
            if (TextUtils.isEmpty(senior.getDeviceOsVersion())) {
                mPhoneName.setText(FPUtil.getStringModel(senior.getPhoneModel()));
            } else {
                mPhoneName.setText(FPUtil.getStringModel(senior.getDeviceOsVersion()));
            }

            bgResources = FPUtil.getModelBG(senior.getPhoneModel());
            mContentLayoutWithoutMenu.setBackgroundResource(bgResources[0]);

            // INVISIBLE rather than GONE keeps the space of the status icon and label, so the
            // layout does not shift for feature phones.
            if (isFeaturePhone) {
                mStatus.setVisibility(View.INVISIBLE);
                mStatusLabel.setVisibility(View.INVISIBLE);
            } else {
                int drawableId;
                switch (senior.getStatus()) {
                    // default shares the branch of case 0, so any unexpected status, for example 5
                    // or -1, shows green like status 0.
                    default:
                    case 0:
                        drawableId = R.drawable.bg_status_green;
                        break;
                    case 1:
                        drawableId = R.drawable.bg_status_orange;
                        break;
                    case 2:
                        drawableId = R.drawable.bg_status_red;
                        break;
                }
                mStatus.setImageResource(drawableId);
                mStatus.setVisibility(View.VISIBLE);
                mStatusLabel.setVisibility(View.VISIBLE);
            }

            // Assumes the tile's first child is an ImageView and its second a TextView; a
            // different layout order would throw a ClassCastException here.
            ImageView usageImage = (ImageView) mUsageLayout.getChildAt(0);
            TextView usageText = (TextView) mUsageLayout.getChildAt(1);
            displayMenuAccessibility(mUsageLayout, usageImage, usageText, senior.isReadAuthorized());

            // Greyed tiles stay clickable: rights are checked at click time on the captured
            // senior, and a missing right shows a toast instead of opening the screen.
            mUsageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!senior.isReadAuthorized()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.senior_home_set_up_no_right), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intentUsage = new Intent(getActivity(), StatusActivity.class);
                        intentUsage.putExtra("seniorId", senior.getId());
                        startActivity(intentUsage);
                    }
                }
            });
            // Only the usage tile is removed for feature phones; the settings tile stays and
            // routes differently below.
            mUsageLayout.setVisibility(isFeaturePhone ? View.GONE : View.VISIBLE);

            ImageView settingsImage = (ImageView) mSettingsLayout.getChildAt(0);
            TextView settingsText = (TextView) mSettingsLayout.getChildAt(1);
            displayMenuAccessibility(mSettingsLayout, settingsImage, settingsText, senior.isWriteAuthorized());
            mSettingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!senior.isWriteAuthorized()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.senior_home_set_up_no_right), Toast.LENGTH_SHORT).show();
                    } else if (FPUtil.isFeaturePhone(senior.getPhoneModel())) {
                        FPHomeSettingsActivity.start(v.getContext(), senior.getId());
                    } else {
                        Intent intentSettings = new Intent(getActivity(), SetUpHomeActivity.class);
                        intentSettings.putExtra("seniorId", senior.getId());
                        startActivity(intentSettings);
                    }
                }
            });

            // The share button is hidden for feature phones, and unlike the tiles its listener
            // checks no rights.
            mShareButton.setVisibility(isFeaturePhone ? View.GONE : View.VISIBLE);
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("seniorId", senior.getId());
                    startActivity(intent);
                }
            });

            // One bubble is drawn per active senior, and the list is queried again on each
            // refresh.
            int seniorsSize = Senior.getAllActive().size();

            // Clearing first keeps repeated refreshes from appending a second row of bubbles.
            mPositionIndicatorLayout.removeAllViews();
            for (int i = 0; i < seniorsSize; i++) {
                // Inflating with a null parent means the layout_ attributes on the item's root are
                // ignored.
                View positionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_position_image, null);
                // Requires the host to be SeniorHomeActivity. Only the bubble at the activity's
                // current position gets bubble_p; with 3 seniors and position 1, the second bubble
                // is highlighted.
                if (i == ((SeniorHomeActivity) getActivity()).getSeniorPosition()) {
                    ImageView positionImage = (ImageView) positionView.findViewById(R.id.position_image);
                    positionImage.setImageResource(R.drawable.bubble_p);
                }
                mPositionIndicatorLayout.addView(positionView);
            }

            // The top padding equals the header height that SeniorHomePagerFragment measures and
            // stores through setContactNameHeight, which places the bubbles below the senior's
            // name.
            mPositionIndicatorLayout.setPadding(
                    0,
                    ((SeniorHomeActivity) getActivity()).getContactNameHeight(),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.senior_home_contact_padding));

            // Without window focus the backgrounds are left as they are in this call.
            if (getActivity().hasWindowFocus()) {
                blurBackgrounds();
            }
        }
    }

    /**
     * Authorized tiles clear both colour filters and use black text; unauthorized tiles multiply
     * background and icon by COLOR_GREY and take the grey text colour.
     */
    private void displayMenuAccessibility(LinearLayout layout, ImageView image, TextView text, boolean isAuthorized) {
        if (isAuthorized) {
            layout.getBackground().setColorFilter(null);
            image.setColorFilter(null);
            text.setTextColor(Color.BLACK);
        } else {
            layout.getBackground().setColorFilter(COLOR_GREY, PorterDuff.Mode.MULTIPLY);
            image.setColorFilter(COLOR_GREY, PorterDuff.Mode.MULTIPLY);
            text.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * Decodes the second model background, scales it to the content layout's current size, and
     * crops two regions from it for the senior area and the phone label.
     */
    public void blurBackgrounds() {
        Bitmap originalBmp = BitmapFactory.decodeResource(getResources(), bgResources[1]);
        // Scaling with filtering off gives nearest-neighbour pixels. A zero width or height, for
        // example before layout, makes createScaledBitmap throw an IllegalArgumentException.
        Bitmap originalBmpResized = Bitmap.createScaledBitmap(originalBmp, mContentLayoutWithoutMenu.getWidth(), mContentLayoutWithoutMenu.getHeight(), false);

        // cropping for senior layout
        Bitmap seniorCroppedBmp = Bitmap.createBitmap(originalBmpResized, 0, 0, mContentLayoutWithoutMenu.getMeasuredWidth(), mPositionIndicatorLayout.getMeasuredHeight());
        // The crop starts at 0,0, so the senior image is the top band of the scaled bitmap, as
        // tall as the position indicator; createBitmap throws if that band exceeds the scaled
        // height.
        mSeniorBackground.setImageBitmap(seniorCroppedBmp);

        // cropping for phone image
        Bitmap phoneCroppedBmp = Bitmap.createBitmap(originalBmpResized, mPhoneName.getLeft(), mPhoneName.getTop(),
                                                     mPhoneName.getWidth(), mPhoneName.getHeight());
        // getLeft and getTop are relative to the label's parent, so the crop only lines up when
        // that parent shares the content layout's origin.
        mPhoneBackground.setImageBitmap(phoneCroppedBmp);
    }
}
