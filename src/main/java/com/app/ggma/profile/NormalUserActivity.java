/*
 * Shows the signed-in user's profile and lets them change their name and email. Opening the screen
 * runs loadData, which either fetches the profile from a web service or falls back to the cached
 * copy under "prf_app_profile_details". manageProfile then parses that JSON into the three text
 * fields. callLogin1 checks the edited name and email, posts them to an update service and closes
 * the screen once the server reports success.
 */
package com.app.ggma.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NormalUserActivity extends BaseActivity {

	EditText editTextName, editTextEmail, editTextNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_profile);
		setTitleFont(getString(R.string.update_profile));
		// initControl must run before loadData, because manageProfile writes into the EditText
		// fields it looks up.
		initControl();
		loadData();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isFind = false;
		switch (item.getItemId()) {
		// The action-bar home button behaves like the back button; any other item goes to the base
		// class.
		case android.R.id.home:
			onBackPressed();
			isFind = true;
			break;
		default:
			isFind = super.onOptionsItemSelected(item);
			break;
		}

		return isFind;
	}

	private void loadData() {


		// Three cases. Offline with no cached profile shows an alert. Offline with a cache shows
		// the cached JSON. Online fetches fresh data.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())
				&& preferences.getString("prf_app_profile_details", "").equals("")) {
			alertBox(getString(R.string.no_internet_connection_found));

		} else if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			manageProfile(preferences.getString("prf_app_profile_details", ""));
		} else {
			startDialogBar();

			String appUrl = "http://203.0.113.8/ggma/webservices/getAppProfileDetail.php";

			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id",
					preferences.getString("user_main_id", "0")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response, int resultCode) {
							closeDialogBar();
							// Only a resultCode of 1 replaces the cache, so a failed fetch shows
							// the previous cached profile, or the no-data alert if nothing was
							// ever cached.
							if (resultCode == 1) {
								updatePre("prf_app_profile_details", response.toString());
							}
							manageProfile(preferences.getString("prf_app_profile_details", ""));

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
	 * Expects an object whose "data" array holds at least one entry with name, mobile_no and
	 * email_id, and uses only the first entry. Unparsable text such as an empty cache, an empty
	 * array or a missing key all end in the catch, which shows no_data_found.
	 */
	protected void manageProfile(String string) {
		try {
			JSONObject json = new JSONObject(string);
			JSONArray jArray = json.getJSONArray("data");
			JSONObject objectData = jArray.getJSONObject(0);
			String name = objectData.getString("name");
			String mobile_no = objectData.getString("mobile_no");
			String email_id = objectData.getString("email_id");

			editTextName.setText(name);
			editTextNum.setText(mobile_no);
			editTextEmail.setText(email_id);
		} catch (Exception e) {
			alertBox(getString(R.string.no_data_found));
		}

	}

	/**
	 * Name is checked before email and both are trimmed, so whitespace-only input counts as empty.
	 * The mobile number field is shown but not sent.
	 */
	public void callLogin1(View v) {

		String name = editTextName.getText().toString().trim();
		if (name.length() == 0) {
			preToast(getString(R.string.please_enter_name));
		} else {
			String emailId = editTextEmail.getText().toString().trim();
			if (emailId.length() == 0) {
				preToast(getString(R.string.please_enter_email_id));
			} else {

				if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
					alertBox(getString(R.string.no_internet_connection_found));

				} else {
					startDialogBar();

					String appUrl = "http://203.0.113.8/ggma/webservices/updateAppProfileDetail.php";

					ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
					nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
					nameValuePairsBody.add(new BasicNameValuePair("name", name));
					nameValuePairsBody.add(new BasicNameValuePair("email_id", emailId));
					GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
							nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response, int resultCode) {
							closeDialogBar();
							// On any result other than 1 the screen stays open with the edits in
							// place so the user can retry.
							if (resultCode != 1) {
								alertBox(getString(R.string.no_data_found));
								return;
							}
							preToast(getString(R.string.profile_updated));
							
							finish();

						}

						@Override
						public Object getResonse() {
							return null;
						}
					});

					asyncTask.execute("");

				}
			}

		}

	}

	/**
	 *	all control is define in this function
	 */
	private void initControl() {
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextNum = (EditText) findViewById(R.id.editTextNum);

	}
	
	
}
