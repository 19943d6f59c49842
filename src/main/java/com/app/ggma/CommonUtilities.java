package com.app.ggma;

import android.content.Context;

/**
 * Helper class used to communicate data between activities.
 */
public final class CommonUtilities {

	// give your server registration url here
	static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php";
	// Google project id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/** Tag used on log messages. */
	static final String TAG = "AndroidHive GCM";

	static final String DISPLAY_MESSAGE_ACTION ="com.androidhive.pushnotifications.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Does nothing; messages are not broadcast to the UI.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
	}
}
