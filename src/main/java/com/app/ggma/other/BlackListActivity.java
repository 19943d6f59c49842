/*
 * Loads the signed-in user's black list from a web service and shows each entry in a list.
 * loadServer checks the network and posts user_main_id from preferences; the async callback passes
 * the response text to manageResponse. manageResponse turns each element of "data" into a
 * UserProfileModel built from company, brand and user lists, a joined brand string, and follow and
 * rating models. manageResult binds profileModels to a ResultAdapter and copies them into
 * workingProfileModels, which updateList, updateArray and the profile screen's result then change
 * by position. callResultView opens ViewProfileActivity with request code 409, and a result code
 * of 101 replaces the entry at the returned position.
 */
package com.app.ggma.other;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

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
import com.app.ggma.profile.ViewProfileActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity{

	private ListView listResult;
	private ResultAdapter resultAdapter;
	/**
	 * Entries parsed from the response, in response order; this is the list handed to the adapter.
	 */
	private ArrayList<UserProfileModel> profileModels = new ArrayList<UserProfileModel>();
	/**
	 * Holds the same model objects as profileModels, because addAll copies references, so edits to
	 * a model through this list show up in the adapter's rows too.
	 */
	private ArrayList<UserProfileModel> workingProfileModels = new ArrayList<UserProfileModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		trackerScreen(getString(R.string.t_blacklist_screen));
		initControl();
	}


	private void initControl() {
		listResult = (ListView)findViewById(R.id.listResult);
		setTitleFont(getString(R.string.black_list));
		// Resets the stored "latest" value; manageResponse overwrites it with each company's
		// comp_id, so after parsing it holds the comp_id of the last company read.
		updatePre("latest", "0");
		// The progress dialog opened here is closed on both paths of loadServer: directly when
		// offline, or in the web service callback.
		startDialogBar();
		loadServer();
	}

	private void loadServer() {

		if(!otherUtils.isNetworkAvailable(getApplicationContext())){
			closeDialogBar();
			alertBox(getString(R.string.no_internet_connection_found));
		}else{
			String appUrl = "http://203.0.113.8/ggma/webservices/getBlackList.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			// Falls back to "0" when no user_main_id is stored.
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));	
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

	private void manageResponse(String stringSearch) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(stringSearch);
			JSONArray jsonArray =jsonObject.getJSONArray("data");

			// An empty "data" array only shows a toast and no adapter is set, so the list stays
			// blank.
			if(jsonArray.length()==0){	
				preToast(getString(R.string.no_data_found));
			}else{
				for (int indexVal = 0; indexVal < jsonArray.length(); indexVal++) {
					ArrayList<BrandModel> brandModels = new ArrayList<BrandModel>();
					ArrayList<CompanyModel> companyModels = new ArrayList<CompanyModel>();
					ArrayList<UserModel> userModels = new ArrayList<UserModel>();

					JSONObject objectData = jsonArray.getJSONObject(indexVal);

					// A missing section still yields a one-element list holding null, so get(0) on
					// these lists has an element to return even without data.
					if(objectData.has("company_data")){
						JSONArray objectCompany =objectData.getJSONArray("company_data");
						for (int j = 0; j < objectCompany.length(); j++) {
							CompanyModel companyModel = new CompanyModel();
							companyModel.setBrand_name(objectCompany.getJSONObject(j).getString("brand_name"));
							companyModel.setComp_id(objectCompany.getJSONObject(j).getString("comp_id"));
							companyModel.setMembership_no(objectCompany.getJSONObject(j).getString("membership_no"));
							companyModel.setCompany_name(objectCompany.getJSONObject(j).getString("company_name"));
							companyModel.setOff_address(objectCompany.getJSONObject(j).getString("off_address"));
							companyModel.setOff_number(objectCompany.getJSONObject(j).getString("off_number"));
							companyModel.setPincode(objectCompany.getJSONObject(j).getString("pincode"));
							companyModel.setFax(objectCompany.getJSONObject(j).getString("fax"));
							companyModel.setEmail_id(objectCompany.getJSONObject(j).getString("email_id"));
							companyModel.setWebsite(objectCompany.getJSONObject(j).getString("website"));
							companyModel.setBrand_name(objectCompany.getJSONObject(j).getString("brand_name"));
							companyModel.setProduct_detail(objectCompany.getJSONObject(j).getString("product_detail"));
							companyModel.setLogo(objectCompany.getJSONObject(j).getString("logo"));
							companyModel.setYear(objectCompany.getJSONObject(j).getString("year"));
							// The company loop has no inner try, so a company missing any of these
							// keys throws JSONException and aborts the whole parse into the outer
							// catch.
							updatePre("latest", objectCompany.getJSONObject(j).getString("comp_id"));
							companyModels.add(companyModel);
						}
					}else{
						companyModels.add(null);
					}
					if(objectData.has("brand_data")){
						try {
							JSONArray objectBrand =objectData.getJSONArray("brand_data");
							for (int j = 0; j < objectBrand.length(); j++) {
								BrandModel brandModel = new BrandModel();
								brandModel.setUser_id(objectBrand.getJSONObject(j).getString("user_id"));
								brandModel.setComp_id(objectBrand.getJSONObject(j).getString("comp_id"));
								brandModel.setName(objectBrand.getJSONObject(j).getString("name"));
								brandModel.setBrd_ads_id(objectBrand.getJSONObject(j).getString("brd_ads_id"));
								brandModel.setBrd_id(objectBrand.getJSONObject(j).getString("brd_id"));
								brandModel.setTime_start(objectBrand.getJSONObject(j).getString("time_start"));
								brandModel.setTime_end(objectBrand.getJSONObject(j).getString("time_end"));
								brandModel.setGrade(objectBrand.getJSONObject(j).getString("grade"));
								brandModels.add(brandModel);
							}
						} catch (Exception e) {
							// A parse error partway through keeps the brands already added and
							// appends a null after them.
							brandModels.add(null);
						}
					}else{
						brandModels.add(null);
					}
					if(objectData.has("user_data")){
						try {
							JSONArray objectUser =objectData.getJSONArray("user_data");
							for (int j = 0; j < objectUser.length(); j++) {
								UserModel userModel = new UserModel();
								userModel.setUser_id(objectUser.getJSONObject(j).getString("user_id"));
								userModel.setName(objectUser.getJSONObject(j).getString("name"));
								userModel.setMobile_no(objectUser.getJSONObject(j).getString("mobile_no"));
								userModel.setPhoto(objectUser.getJSONObject(j).getString("photo"));
								userModel.setBlood_group(objectUser.getJSONObject(j).getString("blood_group"));
								userModel.setBirth_date(objectUser.getJSONObject(j).getString("birth_date"));
								userModels.add(userModel);
							}
						} catch (Exception e) {
							userModels.add(null);
						}
					}else{
						userModels.add(null);
					}

					StringBuilder brandName = new StringBuilder();
					try {
						// When brand_detail is missing or isn't an array, brandName stays empty
						// and userBrand ends up "".
						JSONArray array = objectData.getJSONArray("brand_detail");

						for (int i = 0; i < array.length(); i++) {
							brandName.append(array.get(i)+", ");
						}

					} catch (Exception e) {
						brandName.append("");
					}

					// Drop the trailing separator left by the loop above
					String userBrand = "";
					if(brandName.toString().length()!=0){
						userBrand= brandName.toString().trim();
						// For ["A","B"] the loop builds "A, B, ", trim gives "A, B," and this
						// substring gives "A, B".
						userBrand=userBrand.substring(0, userBrand.length()-1);
					}

					FollowModel followModel = new FollowModel();
					// A missing or incomplete follow object falls back to not followed with a
					// count of "0".
					try {
						JSONObject followObject = objectData.getJSONObject("follow");
						followModel.setFav_detail(followObject.getString("fav_detail"));
						followModel.setFav_count(followObject.getString("fav_count"));
					} catch (Exception e) {
						followModel.setFav_detail("false");
						followModel.setFav_count("0");
					}

					RatingResultModel resultModel = new RatingResultModel();
					// A missing or incomplete rating object falls back to zero counts and an empty
					// comment.
					try {
						JSONObject ratingObject = objectData.getJSONObject("rating");
						resultModel.setRating_count(ratingObject.getString("rating_count"));
						resultModel.setRating_average(ratingObject.getString("rating_average"));
						resultModel.setRating_my_comment(ratingObject.getString("rating_my_comment"));
						resultModel.setRating_my_rating(ratingObject.getString("rating_my_rating"));
					} catch (Exception e) {
						resultModel.setRating_count("0");
						resultModel.setRating_average("0");
						resultModel.setRating_my_comment("");
						resultModel.setRating_my_rating("0");
					}

					// indexVal, the element's position in the response array, is stored with the
					// entry.
					profileModels.add(new UserProfileModel(brandModels, companyModels, userModels, indexVal, userBrand, followModel, resultModel));
				}
				if(profileModels.size()==0){
					preToast(getString(R.string.no_data_found));
				}else{
					manageResult();
				}
			}
		} catch (JSONException e) {
			// Reached for malformed JSON, a missing "data" key or a missing company field; entries
			// added before the failure stay in profileModels but are never shown.
			preToast(getString(R.string.no_data_found));
			e.printStackTrace();
		}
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

	private void manageResult() {
		// The adapter is given profileModels itself, and workingProfileModels is refilled from it
		// on each call.
		resultAdapter = new ResultAdapter(profileModels, false, this, 2, false);
		workingProfileModels.clear();
		workingProfileModels.addAll(profileModels);
		listResult.setAdapter(resultAdapter);
	}


	/**
	 * Flips the follow state at pos and adjusts the count: with fav_count "3", value "true" gives
	 * "4" and any other value gives "2". A non-numeric count makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void updateList(int pos, String value) {
		UserProfileModel profileModel = workingProfileModels.get(pos);
		FollowModel followModel = profileModel.getFollowModel();
		int mCount = Integer.valueOf(followModel.getFav_count());
		followModel.setFav_detail(value);

		if(value.equals("true")){
			mCount = mCount +1;
		}else{
			mCount = mCount -1;
		}

		followModel.setFav_count(String.valueOf(mCount));
		profileModel.setFollowModel(followModel);
		workingProfileModels.set(pos, profileModel);
		resultAdapter.notifyDataSetChanged();
	}


	/**
	 * Replaces the whole entry and hands the working list to the adapter's refresh, rather than
	 * only notifying it as updateList does.
	 */
	public void updateArray(int pos, UserProfileModel workingProfileModel) {
		workingProfileModels.set(pos, workingProfileModel);
		resultAdapter.refresh(workingProfileModels);
	}


	// Opens the profile activity for the selected result
	public void callResultView(UserProfileModel dataObject, int mPosition, int typeActivity) {

		// An entry without company data holds a null company; its profile shows without one.
		CompanyModel companyModel = dataObject.getCompanyModels().get(0);
		// The tracker label falls back to an empty string when the entry has no company.
		callTrackerEvents(getString(R.string.t_blacklist_screen), getString(R.string.t_click_company), companyModel == null ? "" : companyModel.getComp_id());

		Intent intent = new Intent(getApplicationContext(), ViewProfileActivity.class);
		intent.putExtra("dataObject", dataObject);
		intent.putExtra("pos", mPosition);
		// Request code 409 is the one onActivityResult checks.
		startActivityForResult(intent, 409);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 409) {
			if (resultCode == 101) {
				// Result code 101 must carry a serializable UserProfileModel under "data" and the
				// entry's index under "pos".
				UserProfileModel dataObject = (UserProfileModel) data.getExtras().getSerializable("data");
				int pos = data.getExtras().getInt("pos");
				updateArray(pos, dataObject);
			}
		}
	}

}
