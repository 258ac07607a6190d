/*
 * Plays the contacts provider in Robolectric tests. A test registers it under the contacts
 * authority and adds contacts with add(). Then a query on any uri returns one row for the key in
 * its last segment, and opening a vCard uri writes that contact's card to a cache file and returns
 * it. Contacts live only in the two maps of this instance.
 */
package com.valsalia.mdm.relative;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's contacts, as the pickers hand them over: a contact (or its phone row) is a uri ending
 * in its lookup key, which is also its name, with its vCard and at most one number.
 */
public class ContactsHost extends ContentProvider {
    /**
     * Both maps share keys; a number may be null, which query reports as having no phone.
     */
    private final Map<String, String> cards = new HashMap<>();
    private final Map<String, String> numbers = new HashMap<>();

    public static ContactsHost register() {
        return Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
    }

    /** A contact with its vCard and number (null for none); returns what the contact picker returns. */
    public Uri add(String lookupKey, String card, String number) {
        // Adding the same lookup key again replaces its card and number.
        cards.put(lookupKey, card);
        numbers.put(lookupKey, number);
        return Uri.withAppendedPath(Contacts.CONTENT_URI, lookupKey);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the last path segment is used: the projection, selection, args and sort order are
        // ignored, and the columns are always these four.
        String key = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[] {Contacts.LOOKUP_KEY, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER,
                Contacts.DISPLAY_NAME});
        // An unknown key gives an empty cursor. Example: add("bob", card, "0612") gives the row
        // bob, "1", 0612, bob; with a null number the row is bob, "0", null, bob.
        if (cards.containsKey(key))
            cursor.addRow(new Object[] {key, numbers.get(key) == null ? "0" : "1", numbers.get(key), key});
        return cursor;
    }

    /** The vCard of Contacts.CONTENT_VCARD_URI/lookupKey. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is rewritten from the map on each open, so a replaced card shows up on the next
        // open.
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".host.vcf");
        try {
            FileUtils.writeStringToFile(file, cards.get(uri.getLastPathSegment()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // This method may only throw FileNotFoundException, so a write error is reported as
            // one.
            throw new FileNotFoundException(e.getMessage());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
