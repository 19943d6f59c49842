/*
 * Turns a cached JSON search result into a list of member profiles, shows it sorted, and lets the
 * user filter it by company name. initControl reads the category name from the intent and the
 * "result_data" preference string, and hands the string to manageResponse. manageResponse fills
 * profileModels, then calls manageResult and searchArrayList(""). manageResult sorts a list in
 * place, copies it into workingProfileModels and binds a new ResultAdapter. The adapter and the
 * profile screen report back by position in workingProfileModels through updateList, updateArray,
 * callResultView and onActivityResult.
 */
package com.app.ggma.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.ResultAdapter;
import com.app.ggma.model.BrandModel;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.FollowModel;
import com.app.ggma.model.RatingResultModel;
import com.app.ggma.model.UserModel;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity {

	private ListView listResult;
	public String catName;

	/**
	 * Every profile parsed from the response; searches always filter this list, never the
	 * displayed one.
	 */
	private ArrayList<UserProfileModel> profileModels = new ArrayList<UserProfileModel>();
	/**
	 * Copy of the list the adapter currently shows, so a position reported by the adapter indexes
	 * the same profile here.
	 */
	private ArrayList<UserProfileModel> workingProfileModels = new ArrayList<UserProfileModel>();
	private TextView textSearch;
	private ResultAdapter resultAdapter;

	private EditText editsearch;
	private MenuItem menuSearch;
	/**
	 * Defaults to "0" and is replaced only when the launching intent carries a "searchComp" extra.
	 */
	public String searchComp = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		initControl();
	}

	/**
	 * Must run after setContentView, because the view lookups return null before the layout is
	 * set.
	 */
	private void initControl() {
		textSearch = (TextView) findViewById(R.id.textSearch);
		listResult = (ListView) findViewById(R.id.listResult);

		Bundle bundle = getIntent().getExtras();
		// Without extras, catName stays null and the title and tracking calls receive null.
		if (bundle != null) {
			catName = bundle.getString("cat_name");
			if (bundle.containsKey("searchComp")) {
				searchComp = bundle.getString("searchComp");
			}
		}

		setTitleFont(catName);

		trackerScreen(getString(R.string.t_result_screen));

		callTrackerEvents(getString(R.string.t_result_screen),
				getString(R.string.t_search), catName);

		// A missing preference yields an empty string; the JSONObject constructor then throws and
		// manageResponse shows the no-data alert.
		String stringSearch = preferences.getString("result_data", "");

		manageResponse(stringSearch);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Gingerbread and older use a plain menu item that opens callCustomSearchDialog. Newer
		// versions get an inline EditText action view that filters as the user types.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			getSupportMenuInflater().inflate(R.menu.search_menu_old, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.search_menu, menu);

			editsearch = (EditText) menu.findItem(R.id.action_search)
					.getActionView();
			editsearch.setHint("");
			editsearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					searchArrayList(s.toString());
				}
			});

			menuSearch = menu.findItem(R.id.action_search);
			menuSearch
					.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							// Clearing the text fires afterTextChanged with an empty string, which
							// restores the unfiltered list.
							editsearch.setText("");
							editsearch.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editsearch.getWindowToken(), 0);
							return true;
						}

						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							callTrackerEvents(
									getString(R.string.t_result_screen),
									getString(R.string.t_click_search_button_),
									"");
							editsearch.requestFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
							return true;
						}
					});
		}
		return true;
	}

	/**
	 * Case-insensitive substring match on the first company's name of each profile. For example,
	 * "tex" matches "Textile Corp". An empty string matches every profile whose name can be read.
	 * A profile stored with a null company entry throws inside the inner try and is left out, so
	 * such profiles never appear even for an empty search.
	 */
	protected void searchArrayList(final String string) {
		try {
			ArrayList<UserProfileModel> tempList = new ArrayList<UserProfileModel>();
			tempList.clear();

			for (int i = 0; i < profileModels.size(); i++) {
				try {
					String temp = profileModels.get(i)
							.getCompanyModels().get(0).getCompany_name();

					if (temp.toLowerCase(Locale.US).contains(
							string.toLowerCase(Locale.US))) {
						tempList.add(profileModels.get(i));

					}
				} catch (Exception e) {
				}
			}

			// Replaces the count written by manageResponse with the count of matching profiles.
			textSearch.setText(tempList.size()
					+ getString(R.string._result_found_by_search_));

			manageResult(tempList);
		} catch (Exception e) {
			preToast("No data found");
		}
	}

	/**
	 * Each element of "data" becomes one UserProfileModel whose index is its position in the
	 * array. Any JSONException outside the inner try blocks, including a missing key inside
	 * "company_data", abandons the whole parse and shows the no-data alert.
	 */
	private void manageResponse(String stringSearch) {
		try {
			ArrayList<CompanyModel> companyModels;
			ArrayList<UserModel> userModels;
			ArrayList<BrandModel> brandModels;

			JSONObject jsonObject = new JSONObject(stringSearch);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// An empty "data" array also ends in the no-data alert.
			if (jsonArray.length() != 0) {

				textSearch.setText(jsonArray.length()
						+ getString(R.string._result_found_by_search_));

				profileModels.clear();
				for (int indexVal = 0; indexVal < jsonArray.length(); indexVal++) {
					brandModels = new ArrayList<BrandModel>();
					companyModels = new ArrayList<CompanyModel>();
					userModels = new ArrayList<UserModel>();
					JSONObject objectData = jsonArray.getJSONObject(indexVal);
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
									.getJSONObject(j).getString(
											"membership_no"));
							companyModel.setCompany_name(objectCompany
									.getJSONObject(j).getString("company_name"));
							companyModel.setOff_address(objectCompany
									.getJSONObject(j).getString("off_address"));
							String numberVal = objectCompany.getJSONObject(j)
									.getString("off_number");
							// Prefix 10-digit mobile numbers with the Indian country code
							if (numberVal.length() == 10
									&& (numberVal.startsWith("9")
											|| numberVal.startsWith("8") || numberVal
											.startsWith("7"))) {
								numberVal = "+91" + numberVal;
							}
							companyModel.setOff_number(numberVal);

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
									.getJSONObject(j).getString("product_detail"));
							companyModel.setLogo(objectCompany.getJSONObject(j)
									.getString("logo"));
							companyModel.setYear(objectCompany.getJSONObject(j)
									.getString("year"));

							companyModels.add(companyModel);
						}
					} else {
						// A single null placeholder keeps the list non-empty. Code that reads
						// get(0) must expect null here.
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
								brandModel.setBrd_id(objectBrand.getJSONObject(
										j).getString("brd_id"));
								brandModel.setTime_start(objectBrand
										.getJSONObject(j)
										.getString("time_start"));
								brandModel.setTime_end(objectBrand
										.getJSONObject(j).getString("time_end"));
								brandModel.setGrade(objectBrand.getJSONObject(
										j).getString("grade"));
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

								String numberVal = objectUser
										.getJSONObject(j).getString("mobile_no");
								// Any 10-character mobile number gets "+91" prefixed, whatever its
								// first digit.
								if (numberVal.length() == 10) {
									numberVal = "+91" + numberVal;
								}
								userModel.setMobile_no(numberVal);

								userModel.setPhoto(objectUser.getJSONObject(j)
										.getString("photo"));
								userModel.setBlood_group(objectUser
										.getJSONObject(j).getString(
												"blood_group"));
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
							// Each entry is followed by ", ", so ["A","B"] gives "A, B, ".
							brandName.append(array.get(i) + ", ");
						}
					} catch (Exception e) {
						brandName.append("");
					}

					String userBrand = "";
					if (brandName.toString().length() != 0) {
						// trim drops the trailing space and substring drops the final comma, so
						// "A, B, " becomes "A, B". A missing or empty "brand_detail" leaves
						// userBrand empty.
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
						resultModel.setRating_count("0");
						resultModel.setRating_average("0");
						resultModel.setRating_my_comment("");
						resultModel.setRating_my_rating("0");
					}

					profileModels.add(new UserProfileModel(brandModels,
							companyModels, userModels, indexVal,
							userBrand, followModel, resultModel));
				}

				if (profileModels.size() == 0) {
					alertBoxFinish(getString(R.string.no_data_found) + " in "
							+ catName);
				} else {
					// Binds the full sorted list first. searchArrayList("") then rebinds it with
					// only the profiles that have a readable company name and sets the count text.
					manageResult(profileModels);
					searchArrayList("");
				}
			} else {
				alertBoxFinish(getString(R.string.no_data_found) + " in "
						+ catName);
			}
		} catch (JSONException e) {
			alertBoxFinish(getString(R.string.no_data_found) + " in " + catName);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search_old:
			callCustomSearchDialog();
			break;

		case android.R.id.home:
			onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the search and home items as handled so the superclass does not
		// process them again.
		return true;
	}

	private void callCustomSearchDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText edittext = new EditText(getApplicationContext());

		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.company_name_brand_category);

		alert.setView(edittext);

		alert.setPositiveButton("Search",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String valString = edittext.getText().toString();
						// Blank or whitespace-only input is rejected. Other input is searched
						// untrimmed, so leading or trailing spaces take part in the match.
						if (valString.trim().length() == 0) {
							preToast(getString(R.string.please_enter_search_text));
						} else {
							searchArrayList(valString);
						}
					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();
	}

	/**
	 * Sorts the caller's list in place. When the caller passes profileModels, the master list
	 * itself is reordered.
	 */
	private void manageResult(ArrayList<UserProfileModel> profileModels2) {
		boolean isFlag = true;
		// Only the exact preference value "B" turns the adapter flag off; a missing value leaves
		// it true.
		if (preferences.getString("advType", "").equals("B")) {
			isFlag = false;
		}
		try {
			// Collections.sort is stable, so after the grade sort, profiles with equal grade keep
			// their rating order. Exceptions from either comparator are ignored, and the list is
			// then shown in whatever order it has reached.
			Collections.sort(profileModels2, UserProfileModel.COMPARE_BY_RATING);
			Collections.sort(profileModels2, UserProfileModel.COMPARE_BY_GRADE);
		} catch (Exception e) {
		}

		workingProfileModels.clear();
		workingProfileModels.addAll(profileModels2);

		// The adapter receives profileModels2 itself, while workingProfileModels holds a separate
		// copy in the same order.
		resultAdapter = new ResultAdapter(profileModels2, isFlag, this, 1, true);
		listResult.setAdapter(resultAdapter);
	}

	/**
	 * Called with a position in workingProfileModels and "true" for follow or anything else for
	 * unfollow. The count is parsed, adjusted and stored back as a string. For example, "3" with
	 * "true" becomes "4", and "3" with "false" becomes "2". A non-numeric fav_count makes
	 * Integer.valueOf throw.
	 */
	public void updateList(int pos, String value) {
		UserProfileModel profileModel = workingProfileModels.get(pos);
		FollowModel followModel = profileModel.getFollowModel();
		int mCount = Integer.valueOf(followModel.getFav_count());
		// The FollowModel object is shared with the adapter's list and with profileModels, so
		// changing it here updates every list that holds this profile.
		followModel.setFav_detail(value);
		if (value.equals("true")) {
			mCount++;
			callTrackerEvents(
					getString(R.string.t_member_screen),
					getString(R.string.t_click_follow),
					profileModel.getCompanyModels().get(0).getComp_id());
		} else {
			--mCount;
			callTrackerEvents(
					getString(R.string.t_member_screen),
					getString(R.string.t_click_unfollow),
					profileModel.getCompanyModels().get(0).getComp_id());
		}
		followModel.setFav_count(String.valueOf(mCount));
		profileModel.setFollowModel(followModel);
		workingProfileModels.set(pos, profileModel);
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces a profile edited elsewhere in both lists. The full-list index is found with
	 * indexOf, which relies on UserProfileModel.equals, before the working entry is overwritten.
	 * Any exception is swallowed, and the adapter is then not refreshed.
	 */
	public void updateArray(int pos, UserProfileModel profileModel) {
		try {
			int full = profileModels.indexOf(workingProfileModels.get(pos));
			workingProfileModels.set(pos, profileModel);
			profileModels.set(full, profileModel);
			resultAdapter.refresh(workingProfileModels);
		} catch (Exception e) {

		}
	}

	/**
	 * typeActivity is not read here. The profile and its list position travel to the profile
	 * screen so the result can be matched back to the same row.
	 */
	public void callResultView(final UserProfileModel dataObject, int mPosition,
			int typeActivity) {
		callTrackerEvents(getString(R.string.t_result_screen),
				getString(R.string.t_click_company), dataObject
						.getCompanyModels().get(0).getComp_id());

		Intent intent = new Intent(getApplicationContext(),
				ViewProfileActivity.class);
		// The profile is passed as a Serializable extra, so the profile screen works on its own
		// deserialized object rather than on this list entry.
		intent.putExtra("dataObject", dataObject);
		intent.putExtra("pos", mPosition);
		// 409 is the request code that onActivityResult checks for.
		startActivityForResult(intent, 409);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if we got the expected request code
		if (requestCode == 409) {
			// Only result code 101 carries an edited profile under "data" and its position under
			// "pos". Other result codes leave the lists unchanged.
			if (resultCode == 101) {
				UserProfileModel profileModel = (UserProfileModel) data
						.getExtras().getSerializable("data");
				int pos = data.getExtras().getInt("pos");
				updateArray(pos, profileModel);
			}
		}
	}

}
