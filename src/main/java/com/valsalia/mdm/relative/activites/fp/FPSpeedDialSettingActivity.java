/*
 * Edits the speed-dial slots, each a name and a number under general.call.speedial.<letter>.
 * onSeniorLoadFinished builds slots A to D from the inherited mSettings and keeps all four when
 * FPUtil.is580 accepts the senior's phone model, otherwise only A and B. Tapping a row stores that
 * slot in mPickedContact and opens the phone contact picker. onActivityResult writes the picked
 * name and cleaned number into the slot and refreshes the list. The adapter and getJson share
 * mContacts, so getJson serializes what the list shows.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.FPUtil;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FPSpeedDialSettingActivity extends AbstractSettingActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = FPSpeedDialSettingActivity.class.getSimpleName();

    /**
     * These keys are read on load; getJson rebuilds the same strings from each slot's letter.
     */
    public static final String A_NAME = "general.call.speedial.a.name";
    public static final String A_NUMBER = "general.call.speedial.a.number";
    public static final String B_NAME = "general.call.speedial.b.name";
    public static final String B_NUMBER = "general.call.speedial.b.number";
    public static final String C_NAME = "general.call.speedial.c.name";
    public static final String C_NUMBER = "general.call.speedial.c.number";
    public static final String D_NAME = "general.call.speedial.d.name";
    public static final String D_NUMBER = "general.call.speedial.d.number";

    private static final int REQCODE_PICK_CONTACT = 5555;

    ListView mList;
    Button mSaveButton;
    SpeedDialAdapter mAdapter;
    /**
     * A fixed-size list from Arrays.asList, used directly as the adapter's backing list. Slots are
     * edited in place and never added or removed.
     */
    List<SpeedDial> mContacts;
    /**
     * The slot waiting for a contact pick. onItemClick sets it and onActivityResult reads it.
     */
    SpeedDial mPickedContact;

    /**
     * Writes only the slots in mContacts, so on a two-slot model the C and D keys are not in the
     * payload. Each key comes from the lower-cased letter; "B" gives general.call.speedial.b.name
     * and general.call.speedial.b.number. A null name or number drops that key, because
     * JSONObject.put with null removes it.
     */
    @Override
    protected JSONObject getJson() throws Exception {
        JSONObject json = new JSONObject();
        for (SpeedDial sp : mContacts) {
            json.put("general.call.speedial." + sp.letter.toLowerCase() + ".name", sp.name);
            json.put("general.call.speedial." + sp.letter.toLowerCase() + ".number", sp.number);
        }
        return json;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fpspeed_dial_setting;
    }

    @Override
    protected void onSeniorLoadFinished() {
        // optString returns "" for a missing key, so unset slots start empty.
        SpeedDial a = new SpeedDial(0, "A", mSettings.optString(A_NAME), mSettings.optString(A_NUMBER));
        SpeedDial b = new SpeedDial(1, "B", mSettings.optString(B_NAME), mSettings.optString(B_NUMBER));
        SpeedDial c = new SpeedDial(2, "C", mSettings.optString(C_NAME), mSettings.optString(C_NUMBER));
        SpeedDial d = new SpeedDial(3, "D", mSettings.optString(D_NAME), mSettings.optString(D_NUMBER));
        if (FPUtil.is580(mSenior.getPhoneModel())) {
            mContacts = Arrays.asList(a, b, c, d);
        } else {
            mContacts = Arrays.asList(a, b);
        }

        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter = new SpeedDialAdapter(this));
        mList.setOnItemClickListener(this);
        mSaveButton = (Button) findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mSaveButton.getId()) {
            uploadSettings();
        }
    }

    /**
     * The clicked row position indexes mContacts directly, because the adapter is built on that
     * same list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mPickedContact = mContacts.get(position);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, REQCODE_PICK_CONTACT);
    }

    /**
     * Acts only for its own request code, a result that is not cancelled, a pending slot and a
     * data URI. The picker asked for phone items, so the returned URI's first row has both
     * DISPLAY_NAME and NUMBER, and the number goes through PhoneNumbers.clean.
     * notifyDataSetChanged redraws the row because the slot object in the adapter's list was
     * changed in place. Read errors are printed, and the cursor is closed in finally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri contactUri = data != null ? data.getData() : null;
        if (REQCODE_PICK_CONTACT == requestCode && resultCode != Activity.RESULT_CANCELED && mPickedContact != null && contactUri != null) {

            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    mPickedContact.name =  cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    mPickedContact.number = PhoneNumbers.clean(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    mAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * One speed-dial slot. letter labels the row and forms its settings keys; name and number are
     * edited in place.
     */
    private class SpeedDial {
        int position;
        String letter;
        String name;
        String number;

        SpeedDial(int position, String letter, String name, String number) {
            this.position = position;
            this.letter = letter;
            this.name = name;
            this.number = number;
        }
    }

    private class SpeedDialAdapter extends ArrayAdapter<SpeedDial> {
        public SpeedDialAdapter(Context ctx) {
            super(ctx, 0, mContacts);
        }

        /**
         * Reuses convertView when given and otherwise inflates item_fpcontact. An empty name shows
         * the letter with the empty string resource, such as "A : " followed by it, and an empty
         * number clears the number view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_fpcontact, null);
            }
            SpeedDial sd = getItem(position);
            TextView name = (TextView) v.findViewById(R.id.name);
            if (TextUtils.isEmpty(sd.name)) {
                name.setText(sd.letter+" : "+getString(R.string.empty));
            } else {
                name.setText(sd.letter + " : "+sd.name);
            }
            TextView number = (TextView) v.findViewById(R.id.number);
            if (TextUtils.isEmpty(sd.number)) {
                number.setText("");
            } else {
                number.setText(sd.number);
            }
            return v;
        }
    }
}
