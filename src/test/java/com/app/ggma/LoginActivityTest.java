/*
 * Robolectric tests of LoginActivity's registration form. Each test builds a fresh activity after
 * starting the server, fills the name, mobile and email fields, and calls callLogin directly.
 * Valid input goes to the server, and the test waits for the next activity and the saved
 * preferences. Invalid input must show its toast at once and start nothing.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() {
		Host.startServer();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void newNumberOpensAdvertisements() {
		// A clock-derived 10-digit number, always in the range 6000000000 to 6999999999, so the
		// server sees a new number on each run. For example, millis ending in 123456789 give
		// 6123456789.
		String mobile = String.valueOf(6000000000L + System.currentTimeMillis() % 1000000000L);
		Intent next = register("Asha Rao", mobile, "asha@mail.example");

		assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(mobile, preferences.getString("mobile_no", ""));
		assertEquals("true", preferences.getString("is_registration", ""));
		// A new registration saves a non-empty user_main_id from the server.
		assertTrue(preferences.getString("user_main_id", "").length() > 0);
	}

	@Test
	public void knownNumberOpensVerificationFromRegistration() {
		// The server already knows this number. Registration then sends the user to verify, with
		// pos 6, and saves the server's id "1".
		Intent next = register("Rajesh Kapoor", "9800000001", "rajesh@kapoordenims.example");

		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("pos", 0));
		assertEquals(activity.getString(R.string.your_number_exits_please_verify_it), ShadowToast.getTextOfLatestToast());
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("user_main_id", ""));
	}

	@Test
	public void emptyOrShortFieldShowsItsMessageAndSendsNothing() {
		// Each case leaves one field empty or too short; for example, "98000" has 5 digits and
		// gets the 10-digit message.
		assertToast("", "9800000009", "a@mail.example", "Please enter name");
		assertToast("Asha", "", "a@mail.example", activity.getString(R.string.please_enter_num));
		assertToast("Asha", "98000", "a@mail.example", activity.getString(R.string.please_enter_10_digit_number));
		assertToast("Asha", "9800000009", "", "Please enter email address");
		// Gives any wrongly started request time to finish before checking that no activity
		// opened.
		Host.idle(300);
		assertNull(Host.nextStarted());
	}

	private void fill(String name, String mobile, String email) {
		((EditText) activity.findViewById(R.id.editTextName)).setText(name);
		((EditText) activity.findViewById(R.id.editTextNum)).setText(mobile);
		((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
		// Calls the button handler directly, passing null as its view.
		activity.callLogin(null);
	}

	private Intent register(String name, String mobile, String email) {
		fill(name, mobile, email);
		// Registration answers asynchronously, so the test waits for the activity it starts.
		return Host.waitForStarted();
	}

	private void assertToast(String name, String mobile, String email, String message) {
		fill(name, mobile, email);
		// Checked without running the looper, so validation must show its toast synchronously.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
