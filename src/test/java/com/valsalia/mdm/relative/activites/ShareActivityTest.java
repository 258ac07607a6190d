/*
 * Tests the share screen opened from the senior home: sharing an app, a contact and an image each
 * sends one recommendation for anna and toasts a success message naming what was shared. The app
 * is chosen on ShareApplicationActivity, whose result is passed back to the share screen by hand;
 * the contact and the image answer the picker the share screen started. Each step runs the rule
 * before its toast check, so the three sends reach the server in order. The final checks read the
 * three recommendations in that order and inspect their multipart parts.
 */
package com.valsalia.mdm.relative.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.valsalia.mdm.relative.ContactsHost;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.ServerRule;
import com.valsalia.mdm.relative.services.FileRequestService;
import com.valsalia.mdm.relative.services.MultipartBitmapRequestService;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StandInServer.Recommendation;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Formats share_request_success with the string for the kind of item, which is the toast each
     * share must show.
     */
    private String success(ShareActivity share, int what) {
        return share.getString(R.string.share_request_success, share.getString(what));
    }

    @Test
    public void anAppAContactAndAnImageAreEachSentAndReported() throws Exception {
        rule.activeSenior("anna");
        // Both upload services must be bindable: one for the app and image parts, one for the
        // contact.
        rule.bindable(MultipartBitmapRequestService.class);
        rule.bindable(FileRequestService.class);
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jon;;;\r\nTEL:+33123\r\nEND:VCARD\r\n";
        Uri jon = ContactsHost.register().add("jon", card, "+33123");
        // The host's launcher shows the app with its icon.
        shadowOf(rule.app.getPackageManager()).setApplicationIcon(rule.app.getPackageName(), rule.app.getDrawable(R.drawable.ico_mdm_80));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, ServerRule.fromHome(R.id.senior_home_share)).setup().get();

        share.findViewById(R.id.share_app_layout).performClick();
        // The app list activity is built from the very intent the share screen started, so its
        // result matches that request.
        Intent appList = shadowOf(share).getNextStartedActivity();
        ShareApplicationActivity apps = Robolectric.buildActivity(ShareApplicationActivity.class, appList).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.share_application_list);
        // Tapping row 0's button sets the app list's result, which the next line hands to the
        // share screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_view).performClick();
        shadowOf(share).receiveResult(appList, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        rule.run();
        assertEquals(success(share, R.string.share_application_success), ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.share_contact_layout).performClick();
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), ShareActivity.RESULT_OK, new Intent().setData(jon));
        rule.run();
        assertEquals(success(share, R.string.share_contact_success), ShadowToast.getTextOfLatestToast());

        File photo = new File(rule.app.getCacheDir(), "my pic.jpg");
        // A four-byte file with a space in its name; the image recommendation must carry its name
        // and length unchanged.
        FileUtils.writeByteArrayToFile(photo, new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
        share.findViewById(R.id.share_image_layout).performClick();
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), ShareActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        rule.run();
        assertEquals(success(share, R.string.share_image_success), ShadowToast.getTextOfLatestToast());

        List<Recommendation> sent = rule.server.recommendations("anna");
        assertEquals(3, sent.size());
        // The app goes out as a "json" part naming this package and a "binary" part.
        assertEquals("json", sent.get(0).parts.get(0).name);
        assertTrue(sent.get(0).parts.get(0).text().contains("\"packageName\":\"" + rule.app.getPackageName() + "\""));
        assertEquals("binary", sent.get(0).parts.get(1).name);
        // The contact goes out as its vCard text, unchanged.
        assertEquals(card, sent.get(1).parts.get(0).text());
        assertEquals("my pic.jpg", sent.get(2).parts.get(0).name);
        assertEquals(4, sent.get(2).parts.get(0).data.length);
    }
}
