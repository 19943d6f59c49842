/*
 * Serves as the shared base for the app's Sherlock fragments. onCreateView builds the preference
 * store, a utility helper, and a Volley request queue with a bitmap-cached image loader; the other
 * methods rely on these, so subclasses must let it run first. Helper methods wrap preference
 * writes, a single progress dialog, toasts, alert boxes, database opening, and Google Analytics
 * screen and event hits. callCompanyDetails posts a company id and the stored user id through
 * GetDetailsAsyncTask and closes the dialog when the reply arrives. It then hands the JSON to
 * manageResponse, which builds one UserProfileModel per entry of the data array and opens
 * ViewProfileActivity with the first of them.
 */
package com.app.ggma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.database.DBAdapter;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.interfaces.Webkey;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.BrandModel;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.FollowModel;
import com.app.ggma.model.RatingResultModel;
import com.app.ggma.model.UserModel;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;
import com.app.ggma.utils.OtherUtils;
import com.app.ggma.volly.BitmapLruCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because this class implements Constant and Webkey, any constants those interfaces declare are in
 * scope unqualified here and in every subclass.
 */
public class BaseFragment extends SherlockFragment implements Constant, Webkey {
    static final public int PICK_GALLERY_IMAGE = 111;
    static final public int PICK_Camera_IMAGE = 2;
    public static final String TAG = "BaseActivity";
    static final public int UPLOAD_IMAGE_GALLERY = 222;
    public int GONE = View.GONE;
    public static int INVISIBLE = View.INVISIBLE;
    public static int VISIBLE = View.VISIBLE;
    public ActionBar actionBar;
    public DBAdapter dbAdapter;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public OtherUtils otherUtils;
    public Uri imageUri;
    public boolean IS_LOG =false;

    private ProgressDialog progress;


    /**
     * Holds the profiles parsed from the latest response and is reused across calls;
     * manageResponse clears it only once the data array is known to be non-empty, so an empty
     * reply leaves the earlier contents in place.
     */
    private ArrayList<UserProfileModel> profileModels = new ArrayList<UserProfileModel>();

