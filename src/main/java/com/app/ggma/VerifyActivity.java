/*
 * Runs a two-stage phone check: the user types a 10-digit number, confirms it in a dialog, and the
 * number is posted to a web service that answers with a code, which the screen keeps and compares
 * with what the user types. The service reply sets the account kind (userType) and a resend
 * deadline three minutes ahead, both saved in preferences with the code so a recreated screen
 * returns to the code stage. refreshView switches the layout to code entry and starts a timer
 * whose ticks count down to that deadline and then turn the resend button live. A matching code
 * sends the user to the screen chosen by the "pos" extra.
 */
package com.app.ggma;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.other.BirthdayActivity;
import com.app.ggma.other.BlackListActivity;
import com.app.ggma.other.BloodGroupActivity;
import com.app.ggma.profile.CompanyVerifyActivity;
import com.app.ggma.profile.MemberActivity;
import com.app.ggma.profile.NormalUserActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends BaseActivity {
	protected static final String TAG = "RegistrationActivity";
	/**
	 * Preference key holding either the resend deadline as "yyyy/MM/dd HH:mm:ss" or "0" once it
	 * has passed or when none is set.
	 */
	protected static final String START_DATE = "start_date;";
	private EditText mEditNumber;
	private EditText mEditPass;
	private Button butVerify;
	private Button butResend;
	private Button butLogin;
	private View viewPassword;
	private View viewNumber;
	private TextView textTop;
	private TextView textSms;
	/**
	 * Code returned by the service; callVerify accepts any 6-character input that occurs inside
	 * it.
	 */
	private String passwordSMS = "";
	private MalibuCountDownTimer countDownTimer;
	/**
	 * Timer length of 10 minutes, longer than the 3-minute deadline, so the ticks are still
	 * running when the deadline passes.
	 */
	private final long startTime = 10 * 60 * 1000;
	private final long interval = 1 * 1000;
	private int pos = 0;
	/**
	 * 1 means no usable reply yet, 2 comes from a "NEW_USER" reply and 3 from a "DONE" reply;
	 * startUserActivity branches on these.
	 */
	private int userType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		setTitleFont(getString(R.string.verify));
		trackerScreen(getString(R.string.t_verify_screen));
		// pos picks the destination in startUserActivity and the back behaviour; the extras must
		// be present.
		pos = getIntent().getExtras().getInt("pos");
		initControl();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// A deadline other than the default "0" means a code was issued and not yet expired, so
		// the saved code and type are restored and the code stage is shown again.
		if (!preferences.getString(START_DATE, "0").equals("0")) {
			passwordSMS = preferences.getString("passwordSMS", "");
			userType = preferences.getInt("userType", 1);
			refreshView();
		} else
			updatePreInt("userType", 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			// A visible resend button means the code stage is showing. Until the countdown ends
			// its text differs from the plain resend_sms string, so Done verifies the code; once
			// the text matches, Done requests a new code.
			if (butResend.getVisibility() == View.VISIBLE) {
				if (!butResend.getText().toString()
						.equals(getString(R.string.resend_sms))) {
					callVerify(getCurrentFocus());
				} else {
					callResend(getCurrentFocus());
				}
			} else {
				callNext(getCurrentFocus());
			}

			handled = true;
			break;
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void initControl() {
		textSms = (TextView) findViewById(R.id.textSms);
		textSms.setVisibility(View.GONE);
		textTop = (TextView) findViewById(R.id.textTop);
		textTop.setVisibility(View.VISIBLE);
		textTop.setText(R.string.app_name);
		mEditPass = (EditText) findViewById(R.id.editPassword);
		mEditPass.setVisibility(View.GONE);
		mEditPass.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Done, Search or a hardware Enter press all submit the code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					callVerify(getCurrentFocus());
					handled = true;
				}
				return handled;
			}
		});
		viewPassword = findViewById(R.id.viewPassword);
		viewNumber = findViewById(R.id.viewNumber);
		viewPassword.setVisibility(View.GONE);
		viewNumber.setVisibility(View.VISIBLE);
		mEditNumber = (EditText) findViewById(R.id.editNumber);
		// Prefills the number last saved after a successful check.
		mEditNumber.setText(preferences.getString("mobile_no", ""));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditNumber, InputMethodManager.SHOW_IMPLICIT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mEditNumber.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					callNext(v);
					handled = true;
				}
				return handled;
			}
		});
		butVerify = (Button) findViewById(R.id.butVerify);
		butVerify.setVisibility(View.GONE);
		butLogin = (Button) findViewById(R.id.butLogin);
		butLogin.setVisibility(View.VISIBLE);
		butResend = (Button) findViewById(R.id.butResend);
		butResend.setVisibility(View.GONE);
	}

	/**
	 * Returns false for null, otherwise the result of the platform email pattern.
	 */
	public final boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	@Override
	public void onBackPressed() {
		// Saves the current code so onCreate can restore it if the deadline is still pending.
		updatePre("passwordSMS", passwordSMS);
		// When entered from position 6, leaving opens the login screen instead of only closing.
		if (pos == 6) {
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks, which touch views and preferences, once the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public void callServerSMS(final String mNumberVal, int val) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.confirm_your_number);
		alert.setMessage("Is " + mNumberVal + getString(R.string.your_number_));
		// The positive button, labelled edit, puts the layout back in the number stage without
		// calling the service.
		alert.setPositiveButton(R.string.edit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						viewNumber.setVisibility(View.VISIBLE);
						mEditNumber.setVisibility(View.VISIBLE);
						butLogin.setVisibility(View.VISIBLE);
						viewPassword.setVisibility(View.GONE);
						mEditPass.setVisibility(View.GONE);
						butVerify.setVisibility(View.GONE);
						butResend.setVisibility(View.GONE);
						butResend
								.setBackgroundColor(getResources().getColor(
										R.color.profile_select_tab));
						textSms.setVisibility(View.GONE);
						textTop.setText(R.string.app_name);
					}
				});
		// The negative button, labelled yes, is the confirmation that sends the request.
		alert.setNegativeButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						callUserInfoWS(mNumberVal, 1);
					}
				});
		alert.show();
	}

	protected void callResendSMS(String mNumberVal) {
	}

	public void callNext(View view) {
		String mNumberVal = mEditNumber.getText().toString();
		// The typed text is saved even when it fails the length check below; the dialog and later
		// steps read the number back from this key.
		updatePre("pre_mobileno", mNumberVal);
		// Only an exact length of 10 passes; 9 or 11 characters both show the prompt.
		if (mNumberVal.length() != 10) {
			Toast.makeText(getApplicationContext(),
					R.string.please_enter_10_digit_number, Toast.LENGTH_SHORT)
					.show();
		} else if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection));
		} else {
			mNumberVal = preferences.getString("pre_mobileno", "");
			callServerSMS(mNumberVal, 1);
		}
	}

	public void callUserInfoWS(String mNumberVal, int mVal) {
		callTrackerEvents(getString(R.string.t_verify_screen),
				getString(R.string.t_next_confirm_number_button), "");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditNumber.getWindowToken(), 0);
		// The length and network checks are repeated because callResend reaches this path with the
		// stored number.
		if (mNumberVal.length() != 10) {
			Toast.makeText(getApplicationContext(),
					R.string.please_enter_10_digit_number, Toast.LENGTH_SHORT)
					.show();
		} else if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection));
		} else {
			// The progress dialog opened here is closed only in the callback, after the response
			// arrives.
			startDialogBar();
			String appUrl = "http://203.0.113.10/ggma/webservices/verify_mobile.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody
					.add(new BasicNameValuePair("app_verify_key",
							"APP_VERIFY_KEY_PLACEHOLDER"));
			nameValuePairsBody.add(new BasicNameValuePair("mobile_no",
					mNumberVal));
			nameValuePairsBody.add(new BasicNameValuePair("device_id",
					preferences.getString("device_id", "")));
			nameValuePairsBody
					.add(new BasicNameValuePair("device_type", "1"));
			nameValuePairsBody
					.add(new BasicNameValuePair("new_user", "1"));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response,
								int responseCode) {
							closeDialogBar();
							deBug(response.toString());
							// Every reply goes through manageResponse, which shows an alert if the
							// text is not JSON.
							manageResponse(response.toString());
						}

						@Override
						public Object getResonse() {
							return null;
						}
					});
			asyncTask.execute("");
		}
	}

	/**
	 * manage response and check status
	 * 
	 * @param string
	 */
	protected void manageResponse(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			String message = jsonObject.getString("message");
			// The match ignores case, so "done" and "Done" are treated the same as "DONE".
			if (message.toUpperCase(Locale.US).equals("DONE")) {
				preToast(getString(R.string.send_you_code_via_sms_please_verify_code_and_update_profile));
				String user_main_id = jsonObject
						.getString("user_main_id");
				updatePre("user_main_id", user_main_id);
				// Only the first element of "data" is read; an empty array throws and ends in the
				// no-data alert.
				JSONObject object = jsonObject.getJSONArray("data")
						.getJSONObject(0);
				passwordSMS = object.getString("user_code");
				updatePre("user_id",
						object.getString("user_id"));
				userType = 3;
				updatePreInt("userType", userType);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss", Locale.US);
				// The deadline is now plus 3 minutes, e.g. 10:00:00 becomes 10:03:00, and onTick
				// counts down to it.
				String resendDeadline = sdf.format(addMinutesToDate(3,
						new Date()));
				updatePre(START_DATE, resendDeadline);
				refreshView();
			} else if (message.toUpperCase(Locale.US).equals("NEW_USER")) {
				preToast(getString(R.string.send_you_code_via_sms_please_verify_code_and_update_profile));
				String user_main_id = jsonObject
						.getString("user_main_id");
				updatePre("user_main_id", user_main_id);
				// A new user's reply supplies no user_id, so only the code is read from the first
				// data element.
				passwordSMS = jsonObject.getJSONArray("data")
						.getJSONObject(0).getString("user_code");
				userType = 2;
				updatePreInt("userType", userType);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss", Locale.US);
				String resendDeadline = sdf.format(addMinutesToDate(3,
						new Date()));
				updatePre(START_DATE, resendDeadline);
				refreshView();
			} else {
				// This type is not saved, so the stored value from an earlier reply stays in
				// preferences.
				userType = 1;
				alertBox(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alertBox(getString(R.string.no_data_found));
		}
	}

	/**
	 * Adds minutes as milliseconds: 3 minutes adds 3 × 60000 = 180000 ms to the given time.
	 */
	private Date addMinutesToDate(int minutes, Date beforeTime) {
		final long ONE_MINUTE_IN_MILLIS = 60000;
		long curTimeInMs = beforeTime.getTime();
		Date afterAddingMins = new Date(curTimeInMs + (minutes
				* ONE_MINUTE_IN_MILLIS));
		return afterAddingMins;
	}

	public void callVerify(View v) {
		String passwordVal = mEditPass.getText().toString();
		// Empty input, exactly 6 characters and any other length each get their own path.
		if (passwordVal.length() == 0) {
			preToast(getString(R.string.please_enter_verify_code));
		} else if (passwordVal.length() == 6) {
			if (passwordSMS.contains(passwordVal)) {
				// The confirmed number becomes the saved mobile number only after a successful
				// match.
				updatePre("mobile_no", preferences.getString("pre_mobileno", ""));
				startUserActivity();
			} else {
				preToast(getString(R.string.verify_code_not_match));
			}
		} else {
			preToast(getString(R.string.please_enter_6_digit_code));
		}
	}

	/**
	 * start New User Activity
	 */
	private void startUserActivity() {
		// Type 1 means the service never returned a code, so nothing is opened.
		if (userType == 1) {
			preToast("Error");
		} else {
			if (userType == 2) {
				updatePre("app_user", "true");
				if (pos != 6) {
					preToast(getString(R.string.not_registed));
				}
				// finish() does not return at once, so a new user still goes through the pos
				// routing below.
				finish();
			} else if (userType == 3) {
				updatePre("app_user", "true");
				updatePre("verified_user", "true");
			}
			// Position 1 splits by type: new users go to NormalUserActivity, existing users to
			// CompanyVerifyActivity; positions 2 to 6 ignore the type.
			if (pos == 1) {
				if (userType == 2) {
					callTrackerEvents(getString(R.string.t_verify_screen),
							getString(R.string.t_ggma_non_member),
							getString(R.string.t_verify_number));// Normal User
					startActivity(new Intent(getApplicationContext(),
							NormalUserActivity.class));
				} else if (userType == 3) {
					callTrackerEvents(getString(R.string.t_verify_screen),
							getString(R.string.t_ggma_member),
							getString(R.string.t_verify_number));// Registered
																	// User
					startActivity(new Intent(getApplicationContext(),
							CompanyVerifyActivity.class));
				}
			} else if (pos == 2) {
				startActivity(new Intent(getApplicationContext(),
						MemberActivity.class));
			} else if (pos == 3) {
				startActivity(new Intent(getApplicationContext(),
						BlackListActivity.class));
			} else if (pos == 4) {
				startActivity(new Intent(getApplicationContext(),
						BirthdayActivity.class));
			} else if (pos == 5) {
				startActivity(new Intent(getApplicationContext(),
						BloodGroupActivity.class));
			} else if (pos == 6) {
				Intent intent = new Intent(getApplicationContext(),
						AdvertisementActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	public void callResend(View v) {
		// The button text equals resend_sms only after onTick sees the deadline pass; until then a
		// tap just shows the wait message.
		if (!butResend.getText().toString()
				.equals(getString(R.string.resend_sms))) {
			preToast(getString(R.string.wait_for_time_out));
		} else {
			// The running timer is stopped before the confirm dialog, and a later refreshView
			// starts a fresh one.
			countDownTimer.cancel();
			callServerSMS(preferences.getString("pre_mobileno", ""), 1);
		}
	}

	public void refreshView() {
		viewNumber.setVisibility(View.GONE);
		mEditNumber.setVisibility(View.GONE);
		butLogin.setVisibility(View.GONE);
		viewPassword.setVisibility(View.VISIBLE);
		mEditPass.setVisibility(View.VISIBLE);
		butVerify.setVisibility(View.VISIBLE);
		butResend.setVisibility(View.VISIBLE);
		butResend.setBackgroundColor(getResources().getColor(
				R.color.profile_select_tab));
		textTop.setText(R.string.please_enter_6_digit_code_code_we_sent_you_via_sms);
		textSms.setVisibility(View.VISIBLE);
		// Cancelling the old timer keeps a single timer writing to the resend button.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new MalibuCountDownTimer(startTime, interval);
		countDownTimer.start();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditPass, InputMethodManager.SHOW_IMPLICIT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Parses with the default locale and returns null when parsing fails, for example on the
	 * stored "0" or an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public Date getDate(String endDate) {
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			date = format.parse(endDate);
		} catch (ParseException e) {

		}
		return date;
	}

	/**
	 * Returns "0" when the end is not after the start, or when either date is null, since the
	 * resulting exception is caught. Otherwise it returns minutes and zero-padded seconds: 125000
	 * ms gives 2 minutes and 5 seconds, shown as " 02 : 05".
	 */
	public String printDifference(Date startDate, Date endDate) {
		String second = "0";

		// milliseconds
		try {
			long different = endDate.getTime() - startDate.getTime();

			if (different <= 0) {
				second = "0";
			} else {

				long secondsInMilli = 1000;
				long minutesInMilli = secondsInMilli * 60;

				long elapsedMinutes = different / minutesInMilli;
				different = different % minutesInMilli;

				long elapsedSeconds = different / secondsInMilli;

				String mSec = "";
				if (elapsedSeconds <= 9) {
					mSec = "0";
				}
				second = " 0" + elapsedMinutes + " : " + mSec + elapsedSeconds;
			}
		} catch (Exception e) {

		}
		return second;
	}

	/**
	 * Counts down from startTime in one-second ticks; the displayed time comes from the stored
	 * deadline, not from the timer's own remaining time.
	 */
	public class MalibuCountDownTimer extends CountDownTimer {

		public MalibuCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks change the display only while the code stage is showing.
			if (viewNumber.getVisibility() == View.GONE) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String now = sdf.format(new Date());
				String deadline = preferences.getString(START_DATE, "");
				String val = printDifference(getDate(now),
						getDate(deadline));
				// At the deadline the key is reset to "0", so a recreated screen starts at number
				// entry, and the button takes the plain resend text that callResend and the Done
				// action test for.
				if (val.equals("0")) {
					updatePre(START_DATE, "0");
					butResend.setBackgroundColor(getResources().getColor(
							R.color.top_bar_color));
					butResend.setText(R.string.resend_sms);
					// Calling onFinish here does not stop the timer, so later ticks read "0", get
					// a null date and take this branch again.
					onFinish();
				} else
					butResend
							.setText(getString(R.string.resend_sms) + " After "
									+ val);
			}
		}
	}

}
