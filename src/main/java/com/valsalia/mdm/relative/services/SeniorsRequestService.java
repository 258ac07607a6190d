/*
 * Refreshes the locally stored seniors from the server's list in a background worker and reports
 * the raw response to bound clients. onHandleIntent reads the account name from the "userUsername"
 * extra and resolves its token. getSeniorList then fetches the list through launchRequest, updates
 * the matching local Senior records, and removes every local senior missing from the response,
 * along with its apps, contacts, phone numbers and metrics. The response text, or "noResult" on
 * failure, is sent through the binder under request identifier 2. mUsername and mTokenId are set
 * for each intent before the request, because launchRequest reads them to build it.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valsalia.mdm.relative.helpers.UrlHelper;
import com.valsalia.mdm.relative.models.App;
import com.valsalia.mdm.relative.models.Contact;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.ServerUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class SeniorsRequestService extends IntentService {
	private String mUsername;
	private String mSeniorUsername;
	private String mTokenId;
	/**
	 * Identifier sent back with the result; getSeniorList sets it to 2 before issuing its request.
	 */
	private int mRequestIdentifier;

	/**
	 * Returned to clients that bind; each handled intent pushes its result through its sendStatus.
	 */
	protected RequestServiceBinder mBinder = new RequestServiceBinder();

	public SeniorsRequestService() {
		super("IntentService");
	}

	@Override
	public IBinder onBind (Intent intent) {
		return mBinder;
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		//getExtra
		Log.i("BANANE", "IN SERVICE SENIOR REQUEST");
		mUsername = intent.getStringExtra("userUsername");
		// Must be resolved before getSeniorList runs, since launchRequest passes it to
		// ServerUtil.getRequest.
		mTokenId = ServerUtil.getTokenId(this,mUsername);
		String jsonResult = getSeniorList();
		mBinder.sendStatus(mRequestIdentifier,jsonResult);
	}

	private String launchRequest(String method, String requestUrl, String requestContent) {
		StringBuffer result = new StringBuffer("");
		HttpResponse response;
		BufferedReader rd;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The request is always built as a GET. Relative paths are expanded through
		// ServerUtil.url, while a value already starting with "http" is used as given.
		HttpRequestBase myRequest = new HttpGet(requestUrl.startsWith("http") ? requestUrl : ServerUtil.url(this,requestUrl));

		myRequest = ServerUtil.getRequest(myRequest, mTokenId, mUsername);

		// When ServerUtil.getRequest returns null, nothing is sent and the method falls through to
		// "noResult".
		if (myRequest != null) {
			if (mSeniorUsername != null) {
				myRequest.addHeader("X-Mdm-Senior", mSeniorUsername);
			}
			try {
				response = httpClient.execute(myRequest);
				InputStream inputStream = response.getEntity().getContent();
				rd = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				// Lines are concatenated without separators, which leaves a JSON body intact.
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				return result.toString();
			} catch (ClientProtocolException e) {
				Log.e("Registration request", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("Registration request", e.getMessage(), e);
			}
		}

		// getSeniorList compares against this exact string to detect a failed request.
		return "noResult";
	}

	private String getSeniorList() {
		GsonBuilder builder = new GsonBuilder();
		// Only fields marked with @Expose that are not final, transient or static are mapped from
		// the JSON.
		builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();

		mRequestIdentifier = 2;
		String jsonResult = launchRequest("GET", UrlHelper.getListSeniorsUrl(),null);
		Log.i("BANANE", "SENIOR SYNCH " + jsonResult);
		if (!jsonResult.equals("noResult")) {
			RequestContent result = gson.fromJson(jsonResult, RequestContent.class);
			if (result.getStatus() == Constants.REQUEST_SUCCESS) {
				if (!result.getData().isJsonNull()) {
					JsonArray seniorList = (JsonArray) result.getData();
					List<String> usernames = new ArrayList<>();
					// The update and the cleanup below both run only for a non-empty list, so an
					// empty server list leaves the local seniors untouched.
					if (seniorList != null && seniorList.size() > 0)
					{
						for (JsonElement seniorJson : seniorList) {
							Senior retrievedSenior = gson.fromJson(seniorJson, Senior.class);
							Senior seniorApp = Senior.getSeniorByUsername(retrievedSenior.getUsername());
							// The username is recorded before the null check, so a senior known to
							// the server but not stored locally is skipped, not created, and is
							// never a deletion candidate.
							usernames.add(retrievedSenior.getUsername());
							if (seniorApp == null) {
								continue;
							}
							seniorApp.setFirstname(retrievedSenior.getFirstname());
							seniorApp.setLastname(retrievedSenior.getLastname());
							seniorApp.setActive(retrievedSenior.getActive());
							// The disabled flag comes from the raw "hidden" field, not from the
							// Gson mapping.
							seniorApp.setDisabled(seniorJson.getAsJsonObject().get("hidden").getAsBoolean());
							seniorApp.setReadAuthorized(retrievedSenior.getReadAuthorized());
							seniorApp.setWriteAuthorized(retrievedSenior.getWriteAuthorized());
							seniorApp.setPhoneModel(retrievedSenior.getPhoneModel());
							seniorApp.save();
						}

						// Any stored senior whose username did not appear in the response is
						// removed. Its apps, contacts, phone numbers and metrics are deleted
						// first, then the senior row.
						List<Senior> seniorsDb = Senior.getAll();
						for (Senior s:seniorsDb) {
							if (!usernames.contains(s.getUsername())) {
								App.deleteAllForSenior(s.getId(),this);
								Contact.deleteAllForSenior(s.getId(),this);
								PhoneNumber.deleteAllForSenior(s.getId());
								Metric.deleteAllForSenior(s.getId());
								Senior.delete(Senior.class,s.getId().longValue());
							}
						}

					}
				}
			}
		}
		// The raw text is returned even when it could not be applied, so the client receives the
		// server's own response.
		return jsonResult;
	}
}
