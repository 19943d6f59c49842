/*
 * Stand-in for com.google.android.gcm.GCMRegistrar (Google Cloud Messaging client library), which no
 * registry serves. No Google service is reached: register() makes up a registration id and hands it
 * to the app's GCMIntentService; the state is kept in SharedPreferences.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device counts as able to use the service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Checks that the manifest declares the app's GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(getServiceComponent(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Service not declared in manifest: " + getServiceClassName(context));
		}
	}

	/**
	 * Makes up a registration id and hands it to the app's GCMIntentService.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(getServiceComponent(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	static ComponentName getServiceComponent(Context context) {
		return new ComponentName(context.getPackageName(), getServiceClassName(context));
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
