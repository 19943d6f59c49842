/*
 * Tests VerifyActivity's two-step sign-in. A ten-digit number is confirmed in a dialog. The server
 * then issues a six-digit code that the activity keeps in its field passwordSMS, and entering that
 * code opens AdvertisementActivity. Member numbers end with verified_user "true" plus their
 * user_id and mobile_no in the default preferences; other numbers end with app_user "true" and no
 * verified_user. Bad input shows a toast and starts no activity. setUp builds the activity with
 * extra "pos" 6 before each test.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

	private VerifyActivity activity;

	@Before
	public void setUp() {
		Host.startServer();
		// as LoginActivity opens it for a known number
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("pos", 6);
		activity = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
	}

	@Test
	public void issuedCodeLetsMemberThroughToAdvertisements() {
		// The code is read from the activity by reflection, so no SMS is needed.
		String code = requestCode("9800000001");
		assertTrue(code.matches("[0-9]{6}"));

		enterCode(code);
		assertEquals(AdvertisementActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("true", preferences.getString("verified_user", ""));
		// The server maps this member number to user_id "1".
		assertEquals("1", preferences.getString("user_id", ""));
		assertEquals("9800000001", preferences.getString("mobile_no", ""));
	}

	@Test
	public void issuedCodeLetsNonMemberThroughAsAppUser() {
		enterCode(requestCode("9700000001"));

		assertEquals(AdvertisementActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("true", preferences.getString("app_user", ""));
		assertEquals("", preferences.getString("verified_user", ""));
	}

	@Test
	public void wrongShortOrMissingCodeOrNumberShowsItsMessage() {
		((EditText) activity.findViewById(R.id.editNumber)).setText("980000");
		activity.callNext(activity.findViewById(R.id.butLogin));
		assertEquals(activity.getString(R.string.please_enter_10_digit_number), ShadowToast.getTextOfLatestToast());

		String code = requestCode("9800000002");
		// A wrong code of the right length is made by changing only the first digit. A leading '9'
		// becomes '1' and anything else becomes '9', so "934512" turns into "134512" and "482001"
		// into "982001".
		enterCode(code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
		assertEquals(activity.getString(R.string.verify_code_not_match), ShadowToast.getTextOfLatestToast());
		// Three digits fail the six-digit check; the empty entry below gets its own missing-code
		// message. Each check is reached separately.
		enterCode("123");
		assertEquals(activity.getString(R.string.please_enter_6_digit_code), ShadowToast.getTextOfLatestToast());
		enterCode("");
		assertEquals(activity.getString(R.string.please_enter_verify_code), ShadowToast.getTextOfLatestToast());
		// Asking to resend before the timeout is refused with the wait message.
		activity.callResend(activity.findViewById(R.id.butResend));
		assertEquals(activity.getString(R.string.wait_for_time_out), ShadowToast.getTextOfLatestToast());
		// None of the failed attempts above may have started an activity.
		assertNull(Host.nextStarted());
	}

	@Test
	public void keyboardNextActionWithoutKeyEventIsIgnored() {
		((EditText) activity.findViewById(R.id.editNumber)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		((EditText) activity.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Enters the number, confirms it in the dialog and returns the code the server sent. */
	private String requestCode(String mobile) {
		((EditText) activity.findViewById(R.id.editNumber)).setText(mobile);
		activity.callNext(activity.findViewById(R.id.butLogin));
		// In this confirm dialog the negative button is the one that goes on to request the code.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The code field becomes visible only once the server has answered, so waiting for it
		// ensures passwordSMS is set before it is read.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.editPassword).getVisibility() == View.VISIBLE;
			}
		});
		return ReflectionHelpers.getField(activity, "passwordSMS");
	}

	private void enterCode(String code) {
		((EditText) activity.findViewById(R.id.editPassword)).setText(code);
		// callVerify is called directly with the button view, as its click would call it.
		activity.callVerify(activity.findViewById(R.id.butVerify));
	}
}
