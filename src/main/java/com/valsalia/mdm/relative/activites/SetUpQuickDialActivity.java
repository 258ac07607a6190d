/*
 * Hosts the quick-dial set-up fragment and applies the result of a contact pick to its adapter.
 * When a contact with a phone number is picked, the contact in the adapter's selected slot is
 * removed and passed to the fragment's addOldContact. A Contact built from the picked contact's
 * vCard is then inserted at that same slot, with its vCard file name, senior and position set. A
 * picked contact without a number only produces a toast.
 */
package com.valsalia.mdm.relative.activites;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.adapters.QuickDialContactItemAdapter;
import com.valsalia.mdm.relative.fragments.SetUpQuickDialFragment;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.VCardContact;

public class SetUpQuickDialActivity extends DoroMdmActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_quick_dial);
	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_settings);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only PICK_CONTACT results are handled. Other request codes fall through with no effect.
		switch (requestCode) {
			case Constants.PICK_CONTACT:
	        	// A cancelled pick or missing data leaves the list unchanged.
	        	if (resultCode == RESULT_OK && data != null && data.getData() != null) {
	            	Uri contactData = data.getData();
            		Cursor cursor =  getContentResolver().query(contactData, null, null, null, null);
	        		if (cursor != null) {
	        			if (cursor.moveToFirst()) {
	        				// HAS_PHONE_NUMBER comes back as the string "1" when the contact has
	        				// at least one number.
	        				String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	        				if (hasNumber.equalsIgnoreCase("1")) {
	        					SetUpQuickDialFragment setUpQuickDialFragment = (SetUpQuickDialFragment) getSupportFragmentManager().findFragmentById(R.id.set_up_quick_dial_container);
	        					
	        					QuickDialContactItemAdapter adapter = setUpQuickDialFragment.getAdapter();
	        	        		
	        					// A selected position at or beyond the adapter count has no item
	        					// to replace, so only the insert happens.
	        					if (adapter.getSelectedContactPosition() < adapter.getCount()) {
	        						Contact contactToDelete = adapter.getItem(adapter.getSelectedContactPosition());
		        					if (contactToDelete != null) {
		        				        adapter.remove(contactToDelete);
		        				        
		        				        setUpQuickDialFragment.addOldContact(contactToDelete);
		            			    }
	        					}
	        					
	        					// Get file name of vCard which is corresponding to the lookUpKey
	        					int columnLookupKeyIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
	        					String selectedContactLookupKey = cursor.getString(columnLookupKeyIndex);
	        					
	                    		// The vCard is addressed by the lookup key, which stays stable
	                    		// even if the contact's row id changes.
	                    		Uri vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, selectedContactLookupKey);
	                    		Contact contact = VCardContact.getContactFromVCard(this, vCardUri);
	        					// saveVcard stores a local copy of the vCard, and its returned
	        					// value is kept as the contact's vCard file name.
	        					contact.setVcardFileName(VCardContact.saveVcard(this, vCardUri, selectedContactLookupKey));
	        					contact.setSenior(mCurrentSenior);
	        					// The same selected index is used for the position and the insert,
	        					// so the new contact takes the removed contact's place.
	        					contact.setPosition(adapter.getSelectedContactPosition());
		        				adapter.insert(contact, adapter.getSelectedContactPosition());
		            		
			            		adapter.notifyDataSetChanged();
	        				}
	        				else {
	            				Toast.makeText(this, getString(R.string.set_up_quick_contact_no_number), Toast.LENGTH_SHORT).show();
	            			}
	        			}
	        			cursor.close();
	        		}
		    	}
	        	break;
		}
	}
}
