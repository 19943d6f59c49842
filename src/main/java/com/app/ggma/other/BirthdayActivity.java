package com.app.ggma.other;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.DetailsAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.UserModel;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's birthdays of the members, with a filter and the call/SMS/WhatsApp dialog of
 * BloodGroupActivity. Opened from the home menu, after verification and by a reminder push.
 */
public class BirthdayActivity extends BaseActivity implements View.OnClickListener {

	private Dialog dialog;
	private UserModel selectedUser;
	private TextView textSearch;
	private ListView listView;
	private ArrayList<UserModel> arrayList = new ArrayList<UserModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birtday);
		setTitleFont(getString(R.string.today_birthday));
		trackerScreen(getString(R.string.t_birthday_screen));
		initControl();
		loadServer();
	}

	private void initControl() {
		listView = (ListView) findViewById(R.id.listDate);
		textSearch = (TextView) findViewById(R.id.textSearch);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callDialogView((UserModel) parent.getAdapter().getItem(position));
			}
		});
	}

	private void callDialogView(UserModel userModel) {
		selectedUser = userModel;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_caller);
		((TextView) dialog.findViewById(R.id.textM)).setText(R.string.contact_via_);
		dialog.findViewById(R.id.imgWhatsup).setOnClickListener(this);
		dialog.findViewById(R.id.imgCall).setOnClickListener(this);
		dialog.findViewById(R.id.imgMsg).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_menu, menu);
		final EditText editsearch = (EditText) menu.findItem(R.id.action_search).getActionView();
		editsearch.setHint("");
		editsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchArrayList(s.toString().toLowerCase(Locale.US));
			}
		});
		menu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				editsearch.requestFocus();
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				editsearch.setText("");
				return true;
			}
		});
		return true;
	}

	private void searchArrayList(String search) {
		ArrayList<UserModel> arrayList2 = new ArrayList<UserModel>();
		for (UserModel userModel : arrayList) {
			if (userModel.getName().toLowerCase(Locale.US).contains(search)
					|| userModel.getOther().toLowerCase(Locale.US).contains(search)) {
				arrayList2.add(userModel);
			}
		}
		updateList(arrayList2);
	}

	private void loadServer() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + GET_TODAY_BIRTHDAY,
					new ArrayList<NameValuePair>(), new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {
							closeDialogBar();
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
			JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
			arrayList.clear();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject object = jsonArray.getJSONObject(j);
				UserModel userModel = new UserModel();
				userModel.setUser_id(object.getString("user_id"));
				userModel.setName(object.getString("name"));
				userModel.setMobile_no(object.getString("mobile_no"));
				userModel.setPhoto(object.getString("photo"));
				userModel.setBlood_group(object.getString("blood_group"));
				userModel.setBirth_date(object.getString("birth_date"));
				userModel.setOther(object.getString("company_name"));
				arrayList.add(userModel);
			}
			updateList(arrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateList(ArrayList<UserModel> arrayList2) {
		textSearch.setText("Result found : " + arrayList2.size());
		listView.setAdapter(new DetailsAdapter(arrayList2, getApplicationContext()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.imgWhatsup:
			callTrackerEvents(getString(R.string.t_birthday_screen), getString(R.string.t_click_on_whatsapp), "");
			callWhatsApp(selectedUser.getMobile_no(), selectedUser.getName());
			break;
		case R.id.imgMsg:
			callTrackerEvents(getString(R.string.t_birthday_screen), getString(R.string.t_click_on_message), "");
			callSMS(selectedUser.getMobile_no());
			break;
		case R.id.imgCall:
			callTrackerEvents(getString(R.string.t_birthday_screen), getString(R.string.t_call_button_click), "");
			callHappan(selectedUser.getMobile_no());
			break;
		default:
			break;
		}
	}
}
