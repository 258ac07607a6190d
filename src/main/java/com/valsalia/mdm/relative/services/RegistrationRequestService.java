/*
 * Registers the current user as a relative on the server and reports the outcome through the bound
 * RequestServiceBinder. It first gets a token for the user from ServerUtil, then POSTs the user's
 * name and token to the registration URL as request 1. If the server answers that the relative
 * already exists, it GETs the senior list as request 2 instead, saves every returned senior
 * locally, and makes that reply the result. The binder gets the raw reply text, or "noToken" or
 * "noResult" when the token is missing or a request or parse fails. State for the current intent
 * lives in fields that launchRequest and the request builders read.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RegistrationRequestService extends IntentService {

    protected RequestServiceBinder mBinder = new RequestServiceBinder();
    /**
     * Relative's username, set for each intent and passed with the token to ServerUtil.getRequest
     * for every request.
     */
    private String mUsername;
    /**
     * Token from ServerUtil.getTokenId: null is reported as "noToken", and an empty one makes no
     * request and reports "noResult".
     */
    private String mTokenId;

    //Registration request
    private String mSeniorUsername;
    private static final String JSON_USERNAME = "username";
    private static final String JSON_TOKEN_ID = "tokenId";
    private static final String JSON_FIRSTNAME = "firstname";
    private static final String JSON_LASTNAME = "lastname";

    /**
     * Id reported with the result; it is 1 for registration and switches to 2 inside
     * getSeniorList, so the id matches the request whose reply is sent.
     */
    private int mRequestIdentifier;

    public RegistrationRequestService() {
        super("IntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Default when no request runs or its reply cannot be used.
        String jsonResult = "noResult";

        if (intent != null)
        {
            mUsername = intent.getStringExtra("userUsername");
            String firstname = intent.getStringExtra("userFirstname");
            String lastname = intent.getStringExtra("userLastname");

            // Must come before any request, since both the request content and launchRequest use
            // mTokenId.
            mTokenId = ServerUtil.getTokenId(this, mUsername);

            if (mTokenId == null)
            {
                jsonResult = "noToken";
            }

            else if (!TextUtils.isEmpty(mTokenId))
            {
                mRequestIdentifier = 1;
                String requestContent = getRegisterRelativeRequestContent(firstname, lastname);
                jsonResult = launchRequest("POST", UrlHelper.getRegistrationUrl(), requestContent);

                // Only a real reply is parsed; "noResult" from launchRequest goes straight to the
                // binder.
                if (!jsonResult.equals("noResult"))
                {
                    Gson gson = new Gson();
                    try
                    {
                        RequestContent result = gson.fromJson(jsonResult, RequestContent.class);
                        // Conflict: the relative is already registered, fetch the senior list instead
                        if (result.getStatus() == Constants.REQUEST_ALREADY_EXISTS)
                        {
                            jsonResult = getSeniorList();
                        }
                    }
                    catch (Exception e)
                    {
                        // An empty body parses to null and a page that is not JSON throws: both
                        // are reported as no result.
                        Log.e("Registration result", e.getMessage(), e);
                        jsonResult = "noResult";
                    }
                }
            }
        }
		else
		{
            Log.e("RegistrationRequestService - onHandleIntent", "intent null");
        }

        if (mBinder != null)
        {
            mBinder.sendStatus(mRequestIdentifier, jsonResult);
        }
    }

    /**
     * Runs one blocking GET or POST, using the registration timeout for both connecting and
     * reading, and returns the whole reply body. Lines are appended without separators, so a
     * two-line body "{" and "}" comes back as "{}". Any failure returns "noResult". URLs starting
     * with "http" are used as given; others are completed by ServerUtil.url.
     */
    private String launchRequest(String method, String requestUrl, String requestContent) {

        StringBuffer result = new StringBuffer("");

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, Constants.REGISTRATION_TIMEOUT_DELAY);
        HttpConnectionParams.setSoTimeout(httpParams, Constants.REGISTRATION_TIMEOUT_DELAY);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        HttpRequestBase httpRequest;

        if (method.equals("POST"))
            httpRequest = createPostRequest(requestUrl, requestContent);

        else {
            // The GET goes through ServerUtil.getRequest, so it carries the same token and
            // username as the POST.
            HttpRequestBase getRequest = new HttpGet(!requestUrl.startsWith("http") ? ServerUtil.url(this,  requestUrl) : requestUrl);
            httpRequest = ServerUtil.getRequest(getRequest, mTokenId, mUsername);
        }

        if (httpRequest != null) {

            if (mSeniorUsername != null) {
                httpRequest.addHeader("X-Mdm-Senior", mSeniorUsername);
            }

            try {
                HttpResponse response = httpClient.execute(httpRequest);

                // The body is read whatever the status code, so error replies come back as text
                // for the caller to parse.
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)
                );

                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                return result.toString();

            } catch (Exception e) {
                Log.e("Registration request", e.getMessage(), e);
            }

        }

        return "noResult";
    }

    private HttpRequestBase createPostRequest(String requestUrl, String requestContent) {

        HttpPost httpPost = new HttpPost(!requestUrl.startsWith("http") ? ServerUtil.url(this, requestUrl) : requestUrl);

        HttpPost authorizedPost = (HttpPost) ServerUtil.getRequest(httpPost, mTokenId, mUsername);

        // A null or empty body leaves the POST without an entity.
        if (requestContent != null && requestContent.length() > 0) {
            try {
                // Encodes the JSON as UTF-8, so non-ASCII names reach the server intact.
                StringEntity entity = new StringEntity(requestContent, "UTF-8");

                authorizedPost.setEntity(entity);

            } catch (Exception e) {
                // A failed entity is only logged; the POST is still returned and sent without a
                // body.
                Log.e("Registration entity", e.getMessage(), e);
            }
        }

        return authorizedPost;
    }

    /**
     * Builds {"username":…,"tokenId":…,"firstname":…,"lastname":…} from the current fields and the
     * intent's names, so mUsername and mTokenId must already be set.
     */
    private String getRegisterRelativeRequestContent(String firstname, String lastname) {

        JsonObject dataContent = new JsonObject();
        dataContent.addProperty(JSON_USERNAME, mUsername);
        dataContent.addProperty(JSON_TOKEN_ID, mTokenId);
        dataContent.addProperty(JSON_FIRSTNAME, firstname);
        dataContent.addProperty(JSON_LASTNAME, lastname);

        return dataContent.toString();
    }

    private String getSeniorList() {

        Gson gson = new Gson();

        // Set before the request, so the reply is reported as request 2 even when the list cannot
        // be read.
        mRequestIdentifier = 2;
        String jsonResult = launchRequest("GET", UrlHelper.getListSeniorsUrl(), null);

        if (!jsonResult.equals("noResult")) {
            RequestContent result = gson.fromJson(jsonResult, RequestContent.class);

            // Seniors are saved only for a success status with non-null data; the reply text is
            // returned either way. A reply that cannot be parsed throws out to the catch in
            // onHandleIntent, which reports "noResult".
            if (result.getStatus() == Constants.REQUEST_SUCCESS && !result.getData().isJsonNull()) {
                JsonArray seniorList = (JsonArray) result.getData();

                if (seniorList != null && seniorList.size() > 0) {

                    for (JsonElement seniorJson : seniorList) {

                        Senior retrievedSenior = gson.fromJson(seniorJson, Senior.class);
                        // Each listed senior is stored through Senior.save as soon as it is
                        // parsed.
                        retrievedSenior.save();
                    }
                }
            }
        }

        return jsonResult;
    }
}
