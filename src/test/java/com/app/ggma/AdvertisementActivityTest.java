/*
 * Robolectric tests that drive AdvertisementActivity against the local HTTP server and the app's
 * default shared preferences. Each test seeds preferences or intent extras, builds the activity,
 * and then pumps the main looper through Host until background loading shows the bottom buttons or
 * fills result_data. The tests cover four cases: the home ad the splash opens after syncing, the
 * once-a-day upgrade warning and its replacement by a stored push message, a category ad that
 * opens the advertiser's profile after a delay, and a search that has no ad. The choose helper
 * then picks an option from the list dialog that a tap on the page opens.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.ggma.category.ResultActivity;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;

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

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

	/**
	 * Default preferences of the test application. The activity reads them during setup, so every
	 * key must be written before the build.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		// This must run before any activity is built. It also clears DBAdapter's static
		// connection, so this test does not reuse a database handle opened by an earlier test's
		// application.
		Host.startServer();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void homeAdOffersCallAndSkipBackHome() {
		// Opens the exact intent the splash started, with its extras, instead of building a plain
		// AdvertisementActivity.
		AdvertisementActivity ad = Host.open(syncAds());
		final View buttons = ad.findViewById(R.id.layoutBottomButton);
		// The bottom buttons become visible only after background loading. waitFor keeps running
		// the main looper until then and fails after 15 seconds.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return buttons.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, ad.findViewById(R.id.butCancel).getVisibility());

		ad.findViewById(R.id.butCall).performClick();
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials the number served for the home ad through a tel: URI.
		assertEquals("tel:9800000001", call.getDataString());

		ad.findViewById(R.id.layoutAdvPage).performClick();
		// For the home ad, skip goes on to HomeActivity and finishes the ad screen.
		choose(getString(R.string.skip_but));
		assertEquals(HomeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void versionCheckWarnsOnlyOfANewerVersion() {
		// Seeds the stored version, the day count and a current timestamp. With version "10" no
		// warning appears, yet the notice date is still recorded as today.
		preferences.edit().putString("android_version", "10").putInt("android_days", 7)
				.putString("android_time_stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).commit();
		Robolectric.buildActivity(AdvertisementActivity.class).setup();
		assertFalse(Host.dialogTexts().contains("Software requires upgrade"));
		assertEquals(today(), preferences.getString("version_noty_date", ""));

		// The notice date is cleared because a date equal to today suppresses the check, as the
		// next test shows. With version "11" the warning appears and quotes the 7 stored days.
		preferences.edit().putString("android_version", "11").putString("version_noty_date", "").commit();
		Robolectric.buildActivity(AdvertisementActivity.class).setup();
		assertTrue(Host.dialogTexts().contains("Software requires upgrade"));
		assertTrue(Host.dialogTexts().contains("stop working in 7 days"));
	}

	@Test
	public void laterTheSameDayTheStoredPushMessageShowsOnceInstead() {
		// The notice date is already today, so the upgrade warning is skipped and the stored push
		// message is shown in its place.
		preferences.edit().putString("android_version", "11").putString("version_noty_date", today())
				.putString("notification_msg", "Meeting moved to Friday").commit();
		Robolectric.buildActivity(AdvertisementActivity.class).setup();
		assertTrue(Host.dialogTexts().contains("Meeting moved to Friday"));
		assertFalse(Host.dialogTexts().contains("Software requires upgrade"));
		// The default "x" proves the key was emptied to "" after showing, not left unread.
		assertEquals("", preferences.getString("notification_msg", "x"));
	}

	@Test
	public void categoryAdSearchesThenAfterTheDelayOpensTheAdvertisersDetails() {
		syncAds();
		// Grade C, a category id and an empty search match the extras HomeActivity sends for a
		// grid tap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class).putExtra("grade_type", "C")
				.putExtra("is_cat", 17).putExtra("cat_name", "Mens Shirts").putExtra("is_search", "");
		// Start time for the later check that the buttons take at least 4000 ms to appear on a
		// category ad.
		long started = System.currentTimeMillis();
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
		final View buttons = ad.findViewById(R.id.layoutBottomButton);
		// Wait first for the search results saved in result_data. The buttons are then checked
		// separately, after the delay.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return preferences.getString("result_data", "").contains("Shree Shirts");
			}
		});
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return buttons.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(System.currentTimeMillis() - started >= 4000);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.butViewProfile).getVisibility());

		ad.findViewById(R.id.layoutAdvPage).performClick();
		choose(getString(R.string.show_details));
		// Show details starts the profile asynchronously, so the test waits for it instead of
		// reading the next intent at once.
		Intent profile = Host.waitForStarted();
		assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
		UserProfileModel company = (UserProfileModel) profile.getSerializableExtra("dataObject");
		// The serialized profile's first company carries id "2", which is later passed on as
		// searchComp.
		assertEquals("2", ((CompanyModel) company.getCompanyModels().get(0)).getComp_id());

		// Returning from the profile with request code 101 makes the activity open the results,
		// filtered to that company.
		shadowOf(ad).receiveResult(profile, 101, new Intent());
		Intent results = Host.nextStarted();
		assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("Mens Shirts", results.getStringExtra("cat_name"));
		assertEquals("2", results.getStringExtra("searchComp"));
	}

	@Test
	public void searchWithoutAnAdOffersCallAndSkipToTheResultsNamedBySearch() {
		// Grade B, category 0 and a non-empty is_search match the search intent HomeActivity
		// sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class).putExtra("grade_type", "B")
				.putExtra("is_cat", 0).putExtra("cat_name", "").putExtra("is_search", "denim");
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
		final View buttons = ad.findViewById(R.id.layoutBottomButton);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return buttons.getVisibility() == View.VISIBLE;
			}
		});
		// Without an ad there is no advertiser, so the profile button stays gone, while the search
		// results are still saved.
		assertEquals(View.GONE, ad.findViewById(R.id.butViewProfile).getVisibility());
		assertTrue(preferences.getString("result_data", "").contains("Kapoor Denims"));

		ad.findViewById(R.id.layoutAdvPage).performClick();
		// Exactly two options are offered here.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		choose(getString(R.string.skip_but));
		Intent results = Host.nextStarted();
		assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("denim", results.getStringExtra("cat_name"));
		// cat_name carries the search text, and searchComp is "0" when no company is picked.
		assertEquals("0", results.getStringExtra("searchComp"));
	}

	/** A registered user's start: the splash syncs the ads and opens the home ad. */
	private Intent syncAds() {
		// Marks the user as registered so that the splash syncs and starts the ad screen.
		// waitForStarted catches that intent.
		preferences.edit().putString("is_registration", "true").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = Host.waitForStarted();
		assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Clicks the item whose text equals the option in the latest alert dialog. A missing option
	 * throws an AssertionError that names it.
	 */
	private static void choose(String option) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(option)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(option + " not offered");
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String today() {
		// A compact day key. Its format differs from the full timestamp written to
		// android_time_stamp.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
