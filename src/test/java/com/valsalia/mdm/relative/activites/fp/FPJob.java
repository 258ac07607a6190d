package com.valsalia.mdm.relative.activites.fp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalia.mdm.relative.ContactsHost;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.activites.SeniorHomeActivity;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.services.FPMultipartSettingUploadService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * One feature-phone settings job as the user runs it: the senior home of a senior with a phone model,
 * its settings entry, the FP settings home, one of its rows, the screen's save, the upload, the toast.
 */
class FPJob {
    final ServerRule rule;
    Senior senior;
    ActivityController<FPHomeSettingsActivity> home;
    ActivityController<? extends AbstractSettingActivity> screen;
    Intent screenIntent;
    /** False: a senior stored on the phone that the server does not know (its replies are 404). */
    boolean onServer = true;

    FPJob(ServerRule rule) {
        this.rule = rule;
    }

    /** The FP settings home opened from the senior home of "anna", a senior with this model and settings. */
    FPHomeSettingsActivity home(String model, String settings) throws Exception {
        senior = onServer ? rule.senior("anna", false) : new Senior();
        senior.setUsername("anna");
        senior.setPhoneModel(model);
        senior.setActive(true);
        senior.setWriteAuthorized(true);
        senior.setJsonSettings(settings);
        senior.save();
        SeniorHomeActivity seniorHome = Robolectric.buildActivity(SeniorHomeActivity.class).setup().get();
        seniorHome.findViewById(R.id.senior_home_settings_layout).performClick();
        Intent intent = shadowOf(seniorHome).getNextStartedActivity();
        assertEquals(FPHomeSettingsActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(FPHomeSettingsActivity.class, intent).setup();
        assertTrue(ServerRule.await(() -> home.get().mSenior != null));
        return home.get();
    }

    /** The screen behind the home's row, started as the home starts it, with its settings loaded. */
    <T extends AbstractSettingActivity> T open(String model, String settings, int row) throws Exception {
        home(model, settings).findViewById(row).performClick();
        screenIntent = shadowOf(home.get()).getNextStartedActivity();
        home.pause();
        return reopen(model);
    }

    /** The same screen opened again for the senior, now with this model. */
    @SuppressWarnings("unchecked")
    <T extends AbstractSettingActivity> T reopen(String model) throws Exception {
        senior.setPhoneModel(model);
        senior.save();
        screen = Robolectric.buildActivity(Class.forName(screenIntent.getComponent().getClassName())
                .asSubclass(AbstractSettingActivity.class), screenIntent).setup();
        assertTrue(ServerRule.await(() -> screen.get().mSettings != null));
        return (T) screen.get();
    }

    /** The host's contacts app: the screen's phone picker answers with this contact's phone row. */
    void pick(Activity activity, String name, String number) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_TYPE, pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContactsHost.register().add(name, null, number)));
    }

    /**
     * Saves: the screen closes, the home is back, the started upload runs. Returns the toast shown, the
     * home's, as the screen is gone by the time the server answers.
     */
    String save() throws Exception {
        screen.get().findViewById(R.id.save).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        home.resume();
        Intent upload = shadowOf(rule.app).getNextStartedService();
        assertEquals(FPMultipartSettingUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(FPMultipartSettingUploadService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A tap on the list's row at this position. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of the list row's name line. */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** The settings stored on the phone now. */
    JSONObject stored() throws Exception {
        return new JSONObject(Senior.getSeniorById(senior.getId()).getJsonSettings());
    }

    String updated() {
        return rule.app.getString(R.string.settings_updated);
    }
}
