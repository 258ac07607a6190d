/*
 * Screen for adding a senior, with a back button in its custom action bar. The "isFirstPage"
 * extra, false when missing, hides that back button so the user cannot go back from it.
 */
package com.valsalia.mdm.relative.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;

public class CreateSeniorActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_senior);

        View actionbar_custom = ActionbarHelper.createCustomActionbarWithBackButton(this, getString(R.string.actionbar_add_senior));
        // True means there is nothing to return to, so the back button is removed with GONE
        // instead of just hidden.
        boolean isFirstPage = getIntent().getBooleanExtra("isFirstPage", false);
        if ( isFirstPage ) {
            ImageButton leftButton = (ImageButton) actionbar_custom.findViewById(R.id.actionbar_custom_with_back_button);
            leftButton.setVisibility(View.GONE);
        }
    }
}
