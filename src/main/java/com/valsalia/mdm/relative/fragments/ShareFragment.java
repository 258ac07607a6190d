/*
 * Shows the share screen: it sets a light Roboto font on the heading and gives each of the three
 * tiles (image, contact, app) a caption background. Each caption background is cut from the bottom
 * strip of a blurred picture, and a second picture is used for the pressed state. All of this
 * happens in onCreateView through generateBlurredSelector.
 */
package com.valsalia.mdm.relative.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;

public class ShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        TextView text = (TextView) view.findViewById(R.id.share_text);
        RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.share_image_layout);
        TextView imageText = (TextView) view.findViewById(R.id.share_image_text);
        RelativeLayout contactLayout = (RelativeLayout) view.findViewById(R.id.share_contact_layout);
        TextView contactText = (TextView) view.findViewById(R.id.share_contact_text);
        RelativeLayout appLayout = (RelativeLayout) view.findViewById(R.id.share_app_layout);
        TextView appText = (TextView) view.findViewById(R.id.share_app_text);
        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(), "Roboto/Roboto-Light.ttf");
        text.setTypeface(fontLight);

        generateBlurredSelector(imageText, imageLayout, R.drawable.bg_image_blured, R.drawable.bg_image_blured_p);
        generateBlurredSelector(contactText, contactLayout, R.drawable.bg_contact_blured, R.drawable.bg_contact_blured_p);
        generateBlurredSelector(appText, appLayout, R.drawable.bg_apps_blured, R.drawable.bg_apps_blured_p);

        return view;
    }

    /**
     * Measuring with 0,0 (unspecified) gives the natural sizes before layout. Each picture is
     * scaled to the tile's size, and then a strip as tall as the caption is cut from its bottom.
     * For example, with a 300x200 tile and a 40-pixel caption, rows 160 to 199 are kept across the
     * full width. The caption must not measure taller than its tile, or the crop starts above the
     * bitmap and createBitmap throws. Returns the width of the unscaled decoded picture in pixels.
     */
    private int generateBlurredSelector(TextView text, RelativeLayout layout, int resourceDrawableId, int resourcePressedDrawableId) {
        text.measure(0,0);
        layout.measure(0,0);
        Bitmap originalBmp = BitmapFactory.decodeResource(getResources(), resourceDrawableId);
        Bitmap originalBmpResized = Bitmap.createScaledBitmap(originalBmp, layout.getMeasuredWidth(), layout.getMeasuredHeight(), false);
        Bitmap croppedBmp = Bitmap.createBitmap(originalBmpResized, 0, originalBmpResized.getHeight() - text.getMeasuredHeight(), originalBmpResized.getWidth(), text.getMeasuredHeight());

        Bitmap originalPressedBmp = BitmapFactory.decodeResource(getResources(), resourcePressedDrawableId);
        Bitmap originalPressedBmpResized = Bitmap.createScaledBitmap(originalPressedBmp, layout.getMeasuredWidth(), layout.getMeasuredHeight(), false);
        Bitmap croppedPressedBmp = Bitmap.createBitmap(originalPressedBmpResized, 0, originalPressedBmpResized.getHeight() - text.getMeasuredHeight(), originalPressedBmpResized.getWidth(), text.getMeasuredHeight());

        StateListDrawable textDrawable = new StateListDrawable();
        // The pressed state is added before the empty state set, because a StateListDrawable uses
        // the first entry that matches and the empty set matches every state.
        textDrawable.addState(new int[]{ android.R.attr.state_pressed }, new BitmapDrawable(getResources(), croppedPressedBmp));
        textDrawable.addState(new int[]{}, new BitmapDrawable(getResources(), croppedBmp));

        text.setBackgroundDrawable(textDrawable);

        // The tile's height is set to the unscaled picture height, not to the measured height used
        // for the crop.
        layout.getLayoutParams().height = originalBmp.getHeight();

        return originalBmp.getWidth();
    }
}
