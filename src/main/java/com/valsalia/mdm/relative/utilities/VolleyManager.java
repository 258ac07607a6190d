/*
 * Builds Volley requests for the app's server and hands them to one shared request queue. A lazily
 * created singleton holds the application context and the queue. The object, array and string
 * factories each return a request subclass whose getHeaders adds a language tag, a fixed Accept
 * value and, on request, an Authorization value, and each gets the same retry policy. The
 * factories never enqueue anything: callers pass the result to addRequest, which goes through the
 * no-argument get. Two ready-made error listeners report failures by toast or by log.
 */
package com.valsalia.mdm.relative.utilities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valsalia.mdm.relative.RelativeApp;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VolleyManager{

	private static VolleyManager mInstance;
	/**
	 * Static so the constructor can set it before getRequestQueue reads it; it holds the
	 * application context rather than whatever Activity was passed in, so the singleton does not
	 * keep an Activity alive.
	 */
	private static Context mContext;
	private RequestQueue mRequestQueue;
	/**
	 * Each request starts with a 10000 ms timeout and up to two retries; Volley adds timeout times
	 * the multiplier on each retry, so 1.0f gives 10000, 20000 and 40000 ms for the three
	 * attempts. This one object is set on every request built here.
	 */
	private DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(
			10000, // Default is 2500
			2, // Default is 1
			1.0f);

	private VolleyManager(Context context) {
		// Must run before getRequestQueue, which builds the queue from mContext.
		mContext = context.getApplicationContext();
		mRequestQueue = getRequestQueue();
	}

	/**
	 * Only the first call creates the instance; a context passed on any later call is ignored.
	 * synchronized keeps two threads from building two instances and two queues.
	 */
	public static synchronized VolleyManager get(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyManager(context);
		}

		return mInstance;
	}

	/**
	 * Falls back to the application-wide context from RelativeApp, so callers without a Context at
	 * hand, such as addRequest, can still reach the queue.
	 */
	public static synchronized VolleyManager get() {
		if (mInstance == null) {
			mInstance = new VolleyManager(RelativeApp.getContext());
		}

		return mInstance;
	}

	/**
	 * Creates the queue on first use and returns that same queue on every later call.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			try {
				mRequestQueue = Volley.newRequestQueue(mContext);
			} catch (Exception e) {
				mRequestQueue = Volley.newRequestQueue(mContext);
				e.printStackTrace();
			}
		}

		return mRequestQueue;
	}

	/**
	 * Volley runs the request on its worker threads and delivers results to its listeners on the
	 * main thread.
	 */
	public static void addRequest(Request<?> request) {

		VolleyManager.get().getRequestQueue().add(request );
	}

	/***********************************************************************
	 * TYPES OF REQUESTS
	 ***********************************************************************/

	public JsonObjectRequest object(int method, final boolean authenticated,
			String url, JSONObject jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		// The request is only built and configured here; nothing is sent until the caller passes
		// it to addRequest.
		JsonObjectRequest objectRequest = new JsonObjectRequest(method, url,
				jsonRequest, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				// Volley's base getHeaders can return an immutable empty map, so it is copied into
				// a HashMap before entries are added.
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				// Turns the default locale's underscore form into a hyphenated tag, e.g. en_US
				// becomes en-US.
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-') );
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				
				if(authenticated){
					
					// Evaluated each time Volley asks for headers, that is when the request is
					// sent, not when it is built.
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};

		objectRequest.setRetryPolicy(mDefaultRetryPolicy);
		return objectRequest;
	}

	public JsonObjectRequest object(int method, final boolean authenticated,
			String url, JSONObject jsonRequest,  Date ifModifiedSinceDate,Listener<JSONObject> listener,
			ErrorListener errorListener) {
		
		JsonObjectRequest objectRequest = new JsonObjectRequest(method, url,
				jsonRequest, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-') );
				
				
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				
				if(authenticated){
					
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};

		objectRequest.setRetryPolicy(mDefaultRetryPolicy);
		return objectRequest;
	}
	
	public JsonObjectRequest object(int method, final boolean authenticated,
			String url, JSONObject jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener, final String seniorUsername) {
		JsonObjectRequest objectRequest = new JsonObjectRequest(method, url,
				jsonRequest, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-') );
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				// Adds the given username as a custom header so the server receives it with this
				// request, on top of the usual headers.
				lHeaders.put("X-Mdm-Senior", seniorUsername);
				
				if(authenticated){
					
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};
		objectRequest.setRetryPolicy(mDefaultRetryPolicy);
		return objectRequest;
	}

	/**
	 * The short JsonArrayRequest constructor makes a GET with no body; headers and retry policy
	 * match the object requests.
	 */
	public JsonArrayRequest array(final boolean authenticated, String url,
			Listener<JSONArray> listener, ErrorListener errorListener) {
		JsonArrayRequest arrayRequest = new JsonArrayRequest(url, listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-') );
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				
				if(authenticated){
					
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};
		arrayRequest.setRetryPolicy(mDefaultRetryPolicy);
		return arrayRequest;
	}
	
	/**
	 * Lets the caller choose the HTTP method and send a JSON array as the request body.
	 */
	public JsonArrayRequest array(final int method, final boolean authenticated,String url, JSONArray array,
			Listener<JSONArray> listener, ErrorListener errorListener) {
		JsonArrayRequest arrayRequest = new JsonArrayRequest(method,url, array,listener,
				errorListener) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-') );
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				
				if(authenticated){
					
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};
		arrayRequest.setRetryPolicy(mDefaultRetryPolicy);
		return arrayRequest;
	}
	
	public JsonArrayRequest array(final boolean authenticated, String url,  Date ifModifiedSinceDate,
			Listener<JSONArray> listener, ErrorListener errorListener) {
		JsonArrayRequest arrayRequest = new JsonArrayRequest(url, listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-') );
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				
				if(authenticated){
					
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};
		arrayRequest.setRetryPolicy(mDefaultRetryPolicy);
		return arrayRequest;
	}

	/**
	 * A GET whose raw response body is delivered to the listener as a String, with the same custom
	 * username header as the third object variant.
	 */
	public StringRequest string(final boolean authenticated, String url,
			Listener<String> listener, ErrorListener errorListener, final String seniorUsername) {
		StringRequest stringRequest = new StringRequest(url, listener,
				errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				
				@SuppressWarnings("unchecked")
				final Map<String, String> lHeaders = new HashMap<String, String>(super.getHeaders());
				lHeaders.put("Accept-Language", Locale.getDefault().toString().replace('_', '-' ));
				lHeaders.put("Accept", "vnd/vnd.doro.mdm-v2");
				lHeaders.put("X-Mdm-Senior", seniorUsername);
				if(authenticated){
					lHeaders.put("Authorization", ServerUtil.getAuthorizationHeader() );
				}
				
				return lHeaders;
			}
		};
		stringRequest.setRetryPolicy(mDefaultRetryPolicy);
		return stringRequest;
	}
	
	/***********************************************************************
	 * ERROR LISTENERS
	 ***********************************************************************/
	public static class ToastErrorListener implements
			Response.ErrorListener {

		Context ctx;

		public ToastErrorListener(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onErrorResponse(VolleyError e) {
			// Shows the error's toString, which carries its class name and message; Volley calls
			// error listeners on the main thread, where a Toast can be shown.
			Toast.makeText(ctx, "Error " + e, Toast.LENGTH_LONG).show();
		}
	}

	public static class LogErrorListener implements
			Response.ErrorListener {
		String tag;

		public LogErrorListener(String tag) {
			this.tag = tag;
		}

		@Override
		public void onErrorResponse(VolleyError e) {
			// The message text is fixed; only the tag passed to the constructor and the error
			// itself vary between uses.
			Log.e(tag, "Error while synch alarm "+e.getMessage(), e);
		}
	}

}
