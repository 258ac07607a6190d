/*
 * Base for screens about one senior. In onCreate it loads the senior named by the "seniorId" extra
 * and builds the action bar with a back button and the subclass's label. It then hands the bar's
 * right button to a hook that subclasses may override.
 */
package com.valsalia.mdm.relative.activites;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageButton;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;
import com.valsalia.mdm.relative.models.Senior;

public abstract class DoroMdmActivity extends FragmentActivity {

	protected Senior mCurrentSenior;

    /**
     * No-op by default. Subclasses override it to show or wire the right action-bar button, which
     * arrives hidden or shown as the action bar layout sets it.
     */
    protected void setActionbarRightButton(ImageButton pRight) {}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing extra, and in that case mCurrentSenior stays null.
        long seniorId = getIntent().getLongExtra("seniorId", -1);
        if ( seniorId != -1) {
        	mCurrentSenior = Senior.getSeniorById(seniorId);
        }

		// getActionBarLabel is called from inside super.onCreate, before the subclass's own
		// onCreate code runs. The label therefore cannot depend on fields the subclass sets there.
		ImageButton rightButton = (ImageButton) ActionbarHelper.createCustomActionbarWithBackButton(this, getActionBarLabel()).findViewById(R.id.actionbar_custom_with_back_right_button);
        setActionbarRightButton(rightButton);
   	}

    protected abstract String getActionBarLabel();

    public Senior getCurrentSenior() {
        return mCurrentSenior;
    }

	/**
	 * Dereferences mCurrentSenior, so it needs a senior loaded from the extra or set through
	 * setCurrentSenior.
	 */
	public long getCurrentSeniorId() {
		return mCurrentSenior.getId();
	}

    public void setCurrentSenior(Senior currentSenior) {
        this.mCurrentSenior = currentSenior;
    }
}
