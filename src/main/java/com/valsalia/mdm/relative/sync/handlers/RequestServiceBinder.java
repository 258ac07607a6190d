package com.valsalia.mdm.relative.sync.handlers;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;

/**
 * This is the binder defining methods used to interact with the request service.
 * It's used only by services extending RequestService to send status of requests.
 */
public class RequestServiceBinder extends Binder {

	/**
	 * Null until setHandler() is called, and statuses sent before then are dropped.
	 */
	private Handler handler = null;

	/**
	 * Sets the handler managing the responses from the service.
	 *
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Send the status of the request with the request id and the response.
	 *
	 * @param commandCode
	 *            The id of the request
	 * @param result
	 *            The complete response
	 */
	public void sendStatus(int commandCode, String result) {
		if (handler != null) {
			// The command code becomes Message.what and the response string Message.obj. The
			// handler runs the message on its own Looper's thread.
			Message msg = Message.obtain(handler, commandCode, result);
			handler.sendMessage(msg);
		}
	}

}
