/*
 * Edits the senior's personal and medical profile stored under the "ice." keys: text fields, a
 * birth date, a blood type, two contacts and a doctor contact. onSeniorLoadFinished binds the
 * views and calls loadSettings, which fills them from the inherited mSettings and creates the
 * three Contact helpers. The save button calls the inherited uploadSettings, and getJson reads the
 * same views back into a JSON object under the same keys. Tapping the birth date opens a
 * DatePickerDialog whose onDateSet writes into the shared mCalendar. Tapping a contact row
 * launches the phone contact picker, and onActivityResult routes its result to the Contact held in
 * mPickContact.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class FPIceSettingActivity extends AbstractSettingActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private static final String TAG = FPIceSettingActivity.class.getSimpleName();

    /**
     * loadSettings reads the profile under these keys and getJson writes it back under them.
     */
    public static final String KEY_NAME = "ice.name";
    public static final String KEY_HEIGHT = "ice.height";
    public static final String KEY_WEIGHT = "ice.weigth";
    public static final String KEY_LANGUAGE = "ice.language";
    public static final String KEY_ADDRESS = "ice.address";
    public static final String KEY_INSURANCE = "ice.insurance";
    public static final String KEY_ALLERGIES = "ice.allergies";
    public static final String KEY_VACCINATION = "ice.vaccination";
    public static final String KEY_MEDICATION = "ice.medication";
    public static final String KEY_CONDITION = "ice.condition";
    public static final String KEY_OTHER = "ice.other_info";
    public static final String KEY_BIRTHDATE = "ice.birth_date";
    public static final String KEY_BLOODTYPE = "ice.bloodtype";
    public static final String KEY_CONTACTS = "ice.contacts";
    /**
     * DATE_DIALOG_ID is passed to showDialog and matched in onCreateDialog. REQCODE_PICK_CONTACT
     * tags the contact picker so that onActivityResult handles only its own result.
     */
    private static final int DATE_DIALOG_ID = 5689;
    private static final int REQCODE_PICK_CONTACT = 5555;
    TextView mName, mHeight, mWeight, mLanguage,
            mAddress, mInsurance, mAllergies, mVaccination, mMedication, mOtherInfos, mBirthDate;
    TextView mName1, mName2, mName3, mNumber1, mNumber2, mNumber3;

    Spinner mBloodType;
    /**
     * Helpers for the three contact rows. They are created in loadSettings, so getJson needs
     * loadSettings to have run first.
     */
    Contact mContact1, mContact2, mDoctorContact;
    /**
     * Holds the birth date. loadSettings sets it from the stored millis, onDateSet overwrites it
     * and getJson saves its millis, so the date shown and the date saved come from this one
     * object.
     */
    Calendar mCalendar = GregorianCalendar.getInstance();
    DateFormat dateFormat;
    /**
     * The Contact that the pending contact pick belongs to. The row click listener inside Contact
     * sets it, and onActivityResult reads it.
     */
    Contact mPickContact;

    /**
     * Builds the upload payload from the current view contents. Height and weight go through
     * Double.parseDouble, so empty or non-numeric text throws out of getJson; for example "172.5"
     * is stored as the number 172.5. Blood type is the spinner's selected item as text, or "" when
     * nothing is selected. The contacts go in as a nested object with keys contact1, contact2 and
     * doctor.
     */
    @Override
    protected JSONObject getJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put(KEY_NAME, mName.getText().toString());
        json.put(KEY_HEIGHT, Double.parseDouble(mHeight.getText().toString()));
        json.put(KEY_WEIGHT, Double.parseDouble(mWeight.getText().toString()));
        json.put(KEY_LANGUAGE, mLanguage.getText().toString());
        json.put(KEY_ADDRESS, mAddress.getText().toString());
        json.put(KEY_INSURANCE, mInsurance.getText().toString());
        json.put(KEY_ALLERGIES, mAllergies.getText().toString());
        json.put(KEY_VACCINATION, mVaccination.getText().toString());
        json.put(KEY_MEDICATION, mMedication.getText().toString());
        json.put(KEY_OTHER, mOtherInfos.getText().toString());
        json.put(KEY_BIRTHDATE, mCalendar.getTimeInMillis());
        json.put(KEY_BLOODTYPE, mBloodType.getSelectedItem() != null ? String.valueOf(mBloodType.getSelectedItem()) : "");

        JSONObject contacts = new JSONObject();
        contacts.put("contact1", mContact1.getJson());
        contacts.put("contact2", mContact2.getJson());
        contacts.put("doctor", mDoctorContact.getJson());
        json.put(KEY_CONTACTS, contacts);
        return json;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fpice_setting;
    }


    /**
     * Every view is found before loadSettings runs, because loadSettings and the Contact
     * constructor write into these fields and would hit null otherwise. The save listener is
     * attached last.
     */
    @Override
    protected void onSeniorLoadFinished() {
        mName = (TextView) findViewById(R.id.name);
        mHeight = (TextView) findViewById(R.id.height);
        mWeight = (TextView) findViewById(R.id.weight);
        mLanguage = (TextView) findViewById(R.id.language);
        mAddress = (TextView) findViewById(R.id.address);
        mInsurance = (TextView) findViewById(R.id.insurance);
        mAllergies = (TextView) findViewById(R.id.allergies);
        mVaccination = (TextView) findViewById(R.id.vaccination);
        mMedication = (TextView) findViewById(R.id.medication);
        mOtherInfos = (TextView) findViewById(R.id.other_info);
        mBloodType = (Spinner) findViewById(R.id.blood_type);
        mBirthDate = (TextView) findViewById(R.id.birthdate);
        mName1 = (TextView) findViewById(R.id.name1);
        mName2 = (TextView) findViewById(R.id.name2);
        mName3 = (TextView) findViewById(R.id.name3);
        mNumber1 = (TextView) findViewById(R.id.number1);
        mNumber2 = (TextView) findViewById(R.id.number2);
        mNumber3 = (TextView) findViewById(R.id.number3);

        loadSettings();
        findViewById(R.id.save).setOnClickListener(this);
    }

    /**
     * Fills the form from mSettings. Missing text defaults to empty, missing height and weight to
     * 0, shown as "0.0". A missing birth date becomes 0 millis, which is 1 January 1970 UTC, shown
     * in the device's time zone and long date format.
     */
    private void loadSettings() {
        mName.setText(mSettings.optString(KEY_NAME, ""));
        mHeight.setText(mSettings.optDouble(KEY_HEIGHT, 0) + "");
        mWeight.setText(mSettings.optDouble(KEY_WEIGHT, 0) + "");
        mLanguage.setText(mSettings.optString(KEY_LANGUAGE, ""));
        mAddress.setText(mSettings.optString(KEY_ADDRESS, ""));
        mInsurance.setText(mSettings.optString(KEY_INSURANCE, ""));
        mAllergies.setText(mSettings.optString(KEY_ALLERGIES, ""));
        mVaccination.setText(mSettings.optString(KEY_VACCINATION, ""));
        mMedication.setText(mSettings.optString(KEY_MEDICATION, ""));
        mInsurance.setText(mSettings.optString(KEY_INSURANCE, ""));
        mOtherInfos.setText(mSettings.optString(KEY_OTHER, ""));

        mCalendar.setTimeInMillis(mSettings.optLong(KEY_BIRTHDATE, 0));
        mBirthDate.setText(dateFormat.getLongDateFormat(this).format(mCalendar.getTime()));
        mBirthDate.setOnClickListener(this);

        // A missing contacts object becomes an empty one. Each Contact then gets null from
        // optJSONObject and starts with an empty name and number.
        JSONObject contacts = mSettings.optJSONObject(KEY_CONTACTS);
        if (contacts == null) {
            contacts = new JSONObject();
        }

        mContact1 = new Contact("1", contacts.optJSONObject("contact1"), mName1, mNumber1);
        mContact2 = new Contact("2", contacts.optJSONObject("contact2"), mName2, mNumber2);
        mDoctorContact = new Contact("doctor", contacts.optJSONObject("doctor"), mName3, mNumber3);

        // A missing blood type defaults to "O+", and a stored empty string skips the selection.
        // The loop finds the index of the stored value in the blood_types array. When nothing
        // matches, i ends at the array length, and setSelection runs only if i is below the
        // spinner's item count.
        String bloodType = mSettings.optString(KEY_BLOODTYPE, "O+");
        if (!TextUtils.isEmpty(bloodType)) {
            String[] bloodTypes = getResources().getStringArray(R.array.blood_types);
            int i = 0;
            for (String bt : bloodTypes) {
                if (bt.equals(bloodType)) {
                    break;
                } else {
                    i++;
                }
            }
            if (i < mBloodType.getCount()) {
                mBloodType.setSelection(i);
            }
        }
    }

    /**
     * The birth date view gets this listener in loadSettings and the save button gets it in
     * onSeniorLoadFinished; the two are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == mBirthDate.getId()) {
            showDialog(DATE_DIALOG_ID);
        } else if (view.getId() == R.id.save) {
            uploadSettings();
        }
    }

    /**
     * The Activity calls this for showDialog, and the picker opens on the date currently in
     * mCalendar. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DATE));
                break;
        }
        return dialog;
    }

    /**
     * Stores the picked day at 00:00:00 and refreshes the label. Calendar months count from 0, so
     * selectedMonth 4 with selectedDay 3 gives 3 May of the chosen year.
     */
    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        mCalendar.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);
        mBirthDate.setText(dateFormat.getLongDateFormat(this).format(mCalendar.getTime()));
    }

    /**
     * Runs when the contact picker returns. It acts only when all of these hold: the request code
     * is REQCODE_PICK_CONTACT, the result is not cancelled, mPickContact names a target and the
     * data URI is non-null. Otherwise nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri contactUri = data != null ? data.getData() : null;
        if (REQCODE_PICK_CONTACT == requestCode && resultCode != Activity.RESULT_CANCELED && mPickContact != null && contactUri != null) {

            // The picker was asked for phone items, so the returned URI's first row carries both
            // the display name and the number. The number passes through PhoneNumbers.clean before
            // updateData shows it. Any failure reading the columns is printed, and the cursor is
            // still closed in finally.
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    mPickContact.updateData(
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)),
                            PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * One contact row. Its label chooses both the container view that starts the picker and the
     * prefix shown before the name. name and number keep what getJson saves.
     */
    private class Contact {
        String label;
        String name, number;
        TextView nameTV, numberTV;

        /**
         * A null json is replaced by an empty object, so name and number start as "". A label
         * other than "1", "2" or "doctor" finds no container and gets no picker listener.
         */
        public Contact(String label, JSONObject json, TextView name, TextView number) {
            this.label = label;
            this.nameTV = name;
            this.numberTV = number;

            if (json == null) {
                json = new JSONObject();
            }
            updateData(json.optString("name", ""), json.optString("number", ""));

            View contactContainer = null;
            if ("1".equals(this.label)) {
                contactContainer = findViewById(R.id.assistanceContact1);
            } else if ("2".equals(this.label)) {
                contactContainer = findViewById(R.id.assistanceContact2);
            } else if ("doctor".equals(this.label)) {
                contactContainer = findViewById(R.id.assistanceContact3);
            }
            if (contactContainer != null) {
                contactContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Remembers which row asked, so onActivityResult writes the picked contact
                        // into this one.
                        mPickContact = Contact.this;
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, REQCODE_PICK_CONTACT);
                    }
                });
            }
        }

        /**
         * Keeps name and number and renders them. For label "1", an empty name shows "1 : "
         * followed by the empty string resource, and a set name shows "1 : " plus the name. The
         * doctor row uses the doctor string resource as its prefix, and an empty number clears the
         * number view.
         */
        public void updateData(String name, String number) {
            this.name = name;
            this.number = number;

            String prefix = "";
            if ("1".equals(this.label)) {
                prefix = "1";
            } else if ("2".equals(this.label)) {
                prefix = "2";
            } else if ("doctor".equals(this.label)) {
                prefix = getString(R.string.doctor);
            }

            if (TextUtils.isEmpty(this.name)) {
                nameTV.setText(prefix + " : " + getString(R.string.empty));

            } else {
                nameTV.setText(prefix + " : " + name);
            }

            if (TextUtils.isEmpty(this.number)) {
                numberTV.setText("");
            } else {
                numberTV.setText(this.number);
            }
        }

        /**
         * Serializes name and number. A null value from the contact cursor leaves that key out,
         * because JSONObject.put with null removes the key. A failing put is logged, and the
         * object is returned without that key.
         */
        public JSONObject getJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("name", name);
                json.put("number", number);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            }
            return json;
        }
    }
}
