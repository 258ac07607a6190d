/*
 * Uploads one file to a server URL as the body of a POST and passes the server's reply, or
 * "noResult", to the bound RequestServiceBinder under the intent's request id. The file comes
 * either from a filesystem path in the filePath extra or, when that is empty, from a content Uri
 * in fileUri. A Uri is first copied into the cache directory so it can be sent as a FileEntity.
 * Clients bind to the service to get the binder and start it with the intent.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.ServerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileRequestService extends IntentService
{

    /**
     * One binder lives for the service's lifetime, and every result is reported through it.
     */
    protected RequestServiceBinder mBinder = new RequestServiceBinder();

    public FileRequestService()
    {
        super("IntentService");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String requestUrl = intent.getStringExtra("url");
            String seniorUsername = intent.getStringExtra("seniorUsername");
            String filePath = intent.getStringExtra("filePath");
            int requestIdentifier = intent.getIntExtra("requestId", -1);
            // Stays "noResult" when no request could be built.
            String response = "noResult";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpRequestBase httpRequest;

            // A non-empty path wins; fileUri is only read when filePath is null or empty.
            if (!TextUtils.isEmpty(filePath))
                httpRequest = createPostRequestWithPath(requestUrl, filePath);
            else
            {
                Uri fileUri = Uri.parse(intent.getStringExtra("fileUri"));
                httpRequest = createPostRequestWithUri(requestUrl, fileUri);
            }

            if (httpRequest != null)
            {
                if (seniorUsername != null)
                {
                    // Names the senior the upload belongs to; the header is left out when no
                    // senior username was given.
                    httpRequest.addHeader("X-Mdm-Senior", seniorUsername);
                }

                response = ServerUtil.getResponse(httpClient, httpRequest);

                // Request 4 uploads a temporary file from the app's files directory, remove it afterwards
                if (requestIdentifier == 4)
                {
                    deleteFile(filePath.replace(getFilesDir() + File.separator, ""));
                }
            }

            // Reported even when nothing was sent, so the caller gets an answer for its request
            // id.
            mBinder.sendStatus(requestIdentifier, response);
        }
    }

    private HttpRequestBase createPostRequestWithPath(String requestUrl, String filePath)
    {
        // When ServerUtil returns no POST, the entity is dropped and null is returned, so nothing
        // is sent.
        HttpPost httpPost = ServerUtil.getPostRequest(this, requestUrl);

        if (filePath != null && filePath.length() > 0)
        {
            // The type is guessed from the file extension: "photo.jpg" gives image/jpeg, and
            // unknown extensions give null.
            String contentType = URLConnection.guessContentTypeFromName(filePath);
            FileEntity entity = new FileEntity(new File(filePath), contentType);
            if (httpPost != null)
                httpPost.setEntity(entity);
            else
                Log.e("FileRequestService", "");
        }

        return httpPost;
    }

    private HttpRequestBase createPostRequestWithUri(String requestUrl, Uri uri)
    {
        HttpPost httpPost = ServerUtil.getPostRequest(this, requestUrl);
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        // Maps the resolver's MIME type to an extension: image/png gives "png", so the copy is
        // named image.png.
        String type = mime.getExtensionFromMimeType(contentResolver.getType(uri));

        try
        {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            byte[] buffer = IOUtils.toByteArray(inputStream);

            // The same cache name is reused for every upload of that type, so each copy replaces
            // the previous one.
            File file = new File(getCacheDir(), "image." + type);
            file.createNewFile();

            OutputStream outStream = new FileOutputStream(file);
            outStream.write(buffer);
            outStream.close();

            // The entity carries the resolver's MIME type, not one guessed from the copy's name.
            FileEntity entity = new FileEntity(file, contentResolver.getType(uri));

            if (httpPost != null)
                httpPost.setEntity(entity);
            else
                Log.e("FileRequestService", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            httpPost = null;
        }

        // If copying fails, no post is returned, so none is sent and "noResult" is reported.
        return httpPost;
    }
}