    public ImageLoader imageLoaderVolley;
    public RequestQueue mRequestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transition override is applied to the host activity, not to the fragment.
        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        otherUtils = new OtherUtils();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mRequestQueue = Volley.newRequestQueue(getActivity());
        imageLoaderVolley = new ImageLoader(mRequestQueue,
                new BitmapLruCache(BitmapLruCache.getDefaultLruCacheSize()));
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created for this view; onCreateView makes a new one next time, so
        // requests still waiting on the old queue are not dispatched afterwards.
        mRequestQueue.stop();
    }

    /**
     * The application object is cast to GoogleAnalyticsApp, so the host app must be that class or
     * a ClassCastException is thrown. One event hit is sent with the given category, action and
     * label.
     */
    public void callTrackerEvents(String mCategory, String mAction, String mLabel) {
        // Get tracker.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(mCategory).setAction(mAction)
                .setLabel(mLabel).build());
    }

    /**
     * The screen name is set on the shared app tracker itself, so later hits sent through that
     * tracker also carry this name until it is set again.
     */
    public void trackerScreen(String screenName) {

        // Get tracker.
        Tracker mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Set screen name.
        mTracker.setScreenName(screenName);
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Google tracker event
     */
    public void onStart() {
        super.onStart();
        // Reports the host activity, not the fragment, to Analytics; onStop below reports the
        // matching stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Open db
     */
    public void openDB() {
        // An IOException from createDataBase is swallowed here, so dbAdapter is assigned even if
        // that step fails, and callers get no signal of the failure.
        dbAdapter = DBAdapter.getDBAdapterInstance(getActivity().getApplicationContext());
        try {
            dbAdapter.createDataBase();
        } catch (IOException ioe) {
        }
    }

    /**
     * Stored value to shared preferences
     *
     * @param key
     * @param val
     */
    public void updatePre(String key, String val) {

        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored. The shared editor field is replaced on every call.
        editor = preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Stored value to shared preferences
     *
     * @param key
     * @param val
     */
    public void updatePreInt(String key, int val) {
        // Same as updatePre but stores an int; reading the key back with getString would throw a
        // ClassCastException.
        editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public void startDialogBar() {
        // Each call builds a new non-cancelable dialog and overwrites progress, so only the most
        // recent dialog can be dismissed through closeDialogBar. Pair every start with a close.
        progress = new ProgressDialog(getActivity());
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the
        // dialog
        progress.show();
    }

    public void startDialogBar(String text) {
        progress = new ProgressDialog(getActivity());
        progress.setTitle("Loading");
        progress.setMessage(text);
        progress.setCancelable(false); // disable dismiss by tapping outside of the
        // dialog
        progress.show();
    }

    public void updateProgressText(String text) {
        // Precondition: startDialogBar must already have run, otherwise progress is null.
        progress.setMessage(text);
    }

    public void closeDialogBar() {
        // Does nothing when no dialog was ever started.
        if (progress != null) {
            if (progress.isShowing() || progress != null) {
                progress.dismiss();
            }
        }
    }

    public void preToast(String val) {
        new Toast(getActivity());
        // Shows a long-duration toast centred on the screen.
        Toast customToast = Toast.makeText(getActivity(), val, Toast.LENGTH_LONG);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    public void alertBox(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so its OK button is the only way to close it.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_val, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public void callCompanyDetails(String comp_id, final String type) {
        // Resets callView to "false" and callView_id to "0" before the network check, so the reset
        // happens even when no request is sent.
        updatePre("callView", "false");
        updatePre("callView_id", "0");
        if (!otherUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            alertBox(getString(R.string.no_internet_connection_found));
        } else {
            // Without a network only an alert is shown. Otherwise a progress dialog covers the
            // request, which sends comp_id and the stored user_main_id ("0" when none is stored).
            startDialogBar();
            String appUrl = "http://203.0.113.8/ggma/webservices/getCompanyDetail.php";
            ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
            nameValuePairsBody.add(new BasicNameValuePair("comp_id", comp_id));
            nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
            GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody, new Webservicecallback() {
                @Override
                public void setResponse(Object response, int responseCode) {
                    // The dialog is closed before the isAdded check, so it is dismissed even when
                    // the response is then dropped.
                    closeDialogBar();
                    // the user may have left the screen while the request ran
                    if (isAdded()) {
                        // type is not read here; it is carried through unchanged to become the
                        // notify_type extra on the profile screen.
                        manageResponse(response.toString(), type);
                    }
                }

                @Override
                public Object getResonse() {
                    return null;
                }
            });
            // The async task performs the request, and the result comes back only through the
            // callback's setResponse.
            asyncTask.execute("");
        }
    }

    /**
     * Manage response for comp details
     *
     * @param json
     * @param type
     */
    protected void manageResponse(String json, String type) {
        try {
            // Expects an object holding a "data" array. A body that is not JSON, a missing "data"
            // key, or any missing field in company_data, follow or rating throws JSONException,
            // which is caught at the end and shows the no-data alert instead of a profile.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.length() == 0) {
                alertBox(getString(R.string.no_data_found));
            } else {
                profileModels.clear();
                for (int indexVal = 0; indexVal < jsonArray.length(); indexVal++) {

                    ArrayList<BrandModel> brandModels = new ArrayList<BrandModel>();
                    ArrayList<CompanyModel> companyModels = new ArrayList<CompanyModel>();
                    ArrayList<UserModel> userModels = new ArrayList<UserModel>();

                    JSONObject objectData = jsonArray.getJSONObject(indexVal);
                    // When company_data is absent, the list holds a single null, so it is never
                    // empty. brand_data and user_data follow the same rule, and for those a parse
                    // error partway through also appends a null after any models already added.
                    if (objectData.has("company_data")) {
                        JSONArray objectCompany = objectData.getJSONArray("company_data");
                        for (int j = 0; j < objectCompany.length(); j++) {
                            CompanyModel companyModel = new CompanyModel();
                            companyModel.setBrand_name(objectCompany.getJSONObject(j).getString("brand_name"));
                            companyModel.setComp_id(objectCompany.getJSONObject(j).getString("comp_id"));
                            companyModel.setMembership_no(objectCompany.getJSONObject(j).getString("membership_no"));
                            companyModel.setCompany_name(objectCompany.getJSONObject(j).getString("company_name"));
                            companyModel.setOff_address(objectCompany.getJSONObject(j).getString("off_address"));
                            String numberVal = objectCompany.getJSONObject(j).getString("off_number");
                            // Only 10-character numbers starting with 9, 8 or 7 get "+91":
                            // "9876543210" becomes "+919876543210", while "0221234567" and any
                            // 11-character value stay unchanged.
                            if (numberVal.length() == 10) {
                                if (numberVal.startsWith("9") || numberVal.startsWith("8") || numberVal.startsWith("7")) {
                                    numberVal = "+91" + numberVal;
                                }
                            }
                            companyModel.setOff_number(numberVal);
                            companyModel.setPincode(objectCompany.getJSONObject(j).getString("pincode"));
                            companyModel.setFax(objectCompany.getJSONObject(j).getString("fax"));
                            companyModel.setEmail_id(objectCompany.getJSONObject(j).getString("email_id"));
                            companyModel.setWebsite(objectCompany.getJSONObject(j).getString("website"));
                            companyModel.setBrand_name(objectCompany.getJSONObject(j).getString("brand_name"));
                            companyModel.setProduct_detail(objectCompany.getJSONObject(j).getString("product_detail"));
                            companyModel.setLogo(objectCompany.getJSONObject(j).getString("logo"));
                            companyModel.setYear(objectCompany.getJSONObject(j).getString("year"));

                            companyModels.add(companyModel);
                        }
                    } else {
                        companyModels.add(null);
                    }
                    if (objectData.has("brand_data")) {
                        try {
                            JSONArray objectBrand = objectData.getJSONArray("brand_data");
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
                            brandModels.add(null);
                        }
                    } else {
                        brandModels.add(null);
                    }
                    if (objectData.has("user_data")) {
                        try {
                            JSONArray objectUser = objectData.getJSONArray("user_data");
                            for (int j = 0; j < objectUser.length(); j++) {
                                UserModel userModel = new UserModel();
                                userModel.setUser_id(objectUser.getJSONObject(j).getString("user_id"));
                                userModel.setName(objectUser.getJSONObject(j).getString("name"));
                                String numberVal = objectUser.getJSONObject(j).getString("mobile_no");
                                // Unlike the office number, every 10-character mobile number gets
                                // the prefix whatever its first digit, so "0221234567" becomes
                                // "+910221234567"; other lengths pass through unchanged.
                                if (numberVal.length() == 10) {
                                    numberVal = "+91" + numberVal;
                                }
                                userModel.setMobile_no(numberVal);
                                userModel.setPhoto(objectUser.getJSONObject(j).getString("photo"));
                                userModel.setBlood_group(objectUser.getJSONObject(j).getString("blood_group"));
                                userModel.setBirth_date(objectUser.getJSONObject(j).getString("birth_date"));
                                userModels.add(userModel);
                            }
                        } catch (Exception e) {
                            userModels.add(null);
                        }
                    } else {
                        userModels.add(null);
                    }

                    String userBrand;
                    StringBuilder brandName = new StringBuilder();
                    // Joins the brand_detail entries with ", ". A missing or non-array key throws,
                    // is caught, and leaves the builder empty.
                    try {
                        JSONArray array = objectData.getJSONArray("brand_detail");
                        for (int i = 0; i < array.length(); i++) {
                            brandName.append(array.get(i)).append(", ");
                        }
                    } catch (Exception e) {
                        brandName.append("");
                    }
                    userBrand = "";
                    // For ["A","B"] the builder holds "A, B, ". trim gives "A, B," and dropping
                    // the last character yields "A, B". With no entries, userBrand stays "".
                    if (brandName.toString().length() != 0) {
                        userBrand = brandName.toString().trim();
                        userBrand = userBrand.substring(0, userBrand.length() - 1);
                    }
                    //Follow details
                    JSONObject followObject = objectData.getJSONObject("follow");
                    FollowModel followModel = new FollowModel();
                    followModel.setFav_detail(followObject.getString("fav_detail"));
                    followModel.setFav_count(followObject.getString("fav_count"));
                    //Rating details
                    JSONObject ratingObject = objectData.getJSONObject("rating");
                    RatingResultModel resultModel = new RatingResultModel();
                    resultModel.setRating_count(ratingObject.getString("rating_count"));
                    resultModel.setRating_average(ratingObject.getString("rating_average"));
                    resultModel.setRating_my_comment(ratingObject.getString("rating_my_comment"));
                    resultModel.setRating_my_rating(ratingObject.getString("rating_my_rating"));
                    // Each profile receives the three lists, its index in the data array, the
                    // joined brand string, and the follow and rating models parsed just above.
                    profileModels.add(new UserProfileModel(brandModels, companyModels, userModels, indexVal, userBrand, followModel, resultModel));
                }

                if (profileModels.size() == 0) {
                    alertBox(getString(R.string.no_data_found));
                } else {
                    // Profiles are added in data-array order, so manageResult receives the first
                    // entry of the reply at position 0.
                    manageResult(profileModels, type);
                }

            }
        } catch (JSONException e) {
            // Items parsed before the failure stay in profileModels until the next non-empty
            // response clears the list.
            alertBox(getString(R.string.no_data_found));
            e.printStackTrace();

        }
    }

    private void manageResult(ArrayList<UserProfileModel> models, String nType) {
        // Only the first profile is passed on, and the list must be non-empty; any later entries
        // are parsed but not shown.
        UserProfileModel dataObject = models.get(0);

        Intent intent = new Intent(getActivity().getApplicationContext(), ViewProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // UserProfileModel must be Parcelable or Serializable for this putExtra overload to apply.
        // Any receiver has to read it, and notify_type, under these exact keys.
        intent.putExtra("dataObject", dataObject);
        intent.putExtra("notify_type", nType);

        startActivity(intent);
    }

}
