/*
 * Tests of ResultActivity, the search-result list. Each test fetches a real answer from
 * searchDataUser.php through GetDetailsAsyncTask, stores it under "result_data", then opens the
 * screen with a category name. The tests check the header count, ordering by grade and then
 * rating, filtering by name, follow and unfollow, and how a profile taken back from
 * ViewProfileActivity updates its row. setUp gives each test its own user_main_id from
 * System.nanoTime, so every test sends the server a different user.
 */
package com.app.ggma.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.VerifyActivity;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	private SharedPreferences preferences;

	@Before
	public void setUp() {
		Host.startServer();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putString("user_main_id", "r" + System.nanoTime()).commit();
	}

	@Test
	public void listsTheCategorysCompaniesByGrade() {
		// brd_id "24" yields the two-company answer; "0" yields the four-company one used
		// elsewhere.
		storeSearch("", "24");
		ResultActivity result = open("Uniforms");
		assertEquals("Uniforms", Host.title(result));
		assertEquals("2 results found by search", text(result.findViewById(android.R.id.content), R.id.textSearch));
		assertEquals("CITY UNIFORMS", text(row(result, 0), R.id.textCompName));
		assertEquals("SHREE SHIRTS", text(row(result, 1), R.id.textCompName));
	}

	@Test
	public void ratingOrdersTheCompaniesOfOneGrade() throws Exception {
		// Three grade-B companies with averages 7.0, 9.0 and 0 come first, ordered by average from
		// high to low. The grade-C company comes last even though its 9.5 is the highest average.
		assertOrder("BBBC", new String[] { "7.0", "9.0", "0", "9.5" }, "SHREE SHIRTS", "KAPOOR DENIMS", "CITY UNIFORMS", "FAKE FABRICS PVT");
	}

	@Test
	public void gradeACompaniesLeaveTheRatingOrderOfTheOthersWhole() throws Exception {
		// Grade-A rows sit at indexes 1, 3 and 4 with averages 9, 1 and 5. They come first in
		// answer order, not sorted by rating. The grade-C rows at 2, 0 and 5 follow, sorted 9, 5,
		// 3.
		assertOrder("CACAAC", new String[] { "5", "9", "9", "1", "5", "3" }, "SHREE SHIRTS", "FAKE FABRICS PVT", "E", "CITY UNIFORMS",
				"KAPOOR DENIMS", "F");
	}

	@Test
	public void typingFiltersTheListByCompanyName() {
		storeSearch("", "0");
		ResultActivity result = open("All");
		EditText box = Host.searchBox(result);
		box.setText("SHIRTS");
		// The header counts only the filtered rows. Clearing the box brings back all four.
		assertEquals("1 results found by search", text(result.findViewById(android.R.id.content), R.id.textSearch));
		assertEquals(1, list(result).getAdapter().getCount());
		assertEquals("SHREE SHIRTS", text(row(result, 0), R.id.textCompName));
		box.setText("");
		assertEquals(4, list(result).getAdapter().getCount());
	}

	@Test
	public void aProfileTakenBackUnderAFilterReplacesOnlyItsCompanyInTheFullList() {
		storeSearch("", "0");
		ResultActivity result = open("All");
		// The unfiltered rows are captured before filtering, to compare after the profile comes
		// back.
		String before = rows(result);
		EditText box = Host.searchBox(result);
		box.setText("SHIRTS");
		row(result, 0).performClick();
		Intent started = shadowOf(result).getNextStartedActivityForResult().intent;
		UserProfileModel company = (UserProfileModel) started.getSerializableExtra("dataObject");
		company.getFollowModel().setFav_count("41");
		// pos 0 is the company's position in the filtered list. Result code 101 carries the
		// updated profile.
		shadowOf(result).receiveResult(started, 101, new Intent().putExtra("data", company).putExtra("pos", 0));
		box.setText("");
		// The expected text replaces only the filtered company's follower count with 41; every
		// other line must stay as it was.
		assertEquals(before.replaceAll("SHREE SHIRTS \\| [^\n]*", "SHREE SHIRTS |  41 Followers"), rows(result));
	}

	@Test
	public void followAsksAStrangerToVerifyAndTogglesForAnAppUser() {
		storeSearch("", "24");
		final ResultActivity result = open("Uniforms");
		// With neither app_user nor verified_user set, following sends the user to VerifyActivity.
		row(result, 0).findViewById(R.id.butFollow).performClick();
		assertEquals(VerifyActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		preferences.edit().putString("app_user", "true").commit();
		String followers = text(row(result, 0), R.id.textFollowCount);
		// Follower text such as " 12 Followers" is parsed to 12. Following must show 13, and
		// unfollowing must restore the original text.
		int count = Integer.parseInt(followers.trim().split(" ")[0]);
		row(result, 0).findViewById(R.id.butFollow).performClick();
		// The button label changes only after the server answers, so the test polls it.
		waitForButton(result, "Unfollow");
		assertEquals(" " + (count + 1) + " Followers", text(row(result, 0), R.id.textFollowCount));
		row(result, 0).findViewById(R.id.butFollow).performClick();
		waitForButton(result, "Follow");
		assertEquals(followers, text(row(result, 0), R.id.textFollowCount));
	}

	@Test
	public void openingACompanyTakesBackItsUpdatedProfile() {
		storeSearch("", "24");
		ResultActivity result = open("Uniforms");
		row(result, 1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
		assertEquals(ViewProfileActivity.class.getName(), started.intent.getComponent().getClassName());
		// A tapped row opens the profile with request code 409 and its list position in "pos".
		assertEquals(409, started.requestCode);
		assertEquals(1, started.intent.getIntExtra("pos", -1));
		UserProfileModel company = (UserProfileModel) started.intent.getSerializableExtra("dataObject");
		assertEquals("2", ((CompanyModel) company.getCompanyModels().get(0)).getComp_id());

		company.getFollowModel().setFav_count("41");
		shadowOf(result).receiveResult(started.intent, 101, new Intent().putExtra("data", company).putExtra("pos", 1));
		assertEquals(" 41 Followers", text(row(result, 1), R.id.textFollowCount));
	}

	@Test
	public void noResultsSaySoAndCloseTheScreen() {
		storeSearch("zzzz", "0");
		ResultActivity result = open("zzzz");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.dialogTexts().contains("No data found in zzzz"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The finish triggered by the alert's button runs only once the main looper's queued work
		// has been run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.isFinishing());
	}

	/**
	 * Gives the n-th company of the answer the grade grades[n] and the average averages[n], copies
	 * of the first ones named E, F after the fourth, and checks the rows' order.
	 */
	private void assertOrder(String grades, String[] averages, String... expected) throws Exception {
		// The answer must hold at least four companies. Entries 4 and 5 are deep copies made by a
		// JSON round trip of entries 0 and 1, renamed with (char) ('A' + i): i = 4 gives "E" and i
		// = 5 gives "F".
		JSONObject answer = new JSONObject(search("", "0"));
		JSONArray data = answer.getJSONArray("data");
		for (int i = 0; i < grades.length(); i++) {
			if (i >= 4) {
				data.put(new JSONObject(data.getJSONObject(i - 4).toString()));
				data.getJSONObject(i).getJSONArray("company_data").getJSONObject(0).put("company_name", "" + (char) ('A' + i));
			}
			data.getJSONObject(i).getJSONArray("brand_data").getJSONObject(0).put("grade", grades.substring(i, i + 1));
			data.getJSONObject(i).getJSONObject("rating").put("rating_average", averages[i]);
		}
		// The edited answer is stored directly, in place of what storeSearch would store.
		preferences.edit().putString("result_data", answer.toString()).commit();
		ResultActivity result = open("All");
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(row(result, i), R.id.textCompName));
		}
	}

	/** Stores a search answer where AdvertisementActivity leaves it for this screen. */
	private void storeSearch(String text, String brd) {
		preferences.edit().putString("result_data", search(text, brd)).commit();
	}

	private String search(String text, String brd) {
		// A one-element array lets the anonymous callback hand the response out; waitFor polls
		// until it is set.
		final String[] answer = new String[1];
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("search", text));
		pairs.add(new BasicNameValuePair("brd_id", brd));
		// user_main_id comes from setUp; "0" is used only if the key is absent.
		pairs.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
		new GetDetailsAsyncTask("http://203.0.113.10/ggma/webservices/searchDataUser.php", pairs, new Webservicecallback() {
			public void setResponse(Object response, int responseCode) {
				answer[0] = response.toString();
			}

			public Object getResonse() {
				return null;
			}
		}).execute("");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	private ResultActivity open(String catName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("cat_name", catName)
				.putExtra("searchComp", "0");
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	private void waitForButton(final ResultActivity result, final String label) {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(result, 0), R.id.butFollow).equals(label);
			}
		});
	}

	/** Each row's company name and follower count, a line each. */
	private static String rows(ResultActivity result) {
		String rows = "";
		for (int i = 0; i < list(result).getAdapter().getCount(); i++) {
			rows += text(row(result, i), R.id.textCompName) + " | " + text(row(result, i), R.id.textFollowCount) + "\n";
		}
		return rows;
	}

	private static ListView list(ResultActivity result) {
		return (ListView) result.findViewById(R.id.listResult);
	}

	/** A fresh row of the list's adapter, bound as the list binds it. */
	private static View row(ResultActivity result, int position) {
		// Each call binds a new row, so reading it after a change shows the adapter's current
		// data.
		return list(result).getAdapter().getView(position, null, list(result));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
