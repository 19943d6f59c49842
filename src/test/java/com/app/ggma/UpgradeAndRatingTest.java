/*
 * Tests of three start-up prompts. HomeActivity shows a what's-new dialog keyed by a stored
 * version code. It also shows a rating prompt driven by the "apprater" preferences. SplashActivity
 * shows an upgrade dialog built from the version data a previous sync stored. The rate menu item,
 * the rating prompt's positive button and the upgrade dialog's positive button must all open the
 * store URL in STORE.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAndRatingTest {

	private static final String STORE = "market://details?id=com.app.ggma";
	/**
	 * A day in milliseconds. The long literal makes age * DAY a long product, so a larger age
	 * cannot overflow an int.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void whatsNewShowsOncePerVersion() {
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(Host.dialogTexts().contains(text(R.string.whats_new_title)));
		// The first dialog is dismissed so the second launch can be checked for a new one.
		ShadowDialog.getLatestDialog().dismiss();

		Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(Host.dialogTexts().contains(text(R.string.whats_new_title)));

		// an update from version 9 shows it again
		prefs().edit().putInt("whats_new_version_code", 9).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(Host.dialogTexts().contains(text(R.string.whats_new_title)));
	}

	@Test
	public void homeRateItemAndRaterAfterFiveLaunchesOpenTheStore() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// An ActionMenuItem carrying R.id.action_rate_update lets the test call
		// onOptionsItemSelected directly, without inflating a menu.
		home.onOptionsItemSelected(new ActionMenuItem(home, 0, R.id.action_rate_update, 0, 0, ""));
		assertEquals(STORE, Host.nextStarted().getDataString());

		// three launches so far, the first three days ago: the fourth does not ask, the fifth does
		home.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", 3)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(Host.dialogTexts().contains(text(R.string.rate_title)));
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The latest alert is captured before reading texts, so the positive button clicked below
		// belongs to the rating prompt.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.dialogTexts().contains(text(R.string.rate_title)));
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(STORE, Host.waitForStarted().getDataString());
	}

	@Test
	public void newerServerVersionAfterItsDaysAsksToUpgrade() {
		// Server version "11" stored 8 days ago, with 7 days allowed: 8 > 7, so the upgrade must
		// be asked.
		storeSync("11", 8);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The dialog appears only after the splash's start-up work, so the test polls for it
		// rather than asserting right after setup.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.dialogTexts().contains(text(R.string.software_require_upgrade)));
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(STORE, Host.waitForStarted().getDataString());
	}

	@Test
	public void sameVersionOrDaysLeftOpensTheApp() {
		// Version "10" is treated as the installed one, so even 8 days past the stamp there is no
		// prompt.
		storeSync("10", 8);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());

		// A newer "11", but only 6 of the 7 days have passed, so login opens and no alert dialog
		// exists.
		storeSync("11", 6);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Offline start after a sync that stored the server's version, 7 days to upgrade and a stamp age days old. */
	private static void storeSync(String version, int age) {
		// The stamp is formatted as yyyy-MM-dd HH:mm:ss in Locale.US. For example, age 8 gives the
		// local time 8 * DAY milliseconds before now.
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - age * DAY));
		// android_version, android_days and android_time_stamp are the keys a sync leaves for the
		// splash to compare.
		prefs().edit().putString("android_version", version).putInt("android_days", 7).putString("android_time_stamp", stamp).commit();
		Host.offline();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
