/*
 * Lets a relative fill five numbered phone-number slots for a senior's GPS position request list,
 * picking each number from the device contacts. Once the parent class has loaded the settings,
 * onSeniorLoadFinished turns the stored array into SpeedDial slots in mContacts, which the adapter
 * shows directly. Tapping a row remembers that slot in mPickedContact and opens the contact
 * picker; onActivityResult writes the picked number into that slot. The save button calls
 * uploadSettings, and getJson turns the slots back into an array in slot order.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPGpsRequestSettingActivity extends AbstractSettingActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView mList;
    List<SpeedDial> mContacts;
    SpeedDialAdapter mAdapter;
    /**
     * Slot chosen by the last row tap; onActivityResult changes this object in place, and since it
     * is the same instance held in mContacts, both the list and getJson see the new number.
     */
    SpeedDial mPickedContact;
    /**
     * Matched in onActivityResult so results from other started activities are ignored.
     */
    private static final int REQCODE_PICK_CONTACT = 5555;
    public static final String KEY_GPSREQ =                     "general.gps.position.request.list";
    @Override
    protected void onSeniorLoadFinished() {
        mList = (ListView)findViewById(R.id.list);
        mContacts = new ArrayList<>();
        JSONArray numbers = mSettings.optJSONArray(KEY_GPSREQ);
        if(numbers == null){
            numbers = new JSONArray();
        }
        // Always builds exactly five slots, numbered 1 to 5. optString gives an empty string
        // for any index past the end of the stored array, so a shorter or absent list is
        // padded with empty slots.
        for(int i = 0; i < 5; i++){
            String number = numbers.optString(i);
            mContacts.add(new SpeedDial(i + 1, number));
        }
        // The adapter is built on mContacts itself, so a changed slot shows after
        // notifyDataSetChanged without rebuilding the adapter.
        mList.setAdapter(mAdapter = new SpeedDialAdapter(this));
        mList.setOnItemClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fpgps_request_setting;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save){
            uploadSettings();
        }
    }

    @Override
    protected JSONObject getJson() throws Exception{
        JSONObject jsonObject = new JSONObject();
        // Every slot is written, empty ones as empty strings, so each number keeps its index and
        // reloads into the same slot; a number only in slot 3 gives a five-item array with it at
        // index 2.
        JSONArray jsonArray = new JSONArray();
        for(SpeedDial contact : mContacts){
            jsonArray.put(contact.number);
        }
        jsonObject.put(KEY_GPSREQ, jsonArray);
        return jsonObject;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mPickedContact = mContacts.get(position);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, REQCODE_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null) {
            Uri contactUri = data.getData();
            // A slot is filled only if a row was tapped first; a cancelled pick leaves it
            // unchanged.
            if (REQCODE_PICK_CONTACT == requestCode && resultCode != Activity.RESULT_CANCELED && mPickedContact != null) {
                Cursor cursor = null;
                try {
                    if (contactUri != null) {
                        cursor = getContentResolver().query(contactUri, null, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            // The picker was opened with the phone content type, which is why the
                            // phone NUMBER column is read from the returned row.
                            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String number = cursor.getString(column);
                            mPickedContact.number = PhoneNumbers.clean(number);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(cursor != null)
                        cursor.close();
                }
            }
        }
    }

    private class SpeedDial {
        int position;
        String number;
        SpeedDial(int position, String number){
            this.position = position;
            this.number = number;
        }
    }

    private class SpeedDialAdapter extends ArrayAdapter<SpeedDial> {
        public SpeedDialAdapter(Context context) {
            super(context, 0, mContacts);
        }

        /**
         * Holds the row view for the current getView call; getView first stores the recycled view
         * here, so a new row is inflated only when the list passes none to reuse.
         */
        View convertView;
        private View getConvertView(){
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_fpcontact, null);
            }
            return convertView;
        }
        @NonNull
        @Override
        public View getView(int position, View _convertView, @NonNull ViewGroup parent) {
            convertView = _convertView;
            convertView = getConvertView();
            SpeedDial speedDial = getItem(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.name);
            if (TextUtils.isEmpty(speedDial.number)) {
                // Rows are labelled by slot number: slot 2 with no number shows "2 : " followed by
                // the empty-slot string, while a filled slot shows its number after the colon.
                tvName.setText(speedDial.position + " : " + getString(R.string.empty));
            } else {
                tvName.setText(speedDial.position + " : " + speedDial.number);
            }
            TextView tvNumber = (TextView) convertView.findViewById(R.id.number);
            // The separate number field is hidden because the number is already part of the label.
            tvNumber.setVisibility(View.GONE);
            return convertView;
        }
    }
}
