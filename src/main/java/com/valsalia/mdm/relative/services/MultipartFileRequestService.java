/*
 * Posts a multipart form to the given URL and passes the server's reply text to the bound
 * RequestServiceBinder under the intent's request id. For most requests the form holds just the
 * intent's JSON content. Request 8 builds its own content instead, replacing whatever content the
 * intent carried. It attaches a vCard file part for each quick-dial contact of the senior and
 * sends a JSON list of the part names. Exceptions are logged, and nothing is reported.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.MultipartUtility;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class MultipartFileRequestService extends IntentService
{
    private static final String PART_JSON = "json";
    protected RequestServiceBinder mBinder = new RequestServiceBinder();

    public MultipartFileRequestService()
    {
        super("Multipart Intent Service");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            int requestIdentifier = intent.getIntExtra("requestId", -1);
            String requestUrl = intent.getStringExtra("url");
            String seniorUsername = intent.getStringExtra("seniorUsername");
            String requestContent = intent.getStringExtra("content");

            MultipartUtility mu = new MultipartUtility(requestUrl, seniorUsername);

            // Request 8 synchronizes quick dials: each contact's vCard is attached under a generated content id
            if (requestIdentifier == 8)
            {
                Senior senior = Senior.getSeniorByUsername(seniorUsername);
                List<Contact> quickDialContacts = Contact.getAllForSenior(senior.getId());
                // Holds one entry per contact, in contact order, so list positions match contacts.
                List<String> vcardIdList = new ArrayList<String>();

                for (Contact contact : quickDialContacts)
                {
                    // A contact without a vCard gets an empty string, so later positions stay
                    // aligned.
                    if (contact.getVcardFileName() != null)
                    {
                        // The part name is "cid:" plus the first 10 characters of a random UUID,
                        // e.g. "cid:3f2a9c1e-4"; the same string in the JSON list links that
                        // position to this file part.
                        String vcardId = "cid:" + UUID.randomUUID().toString().substring(0, 10);
                        vcardIdList.add(vcardId);
                        mu.addFilePart(vcardId, new File(contact.getVcardFileName()), "text/vcard");
                    }
                    else
                        vcardIdList.add("");
                }

                // Content from the intent is discarded for this request and replaced by the list.
                requestContent = getQuickDialRequestContent(vcardIdList);
            }

            if (requestContent != null)
            {
                mu.addFormField(PART_JSON, requestContent);
            }

            mu.finish();

            String response;

            HttpURLConnection cnt = mu.httpConn;

            // An error reply is read from the error stream, so its text reaches the caller too.
            if (cnt.getResponseCode() == HttpURLConnection.HTTP_OK)
                response = IOUtils.toString(cnt.getInputStream());
            else
                response = IOUtils.toString(cnt.getErrorStream());

            Log.d("COCO", response);

            mBinder.sendStatus(requestIdentifier, response);
        }
        catch (Exception e)
        {
            Log.e("COCO", e.getMessage(), e);
        }
    }

    /**
     * Builds {"quick.contacts": [...]}: ids ["cid:ab12cd34-e", ""] give
     * {"quick.contacts":["cid:ab12cd34-e",""]}. The key is one property whose name contains a dot,
     * not a nested object.
     */
    private String getQuickDialRequestContent(List<String> vcardsId)
    {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();

        JsonElement element = gson.toJsonTree(vcardsId);
        json.add("quick.contacts", element);

        return json.toString();
    }
}
