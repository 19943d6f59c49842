/*
 * Shows the member directory: pages of members fetched from a web service are parsed into
 * UserProfileModel objects and shown in a list. The list can be filtered by company name and
 * extended with a Load More footer. profileModels grows with every page, while
 * workingProfileModels mirrors the rows the adapter currently shows, so positions reported by the
 * adapter index into it. The latest_new_data preference is the paging cursor: it is reset to "0"
 * at start, sent with each request, and overwritten with the last comp_id parsed. Follow toggles
 * and edits returned from ViewProfileActivity update both lists in place.
 */
package com.app.ggma.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.ResultAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.BrandModel;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.FollowModel;
import com.app.ggma.model.RatingResultModel;
import com.app.ggma.model.UserModel;
import com.app.ggma.model.UserProfileModel;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {

	/**
	 * Every member loaded so far, in arrival order; pages are appended and the list is never
	 * cleared.
	 */
	private ArrayList<UserProfileModel> profileModels = new ArrayList<UserProfileModel>();
	/**
	 * The rows the adapter shows, either all of profileModels or the current search matches;
	 * adapter positions refer to this list.
	 */
	private ArrayList<UserProfileModel> workingProfileModels = new ArrayList<UserProfileModel>();

	/**
	 * Footer spinner for a Load More request; a new one is created for each such request.
	 */
	private ProgressBar progressBar;

	private ListView listResult;
	private EditText editsearch;
	private ResultAdapter resultAdapter;
	/**
	 * The footer button is recreated after every response, so a new instance replaces the one
	 * removed before each request.
	 */
	private Button btnLoadExtra;
	/**
	 * Set by the first Load More tap and never reset, so every later request swaps the button for
	 * the spinner.
	 */
	private boolean isStartLoad;

	/**
	 * False until the first page arrives; the first manageResult call builds the adapter, and
	 * later calls only refresh it.
	 */
	private boolean startView = false;
	private MenuItem menuSearch;
	/**
	 * Member count reported by the server; once profileModels reaches it, the Load More button is
	 * removed.
	 */
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);

		trackerScreen(getString(R.string.t_member_screen));

		initControl();
	}

	public void addFooterButton() {
		btnLoadExtra = new Button(this);
		btnLoadExtra.setText("Load More...");
		btnLoadExtra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isStartLoad = true;
				loadServer();
			}
		});
		listResult.addFooterView(btnLoadExtra);
	}

	public void addFooterProgress() {
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		listResult.addFooterView(progressBar);
	}

	private void initControl() {
		listResult = (ListView) findViewById(R.id.listResult);
		setTitleFont(getString(R.string.member));
		// Resets the paging cursor so the first request starts from the beginning rather than
		// after a value left from an earlier visit.
		updatePre("latest_new_data", "0");
		startDialogBar();
		loadServer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_menu, menu);
		editsearch = (EditText) menu.findItem(R.id.action_search)
				.getActionView();
		editsearch.setHint("");
		editsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering runs after every edit, always over the full loaded list.
				searchArrayList(s.toString());
			}
		});
		menuSearch = menu.findItem(R.id.action_search);
		menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clearing the text makes the watcher restore the full list before the keyboard is
				// hidden.
				editsearch.setText("");
				editsearch.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				editsearch.requestFocus();
				InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				return true;
			}
		});
		return true;
	}

	/**
	 * Matching is a case-insensitive substring test on the first company's name, so "tea" matches
	 * "Green Tea Co", and an empty string keeps every member. workingProfileModels is set to the
	 * matches and a new adapter replaces the old one, so adapter positions keep pointing at the
	 * right members.
	 */
	protected void searchArrayList(String string) {
		ArrayList<UserProfileModel> tempList = new ArrayList<UserProfileModel>();
		tempList.clear();
		for (int i = 0; i < profileModels.size(); i++) {
			// a member without company data has a null entry: only the empty search keeps it
			if (string.length() == 0 || (profileModels.get(i).getCompanyModels().get(0) != null
					&& profileModels.get(i).getCompanyModels().get(0)
					.getCompany_name().toLowerCase(Locale.US)
					.contains(string.toLowerCase(Locale.US)))) {
				tempList.add(profileModels.get(i));
			}
		}
		workingProfileModels.clear();
		workingProfileModels.addAll(tempList);
		resultAdapter = new ResultAdapter(tempList, false, this, 3, true);
		listResult.setAdapter(resultAdapter);
	}

	private void loadServer() {

		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			// The dialog is closed here because initControl opened it before calling in.
			closeDialogBar();
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			// From the first Load More tap on, the button is swapped for a spinner until the
			// response arrives.
			if (isStartLoad) {
				listResult.removeFooterView(btnLoadExtra);
				addFooterProgress();
			}

			String appUrl = "http://203.0.113.8/ggma/webservices/getAllMember.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("latest_id",
					preferences.getString("latest_new_data", "0")));
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id",
					preferences.getString("user_main_id", "0")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response, int Status) {
							// Every response closes the dialog, removes the spinner and adds a
							// fresh Load More button before parsing; manageResponse may remove
							// that button again once everything is loaded.
							closeDialogBar();
							listResult.removeFooterView(progressBar);
							addFooterButton();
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
	 * Each entry of "data" becomes one UserProfileModel holding company, brand and user lists plus
	 * joined brand names, follow data and rating data. When a section is absent, its list gets a
	 * single null, so the member still has one entry there, and that entry is null.
	 */
	private void manageResponse(String stringSearch) {
		try {
			JSONObject jsonObject = new JSONObject(stringSearch);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// "total" must be present, otherwise the JSONException sends the whole page to the
			// no-data alert.
			total = Integer.valueOf(jsonObject.getString("total"));
			if (jsonArray.length() != 0) {

				for (int indexVal = 0; indexVal < jsonArray.length(); indexVal++) {

					ArrayList<BrandModel> brandModels = new ArrayList<BrandModel>();
					ArrayList<CompanyModel> companyModels = new ArrayList<CompanyModel>();
					ArrayList<UserModel> userModels = new ArrayList<UserModel>();

					JSONObject objectData = jsonArray.getJSONObject(indexVal);

					// Company fields are read strictly: a missing key throws and aborts the rest
					// of the page. The brand and user sections below catch any error and append a
					// null instead.
					if (objectData.has("company_data")) {
						JSONArray objectCompany = objectData
								.getJSONArray("company_data");

						for (int j = 0; j < objectCompany.length(); j++) {
							CompanyModel companyModel = new CompanyModel();
							companyModel.setBrand_name(objectCompany
									.getJSONObject(j).getString("brand_name"));
							companyModel.setComp_id(objectCompany
									.getJSONObject(j).getString("comp_id"));
							companyModel.setMembership_no(objectCompany
									.getJSONObject(j).getString("membership_no"));
							companyModel.setCompany_name(objectCompany
									.getJSONObject(j).getString("company_name"));
							companyModel.setOff_address(objectCompany
									.getJSONObject(j).getString("off_address"));
							companyModel.setOff_number(objectCompany
									.getJSONObject(j).getString("off_number"));
							companyModel.setPincode(objectCompany
									.getJSONObject(j).getString("pincode"));
							companyModel.setFax(objectCompany.getJSONObject(j)
									.getString("fax"));
							companyModel.setEmail_id(objectCompany
									.getJSONObject(j).getString("email_id"));
							companyModel.setWebsite(objectCompany
									.getJSONObject(j).getString("website"));
							companyModel.setBrand_name(objectCompany
									.getJSONObject(j).getString("brand_name"));
							companyModel.setProduct_detail(objectCompany
									.getJSONObject(j)
									.getString("product_detail"));
							companyModel.setLogo(objectCompany.getJSONObject(j)
									.getString("logo"));
							companyModel.setYear(objectCompany.getJSONObject(j)
									.getString("year"));
							// The cursor is overwritten with each comp_id in turn, so after the
							// page it holds the last company id parsed, which the next request
							// sends as latest_id.
							updatePre("latest_new_data",
									objectCompany.getJSONObject(j).getString(
											"comp_id"));
							companyModels.add(companyModel);
						}
					} else {
						companyModels.add(null);
					}
					if (objectData.has("brand_data")) {
						try {
							JSONArray objectBrand = objectData
									.getJSONArray("brand_data");
							for (int j = 0; j < objectBrand.length(); j++) {
								BrandModel brandModel = new BrandModel();
								brandModel.setUser_id(objectBrand
										.getJSONObject(j).getString("user_id"));
								brandModel.setComp_id(objectBrand
										.getJSONObject(j).getString("comp_id"));
								brandModel.setName(objectBrand.getJSONObject(j)
										.getString("name"));
								brandModel.setBrd_ads_id(objectBrand
										.getJSONObject(j)
										.getString("brd_ads_id"));
								brandModel.setBrd_id(objectBrand
										.getJSONObject(j).getString("brd_id"));
								brandModel.setTime_start(objectBrand
										.getJSONObject(j).getString(
												"time_start"));
								brandModel.setTime_end(objectBrand
										.getJSONObject(j).getString("time_end"));
								brandModel.setGrade(objectBrand
										.getJSONObject(j).getString("grade"));
								brandModels.add(brandModel);
							}
						} catch (Exception e) {
							brandModels.add(null);
						}
					} else {
						brandModels.add(null);
					}

					if (objectData.has("user_data")) {
						try {
							JSONArray objectUser = objectData
									.getJSONArray("user_data");
							for (int j = 0; j < objectUser.length(); j++) {
								UserModel userModel = new UserModel();
								userModel.setUser_id(objectUser
										.getJSONObject(j).getString("user_id"));
								userModel.setName(objectUser.getJSONObject(j)
										.getString("name"));
								userModel.setMobile_no(objectUser
										.getJSONObject(j)
										.getString("mobile_no"));
								userModel.setPhoto(objectUser.getJSONObject(j)
										.getString("photo"));
								userModel.setBlood_group(objectUser
										.getJSONObject(j)
										.getString("blood_group"));
								userModel.setBirth_date(objectUser
										.getJSONObject(j)
										.getString("birth_date"));
								userModels.add(userModel);
							}
						} catch (Exception e) {
							userModels.add(null);
						}
					} else {
						userModels.add(null);
					}
					StringBuilder brandName = new StringBuilder();

					try {
						JSONArray array = objectData
								.getJSONArray("brand_detail");
						for (int i = 0; i < array.length(); i++) {
							// Names are joined as "a, b, "; a missing or malformed brand_detail
							// leaves the builder empty.
							brandName.append(array.get(i) + ", ");
						}
					} catch (Exception e) {
						brandName.append("");
					}

					String userBrand = "";

					// Drop the trailing separator left by the loop above
					if (brandName.toString().length() != 0) {
						// For "Alpha, Beta, " trim gives "Alpha, Beta," and dropping the last
						// character gives "Alpha, Beta".
						userBrand = brandName.toString().trim();
						userBrand = userBrand.substring(0,
								userBrand.length() - 1);
					}
					FollowModel followModel = new FollowModel();

					try {
						JSONObject followObject = objectData
								.getJSONObject("follow");
						followModel.setFav_detail(followObject
								.getString("fav_detail"));
						followModel.setFav_count(followObject
								.getString("fav_count"));
					} catch (Exception e) {
						// Without a follow object the member counts as not followed, with zero
						// followers.
						followModel.setFav_detail("false");
						followModel.setFav_count("0");
					}

					RatingResultModel resultModel = new RatingResultModel();

					try {
						JSONObject ratingObject = objectData
								.getJSONObject("rating");
						resultModel.setRating_count(ratingObject
								.getString("rating_count"));
						resultModel.setRating_average(ratingObject
								.getString("rating_average"));
						resultModel.setRating_my_comment(ratingObject
								.getString("rating_my_comment"));
						resultModel.setRating_my_rating(ratingObject
								.getString("rating_my_rating"));
					} catch (Exception e) {
						// Without a rating object the member gets zero counts and an empty
						// comment.
						resultModel.setRating_count("0");
						resultModel.setRating_average("0");
						resultModel.setRating_my_comment("");
						resultModel.setRating_my_rating("0");
					}

					// indexVal is the position within this page, not within profileModels, so it
					// restarts at 0 on every page.
					profileModels
							.add(new UserProfileModel(brandModels,
									companyModels, userModels, indexVal,
									userBrand, followModel,
									resultModel));

				}
				if (profileModels.size() != 0) {
					preToast(getString(R.string.data_loaded));
					// Compares the server total with all members loaded so far: pages of 20, 20
					// and 5 against a total of 45 remove the button added by the callback. An
					// empty page leaves the button in place.
					if (total == profileModels.size()) {
						listResult.removeFooterView(btnLoadExtra);
					}
					manageResult(profileModels);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alertBox(getString(R.string.no_data_found));
		}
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

	/**
	 * Receives the full profileModels list; the adapter is created on the first call only.
	 */
	private void manageResult(ArrayList<UserProfileModel> profileModels) {
		if (!startView) {
			workingProfileModels.clear();
			workingProfileModels.addAll(profileModels);
			resultAdapter = new ResultAdapter(profileModels, false, this, 3,
					true);
			listResult.setAdapter(resultAdapter);
		}

		if (!startView) {
			startView = true;
		}

		// The working list is reset to all members, then narrowed again if search text is typed;
		// that search also puts in a new adapter.
		workingProfileModels.clear();
		workingProfileModels.addAll(profileModels);
		// a search still typed filters the grown list too, so the rows shown are the working list
		if (editsearch != null && editsearch.getText().length() != 0) {
			searchArrayList(editsearch.getText().toString());
		}
		resultAdapter.refresh(workingProfileModels);
		// Keep the current scroll position after the list grows
		int index = listResult.getFirstVisiblePosition();
		View v = listResult.getChildAt(0);
		// With row 12 first and scrolled 30 px past its top, getTop gives -30 and the list is
		// restored to row 12 at -30; an empty list gives 0.
		int i = (v == null) ? 0 : v.getTop();
		listResult.setSelectionFromTop(index, i);
	}

	/**
	 * pos is an adapter position, so it indexes workingProfileModels. The stored count text is
	 * parsed, raised for "true" and lowered otherwise, so "4" becomes "5" on follow. The working
	 * list holds the same objects as profileModels, so the change shows in both lists.
	 */
	public void updateList(int pos, String value) {
		deBug("=> " + workingProfileModels.size());
		UserProfileModel profileModel = workingProfileModels.get(pos);
		FollowModel followModel = profileModel.getFollowModel();
		int mCount = Integer.valueOf(followModel.getFav_count());
		followModel.setFav_detail(value);
		if (value.equals("true")) {
			mCount++;
			callTrackerEvents(getString(R.string.t_member_screen),
					getString(R.string.t_click_follow), profileModel
							.getCompanyModels().get(0).getComp_id());
		} else {
			mCount--;
			callTrackerEvents(getString(R.string.t_member_screen),
					getString(R.string.t_click_unfollow), profileModel
							.getCompanyModels().get(0).getComp_id());
		}
		followModel.setFav_count(String.valueOf(mCount));
		profileModel.setFollowModel(followModel);
		workingProfileModels.set(pos, profileModel);
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces a member edited in ViewProfileActivity in both lists. Its index in the full list is
	 * found with indexOf on the object at pos before that slot is overwritten, because the old
	 * object can no longer be looked up afterwards. Any exception is caught and ignored.
	 */
	public void updateArray(int pos, UserProfileModel profileModel) {
		try {
			deBug("U => " + workingProfileModels.size());
			int full = profileModels.indexOf(workingProfileModels.get(pos));
			workingProfileModels.set(pos, profileModel);
			profileModels.set(full, profileModel);
			resultAdapter.refresh(workingProfileModels);
		} catch (Exception e) {
		}

	}

	public void callResultView(UserProfileModel dataObject, int mPosition,
			int typeActivity) {

		CompanyModel companyModel = dataObject.getCompanyModels().get(0);
		callTrackerEvents(getString(R.string.t_member_screen),
				getString(R.string.t_click_company), companyModel == null ? "0" : companyModel.getComp_id());

		Intent intent = new Intent(getApplicationContext(),
				ViewProfileActivity.class);
		intent.putExtra("dataObject", dataObject);
		intent.putExtra("pos", mPosition);
		// Request code 409 pairs with onActivityResult, which sends the edited member back into
		// the lists.
		startActivityForResult(intent, 409);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 101 is handled; the edited model is read from "data" and its list
		// position from "pos".
		if (requestCode == 409 && resultCode == 101) {
			UserProfileModel profileModel = (UserProfileModel) data.getExtras()
					.getSerializable("data");
			int pos = data.getExtras().getInt("pos");
			updateArray(pos, profileModel);
		}
	}

}
