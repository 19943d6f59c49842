/*
 * Robolectric scenarios for the non-member profile screen reached from Home. The first test
 * registers a new user through the server's insert service. It taps Home's profile button with
 * that mobile number and expects the non-member screen, not the company pick. There it waits for
 * the loaded name, edits name and email and saves, then reads the profile back from the server.
 * Other tests cover the empty-field toasts and the offline start, which shows a profile stored in
 * preferences. The request and Home helpers are shared with UserProfileActivityTest.
 */
package com.app.ggma.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.ggma.Host;
import com.app.ggma.R;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NormalUserActivityTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void nonMemberFromHomeLoadsAndUpdatesNameAndEmail() throws Exception {
		// a fresh app user with no company
		String mobile = String.format(Locale.US, "55506%05d", System.nanoTime() % 100000);
		// The user is created directly through the service, and the id it returns is the one the
		// app must store after the tap.
		String id = new JSONObject(UserProfileActivityTest.post("insert_daily_user.php",
				"name=Neha+Verma&email_id=neha%40mail.example&device_id=&mobile_no=" + mobile)).getString("user_main_id");
		UserProfileActivityTest.tapProfile(mobile);
		Intent next = Host.waitForStarted();
		// A number with no company leads to the non-member screen.
		assertEquals(NormalUserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, UserProfileActivityTest.prefs().getString("user_main_id", ""));
		final NormalUserActivity plain = Host.open(next);
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(plain, R.id.editTextName).equals("Neha Verma");
			}
		});
		assertEquals(mobile, text(plain, R.id.editTextNum));
		assertEquals("neha@mail.example", text(plain, R.id.editTextEmail));

		((TextView) plain.findViewById(R.id.editTextName)).setText("Neha Rao");
		((TextView) plain.findViewById(R.id.editTextEmail)).setText("neha.rao@mail.example");
		// callLogin1 is the save handler; the test passes no view.
		plain.callLogin1(null);
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return plain.isFinishing();
			}
		});
		assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
		// Reads the profile back from the server to prove the new name and email were sent, not
		// only shown.
		JSONObject saved = new JSONObject(UserProfileActivityTest.post("getAppProfileDetail.php", "user_main_id=" + id)).getJSONArray("data").getJSONObject(0);
		assertEquals("Neha Rao", saved.getString("name"));
		assertEquals("neha.rao@mail.example", saved.getString("email_id"));
	}

	@Test
	public void emptyNameOrEmailShowsItsMessage() {
		NormalUserActivity plain = Robolectric.buildActivity(NormalUserActivity.class).setup().get();
		// With both fields empty the name message comes first; after a name is set the email
		// message follows, and the screen stays open.
		plain.callLogin1(null);
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		((TextView) plain.findViewById(R.id.editTextName)).setText("Neha");
		plain.callLogin1(null);
		assertEquals("Please enter your email id", ShadowToast.getTextOfLatestToast());
		assertFalse(plain.isFinishing());
	}

	@Test
	public void offlineTheStoredProfileIsShown() {
		// A JSON copy of the profile is stored under this preference key before going offline, so
		// the offline start fills the fields from it.
		UserProfileActivityTest.prefs().edit().putString("prf_app_profile_details",
				"{\"data\":[{\"name\":\"Neha Verma\",\"mobile_no\":\"5550600001\",\"email_id\":\"neha@mail.example\"}]}").commit();
		Host.offline();
		NormalUserActivity plain = Robolectric.buildActivity(NormalUserActivity.class).setup().get();
		assertEquals("Neha Verma", text(plain, R.id.editTextName));
		assertEquals("5550600001", text(plain, R.id.editTextNum));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
