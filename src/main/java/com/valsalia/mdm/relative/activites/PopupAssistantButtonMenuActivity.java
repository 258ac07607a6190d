/*
 * Small menu popup that reports the user's choice to its caller as the activity's result code:
 * contact, number or remove. The remove option is hidden when the caller passes "phoneEmpty" as
 * true.
 */
package com.valsalia.mdm.relative.activites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.Constants;

public class PopupAssistantButtonMenuActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_assistantbutton_menu);
        
        // Missing extra counts as false, so the remove button shows by default.
        boolean isPhoneEmpty = getIntent().getBooleanExtra("phoneEmpty", false);
        
        if (isPhoneEmpty){
        	findViewById(R.id.popupAssistantButtonRemoveBtn).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.popupAssistantButtonRemoveBtn).setVisibility(View.VISIBLE);
        }
	}

	
    // ------------------------------------------------
    // COMMAND my contact AND number AND remove
    // ------------------------------------------------
    
    public void contactAction(View pButton){
    	// These constants are passed as result codes, so the caller reads the choice from
    	// resultCode. Leaving with back returns RESULT_CANCELED.
    	setResult(Constants.REQUEST_CODE_ASSISTANT_BUTTON_CONTACT);
    	finish();
    }
	    
	public void numberAction(View pButton){
		setResult(Constants.REQUEST_CODE_ASSISTANT_BUTTON_NUMBER);
    	finish();	
	}
	
    public void removeAction(View pButton){
    	setResult(Constants.REQUEST_CODE_ASSISTANT_BUTTON_REMOVE);
    	finish();
    }
}
