/*
 * Shows a what's-new dialog once per app version by comparing the version code from a string
 * resource with the last one stored in the default preferences.
 */
package com.app.ggma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shows what is new in this version, once per app version.
 */
public class WhatsNewScreen {

	private static final String LAST_VERSION_CODE = "whats_new_version_code";

	private Activity mActivity;

	public WhatsNewScreen(Activity context) {
		mActivity = context;
	}

	public void show() {
		// The resource must hold a plain integer, or parseInt throws NumberFormatException.
		int versionCode = Integer.parseInt(mActivity.getString(R.string.app_version_code));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (prefs.getInt(LAST_VERSION_CODE, 0) != versionCode) {
			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.whats_new_title)
					.setMessage(R.string.whats_new_text)
					.setPositiveButton(R.string.ok, null)
					.show();
			// The version is stored as soon as the dialog is shown, not when OK is tapped, so
			// closing it any other way still keeps it from showing again.
			prefs.edit().putInt(LAST_VERSION_CODE, versionCode).commit();
		}
	}
}
