/*
 * Tests the favourites screen against the server that Host starts before each test: following,
 * unfollowing, and the followers a company sees. A test sets a user with user(...), sometimes
 * stores a comp_id preference, and then builds a FavouriteViewpager. openFavourites picks the page
 * by the adapter class of its list, and rowWith finds a row by its text. Each asynchronous step is
 * checked through a condition handed to Host.waitFor. The last test destroys the screen while a
 * company details request is still pending and checks that no activity starts afterwards.
 */
package com.app.ggma.favourite;

import static com.app.ggma.profile.ViewProfileActivityTest.count;
import static com.app.ggma.profile.ViewProfileActivityTest.openProfile;
import static com.app.ggma.profile.ViewProfileActivityTest.row;
import static com.app.ggma.profile.ViewProfileActivityTest.text;
import static com.app.ggma.profile.ViewProfileActivityTest.user;
import static com.app.ggma.profile.ViewProfileActivityTest.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.ggma.BaseFragment;
import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.adapter.MyFollowerAdapter;
import com.app.ggma.adapter.ResultAdapter;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;
import com.app.ggma.profile.ViewProfileActivityTest;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void followedCompanyIsListedAndAFollowerButtonOpensTheFollowersCompany() {
		// Harish Malhotra, of City Uniforms, follows Shree Shirts from the search results
		user("6");
		// Searches as the set user and keeps the result list; rows are found by their text, not by
		// position.
		final ListView results = (ListView) ViewProfileActivityTest.openResults("Shree").findViewById(R.id.listResult);
		rowWith(results, "SHREE SHIRTS").findViewById(R.id.butFollow).performClick();
		// The row is looked up again on every check, so the condition reads the button's current
		// label rather than a view taken before the follow finished.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(rowWith(results, "SHREE SHIRTS").findViewById(R.id.butFollow)).equals("Unfollow");
			}
		});
		// A freshly built favourites screen must list the same company, with its button already
		// showing the followed state.
		assertTrue(Host.texts(rowWith(openFavourites(ResultAdapter.class), "SHREE SHIRTS")).contains("Unfollow"));

		// Meena Jain, of Shree Shirts, sees him among her followers and opens his company
		user("3");
		// The follower list is built for the company id stored under comp_id in the default
		// preferences, so it is set before the screen is opened.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("comp_id", "2").commit();
		View follower = rowWith(openFavourites(MyFollowerAdapter.class), "Harish Malhotra (City Uniforms) is following you");
		follower.findViewById(R.id.butView).performClick();
		// Tapping the follower's view button must start the profile screen; its intent carries the
		// follower as a serialized UserProfileModel under dataObject, whose first company name is
		// checked.
		Intent profile = Host.waitForStarted();
		assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("City Uniforms", ((UserProfileModel) profile.getSerializableExtra("dataObject")).getCompanyModels().get(0).getCompany_name());
	}

	@Test
	public void unfollowInFavouritesCountsDownAndDropsTheCompanyOnReopening() {
		// A user id from System.nanoTime is new to the server, so its favourites hold only what
		// this test follows, which is why exactly one row is expected below.
		user(String.valueOf(System.nanoTime()));
		ViewProfileActivity profile = openProfile("4", "3");
		// The count read before following is the baseline: it must be one higher after following
		// and equal again after unfollowing.
		int followers = count(profile.findViewById(R.id.textFollowCount));
		profile.findViewById(R.id.butFollow).performClick();
		waitForCount(profile.findViewById(R.id.textFollowCount), followers + 1);

		final ListView favourites = openFavourites(ResultAdapter.class);
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("FAKE FABRICS PVT", text(row(favourites, 0).findViewById(R.id.textCompName)));
		// Unfollowing from the favourites row updates that same row: its count drops back and its
		// button turns to Follow.
		row(favourites, 0).findViewById(R.id.butFollow).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(row(favourites, 0).findViewById(R.id.textFollowCount)) == followers;
			}
		});
		assertEquals("Follow", text(row(favourites, 0).findViewById(R.id.butFollow)));

		// A new favourites screen no longer lists the company and shows a dialog saying no data
		// was found.
		Robolectric.buildActivity(FavouriteViewpager.class).setup();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.dialogTexts().contains("No data found");
			}
		});
	}

	@Test
	public void followerWithoutACompanyHasNoButton() {
		// an app user the server knows by no name or company follows City Uniforms
		user(String.valueOf(System.nanoTime()));
		// A fresh user id follows here, so the follower row later shows no name or company and the
		// expected text starts with only spaces.
		ViewProfileActivity profile = openProfile("3", "3");
		int followers = count(profile.findViewById(R.id.textFollowCount));
		profile.findViewById(R.id.butFollow).performClick();
		waitForCount(profile.findViewById(R.id.textFollowCount), followers + 1);
		// Arif Khan, of City Uniforms, looks at his followers
		user("4");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("comp_id", "3").commit();
		View follower = rowWith(openFavourites(MyFollowerAdapter.class), "  is following you");
		// Such a row keeps its view button hidden as GONE, leaving no profile to open.
		assertEquals(View.GONE, follower.findViewById(R.id.butView).getVisibility());
	}

	@Test
	public void companyDetailsArrivingAfterTheScreenClosedAreDropped() {
		user("3");
		// The tag is the one FragmentPagerAdapter gives the page at position 1 of the pager; the
		// company details request is started on that fragment directly.
		ActivityController<FavouriteViewpager> screen = Robolectric.buildActivity(FavouriteViewpager.class).setup();
		((BaseFragment) screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")).callCompanyDetails("1", "0");
		// The screen is destroyed while that request is still pending.
		screen.pause().stop().destroy();
		// Once the progress dialog is no longer showing, the late answer must not have started any
		// activity.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNull(Host.nextStarted());
	}

	/** Opens favourites as Home's menu does and returns the page listing with this adapter. */
	private static ListView openFavourites(final Class<?> adapter) {
		// found is a one-element array so the anonymous Callable can hand the list out; the search
		// repeats until a page with that adapter has been built.
		final Activity activity = Robolectric.buildActivity(FavouriteViewpager.class).setup().get();
		final ListView[] found = new ListView[1];
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = list(activity.getWindow().getDecorView(), adapter);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Depth-first search of the view tree that returns the first ListView, in child order, whose
	 * adapter is an instance of the class, or null if there is none.
	 */
	private static ListView list(View view, Class<?> adapter) {
		if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter())) {
			return (ListView) view;
		}
		// The instanceof test in the loop condition keeps views that are not groups out of the
		// loop, so they end their branch of the search at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first row whose texts hold the text, or fails. */
	private static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (Host.texts(row).contains(text)) {
				return row;
			}
		}
		// The message names the missing text, to show which row was expected.
		throw new AssertionError("no row with " + text);
	}
}
