package com.valsalia.mdm.relative.sync.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valsalia.mdm.relative.services.MdmSynchService;

import org.jboss.aerogear.android.unifiedpush.MessageHandler;

/**
 * PushNotificationHandler class.
 * 
 * This class is the entry point for every push notification redirection.
 */
public class PushNotificationHandler implements MessageHandler {

	public static final int NOTIFICATION_ID = 1;

	/**
	 * This method is just the empty default method for the unified push we don't
	 * use it.
	 * 
	 * @param ctx
	 *            context
	 * @param params
	 *            Bundle
	 */
	@Override
	public void onDeleteMessage(Context ctx, Bundle params) {}

	/**
	 * This method is just the empty default method for the unified push we don't
	 * use it.
	 */
	@Override
	public void onError() {}

	/**
	 * The main method. It starts the algorithm when a push is received.
	 * 
	 * @param context
	 *            The application context
	 * @param message
	 *            The push received
	 */
	@Override
	public void onMessage(Context context, Bundle message) {
		// The message bundle is never read. Every push only starts MdmSynchService, and a start on
		// a running service reaches the existing instance.
		Intent service = new Intent(context, MdmSynchService.class);
		context.startService(service);
	}
}
