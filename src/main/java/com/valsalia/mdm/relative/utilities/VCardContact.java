/*
 * Copies a contact's vCard from a content URI into the app's private file storage and parses vCard
 * streams into Contact objects with ez-vcard. The URI form of saveVcard opens the source and hands
 * its stream to the stream form, which writes it under a generated file name and returns the full
 * path, or null on failure. The two readers open a local file or a URI and pass the stream to a
 * shared parser, which closes it and returns the contact of the last card, or null when nothing
 * could be opened.
 */
package com.valsalia.mdm.relative.utilities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.valsalia.mdm.relative.models.Contact;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class VCardContact {

	public static final String VCARD_FILE_NAME = "contact";
	public static final String VCARD_FILE_EXTENSION = ".vcf";

	public static String saveVcard(Context context, Uri lookupUri, String contactId) {
		String savedPath = null;

		try {
			AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(lookupUri, "r");
			InputStream inputStream = fd.createInputStream();
			// Seven characters of a random UUID are added to the id, so saving the same contact
			// twice gives two files rather than one overwritten file.
			savedPath = VCardContact.saveVcard(context, inputStream, contactId + UUID.randomUUID().toString().substring(0, 7));
		} catch (FileNotFoundException e) {
			Log.e("Save Vcard", e.getMessage());
		} catch (IOException e) {
			Log.e("Save Vcard", e.getMessage());
		}

		return savedPath;
	}

	public static String saveVcard(Context context, InputStream inputStream, String contactId) {
		// For id "42" plus its suffix, the file is named contact42, then the suffix, then .vcf.
		String fileName = VCARD_FILE_NAME + contactId + VCARD_FILE_EXTENSION;
		FileOutputStream outputStream = null;

		try {

			// open the stream
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// start copying the file from the beginning
			IOUtils.copy(inputStream, outputStream);

		} catch (FileNotFoundException e) {
			Log.e("Save Vcard", e.getMessage());
			// A null name marks failure, so only a completed copy gets the directory prefix below
			// and is returned.
			fileName = null;
		} catch (IOException e) {
			Log.e("Save Vcard", e.getMessage());
			fileName = null;
		} finally {
			try {
				// close the stream off
				if (outputStream != null) {
					outputStream.close();
				}
				// The input stream is closed here too, so callers must not use it after this call.
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Log.e("Save Vcard", e.getMessage());
			}

		}

		if (fileName != null) {
			fileName = context.getFilesDir() + File.separator + fileName;
		}

		return fileName;
	}

	/**
	 * openFileInput expects a bare file name in the private files directory; a file that cannot be
	 * opened gives a null stream and so a null contact.
	 */
	public static Contact getContactFromLocalVCard(Context context, String vcardfile) {

		InputStream inputStream = null;
		try {
			inputStream = context.openFileInput(vcardfile);

		} catch (FileNotFoundException e) {
			Log.e("Open Vcard", e.getMessage());
		}

		return getContactFromVCard(context, inputStream);
	}

	public static Contact getContactFromVCard(Context context, Uri vcardUri) {

		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(vcardUri);

		} catch (FileNotFoundException e) {
			Log.e("Open Vcard", e.getMessage());
		}

		return getContactFromVCard(context, inputStream);
	}

	private static Contact getContactFromVCard(Context context, InputStream inputStream) {

		Contact contact = null;

		// A file or URI that could not be opened gives no stream, and no contact.
		if (inputStream == null) {
			return null;
		}

		try {

			List<VCard> vcardList = null;
			vcardList = Ezvcard.parse(inputStream).all();

			if (vcardList != null) {

				// every card is read; the contact of the last one is returned
				for (VCard vcard : vcardList) {
					Log.e("ImportContactSdCard", vcardList.size() + " contacts to import");
					contact = new Contact();
					if (vcard.getPhotos().size() > 0) {
						contact.setIcon(vcard.getPhotos().get(0).getData());
					}

					if (vcard.getStructuredName() != null && vcard.getStructuredName().getGiven() != null) {
						contact.setFirstname(vcard.getStructuredName().getGiven());
					}

					if (vcard.getStructuredName() != null && vcard.getStructuredName().getFamily() != null) {
						contact.setLastname(vcard.getStructuredName().getFamily());
					}
					String postAddress = "";
					// Only the extended part of each address is kept, each followed by a space. No
					// address, or none with an extended part, gives an empty string.
					for (Address pa : vcard.getAddresses()) {
						if (pa.getExtendedAddress() != null) {
							postAddress += pa.getExtendedAddress() + " ";
						}
					}

					contact.setPostAddress(postAddress);
					// The phone is set only for a card with exactly one number; several numbers
					// give an empty phone, and none leaves it unset.
					if (vcard.getTelephoneNumbers() != null && vcard.getTelephoneNumbers().size() > 0) {
						if (vcard.getTelephoneNumbers().size() == 1) {
							contact.setPhone(vcard.getTelephoneNumbers().get(0).getText());
						} else {
							contact.setPhone("");
						}
					}
				}
			}

		} catch (IOException e) {
			Log.e("Get contact from Vcard", e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("Close Vcard", e.getMessage());
				}
			}
		}

		return contact;
	}
}
