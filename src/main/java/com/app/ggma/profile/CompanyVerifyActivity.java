/*
 * Fetches the companies linked to the stored user from a web service and picks the next step from
 * how many come back. With none it shows a no-data alert through alertBoxFinish. With one it saves
 * that company's id and opens the profile screen straight away. With several it fills a list for
 * the user to choose from. onCreate binds the list view before loadServer starts the request,
 * because the callback fills that view later. The callback closes the progress dialog and passes
 * the raw response text to manageProfile, which does all parsing and branching.
 */
package com.app.ggma.profile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.CompanyAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.CompanyModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyVerifyActivity extends BaseActivity {

	/**
	 * Bound in onCreate before the request starts; updateListView sets an adapter on it only when
	 * several companies come back.
	 */
	ListView listCompany;

	/**
	 * One CompanyModel per company from the last response; it is cleared before each refill so a
	 * repeated response does not duplicate rows.
	 */
	private ArrayList<CompanyModel> arrayList = new ArrayList<CompanyModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_verify);
		listCompany = (ListView) findViewById(R.id.listCompany);
		loadServer();
		setTitleFont(getString(R.string.select_company_for_update));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadServer() {
		// Without a network nothing is requested and the progress dialog is never started, so only
		// the alert appears over an empty list.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			String appUrl = "http://203.0.113.8/ggma/webservices/getUserCompany.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("user_id",
					preferences.getString("user_id", "1")));
			nameValuePairsBody.add(new BasicNameValuePair("app_verify_key",
					"APP_VERIFY_KEY_PLACEHOLDER"));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response, int Status) {
							closeDialogBar();
							// The status code is not checked; whatever text arrives goes to
							// manageProfile, where a body that is not JSON leads to the error
							// alert.
							manageProfile(response.toString());
						}

						@Override
						public Object getResonse() {
							return null;
						}
					});
			asyncTask.execute("");
		}
	}

	protected void manageProfile(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int count = jsonArray.length();
			deBug("Count : " + count);

			// The branch depends on the number of entries in "data": 0 gives the no-data alert, 1
			// skips the list entirely, and 3 builds three rows.
			if (count == 0) {
				alertBoxFinish(getString(R.string.no_data_found));
			} else if (count == 1) {
				// The single company's id is saved under comp_id before the profile screen opens,
				// and finish then removes this picker from the back stack.
				updatePre("comp_id", jsonArray.getJSONObject(0).getString(
						"comp_id"));
				startProfileView();
				finish();
			} else {
				arrayList.clear();
				// Every key read below must be present in each entry, since getString throws on a
				// missing key and the whole list is dropped for the error alert.
				for (int i = 0; i < jsonArray.length(); i++) {
					CompanyModel companyModel = new CompanyModel();
					companyModel.setBrand_name(jsonArray.getJSONObject(i)
							.getString("brand_name"));
					companyModel.setCompany_name(jsonArray.getJSONObject(i)
							.getString("company_name"));
					companyModel.setEmail_id(jsonArray.getJSONObject(i)
							.getString("email_id"));
					companyModel.setFax(jsonArray.getJSONObject(i).getString(
							"fax"));
					companyModel.setComp_id(jsonArray.getJSONObject(i)
							.getString("comp_id"));
					companyModel.setLogo(jsonArray.getJSONObject(i).getString(
							"logo"));
					companyModel.setMembership_no(jsonArray.getJSONObject(i)
							.getString("membership_no"));
					companyModel.setOff_address(jsonArray.getJSONObject(i)
							.getString("off_address"));
					companyModel.setOff_number(jsonArray.getJSONObject(i)
							.getString("off_number"));
					companyModel.setPincode(jsonArray.getJSONObject(i)
							.getString("pincode"));
					companyModel.setProduct_detail(jsonArray.getJSONObject(i)
							.getString("product_detail"));
					companyModel.setWebsite(jsonArray.getJSONObject(i)
							.getString("website"));
					companyModel.setYear(jsonArray.getJSONObject(i).getString(
							"year"));
					arrayList.add(companyModel);
				}
				updateListView();
			}

		} catch (JSONException e) {
			// Any parse failure, including a missing "data" array, ends here.
			alertBoxFinish("Somthing going wrong");
			e.printStackTrace();
		}
	}

	private void updateListView() {
		// A new adapter is built on each call over the shared arrayList.
		CompanyAdapter resultAdapter = new CompanyAdapter(arrayList, this);
		listCompany.setAdapter(resultAdapter);
	}

	public void startProfileView() {
		Intent intent = new Intent(getApplicationContext(),
				UserProfileActivity.class);
		startActivity(intent);
	}

}
