/*
 * Drives the company profile screen under Robolectric, reaching ViewProfileActivity the way a user
 * would: from search results through the advertisement screen, or from a notification pager. Each
 * test clicks follow or rate and checks the counts, the button label and the own-rating text.
 * Static helpers carry the shared steps: user and the preference edits set the sign-in state,
 * openResults and openProfile start the entry screens and open the next started activity through
 * Host, and rate fills the rating dialog. Follows and ratings go to a server started in setUp, so
 * tests read starting counts first and then wait for the change through Host.waitFor instead of
 * asserting fixed numbers.
 */
package com.app.ggma.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.ggma.AdvertisementActivity;
import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.VerifyActivity;
import com.app.ggma.category.ResultActivity;
import com.app.ggma.model.NotificationImageModel;
import com.app.ggma.model.ProductImageModel;
import com.app.ggma.notification.NotificationViewPager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewProfileActivityTest {

	@Before
	public void setUp() {
		// Runs before every test; because the user id is new each time, tests compare against
		// counts read at the start rather than fixed numbers.
		Host.startServer();
		// a verified app user the shared server has never seen: no follows or ratings yet
		user(String.valueOf(System.nanoTime()));
	}

	@Test
	public void followAndRateFromResultsShowsTheNewCountsInTheList() {
		ResultActivity results = openResults("Kapoor");
		ListView list = (ListView) results.findViewById(R.id.listResult);
		int followers = count(row(list, 0), R.id.textFollowCount);
		int ratings = count(row(list, 0), R.id.textRatingTotal);
		// The intent returned here is kept because receiveResult below must be given the same
		// request intent.
		row(list, 0).performClick();
		Intent opened = Host.waitForStarted();
		ViewProfileActivity profile = Host.open(opened);
		assertEquals("Kapoor Denims", Host.title(profile));

		profile.findViewById(R.id.butFollow).performClick();
		// The new count arrives from the server later, so the test waits for it instead of
		// asserting at once.
		waitForCount(profile.findViewById(R.id.textFollowCount), followers + 1);
		rate(profile, 4.5f, "Fits well");
		waitForCount(profile.findViewById(R.id.textRatingTotal), ratings + 1);
		assertTrue(text(profile.findViewById(R.id.textMyRating)).contains("4.5 of 5"));

		profile.onBackPressed();
		// Robolectric does not deliver the profile's result by itself, so the shadow passes the
		// finished profile's result code and intent back to the results screen.
		shadowOf(results).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		// The row is rebuilt through getView, so it shows the adapter data as updated by that
		// result.
		assertEquals(followers + 1, count(row(list, 0), R.id.textFollowCount));
		assertEquals(ratings + 1, count(row(list, 0), R.id.textRatingTotal));
		assertEquals("Unfollow", text(row(list, 0).findViewById(R.id.butFollow)));
	}

	@Test
	public void followingAgainUnfollowsAndCountsDown() {
		ViewProfileActivity profile = openProfile("3", "3");
		View follow = profile.findViewById(R.id.butFollow);
		int followers = count(profile.findViewById(R.id.textFollowCount));
		follow.performClick();
		waitForCount(profile.findViewById(R.id.textFollowCount), followers + 1);
		assertEquals("Unfollow", text(follow));
		follow.performClick();
		// A second click on the same button takes the count back to where it started, so follow
		// acts as a toggle.
		waitForCount(profile.findViewById(R.id.textFollowCount), followers);
		assertEquals("Follow", text(follow));
	}

	@Test
	public void ratingAgainReplacesTheOwnRatingAndRecomputesTheAverage() {
		// a rating notification opens on the ratings
		ViewProfileActivity profile = openProfile("3", "2");
		final ListView list = (ListView) profile.findViewById(R.id.listRating);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Ratings load after the screen opens, so the test waits until the list has an adapter
		// before rating.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		rate(profile, 5f, "Neat stitching");
		waitForText(profile.findViewById(R.id.textMyRating), "5.0 of 5");
		int ratings = count(profile.findViewById(R.id.textRatingTotal));
		float average = ((RatingBar) profile.findViewById(R.id.ratingUser)).getRating();

		rate(profile, 1f, "Late delivery");
		waitForText(profile.findViewById(R.id.textMyRating), "1.0 of 5");
		// The total stays the same because the second rating replaces this user's first one
		// instead of adding to it.
		assertEquals(ratings, count(profile.findViewById(R.id.textRatingTotal)));
		assertTrue(((RatingBar) profile.findViewById(R.id.ratingUser)).getRating() < average);
		String comments = "";
		// Items are joined through their toString, so the contains checks below depend on that
		// text including the comment.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			comments += list.getAdapter().getItem(i) + "\n";
		}
		assertTrue(comments.contains("Late delivery"));
		assertFalse(comments.contains("Neat stitching"));
	}

	@Test
	public void followAndRateSendAnUnverifiedUserToVerification() {
		// Written after setUp's user() call, so it overrides the "true" stored there for this test
		// only.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("app_user", "false").commit();
		ViewProfileActivity profile = openProfile("2", "3");
		profile.findViewById(R.id.butFollow).performClick();
		assertEquals(VerifyActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		profile.findViewById(R.id.butRate).performClick();
		assertEquals(VerifyActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void productNotificationShowsTheCompanyImagesAndATapOpensThem() {
		ViewProfileActivity profile = openProfile("1", "1");
		final GridView grid = (GridView) profile.findViewById(R.id.gridProduct);
		// With this notification type the company section stays hidden and only the product grid
		// is checked.
		assertEquals(View.GONE, profile.findViewById(R.id.scrollCompany).getVisibility());
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		int images = grid.getAdapter().getCount();
		assertTrue(images > 0);
		for (int i = 0; i < images; i++) {
			assertEquals("1", ((ProductImageModel) grid.getAdapter().getItem(i)).getComp_id());
		}
		// Taps the last image, with position images - 1 and id 0, using a row built fresh by
		// getView.
		grid.performItemClick(row(grid, images - 1), images - 1, 0);
		Intent viewer = Host.nextStarted();
		assertEquals(ProductImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the whole image list, with the tapped index under the key mPoistion as
		// it is spelled here.
		assertEquals(images, ((ArrayList<ProductImageModel>) viewer.getSerializableExtra("image")).size());
		assertEquals(images - 1, viewer.getIntExtra("mPoistion", -1));
	}

	/** Signs in as a verified member's app user with this id. */
	public static void user(String userMainId) {
		// commit writes synchronously, so activities built right after this call already see the
		// values.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("app_user", "true")
				.putString("verified_user", "true").putString("user_main_id", userMainId).commit();
	}

	/** Searches as Home's search does: the advertisement screen, then its skip button. */
	public static ResultActivity openResults(String search) {
		Intent intent = new Intent(app(), AdvertisementActivity.class).putExtra("grade_type", "B")
				.putExtra("is_cat", 0).putExtra("cat_name", "").putExtra("is_search", search);
		final AdvertisementActivity advertisement = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
		// The skip button is clicked only once it is visible, and the results activity it starts
		// is then opened.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return advertisement.findViewById(R.id.butCancel).getVisibility() == View.VISIBLE;
			}
		});
		advertisement.findViewById(R.id.butCancel).performClick();
		return Host.open(Host.waitForStarted());
	}

	/** Opens a company as a push notification of that type does. */
	public static ViewProfileActivity openProfile(String compId, String notifyType) {
		NotificationImageModel notification = new NotificationImageModel();
		notification.setComp_id(compId);
		ArrayList<NotificationImageModel> data = new ArrayList<NotificationImageModel>();
		data.add(notification);
		// The pager gets a one-element list whose only field set is comp_id; the profile it starts
		// is picked up by waitForStarted.
		Host.open(new Intent(app(), NotificationViewPager.class).putExtra("data", data).putExtra("notify_type", notifyType));
		return Host.open(Host.waitForStarted());
	}

	public static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new row from its current data on each call,
		// so a row read after a change is not stale.
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The leading number of a text such as " 3 Followers" or "(2)". */
	public static int count(View view) {
		// Every character other than a digit or space becomes a space, then the first token is
		// parsed: " 3 Followers" gives "3", "(2)" gives "2", and "12 (3)" gives 12. A text with no
		// digit throws NumberFormatException.
		return Integer.parseInt(text(view).replaceAll("[^0-9 ]", " ").trim().split(" ")[0]);
	}

	private static int count(View row, int id) {
		return count(row.findViewById(id));
	}

	public static void waitForCount(final View view, final int count) {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The view must be a TextView; the condition is checked again on each call until
				// the count matches.
				return count(view) == count;
			}
		});
	}

	private static void waitForText(final View view, final String part) {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(view).contains(part);
			}
		});
	}

	/** Rates through the rating dialog: stars out of 5 and a comment. */
	private static void rate(ViewProfileActivity profile, float stars, String comment) {
		profile.findViewById(R.id.butRate).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's layout is found as the parent of its first RatingBar; the casts below
		// expect the RatingBar at index 0 and an EditText at index 1, and throw ClassCastException
		// otherwise.
		ViewGroup layout = (ViewGroup) ((RatingBar) find(dialog.getWindow().getDecorView(), RatingBar.class)).getParent();
		((RatingBar) layout.getChildAt(0)).setRating(stars);
		((EditText) layout.getChildAt(1)).setText(comment);
		// The positive button submits the stars and comment.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static View find(View view, Class<?> type) {
		// Depth-first, parent before children: the first match in child order wins, and null comes
		// back when nothing matches.
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
