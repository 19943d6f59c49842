/*
 * Fetches the members who share the blood group stored in preferences and lists them, with a live
 * search and a contact dialog. loadServer posts the blood group, and its callback passes the
 * response text to manageResponse, which fills arrayList and shows it through updateList. Typing
 * in the action-bar search field runs searchArrayList, which filters arrayList into a new list and
 * rebinds the adapter, leaving arrayList unchanged. Tapping a row stores that member's number and
 * name and opens a dialog whose three icons go through onClick to WhatsApp, SMS or a call using
 * the stored values. initScreen, loadServer, manageResponse, callDialogView and searchArrayList
 * are protected, so subclasses can override them.
 */
package com.app.ggma.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodGroupActivity extends BaseActivity implements View.OnClickListener{

	private EditText editsearch;
	private MenuItem menuSearch;
	private Dialog dialog;
	/**
	 * Number and name of the member whose dialog was opened last; onClick reads them when an icon
	 * is tapped.
	 */
	private String numString,nameString;
	TextView textSearch;
	ListView listView;
	/**
	 * The full, unfiltered result of the last load; searches read from it but never change it.
	 */
	ArrayList<UserModel> arrayList = new ArrayList<UserModel>();
	// the screen the contact dialog's taps are tracked under
	int screenName = R.string.t_blood_group_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birtday);
		initScreen();
		listView = (ListView)findViewById(R.id.listDate);
		textSearch = (TextView)findViewById(R.id.textSearch);
		loadServer();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/*
			 * Opens the contact dialog for the clicked member
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserModel userModel = (UserModel) parent.getAdapter().getItem(position);
				callDialogView(userModel.getMobile_no(), userModel.getName());
			}
		});
	}


	/**
	 * Title and tracking of the screen; BirthdayActivity shows the same list for its own search
	 */
	protected void initScreen() {
		// The blood group falls back to "1" when none is stored, the same default loadServer
		// sends.
		setTitleFont("Bloog group : "+preferences.getString("blood_group", "1"));
		trackerScreen(getString(R.string.t_blood_group_screen));
		callTrackerEvents(getString(R.string.t_blood_group_screen), getString(R.string.t_search_blood_group_by_user), preferences.getString("blood_group", "1"));
	}

	protected void callDialogView(String mobile_no, String name) {
		// A new dialog is created on each tap and replaces the field, so onClick checks and
		// dismisses the most recent one.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_caller);
		setNumString(mobile_no);
		setNameString(name);

		TextView textView = (TextView)dialog.findViewById(R.id.textM);
		textView.setText("Contact them via : ");

		ImageView imageViewWhts = (ImageView) dialog.findViewById(R.id.imgWhatsup);
		imageViewWhts.setOnClickListener(this);

		ImageView imageViewCall = (ImageView) dialog.findViewById(R.id.imgCall);
		imageViewCall.setOnClickListener(this);

		ImageView imageViewMsg = (ImageView) dialog.findViewById(R.id.imgMsg);
		imageViewMsg.setOnClickListener(this);


		dialog.show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_menu, menu);  

		// The search menu's action view must be an EditText, or this cast throws
		// ClassCastException.
		editsearch = (EditText)menu.findItem(R.id.action_search).getActionView();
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
				// The list is filtered again after every edit, working from arrayList each time.
				searchArrayList(s.toString());
			}
		});


		menuSearch = menu.findItem(R.id.action_search);

		menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				editsearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clearing the text fires afterTextChanged with "", and since every string
				// contains "" the full list comes back when the search closes.
				editsearch.setText("");
				editsearch.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
				return true;
			}
		});
		return true;
	}

	protected void searchArrayList(String search){
		ArrayList<UserModel> arrayList2 = new ArrayList<UserModel>();
		arrayList2.clear();
		for (int i = 0; i < arrayList.size(); i++) {
			// Matching ignores case on the name and on "other", which holds the company name:
			// "sha" matches a member named "Shah" or one whose company contains "Sharma".
			if (arrayList.get(i).getName().toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US)) 
					|| arrayList.get(i).getOther().toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) {
				arrayList2.add(arrayList.get(i));
			}
		}
		updateList(arrayList2);
	}

	protected void loadServer() {

		// Unlike the black list screen, the progress dialog is started only once the network check
		// passes, so there is nothing to close on the offline path.
		if(!otherUtils.isNetworkAvailable(getApplicationContext())){
			alertBox(getString(R.string.no_internet_connection_found));
		}else{
			startDialogBar();
			String appUrl = "http://203.0.113.8/ggma/webservices/getBloodGroup.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("blood_group", preferences.getString("blood_group", "1")));	
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody, new Webservicecallback() {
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

	protected void manageResponse(String response) {

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Clearing first means a reload replaces the rows rather than appending to them.
			arrayList.clear();
			for (int j = 0; j < jsonArray.length(); j++) {
				UserModel userModel = new UserModel();
				userModel.setUser_id(jsonArray.getJSONObject(j).getString("user_id"));
				userModel.setName(jsonArray.getJSONObject(j).getString("name"));
				userModel.setMobile_no(jsonArray.getJSONObject(j).getString("mobile_no"));
				userModel.setPhoto(jsonArray.getJSONObject(j).getString("photo"));
				userModel.setBlood_group(jsonArray.getJSONObject(j).getString("blood_group"));
				userModel.setBirth_date(jsonArray.getJSONObject(j).getString("birth_date"));
				// The company name is kept in "other" so the search can match on it.
				userModel.setOther(jsonArray.getJSONObject(j).getString("company_name"));
				arrayList.add(userModel);
			}
			updateList(arrayList);
		} catch (JSONException e) {
			// A missing key in any row ends parsing here; rows read before it stay in arrayList,
			// but the list view isn't rebound.
			e.printStackTrace();
			alertBox(getString(R.string.no_data_found));
		}	
	}

	private void updateList(ArrayList<UserModel> arrayList2) {
		// The count shows the size of the list passed in, so after a search it counts only the
		// matches.
		textSearch.setText("Result found : "+arrayList2.size()); 
		DetailsAdapter adapter = new DetailsAdapter(arrayList2, getApplicationContext());
		listView.setAdapter(adapter);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag=super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the chosen action starts.
		if(dialog.isShowing()){
			dialog.dismiss();
		}

		switch (v.getId()) {
		case R.id.imgWhatsup:
			callTrackerEvents(getString(screenName), getString(R.string.t_click_on_whatsapp), "");
			callWhatsApp(getNumString(),getNameString());

			break;
		case R.id.imgMsg:
			callTrackerEvents(getString(screenName), getString(R.string.t_click_on_message), "");
			callSMS(getNumString());
			break;
		case R.id.imgCall:
			callTrackerEvents(getString(screenName), getString(R.string.t_call_button_click), "");
			callHappan(getNumString());
			break;
		default:
			break;
		}

	}

	public void setNumString(String numString) {
		this.numString = numString;
	}

	public String getNumString() {
		return numString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getNameString() {
		return nameString;
	}
}
