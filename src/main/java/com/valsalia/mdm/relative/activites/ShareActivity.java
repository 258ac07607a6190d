/*
 * Lets the user share an application, a contact or an image with the current senior by uploading
 * it to the server. Each share button checks the network and opens a picker for a result under its
 * own request code. onActivityResult turns the picked item into an upload. An app goes through
 * MultipartBitmapRequestService with id 6, and a contact's saved vCard or an image file goes
 * through FileRequestService with id 4 or 5. One RequestServiceConnection is bound each time, and
 * its Handler turns the service's reply into a success or error toast.
 */
package com.valsalia.mdm.relative.activites;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.services.FileRequestService;
import com.valsalia.mdm.relative.services.MultipartBitmapRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.valsalia.mdm.relative.utilities.VCardContact;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class ShareActivity extends DoroMdmActivity {

	public static final String RECOMMENDATION_CONTACT_FILE_EXTENSION = ".vcf";
	/**
	 * Used as the file name segment of the contact upload URL.
	 */
	public static final String RECOMMENDATION_CONTACT_FILE_NAME = "contact";
	/**
	 * Compared with the picked image URI's scheme to choose how its path and name are read.
	 */
	private static final String SCHEME_FILE = "file";
	private static final String SCHEME_CONTENT = "content";
	/**
	 * Keys of the JSON body sent with an application share.
	 */
	private static final String FILE_APP_NAME = "name";
	private static final String FILE_APP_PACKAGE_NAME = "packageName";
	
	/**
	 * Created on the first upload, reused for later binds and unbound in onStop.
	 */
	private RequestServiceConnection mServiceConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
	}
	
	public void shareApplication(View view) {
    	if (!ServerUtil.isNetworkAvailable(this)) {
    		Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
    	}
		else {
			Intent intent = new Intent(this, ShareApplicationActivity.class);
	        // The result must carry "label" and "packageName" extras, which the PICK_APPLICATION
	        // branch reads.
	        startActivityForResult(intent, Constants.PICK_APPLICATION);
		}
	}
	
	public void shareContact(View view) {
    	if (!ServerUtil.isNetworkAvailable(this)) {
    		Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
    	}
		else {
		    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		    startActivityForResult(intent, Constants.PICK_CONTACT);
		}
	}
	
	public void shareImage(View view) {
    	if (!ServerUtil.isNetworkAvailable(this)) {
    		Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
    	}
		else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Restricts the gallery picker to images.
			intent.setType("image/*");
			startActivityForResult(intent, Constants.PICK_IMAGE);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
	        	case Constants.PICK_APPLICATION:
	        		// The network is checked again because it may have dropped while the picker
	        		// was open. If services are not connected, nothing is sent and no toast is
	        		// shown.
	        		if (ServerUtil.isNetworkAvailable(this)) {
	    				if (ServerUtil.servicesConnected(this)) {
	    					if (mServiceConnection == null) {
	    						mServiceConnection = new RequestServiceConnection();
	    					}
	    					
	    					Intent intent = new Intent(this, MultipartBitmapRequestService.class);
	    					intent.putExtra("requestId", 6);
	    					// The package name is passed as the file path
	    					intent.putExtra("filePath", data.getStringExtra("packageName"));
	    					// Sends a body such as
	    					// {"name":"Maps","packageName":"com.example.maps"}, built from the
	    					// picker's label and package name.
	    					intent.putExtra("content", getShareAppRequestContent(data.getStringExtra("label"), data.getStringExtra("packageName")));
	    					intent.putExtra("seniorUsername", mCurrentSenior.getUsername());
	    					intent.putExtra("url", UrlHelper.getRecommendationAppUrl(mCurrentSenior.getUsername()));

	    					// Binding gives the service the reply handler through
	    					// onServiceConnected, and starting it keeps the upload running
	    					// independently of the binding.
	    					getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	    					getApplicationContext().startService(intent);
	    				}
	    			}
	    			else {
	    				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
	    			}
	        		break;
	        	case Constants.PICK_CONTACT:
	        		Uri contactUri = data.getData();
	        		String[] projection = { ContactsContract.Contacts.LOOKUP_KEY };
	                // Only LOOKUP_KEY is projected, since it alone is needed to address the
	                // contact's vCard.
	                Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
	                
	                if (cursor.moveToFirst()) {
	            		// Get file name of vCard which is corresponding to the lookUpKey
	                	int columnIndex = cursor.getColumnIndex(projection[0]);
	        			String selectedContactLookupKey = cursor.getString(columnIndex);
	                
	        			Uri vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, selectedContactLookupKey);
	        			// The vCard is saved before the network check, so it is written locally
	        			// even when the upload is then skipped.
	        			String vcardFilePath = VCardContact.saveVcard(this, vCardUri, selectedContactLookupKey);
	        			
	                	if (ServerUtil.isNetworkAvailable(this)) {
	        				if (ServerUtil.servicesConnected(this)) {
	        					if (mServiceConnection == null) {
									mServiceConnection = new RequestServiceConnection();
								}
	        					
	        					Intent intent = new Intent(this, FileRequestService.class);
	        					intent.putExtra("requestId", 4);
	        					intent.putExtra("filePath", vcardFilePath);
	        					intent.putExtra("seniorUsername", mCurrentSenior.getUsername());
	        					intent.putExtra("url", UrlHelper.getRecommendationContactUrl(mCurrentSenior.getUsername(), RECOMMENDATION_CONTACT_FILE_NAME));

	        					getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	        					getApplicationContext().startService(intent);
	        				}
	        			}
	        			else {
	        				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
	        			}
	                }
	               
	                cursor.close();
	        		break;
	        	case Constants.PICK_IMAGE:
	        		Uri selectedImage = data.getData();
	        		String path = null;
	        		String documentName = null;
	        		
	        		String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
	                // A content URI is queried for the file path and display name, and a file URI
	                // gives them directly. Any other scheme leaves both null.
	                if (selectedImage.getScheme().equals(SCHEME_CONTENT)) {
	                	cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                	
	                	if (cursor.moveToFirst()) {
	                		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                		path = cursor.getString(columnIndex);
	                		
	                		columnIndex = cursor.getColumnIndex(filePathColumn[1]);
	                		documentName = cursor.getString(columnIndex);
	                	}
	                	cursor.close();
	                }
	                else if (selectedImage.getScheme().equals(SCHEME_FILE)){
	                	path = selectedImage.getPath();
	                	documentName = selectedImage.getLastPathSegment();
	                }
	                
	                if (ServerUtil.isNetworkAvailable(this)) {
	    				if (ServerUtil.servicesConnected(this)) {
	    					// The photo URL includes the document name. An empty or null URL means
	    					// nothing is uploaded, with no toast.
	    					String url = UrlHelper.getRecommendationPhotoUrl(mCurrentSenior.getUsername(), documentName);
	    					
	    					if (url != null && url.length() > 0) {
	    						if (mServiceConnection == null) {
	        						mServiceConnection = new RequestServiceConnection();
	        					}
	        					
	        					Intent intent = new Intent(this, FileRequestService.class);
	        					intent.putExtra("requestId", 5);
	        					intent.putExtra("filePath", path);
	        					// Both the file path and the original URI are sent, so the service
	        					// has either one to read the image from.
	        					intent.putExtra("fileUri", selectedImage.toString());
	        					intent.putExtra("seniorUsername", mCurrentSenior.getUsername());
	        					intent.putExtra("url", url);
	        					
	        					getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	        					getApplicationContext().startService(intent);
	    					}
	    				}
	    			}
	    			else {
	    				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.request_no_network), Toast.LENGTH_LONG).show();
	    			}
	                
	        		break;
	        }
        }
    }
    
    /**
     * Builds the JSON text sent as the content of the application share.
     */
    private String getShareAppRequestContent(String name, String packageName) {
    	JsonObject content = new JsonObject();
    	content.addProperty(FILE_APP_NAME, name);
    	content.addProperty(FILE_APP_PACKAGE_NAME, packageName);
    	
    	return content.toString();
    }
	
	@Override
	protected void onStop() {
  		// Unbinding a connection that is not bound throws, so the exception is caught and only
  		// logged.
  		if (mServiceConnection != null) {
  			try {
  				getApplicationContext().unbindService(mServiceConnection);
  			}
  			catch(Exception e) {
  				Log.e("Share", "Unbind service exception");
  			}
  		}
  		super.onStop();
  	}
	
	@Override
    protected String getActionBarLabel() {
		return getString(R.string.actionbar_share);
	}
	
	private class RequestServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			RequestServiceBinder binder = (RequestServiceBinder) service;
			
			Handler msgHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					// Starts as true, so a null message still ends in the error toast.
					boolean displayError = true;
					String typeOfFileRequest = "";
					
					if (msg != null && msg.obj != null) {
						// "noResult" from the service means no answer. Any other object is parsed
						// as RequestContent JSON.
						displayError = msg.obj.equals("noResult");
					
						if (!displayError) {
							Gson gson = new Gson();
							RequestContent requestContent = gson.fromJson((String) msg.obj, RequestContent.class);
							
							displayError = requestContent.getStatus() != Constants.REQUEST_SUCCESS;
							
							if (!displayError) {
								// Values 4 and 5 match the contact and image request ids used
								// above. Every other value gets the application text.
								switch (msg.what) {
	                    			case 4:
	                    				typeOfFileRequest = getApplicationContext().getString(R.string.share_contact_success);
	                    				break;
	                    			case 5:
	                    				typeOfFileRequest = getApplicationContext().getString(R.string.share_image_success);
	                    				break;
	                    			default:
	                    				typeOfFileRequest = getApplicationContext().getString(R.string.share_application_success);
	                    				break;
	                    		}
							}
						}
					}
					else {
						Log.e("Share Activity - RequestServiceConnection - handleMessage", "Erreur message null");
					}
					
					if (displayError) {
						Toast.makeText(
	    						getApplicationContext(),
	    						getApplicationContext().getString(R.string.request_error),
	    						Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(
	    						getApplicationContext(),
	    						getApplicationContext().getString(R.string.share_request_success , typeOfFileRequest),
	    						Toast.LENGTH_SHORT).show();
					}
					
					return true;
				}
			});
			binder.setHandler(msgHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {}
	}
}
