/*
 * Robolectric scenarios for the directory screens: black list, blood-group search, committees,
 * important numbers and contact us. Each test starts the shared server and, in setUp, stores a
 * verified app user whose id comes from System.nanoTime(), so each run follows nothing yet. List
 * screens are checked by waiting until their adapter holds the expected rows. Rows are then built
 * fresh from the adapter and clicked, and the test inspects the intent, dialog or toast that
 * follows. Offline tests switch the host off before building a screen and expect the no-internet
 * alert and no progress dialog. The two "later offline start" tests first load once online, so the
 * stored copy is what the offline start shows.
 */
package com.app.ggma.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.adapter.ResultAdapter;
import com.app.ggma.model.UserModel;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Black list, blood-group search, committee, important numbers and contact us. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryScreensTest {

	@Before
	public void setUp() {
		Host.startServer();
		// a verified app user the shared server has never seen: it follows nothing yet
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("app_user", "true")
				.putString("verified_user", "true").putString("user_main_id", String.valueOf(System.nanoTime())).commit();
	}

	@Test
	public void blackListShowsTheListedCompanyAndTakesBackAFollowMadeOnItsProfile() {
		BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		// The black list loads asynchronously; the test waits for exactly one row.
		ListView list = waitForList(black, R.id.listResult, 1);
		assertEquals("Black List", Host.title(black));
		assertTrue(Host.texts(row(list, 0)).contains("FAKE FABRICS PVT"));
		// The list row never offers follow; following is done on the opened profile instead.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.butFollow).getVisibility());
		// Remembers the count before following so the test can check it goes up by one.
		int followers = followers(row(list, 0));

		row(list, 0).performClick();
		Intent opened = Host.nextStarted();
		// The row hands its whole profile to the next screen as the serializable extra
		// "dataObject"; the first company model identifies which company was opened.
		assertEquals("4", ((UserProfileModel) opened.getSerializableExtra("dataObject")).getCompanyModels().get(0).getComp_id());
		final ViewProfileActivity profile = Host.open(opened);
		profile.findViewById(R.id.butFollow).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) profile.findViewById(R.id.butFollow)).getText().toString().equals("Unfollow");
			}
		});
		profile.onBackPressed();
		// Robolectric does not return the profile's result to the list by itself, so the result
		// code and intent are passed to the list activity by hand.
		shadowOf(black).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		// The list must redraw the row from the returned result, showing exactly one more
		// follower.
		assertEquals(followers + 1, followers(row(list, 0)));
	}

	@Test
	public void blackListOfflineShowsTheAlertAndLeavesNoProgressOpen() {
		// The network is switched off before the activity is built, so its first load already
		// fails.
		Host.offline();
		Robolectric.buildActivity(BlackListActivity.class).setup();
		assertNoInternetAlert();
		Host.assertNoProgressOpen();
	}

	@Test
	public void aBlackListEntryWithoutCompanyDataOpensItsProfileAndOffersNoFollow() {
		BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		ListView list = waitForList(black, R.id.listResult, 1);
		row(list, 0).performClick();
		UserProfileModel entry = (UserProfileModel) Host.nextStarted().getSerializableExtra("dataObject");
		// Replaces the first company with null to model an entry that has no company data, then
		// feeds it back into callResultView directly.
		entry.getCompanyModels().set(0, null);
		black.callResultView(entry, 0, 2);
		// Even without company data the entry still opens the profile screen.
		assertEquals(ViewProfileActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		ArrayList<UserProfileModel> entries = new ArrayList<UserProfileModel>(Arrays.asList(entry));
		// A fresh adapter over just this entry must build its row without failing on the null
		// company and keep follow hidden.
		assertEquals(View.GONE, new ResultAdapter(entries, false, black, 2, true).getView(0, null, list).findViewById(R.id.butFollow).getVisibility());
	}

	@Test
	public void bloodGroupListsMembersOfTheChosenGroupAndTheDialogCallsOne() {
		BloodGroupActivity blood = openBloodGroup("B+");
		// -1 accepts any non-empty list, since the number of members in the group comes from the
		// server.
		ListView list = waitForList(blood, R.id.listDate, -1);
		// The header count must equal the rows shown; for example 3 rows give "Result found : 3".
		assertEquals("Result found : " + list.getCount(), ((TextView) blood.findViewById(R.id.textSearch)).getText().toString());
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals("B+", ((UserModel) list.getAdapter().getItem(i)).getBlood_group());
		}
		UserModel first = (UserModel) list.getAdapter().getItem(0);

		// A row click opens a contact dialog instead of a profile.
		list.performItemClick(row(list, 0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Host.dialogTexts().contains("Contact them via"));
		dialog.findViewById(R.id.imgCall).performClick();
		// Each contact action closes the dialog before starting its intent.
		assertFalse(dialog.isShowing());
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + first.getMobile_no(), call.getDataString());
	}

	@Test
	public void bloodGroupSearchMatchesNameOrCompany() {
		BloodGroupActivity blood = openBloodGroup("B+");
		ListView list = waitForList(blood, R.id.listDate, -1);
		EditText search = Host.searchBox(blood);
		// Lower-case "shree" still finds the company, and upper-case "RAJESH" below finds a name,
		// so the filter ignores case and checks both fields.
		search.setText("shree");
		assertEquals(1, list.getCount());
		assertEquals("Meena Jain", ((UserModel) list.getAdapter().getItem(0)).getName());
		search.setText("RAJESH");
		assertEquals("Rajesh Kapoor", ((UserModel) list.getAdapter().getItem(0)).getName());
		// The header is recounted after each filter, not only after loading.
		assertEquals("Result found : 1", ((TextView) blood.findViewById(R.id.textSearch)).getText().toString());
	}

	@Test
	public void committeeListsTheMembersAndTheDialogSendsAnSms() {
		CommittesActivity committee = Robolectric.buildActivity(CommittesActivity.class).setup().get();
		ListView list = waitForList(committee, R.id.listCom, 2);
		assertEquals("Committees", Host.title(committee));
		// The row text is matched exactly, including the two leading spaces and the trailing
		// newline of each line.
		assertEquals("  Harish Malhotra\n  Malhotra Knits\n", Host.texts(row(list, 0)));

		list.performItemClick(row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.imgMsg).performClick();
		assertEquals("smsto:9811200001", Host.nextStarted().getDataString());
	}

	@Test
	public void committeeFirstStartOfflineShowsTheAlertAndLeavesNoProgressOpen() {
		Host.offline();
		Robolectric.buildActivity(CommittesActivity.class).setup();
		assertNoInternetAlert();
		Host.assertNoProgressOpen();
	}

	@Test
	public void committeeShowsTheStoredListOnALaterOfflineStart() {
		// The first, online start loads the list and stores it for later starts.
		waitForList(Robolectric.buildActivity(CommittesActivity.class).setup().get(), R.id.listCom, 2);
		Host.offline();
		CommittesActivity later = Robolectric.buildActivity(CommittesActivity.class).setup().get();
		// Offline, the stored copy fills the list straight away, yet the no-internet alert still
		// appears.
		assertEquals(2, ((ListView) later.findViewById(R.id.listCom)).getCount());
		assertNoInternetAlert();
	}

	@Test
	public void importantNumbersShowUnderTheirSectionsAndARowDialsWhenThereIsASim() {
		ImpNumberActivity numbers = Robolectric.buildActivity(ImpNumberActivity.class).setup().get();
		ListView list = waitForList(numbers, R.id.listCom, 5);
		assertEquals("Important Numbers", Host.title(numbers));
		// These are the section headers in order; the test checks them through the row text alone.
		String[] rows = { "Emergency", "Police", "Fire", "Association", "GGMA Office" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], Host.texts(row(list, i)).trim());
		}

		TelephonyManager telephony = (TelephonyManager) numbers.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM a row only shows a toast and starts nothing, as the null from nextStarted
		// shows.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		row(list, 2).performClick();
		assertEquals("Voice Calling Not supported", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		row(list, 2).performClick();
		Intent dial = Host.nextStarted();
		// With a ready SIM the row starts a dial intent, not a direct call, for the number stored
		// in that row.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:101", dial.getDataString());
	}

	@Test
	public void importantNumbersShowTheStoredSectionsOnALaterOfflineStart() {
		waitForList(Robolectric.buildActivity(ImpNumberActivity.class).setup().get(), R.id.listCom, 5);
		Host.offline();
		ImpNumberActivity later = Robolectric.buildActivity(ImpNumberActivity.class).setup().get();
		ListView list = (ListView) later.findViewById(R.id.listCom);
		assertEquals(5, list.getCount());
		assertEquals("Association", Host.texts(row(list, 3)).trim());
		assertNoInternetAlert();
	}

	@Test
	public void contactUsButtonsCallMailAndOpenTheTeamAppsStorePages() {
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		assertEquals("Contact Us", Host.title(contact));
		String[] expected = { "tel:9800000000", "mailto:info@ggma.example", "tel:02200000000",
				"market://details?id=com.shubhvivaah", "market://details?id=com.app.konnect" };
		// Tags run from 1 to 5 and tag n is compared with expected[n - 1], so the two must stay in
		// the same order.
		for (int tag = 1; tag <= 5; tag++) {
			contact.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
			assertEquals(expected[tag - 1], Host.nextStarted().getDataString());
		}
	}

	private static BloodGroupActivity openBloodGroup(String group) {
		// Home's blood-group dialog stores the choice, then opens the screen
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("blood_group", group).commit();
		BloodGroupActivity blood = Robolectric.buildActivity(BloodGroupActivity.class).setup().get();
		assertEquals("Bloog group : " + group, Host.title(blood));
		return blood;
	}

	/** Waits for the list to show count rows (any when count is -1). */
	private static ListView waitForList(Activity activity, int id, final int count) {
		// A count of -1 waits for any non-empty list; any other value waits for exactly that many
		// rows.
		final ListView list = (ListView) activity.findViewById(id);
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is null until the first response arrives, so it is checked before
				// counting.
				return list.getAdapter() != null && (count == -1 ? list.getCount() > 0 : list.getCount() == count);
			}
		});
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a new view for the position from the adapter's current data, so the row can be
		// read even if it was never laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static int followers(View row) {
		// Takes the first space-separated word of the trimmed follower text; for a text such as
		// "12 …" this gives 12.
		return Integer.parseInt(((TextView) row.findViewById(R.id.textFollowCount)).getText().toString().trim().split(" ")[0]);
	}


	private static void assertNoInternetAlert() {
		// Compares the message of the most recent alert with the app's no-internet string
		// resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
