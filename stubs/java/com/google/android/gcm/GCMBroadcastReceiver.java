/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver (Google Cloud Messaging client library),
 * which no registry serves. Passes each received intent on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(GCMRegistrar.getServiceComponent(context));
		context.startService(intent);
	}
}
