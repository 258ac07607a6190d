package com.valsalia.mdm.relative.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.valsalia.mdm.relative.RelativeApp;
import com.valsalia.mdm.relative.models.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Every authorized request carries "Authorization: Basic base64(username:tokenId)", where tokenId
 * is the Google account's auth token. Without a token no authorized request is built: the
 * helpers return null.
 */
public class ServerUtil {
    private static final String TAG = ServerUtil.class.getSimpleName();
    private static final String AUTH_TOKEN_SCOPE = "oauth2:email";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * True when the push services (Google Play services) are there.
     */
    public static boolean servicesConnected(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Blocks, so it must not run on the main thread. Null when no token can be had.
     */
    public static String getTokenId(Context context, String username) {
        try {
            return AccountManager.get(context).blockingGetAuthToken(
                    new Account(username, Constants.ACCOUNT_TYPE), AUTH_TOKEN_SCOPE, true);
        } catch (Exception e) {
            Log.e(TAG, "No token for " + username, e);
            return null;
        }
    }

    /**
     * A path not starting with "http" is taken relative to apiUrl.
     */
    public static String url(Context context, String path) {
        return path.startsWith("http") ? path : MdmServerEnv.get(context).apiUrl + path;
    }

    /**
     * A path not starting with "http" is taken relative to apiUrl. Connect and read timeouts are
     * Constants.TIMEOUT_DELAY; callers set their own. Null when authenticated and the stored user
     * has no token.
     */
    public static HttpURLConnection openHttpURLConnection(String pathOrUrl, boolean authenticated) throws IOException {
        String authorization = null;
        if (authenticated) {
            authorization = getAuthorizationHeader();
            if (authorization == null) {
                return null;
            }
        }

        return openConnection(pathOrUrl, authorization);
    }

    /**
     * Authorized as the given account, which need not be stored yet. Null when it has no token.
     */
    public static HttpURLConnection openHttpURLConnectionRelativeExist(String path, String account) throws IOException {
        String tokenId = getTokenId(RelativeApp.getContext(), account);
        if (tokenId == null) {
            return null;
        }

        return openConnection(path, authorization(account, tokenId));
    }

    /**
     * The Authorization value for the stored user, or null when no token can be had.
     */
    public static String getAuthorizationHeader() {
        String username = User.getInstance().getUsername();
        String tokenId = getTokenId(RelativeApp.getContext(), username);
        return tokenId == null ? null : authorization(username, tokenId);
    }

    /**
     * Adds the Authorization header and returns the same request, or null without a token.
     */
    public static HttpRequestBase getRequest(HttpRequestBase request, String tokenId, String username) {
        if (tokenId == null) {
            return null;
        }

        request.addHeader("Authorization", authorization(username, tokenId));
        return request;
    }

    /**
     * A POST to the path (relative to apiUrl unless it starts with "http") authorized for the
     * stored user, or null without a token.
     */
    public static HttpPost getPostRequest(Context context, String path) {
        String username = User.getInstance().getUsername();
        HttpPost httpPost = new HttpPost(url(context, path));
        return (HttpPost) getRequest(httpPost, getTokenId(context, username), username);
    }

    /**
     * The response body as text, whatever the status, or Constants.RESULT_REQUEST_NULL when the
     * request fails or the body is empty.
     */
    public static String getResponse(DefaultHttpClient httpClient, HttpRequestBase request) {
        try {
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String body = EntityUtils.toString(entity, "UTF-8");
                if (!TextUtils.isEmpty(body)) {
                    return body;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return Constants.RESULT_REQUEST_NULL;
    }

    private static HttpURLConnection openConnection(String pathOrUrl, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(RelativeApp.getContext(), pathOrUrl)).openConnection();
        connection.setConnectTimeout(Constants.TIMEOUT_DELAY);
        connection.setReadTimeout(Constants.TIMEOUT_DELAY);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        return connection;
    }

    private static String authorization(String username, String tokenId) {
        byte[] credentials = (username + ":" + tokenId).getBytes(StandardCharsets.UTF_8);
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }
}
