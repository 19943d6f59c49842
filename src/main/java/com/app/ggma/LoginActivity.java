/*
 * Collects a name, mobile number and email, and posts them with the stored device ID to a
 * registration web service in the background. onCreate prefills the email from the first device
 * account whose name looks like an email address. callLogin validates the fields, insertData sends
 * the request, and its callback saves the details and the "is_registration" flag on an "insert" or
 * "update" reply. A new user then goes on to the advertisement screen and an existing number to
 * the verify screen. preferences, actionBar and the toast, dialog and tracking helpers are
 * inherited.
 */
package com.app.ggma;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private String possibleEmail;
	private EditText editTextName;
	private EditText editTextNum;
	private EditText editTextEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleFont(getString(R.string.registeration));
		trackerScreen(getString(R.string.registeration));

		// Must run before initControl, which puts possibleEmail into the email field; if no
		// account matches, possibleEmail stays null.
		getEmailid();
		initControl();

		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	private void initControl() {

		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextNum = (EditText) findViewById(R.id.editTextNum);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);

		editTextName.setText(preferences.getString("name", ""));
		editTextNum.setText(preferences.getString("mobile_no", ""));
		editTextEmail.setText(possibleEmail);

	}

	/**
	 * Trimmed fields are checked in order and only the first failure is shown. The number must be
	 * exactly 10 characters, so 9 or 11 both give the 10-digit message; the email only has to be
	 * non-empty.
	 */
	public void callLogin(View v) {
		final String textName = editTextName.getText().toString().trim();
		final String textNum = editTextNum.getText().toString().trim();
		final String textEmail = editTextEmail.getText().toString().trim();
		if (textName.length() == 0) {
			preToast("Please enter name");
		} else if (textNum.length() == 0) {
			preToast(getString(R.string.please_enter_num));
		} else if (textNum.length() != 10) {
			preToast(getString(R.string.please_enter_10_digit_number));
		} else if (textEmail.length() == 0) {
			preToast("Please enter email address");

		} else {
			insertData(textName, textNum, textEmail);
		}

	}

	private void insertData(final String textName, final String textNum, final String textEmail) {

		// When offline, no request is sent and only an alert is shown.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();

			String appUrl = "http://203.0.113.10/ggma/webservices/insert_daily_user.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("app_verify_key", "YOUR_APP_VERIFY_KEY"));
			nameValuePairsBody.add(new BasicNameValuePair("mobile_no", textNum));
			nameValuePairsBody.add(new BasicNameValuePair("name", textName));
			nameValuePairsBody.add(new BasicNameValuePair("email_id", textEmail));
			// Sends the registration ID stored by GCMIntentService, or an empty string if
			// registration has not finished.
			nameValuePairsBody.add(new BasicNameValuePair("device_id", preferences.getString("device_id", "")));
			nameValuePairsBody.add(new BasicNameValuePair("device_type", "1"));
			nameValuePairsBody.add(new BasicNameValuePair("version", getString(R.string.app_version_code)));
			
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody, new Webservicecallback() {

				@Override
				public void setResponse(Object response, int responseCode) {

					// The progress dialog is closed first, so it goes away even when parsing
					// fails.
					closeDialogBar();
					deBug(response.toString());
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						String data = jsonObject.getString("data");
						// Both keys are required: a reply without user_main_id throws and shows
						// the no-data alert, even if data is set.
						String user_main_id = jsonObject.getString("user_main_id");
						// Preferences change only on these two replies. "is_registration" set to
						// "true" is what lets GCMIntentService show notifications.
						if (data.equals("update") || data.equals("insert")) {
							updatePre("user_main_id", user_main_id);
							updatePre("name", textName);
							updatePre("mobile_no", textNum);
							updatePre("email_id", textEmail);
							updatePre("is_registration", "true");
						}

						if (data.equals("update")) {
							preToast(getString(R.string.your_number_exits_please_verify_it));
							callTrakerInfor("Update");
							startVerifyView();
						} else if (data.equals("insert")) {
							callTrakerInfor("Insert");
							startHomeView();
						} else {
							callTrakerInfor("Error");
							preToast("Error");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						alertBox(getString(R.string.no_data_found));
					}

				}

				@Override
				public Object getResonse() {
					return null;
				}
			});
			// The argument is not used for the request; the URL and body come from the
			// constructor.
			asyncTask.execute("");

		}
	}

	private void callTrakerInfor(String string) {
		callTrackerEvents(getString(R.string.registeration), string, "");

	}

	/**
	 * Walks the accounts in the order returned and keeps the first name matching the email
	 * pattern; later matches are ignored.
	 */
	public void getEmailid() {
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				break;
			}
		}

	}

	protected void startHomeView() {
		Intent intent = new Intent(getApplicationContext(), AdvertisementActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Start Verify screen
	 * 
	 */
	protected void startVerifyView() {
		Intent intent = new Intent(getApplicationContext(), VerifyActivity.class);
		intent.putExtra("pos", 6);
		startActivity(intent);
		finish();
	}
}
