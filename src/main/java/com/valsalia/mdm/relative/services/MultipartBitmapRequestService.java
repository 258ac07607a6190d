/*
 * Posts a multipart form carrying a JSON part and, when available, an installed app's launcher
 * icon as a PNG. The server's reply body then goes to the bound RequestServiceBinder under the
 * intent's request id. The icon part is added only together with JSON content; with no content the
 * form is finished with no parts. Non-200 replies report the error stream's text instead of the
 * normal body. Any exception is only logged, and nothing is reported to the binder.
 */
package com.valsalia.mdm.relative.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.util.Log;

import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.MultipartUtility;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

public class MultipartBitmapRequestService extends IntentService 
{
    private static final String PART_JSON = "json";
    private static final String PART_BITMAP = "binary";
	/**
	 * Clients bind to receive this binder; results arrive through it rather than as a return
	 * value.
	 */
	protected RequestServiceBinder mBinder = new RequestServiceBinder();

    public MultipartBitmapRequestService()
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
			String seniorUsername = intent.getStringExtra(
					"seniorUsername");
            String requestContent = intent.getStringExtra("content");
            String filePath = intent.getStringExtra("filePath");

            MultipartUtility mu = new MultipartUtility(requestUrl, seniorUsername);

            if (requestContent != null)
            {
                mu.addFormField(PART_JSON, requestContent);

                try
                {
                    // filePath holds a package name here; its launcher icon is uploaded
                    PackageManager pm = getPackageManager();
                    // Only a BitmapDrawable icon can be encoded this way; any other drawable type
                    // throws and ends the request in the outer catch.
                    Bitmap bitmap = ((BitmapDrawable)pm.getApplicationIcon(filePath)).getBitmap();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless and keeps the icon's transparency; the quality is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();

                    mu.addFilePart(PART_BITMAP, bitmapdata, "image/png");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // An unknown package only skips the icon; the JSON part is still sent.
                    Log.e("Multipart bitmap service", e.getMessage());
                }
            }

            mu.finish();

            String response;

            HttpURLConnection cnt = mu.httpConn;

            // Both bodies are read as text, so the caller gets the server's message rather than a
            // status code.
            if (cnt.getResponseCode() == HttpURLConnection.HTTP_OK)
                response = IOUtils.toString(cnt.getInputStream());
            else
                response = IOUtils.toString(cnt.getErrorStream());

            Log.d("COCO", response);

            mBinder.sendStatus(requestIdentifier, response);
        }
        catch (Exception e)
        {
            Log.d("COCO", e.getMessage(), e);
        }
	}
}
