/*
 * Robolectric scenarios for the members list, its paging, search and follow button. setUp stores
 * an app user with a fresh nanoTime id, so nothing is followed yet, then opens the list and waits
 * for the first page of three members. The adapter counts the "Load More" footer as an extra
 * position, so row counts subtract getFooterViewsCount(). Load More fetches the next page and
 * removes the footer once the server's total is reached. Following from a row or from an opened
 * profile must raise that row's follower count by one.
 */
package com.app.ggma.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.model.UserProfileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

	/**
	 * The activity and list under test, replaced by aLaterOpeningStartsAgainAtTheFirstPage when it
	 * opens a second instance.
	 */
	private MemberActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		Host.startServer();
		// an app user the shared server has never seen: it follows nothing yet
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_main_id", String.valueOf(System.nanoTime())).putString("app_user", "true").commit();
		activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.listResult);
		// Every test starts with the first page of three rows loaded.
		waitForRows(3);
	}

	@Test
	public void showsThreeMembersAndLoadMoreFetchesTheLastPageThenDropsTheButton() {
		assertEquals("Members", Host.title(activity));
		assertTrue(Host.texts(row(0)).contains("KAPOOR DENIMS"));
		// Position 3 is the footer itself, just after the three member rows, so the adapter
		// returns the Load More button there.
		Button loadMore = (Button) list.getAdapter().getView(3, null, list);
		assertEquals("Load More...", loadMore.getText().toString());
		assertEquals(1, list.getFooterViewsCount());

		loadMore.performClick();
		// The second page adds one row, four in all, which matches the server's total and drops
		// the footer.
		waitForRows(4);
		assertTrue(Host.texts(row(3)).contains("FAKE FABRICS PVT"));
		// the server's total is reached: no button to page past the last page
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("Data loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFiltersByCompanyAndAFollowOnTheOpenedProfileShowsInTheRow() {
		Host.searchBox(activity).setText("shirts");
		// With "shirts" typed, one member row is left beside the footer.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		final int before = followers();

		row(0).performClick();
		Intent opened = Host.nextStarted();
		assertEquals("Shree Shirts", ((UserProfileModel) opened.getSerializableExtra("dataObject")).getCompanyModels().get(0).getCompany_name());
		final ViewProfileActivity profile = Host.open(opened);
		profile.findViewById(R.id.butFollow).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Button) profile.findViewById(R.id.butFollow)).getText().toString().equals("Unfollow");
			}
		});
		profile.onBackPressed();
		shadowOf(activity).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertEquals(before + 1, followers());
	}

	@Test
	public void aLaterOpeningStartsAgainAtTheFirstPage() {
		((Button) list.getAdapter().getView(3, null, list)).performClick();
		waitForRows(4);
		// The new instance starts from page one and shows three rows again, not the four already
		// loaded.
		activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.listResult);
		waitForRows(3);
		assertTrue(Host.texts(row(0)).contains("KAPOOR DENIMS"));
	}

	@Test
	public void followFromTheListShowsUnfollowAndOneMoreFollower() {
		followFirstRow();
	}

	@Test
	public void loadMoreUnderASearchKeepsTheSearchAndAFollowChangesTheRowShown() {
		Host.searchBox(activity).setText("shirts");
		// Under the one-row search, position 1 is the footer, so this click loads more while the
		// search text stays in force.
		list.getAdapter().getView(1, null, list).performClick();
		// The footer vanishing marks that the last page has arrived.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// Only the searched company remains after the extra page, showing the search was kept.
		waitForRows(1);
		assertTrue(Host.texts(row(0)).contains("SHREE SHIRTS"));
		followFirstRow();
	}

	private void followFirstRow() {
		// Compares with the count before the click, since a fresh user's starting count comes from
		// the server.
		final int before = followers();
		row(0).findViewById(R.id.butFollow).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for any change, then the assert below demands exactly one more.
				return followers() != before;
			}
		});
		assertEquals(before + 1, followers());
		assertEquals("Unfollow", ((Button) row(0).findViewById(R.id.butFollow)).getText().toString());
	}

	private int followers() {
		// Reads the first row only: the leading number of its trimmed follower text.
		return Integer.parseInt(((TextView) row(0).findViewById(R.id.textFollowCount)).getText().toString().trim().split(" ")[0]);
	}

	private android.view.View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private void waitForRows(final int count) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The footer is subtracted because the adapter count includes the Load More
				// button.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count;
			}
		});
	}
}
