/*
 * Counts app launches and keeps the first-launch time in a private preferences file, then offers a
 * rate dialog once both thresholds are met. onStart must run on every launch for the counters to
 * grow. showRateDialogIfNeeded reads those counters. Two of the dialog's buttons stop all later
 * prompts, and the third restarts the count from zero and the present time.
 */
package com.app.ggma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store once it has been used for a while.
 */
public class AppRater {

	/**
	 * Both thresholds must be reached: 7 launches on day 2 give no prompt, and neither do 4
	 * launches on day 10.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	/**
	 * Name of the private preferences file that holds the three keys below, kept apart from the
	 * app's default preferences.
	 */
	private final static String PREF_NAME = "apprater";
	private final static String LAUNCH_COUNT = "launch_count";
	private final static String DATE_FIRST_LAUNCH = "date_firstlaunch";
	private final static String DONT_SHOW_AGAIN = "dontshowagain";

	/**
	 * Counts this launch; the first one also stores the date.
	 */
	public static void onStart(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The stored count defaults to 0, so the first launch writes 1.
		editor.putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1);
		// A value of 0 means no date has been stored yet, so only the first launch sets it, and
		// later launches leave it fixed.
		if (prefs.getLong(DATE_FIRST_LAUNCH, 0) == 0) {
			editor.putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis());
		}
		// commit writes synchronously, so showRateDialogIfNeeded sees the new count right after
		// this returns.
		editor.commit();
	}

	/**
	 * Shows the rate dialog after enough launches and days, unless the user said no.
	 */
	public static void showRateDialogIfNeeded(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// Set by "rate now" or "no thanks"; once true, no prompt ever appears again.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0);
		// Defaults to the present time, so if onStart never ran, days comes out as 0 and no prompt
		// is shown.
		long dateFirstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, System.currentTimeMillis());
		// Integer division floors the elapsed time: 71 hours gives 2 days, which is still short of
		// the 3 needed.
		long days = (System.currentTimeMillis() - dateFirstLaunch) / (24 * 60 * 60 * 1000L);
		if (launchCount >= LAUNCHES_UNTIL_PROMPT && days >= DAYS_UNTIL_PROMPT) {
			showRateDialog(activity, prefs.edit());
		}
	}

	private static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_message);
		builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marks "never again" before opening the store page, so the user is not asked
				// again even if the store cannot be opened.
				editor.putBoolean(DONT_SHOW_AGAIN, true).commit();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ activity.getPackageName())));
			}
		});
		builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Later" restarts both counters, so another 5 launches and 3 days must pass
				// before the next prompt.
				editor.putLong(LAUNCH_COUNT, 0);
				editor.putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis());
				editor.commit();
			}
		});
		builder.setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean(DONT_SHOW_AGAIN, true).commit();
			}
		});
		builder.show();
	}
}
