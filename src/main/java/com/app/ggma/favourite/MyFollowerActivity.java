/*
 * Shows the followers page. On each view creation it posts the stored user id and company id to
 * the followers endpoint and parses the JSON reply into MyFolloerModel rows. It then shows those
 * rows through MyFollowerAdapter. Every reply clears and refills one shared list, so a reload
 * replaces the rows rather than appending to them.
 */
package com.app.ggma.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.ggma.BaseFragment;
import com.app.ggma.R;
import com.app.ggma.adapter.MyFollowerAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.MyFolloerModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of FavouriteViewpager: the users who follow the user's company.
 */
public class MyFollowerActivity extends BaseFragment {

	private ListView listResult;
	/**
	 * Reused across reloads and cleared at the start of each parse.
	 */
	private ArrayList<MyFolloerModel> arrayList = new ArrayList<MyFolloerModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listResult = (ListView) view.findViewById(R.id.listResult);
		loadServer();
		return view;
	}

	private void loadServer() {
		if (!otherUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			String appUrl = WEB_URL + GETMYFOLLOWER;
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
			// The company id falls back to an empty string when none is stored.
			nameValuePairsBody.add(new BasicNameValuePair("comp_id", preferences.getString("comp_id", "")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody, new Webservicecallback() {
				@Override
				public void setResponse(Object response, int responseCode) {
					// No progress dialog is shown here; the reply goes straight to parsing.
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

	private void manageResponse(String response) {
		try {
			// The reply must be an object whose "data" array holds entries with name, comp_id,
			// company_name and time_stamp. A non-JSON reply or a missing key throws, the error is
			// printed, and no new adapter is set.
			JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
			arrayList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				MyFolloerModel model = new MyFolloerModel();
				model.setName(jsonArray.getJSONObject(i).getString("name"));
				model.setComp_id(jsonArray.getJSONObject(i).getString("comp_id"));
				model.setCompany_name(jsonArray.getJSONObject(i).getString("company_name"));
				model.setTime_stamp(jsonArray.getJSONObject(i).getString("time_stamp"));
				arrayList.add(model);
			}
			// An empty array still gets an adapter, set after the toast, so the list shows no
			// rows.
			if (arrayList.size() == 0) {
				preToast(getString(R.string.no_data_found));
			}
			listResult.setAdapter(new MyFollowerAdapter(this, arrayList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
