/*
 * Robolectric tests of HomeActivity: the category grid, the two search paths, the options menu,
 * the tagged bottom buttons and the profile lookup. Access rules come from the verified_user,
 * app_user and mobile_no preferences that each test writes before building the activity. A member
 * with both flags reaches every screen. A user with only app_user gets a notice instead, and a
 * user with neither is asked to verify. Menu choices go straight to onOptionsItemSelected, and
 * dialogs are answered through their positive button followed by a looper run, so the toasts and
 * started intents can be checked right away.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.app.ggma.database.DBAdapter;
import com.app.ggma.events.EventsActivity;
import com.app.ggma.favourite.FavouriteViewpager;
import com.app.ggma.model.BrandCategoryModel;
import com.app.ggma.notification.NotificationViewPager;
import com.app.ggma.other.AboutUsActivity;
import com.app.ggma.other.BirthdayActivity;
import com.app.ggma.other.BlackListActivity;
import com.app.ggma.other.BloodGroupActivity;
import com.app.ggma.other.CommittesActivity;
import com.app.ggma.other.ContactUsActivity;
import com.app.ggma.other.ImpNumberActivity;
import com.app.ggma.profile.CompanyVerifyActivity;
import com.app.ggma.profile.MemberActivity;
import com.app.ggma.profile.NormalUserActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		// The server answers the profile lookups. Resetting the database handle also means each
		// test starts with no stored categories.
		Host.startServer();
	}

	@Test
	public void gridShowsTheDefaultCategoriesOnFirstUseAndOpensTheCategoryAd() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridIcon);
		// With nothing stored, the grid falls back to its 27 default categories.
		assertEquals(27, grid.getAdapter().getCount());

		// A tap at position 6 starts the category ad with is_cat 7, "Jeans", grade C and an empty
		// search.
		grid.performItemClick(null, 6, 0);
		Intent ad = Host.nextStarted();
		assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("C", ad.getStringExtra("grade_type"));
		assertEquals(7, ad.getIntExtra("is_cat", 0));
		assertEquals("Jeans", ad.getStringExtra("cat_name"));
		assertEquals("", ad.getStringExtra("is_search"));
	}

	@Test
	public void storedCategoriesTakeThePlaceOfTheDefaults() {
		// One visible category, with isVisible "1", to store through DBAdapter.
		BrandCategoryModel category = new BrandCategoryModel();
		category.setBrd_id("28");
		category.setName("Denim Jackets");
		category.setAndroid_image("icon_denim_jackets");
		category.setIsVisible("1");
		ArrayList<BrandCategoryModel> list = new ArrayList<BrandCategoryModel>();
		list.add(category);
		DBAdapter db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication());
		// createDataBase declares a checked exception, so it is rethrown unchecked to fail the
		// test.
		try {
			db.createDataBase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The database must be open before inserting. It is closed again so that HomeActivity
		// opens its own connection.
		db.openDataBase();
		db.insertCategory(list);
		db.close();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridIcon);
		// Once any category is stored, the grid shows only the stored ones, so the count is 1 and
		// not 28.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(Host.texts(grid).contains("Denim Jackets"));
	}

	@Test
	public void searchBoxAndOldSearchDialogOpenTheSearchAd() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Taps the action bar's search item and returns the text box it reveals.
		EditText box = Host.searchBox(home);
		box.setText("denim");
		// The keyboard's search action starts the search ad and empties the box for the next
		// search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSearchAd("denim", Host.nextStarted());
		assertEquals("", box.getText().toString());

		AlertDialog dialog = oldSearchDialog(home);
		((EditText) shadowOf(dialog).getView()).setText("shirts");
		positive(dialog);
		assertSearchAd("shirts", Host.nextStarted());
	}

	@Test
	public void emptySearchTextOrNoBloodGroupShowsItsMessage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// An empty box shows a toast and starts nothing.
		Host.searchBox(home).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
		// The dialog check below expects the same text, so the old toast is cleared to prove that
		// a new one was shown.
		ShadowToast.reset();

		AlertDialog dialog = oldSearchDialog(home);
		((EditText) shadowOf(dialog).getView()).setText("  ");
		positive(dialog);
		assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());

		select(home, R.id.action_blood_group);
		// Confirming the blood group dialog with no choice only shows a toast.
		positive(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please select a blood group", ShadowToast.getTextOfLatestToast());
		// Null confirms that none of the three rejected actions started anything.
		assertNull(Host.nextStarted());
	}

	@Test
	public void menuOpensEachScreenForAVerifiedMember() {
		// Both flags set, with a number the server knows, so every menu item is open.
		verified("9800000001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Pairs each menu id with the activity it must start, checked in this order.
		Object[][] items = { { R.id.action_notification, NotificationViewPager.class }, { R.id.action_members, MemberActivity.class },
				{ R.id.action_black_list, BlackListActivity.class }, { R.id.action_birthdate, BirthdayActivity.class },
				{ R.id.action_contact_us, ContactUsActivity.class }, { R.id.action_favourite, FavouriteViewpager.class } };
		for (Object[] item : items) {
			select(home, (Integer) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), Host.nextStarted().getComponent().getClassName());
		}

		select(home, R.id.action_blood_group);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is stored as "B+" in blood_group before the list screen opens.
		shadowOf(dialog).clickOnItem(2);
		positive(dialog);
		assertEquals(BloodGroupActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("B+", home.preferences.getString("blood_group", ""));

		select(home, R.id.action_rate_update);
		Intent store = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Rate and update opens the store page for this package through ACTION_VIEW.
		assertEquals("market://details?id=com.app.ggma", store.getDataString());
	}

	@Test
	public void gateAsksAStrangerToVerifyAndTellsAPlainUserHeIsNoMember() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With neither flag set, a gated item asks for verification. Accepting it opens
		// VerifyActivity with pos 2.
		select(home, R.id.action_members);
		assertTrue(Host.dialogTexts().contains("Verify your mobile number"));
		positive(ShadowAlertDialog.getLatestAlertDialog());
		Intent verify = Host.nextStarted();
		assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(2, verify.getIntExtra("pos", 0));

		// app_user alone is not enough. The notice says the user is not a member, and nothing
		// starts.
		home.updatePre("app_user", "true");
		select(home, R.id.action_black_list);
		assertTrue(Host.dialogTexts().contains("not registered as a GGMA member"));
		assertNull(Host.nextStarted());
	}

	@Test
	public void bottomButtonsOpenTheirScreensAndProfileAsksTheServerForTheRole() {
		verified("9800000001");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Class<?>[] screens = { EventsActivity.class, CommittesActivity.class, AboutUsActivity.class, ImpNumberActivity.class };
		// Tags "2" to "5" map to screens[tag - 2]; for example, tag 3 gives CommittesActivity.
		for (int tag = 2; tag <= 5; tag++) {
			button(home, tag).performClick();
			assertEquals(screens[tag - 2].getName(), Host.nextStarted().getComponent().getClassName());
		}

		// Tag 1 asks the server for the user's role. A member number leads to
		// CompanyVerifyActivity and saves user_main_id "1".
		button(home, 1).performClick();
		assertEquals(CompanyVerifyActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
		assertEquals("1", home.preferences.getString("user_main_id", ""));
	}

	@Test
	public void profileOfAPlainUserOrAnUnknownNumberFollowsTheServersAnswer() {
		// app_user without verified_user, with a number the server knows as a plain user.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("app_user", "true")
				.putString("mobile_no", "9700000001").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		button(home, 1).performClick();
		// A plain user gets NormalUserActivity, with the server's id "101" saved.
		assertEquals(NormalUserActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
		assertEquals("101", home.preferences.getString("user_main_id", ""));

		// For a number the server does not know, the answer comes back asynchronously. The test
		// waits for the dialog, and nothing is started.
		home.updatePre("mobile_no", "9123400000");
		button(home, 1).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.dialogTexts().contains("not registered");
			}
		});
		assertNull(Host.nextStarted());
	}

	private static void verified(String mobile) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("verified_user", "true")
				.putString("app_user", "true").putString("mobile_no", mobile).commit();
	}

	private static void select(HomeActivity home, int id) {
		// Wraps a bare menu item with the given id in ActionBarSherlock's item type and passes it
		// to the handler.
		home.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
	}

	private static AlertDialog oldSearchDialog(HomeActivity home) {
		select(home, R.id.action_search_old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void positive(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that the work posted by the click, such as toasts and started
		// intents, finishes before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View button(HomeActivity home, int tag) {
		// The bottom buttons are found by their string tags, "1" to "5".
		return home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag));
	}

	private static void assertSearchAd(String text, Intent ad) {
		assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("B", ad.getStringExtra("grade_type"));
		// A default of -1 makes a missing extra fail instead of passing as 0.
		assertEquals(0, ad.getIntExtra("is_cat", -1));
		assertEquals(text, ad.getStringExtra("is_search"));
	}
}
