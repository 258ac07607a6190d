/*
 * Hub screen for one senior's phone settings, where each row opens its own setting editor for the
 * senior id passed in the "_id" extra. onCreate wires every row into mViews and starts a loader
 * that reads the Senior record; onLoadFinished then hides rows the senior's phone model does not
 * support and shows the last synchronisation time from the stored settings JSON. The refresh
 * button fetches the settings from the server into mSenior and saves them in the background, which
 * needs the loader to have set mSenior first. While the screen is resumed, a local broadcast
 * receiver toasts the outcome of setting uploads.
 */
package com.valsalia.mdm.relative.activites.fp;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.helpers.ActionbarHelper;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.BaseAsyncTaskLoader;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.FPUtil;
import com.valsalia.mdm.relative.utilities.MdmServerEnv;
import com.valsalia.mdm.relative.utilities.VolleyManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FPHomeSettingsActivity extends Activity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Senior>, Response.Listener<String> {
    private static final String TAG = FPHomeSettingsActivity.class.getSimpleName();
    ImageButton mRefreshButton;
    View        mLanguage;
    View        mTextSize;
    View        mAudioSetup;
    View        mSpeedDial;
    View        mEmergencyNumber;
    View        mAssistanceButton;
    View        mICE;
    View        mWhiteList;
    View        mSafetyTimer;
    View        mAutoAnswer;
    View        mGPSRequest;
    TextView    mLastConnectionDate;
    /**
     * Every setting row, collected so onLoadFinished can hide, by view id, those the phone model
     * does not support.
     */
    List<View>  mViews = new ArrayList<>();
    /**
     * Senior database id from the launching intent, or -1 when the extra is absent.
     */
    long        mSeniorId;
    Senior      mSenior;

    /**
     * Passes the id under "_id", the key onCreate reads back.
     */
    public static void start(Context context, long id){
        Intent intent = new Intent(context, FPHomeSettingsActivity.class);
        intent.putExtra("_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fphome_settings);
        mSeniorId = getIntent().getLongExtra("_id", -1);
        // An id of zero or below, including the -1 default, closes the screen at once without
        // wiring any view or starting the loader.
        if(mSeniorId > 0) {
            mLastConnectionDate = (TextView) findViewById(R.id.last_connection_date);
            mLanguage = findViewById(R.id.language);
            mLanguage.setOnClickListener(this);
            mViews.add(mLanguage);
            mTextSize = findViewById(R.id.text_size);
            mTextSize.setOnClickListener(this);
            mViews.add(mTextSize);
            mAudioSetup = findViewById(R.id.audio_setup);
            mAudioSetup.setOnClickListener(this);
            mViews.add(mAudioSetup);
            mSpeedDial = findViewById(R.id.speed_dial);
            mSpeedDial.setOnClickListener(this);
            mViews.add(mSpeedDial);
            mEmergencyNumber = findViewById(R.id.emergency_number);
            mEmergencyNumber.setOnClickListener(this);
            mViews.add(mEmergencyNumber);
            mAssistanceButton = findViewById(R.id.assistance_button);
            mAssistanceButton.setOnClickListener(this);
            mViews.add(mAssistanceButton);
            mICE = findViewById(R.id.ice);
            mICE.setOnClickListener(this);
            mViews.add(mICE);
            mWhiteList = findViewById(R.id.white_list);
            mWhiteList.setOnClickListener(this);
            mViews.add(mWhiteList);
            mSafetyTimer = findViewById(R.id.safety_timer);
            mSafetyTimer.setOnClickListener(this);
            mViews.add(mSafetyTimer);
            mAutoAnswer = findViewById(R.id.auto_answer);
            mAutoAnswer.setOnClickListener(this);
            mViews.add(mAutoAnswer);
            mGPSRequest = findViewById(R.id.gps_request);
            mGPSRequest.setOnClickListener(this);
            mViews.add(mGPSRequest);
            // The right button of the custom back-button action bar is reused as the refresh
            // button.
            mRefreshButton = (ImageButton)ActionbarHelper.createCustomActionbarWithBackButton(this, getString(R.string.senior_home_set_up_button)).findViewById(R.id.actionbar_custom_with_back_right_button);
            mRefreshButton.setVisibility(View.VISIBLE);
            mRefreshButton.setImageResource(R.drawable.ico_refresh);
            mRefreshButton.setOnClickListener(this);
            // restartLoader discards any earlier loader under id 8888, so the Senior record is
            // read afresh each time the screen is created.
            getLoaderManager().restartLoader(8888, null, this);
        }else{
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so upload results broadcast while the
        // screen is paused are not shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("FPMultipartSettingUploadService"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra counts as 500, so anything but an explicit success shows the
            // error toast.
            if(intent.getIntExtra("status", 500) == Constants.REQUEST_SUCCESS){
                Toast.makeText(context, R.string.settings_updated, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, R.string.error_loading_settings, Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    public void onClick(View view) {
        // The refresh button is checked first; every other branch opens a setting editor with the
        // same senior id, and a view with no matching id does nothing.
        if (view.getId() == mRefreshButton.getId()) {
            refreshSettings();
        }
        else if(view.getId() == mLanguage.getId()){
            FPLanguageSettingActivity.start(this, FPLanguageSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mTextSize.getId()){
            FPTextSizeSettingActivity.start(this, FPTextSizeSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mAudioSetup.getId()){
            FPAudioSetupSettingActivity.start(this, FPAudioSetupSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mSpeedDial.getId()){
            FPSpeedDialSettingActivity.start(this, FPSpeedDialSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mEmergencyNumber.getId()){
            FPEmergencyNumberSettingActivity.start(this, FPEmergencyNumberSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mAssistanceButton.getId()){
            FPAssistanceButtonSettingActivity.start(this, FPAssistanceButtonSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mICE.getId()){
            FPIceSettingActivity.start(this, FPIceSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mWhiteList.getId()){
            FPWhiteListNumbersSettingActivity.start(this, FPWhiteListNumbersSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mSafetyTimer.getId()){
            FPSafetyTimerSettingActivity.start(this, FPSafetyTimerSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mAutoAnswer.getId()){
            FPAutoAnswerSettingActivity.start(this, FPAutoAnswerSettingActivity.class, mSeniorId);
        }
        else if(view.getId() == mGPSRequest.getId()){
            FPGpsRequestSettingActivity.start(this, FPGpsRequestSettingActivity.class, mSeniorId);
        }
    }

    @Override
    public Loader<Senior> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<Senior>(this) {
            @Override
            public Senior loadInBackground() {
                // Runs on the loader's worker thread, keeping the database read off the main
                // thread.
                return Senior.load(Senior.class, mSeniorId);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Senior> loader, Senior senior) {
        mSenior = senior;
        // Supported settings come back as layout view ids, which is why each row's getId is
        // compared with them below; a row whose id is absent from the array is hidden.
        int[] settings = FPUtil.getSupportedSettings(mSenior.getPhoneModel());
        List<Integer> supportedSettings = new ArrayList<>();
        for (int i = 0; i < settings.length; i++)
            supportedSettings.add(settings[i]);
        for(View v : mViews){
            if(!supportedSettings.contains(v.getId())){
                v.setVisibility(View.GONE);
            }
        }
        // A parse failure only prints the stack trace and leaves the label as it was.
        try {
            if (senior.getJsonSettings() != null) {
                JSONObject jsonObj = new JSONObject(senior.getJsonSettings());
                // The sync time is read as epoch milliseconds for Date; 0 or a missing key leaves
                // the label untouched.
                long lastSyncDate = jsonObj.optLong("last.sync.date", 0) ;
                if(lastSyncDate > 0) {
                    java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
                    java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
                    // The device's long date format and its time format are joined by a space and
                    // passed into the last-synchronisation string.
                    mLastConnectionDate.setText(getString(R.string.last_synchronization_date, dateFormat.format(new Date(lastSyncDate)) + " " + timeFormat.format(new Date(lastSyncDate))));
                    mLastConnectionDate.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Nothing from the loader is released; mSenior keeps the last loaded record.
     */
    @Override
    public void onLoaderReset(Loader<Senior> loader) {

    }

    private void refreshSettings() {
        // Before onLoadFinished has set mSenior, a tap on refresh is ignored.
        if(mSenior != null) {
            // The path uses the senior's username: a username of "u1" gives apiUrl followed by
            // /relative/seniors/u1/settings.
            String url = MdmServerEnv.get(this).apiUrl + "/relative/seniors/" + mSenior.getUsername() + "/settings";
            // This activity is the success listener, so onResponse receives the body, while errors
            // go to the toast error listener.
            VolleyManager.addRequest(VolleyManager.get().string(true,
                    url,
                    this,
                    new VolleyManager.ToastErrorListener(this),
                    mSenior.getUsername()));
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // Only the "data" object is kept and stored as the settings JSON string; a response
            // without it throws and is only logged, leaving mSenior unchanged.
            String jsonData = responseJson.getJSONObject("data").toString();
            Log.d(TAG, "refresh json response = " + jsonData);
            mSenior.setJsonSettings(jsonData);
            // Saving runs on a background thread, and the success toast appears only after the
            // save finishes, in onPostExecute on the main thread.
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    mSenior.save();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Toast.makeText(FPHomeSettingsActivity.this, R.string.refresh_successful, Toast.LENGTH_SHORT).show();
                }
            }.execute();

        }catch (Exception e){
            Log.d(TAG, e.getMessage(), e);
        }
    }
}
