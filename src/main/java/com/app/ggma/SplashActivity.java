/*
 * Shows a splash screen that, on its first resume, asks a web service for advertisements, brand
 * categories and app version data, stores them in the local database and preferences, and then
 * opens the login or advertisement screen. Navigation waits on two flags. isThread is set by a
 * two-second timer thread. isResult is set once the response is handled, the device is offline, or
 * the icon download finishes. Each of these calls callNewView, which acts only when both flags are
 * set, and on the main thread may show an upgrade prompt instead of moving on. Table creation and
 * GCM registration run on every resume, before the request.
 */
package com.app.ggma;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.Adsdetail;
import com.app.ggma.model.BrandCategoryModel;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private ProgressBar progressBarSplash;
	private ConnectionDetector cd;
	private ArrayList<Adsdetail> adsList = new ArrayList<Adsdetail>();
	/**
	 * Filled only when the response lists categories; the icon download task reads it on a
	 * background thread after it is set.
	 */
	private ArrayList<BrandCategoryModel> categoryModelsList;
	// Set on the timer thread and the main thread, read on both.
	private volatile boolean isResult = false;
	/**
	 * Cleared by callAppView and by the upgrade prompt, so any later runnable queued by
	 * callNewView returns without acting.
	 */
	private volatile boolean isThread = false;
	/**
	 * Kept per activity instance; only read and written on the main thread in onResume.
	 */
	private boolean isStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The Android ID is only logged here and is not used anywhere else in this class.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		deBug(android_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		progressBarSplash = (ProgressBar) findViewById(R.id.progressBarSplash);
		progressBarSplash.setVisibility(View.GONE);
		trackerScreen(getString(R.string.t_splash_screen));
		// One-time step: while "m1" is still 0 it is set to 1, and a stored verified_user of
		// "true" is copied to app_user, so this never repeats on later resumes.
		if (preferences.getInt("m1", 0) == 0) {
			updatePreInt("m1", 1);
			if (preferences.getString("verified_user", "false").equals("true")) {
				updatePre("app_user", "true");
			}
		}
		openDB();

		callGCM();
		// Runs before callAdvertisement so the advertisement and category tables exist before
		// manageAdvertisement inserts into them.
		updateDatabase();
		// A later resume (after a pause) must not start a second request and timer.
		if (!isStarted) {
			isStarted = true;
			callAdvertisement();
			runUi();
		}
	}

	private void updateDatabase() {
		// Every statement uses IF NOT EXISTS, so running this on each resume leaves existing
		// tables and rows untouched; a table that already exists keeps its old columns even if a
		// statement here lists different ones.
		dbAdapter.openDataBase();
		
		String not = "CREATE TABLE IF NOT EXISTS [tbl_notification_images] (  [id] int(11)  ,  [notify_type] text ,[comp_id] text , [user_id] text ,  [message] text , [status] text ,  [logo] text , [time_stamp] text ,  [isVisible] int(11)  DEFAULT [1])";
		dbAdapter.createTable(not);

		String ads = "CREATE TABLE IF NOT EXISTS [app_advertisement] (  [ads_id] int(11)  , [comp_id] int(11)  , [user_id] int(11)  ,  [image_path] text ,[time_start] text , [time_end] text ,  [grade] text , [brd_id] text ,  [name] text , [mobile_no] text ,  [website] text ,  [time_stamp] text ,  [isVisible] int(11)  DEFAULT [1])";
		dbAdapter.createTable(ads);
		
		String event = "CREATE TABLE IF NOT EXISTS [app_events] (  [event_id] text  ,  [event_name] text ,[event_date_time] text , [event_place] text ,  [event_details] text , [event_image] text ,  [event_latitude] text , [event_longitude] text ,  [time_stamp] text ,  [isVisible] int(11)  DEFAULT [1])";
		dbAdapter.createTable(event);
		
		String photo = "CREATE TABLE IF NOT EXISTS [app_photo] (  [photo_id] int(11)  ,  [event_id] text ,[user_id] text , [image_path] text ,  [image_thumb] text , [time_stamp] text , [isVisible] int(11)  DEFAULT [1])";
		dbAdapter.createTable(photo);
		
		String imageProduct = "CREATE TABLE IF NOT EXISTS [app_product_image] (  [img_id] text  ,  [comp_id] text ,[user_id] text , [image_path] text ,  [thumb_path] text , [caption] text ,  [time_stamp] text ,  [isVisible] text )";
		dbAdapter.createTable(imageProduct);
		
		String brand = "CREATE TABLE IF NOT EXISTS [app_brand_category] (  [brd_id] text  ,  [name] text ,[android_image] text , [ios_image] text ,  [isAllow] text , [time_stamp] text ,  [isVisible] text )";
		dbAdapter.createTable(brand);

		dbAdapter.close();
	}

	/**
	 * Method : Registering GCM
	 */
	private void callGCM() {
		try {
			cd = new ConnectionDetector(getApplicationContext());
			// Registration is tried only while no device_id is stored and a connection is present;
			// any exception from the GCM calls is caught so the splash still proceeds.
			if (preferences.getString("device_id", "").length() == 0) {
				if (cd.isConnectingToInternet()) {
					GCMRegistrar.checkDevice(this);
					GCMRegistrar.checkManifest(this);
					final String regId = GCMRegistrar.getRegistrationId(this);
					// An empty id starts GCM registration; a known id that the server has not
					// recorded is sent to it by ServerUtilities on a background thread.
					if (regId.equals("")) {
						GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
					} else {
						if (!GCMRegistrar.isRegisteredOnServer(this)) {
							final Context context = this;
							AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									ServerUtilities.register(context, "User", "myEMAIL", regId);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
								}
							};
							mRegisterTask.execute(null, null, null);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method : To Check, Any New Advertisement
	 */
	private void callAdvertisement() {
		// With no network nothing is fetched; the result counts as ready, so the app opens as soon
		// as the two-second timer fires.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			isResult = true;
			callNewView();
		} else {
			String deviceName = Build.MODEL;
			String deviceMan = Build.MANUFACTURER;
			String urlCall = "http://203.0.113.10/ggma/webservices/getAdvertisement.php";

			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			// Sends back the dates stored from the previous response, which are empty strings on
			// the first run.
			nameValuePairsBody.add(new BasicNameValuePair("ads_date", preferences.getString("ads_date", "")));

			nameValuePairsBody.add(new BasicNameValuePair("device_type", "1"));
			nameValuePairsBody.add(new BasicNameValuePair("version", getString(R.string.app_version_code)));
			nameValuePairsBody.add(new BasicNameValuePair("device_id", preferences.getString("device_id", "")));
			nameValuePairsBody.add(new BasicNameValuePair("device_name", deviceName + " " + deviceMan));
			nameValuePairsBody.add(new BasicNameValuePair("badge_count", "0"));
			nameValuePairsBody.add(new BasicNameValuePair("mobile_no", preferences.getString("mobile_no", "")));
			nameValuePairsBody.add(new BasicNameValuePair("category_date", preferences.getString("category_date", "")));

			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(urlCall, nameValuePairsBody, new Webservicecallback() {

				@Override
				public void setResponse(Object response, int responseCode) {
					deBug(response.toString());
					// Runs when GetDetailsAsyncTask delivers the response; manageAdvertisement
					// parses the string and decides when the result counts as ready.
					manageAdvertisement(response.toString());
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
	 * Method : To Update Advertisement, Category and Check App Version
	 */
	protected void manageAdvertisement(String response) {
		// Although the flag is set here, callNewView is only called where this method ends: no
		// categories, a JSON error, or once the icon download task finishes.
		isResult = true;
		try {
			JSONObject jsonObject = new JSONObject(response);
			String latest_date = jsonObject.getString("ads_date");
			String android_days = jsonObject.getString("android_days");
			String category_date = jsonObject.getString("category_date");
			String android_version = jsonObject.getString("android");
			String android_time_stamp = jsonObject.getString("android_time_stamp");
			deBug("WS ; My : " + latest_date);
			// Preferences are written before the arrays are read, so a later JSON error in the
			// arrays still keeps these values.
			updatePre("ads_date", latest_date);
			updatePre("category_date", category_date);
			updatePre("android_version", android_version);
			updatePre("android_time_stamp", android_time_stamp);
			try {
				// If android_days is not a number, the previously stored value stays; callNewView
				// treats 0 as "no version check".
				updatePreInt("android_days", Integer.valueOf(android_days));
			} catch (Exception e) {
			}
			adsList.clear();

			// Advertisement
			JSONArray arrayData = jsonObject.getJSONArray("data");
			// An empty data array writes nothing to the advertisement table.
			if (arrayData.length() != 0) {
				for (int i = 0; i < arrayData.length(); i++) {
					JSONObject jsonData = arrayData.getJSONObject(i);
					String ads_id = jsonData.getString("ads_id");
					String user_id = jsonData.getString("user_id");
					String comp_id = jsonData.getString("comp_id");
					String image_path = jsonData.getString("image_path");
					String time_Start = jsonData.getString("time_start");
					String time_end = jsonData.getString("time_end");
					String grade = jsonData.getString("grade");
					String name = jsonData.getString("name");
					String brd_id = jsonData.getString("brd_id");
					String mobile_no = jsonData.getString("mobile_no");
					String website = jsonData.getString("website");
					String time_stamp = jsonData.getString("time_stamp");
					String isVisible = jsonData.getString("isVisible");
					Adsdetail modelAds = new Adsdetail(ads_id, comp_id, user_id, image_path, time_Start, time_end, grade, brd_id, name,
							mobile_no, website, isVisible, time_stamp);
					adsList.add(modelAds);
				}
				dbAdapter.openDataBase();
				dbAdapter.insertAds(adsList);
				dbAdapter.close();
			}

			// Brand Category
			JSONArray categoryData = jsonObject.getJSONArray("category");
			if (categoryData.length() != 0) {
				categoryModelsList = new ArrayList<BrandCategoryModel>();
				for (int i = 0; i < categoryData.length(); i++) {
					BrandCategoryModel categoryModel = new BrandCategoryModel();
					categoryModel.setBrd_id(categoryData.getJSONObject(i).getString("brd_id"));
					categoryModel.setName(categoryData.getJSONObject(i).getString("name"));
					categoryModel.setAndroid_image(categoryData.getJSONObject(i).getString("android_image"));
					categoryModel.setIos_image(categoryData.getJSONObject(i).getString("ios_image"));
					categoryModel.setIsAllow(categoryData.getJSONObject(i).getString("isAllow"));
					categoryModel.setTime_stamp(categoryData.getJSONObject(i).getString("time_stamp"));
					categoryModel.setIsVisible(categoryData.getJSONObject(i).getString("isVisible"));
					categoryModelsList.add(categoryModel);
				}
				dbAdapter.openDataBase();
				dbAdapter.insertCategory(categoryModelsList);
				dbAdapter.close();
				// Save Image on local
				downloadIcon(categoryModelsList);
			} else {
				// With no categories there are no icons to fetch, so navigation may proceed now.
				isResult = true;
				callNewView();
			}
		} catch (JSONException e) {
			// A missing key or malformed JSON anywhere above still lets the splash move on,
			// keeping whatever preferences were already written.
			isResult = true;
			callNewView();
			e.printStackTrace();
		}
	}

	private void downloadIcon(ArrayList<BrandCategoryModel> categoryModelsList) {
		DownloadFileAsync async = new DownloadFileAsync();
		async.execute("");
	}

	/**
	 * For each category it looks up a bundled drawable by name; getIdentifier returns 0 for an
	 * unknown name and getDrawable(0) throws, which sends that icon to the download branch.
	 * onPostExecute runs on the main thread after every icon has been handled and marks the result
	 * ready.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... aurl) {
			for (int i = 0; i < categoryModelsList.size(); i++) {
				String imageName = categoryModelsList.get(i).getAndroid_image();
				Bitmap bitmapBg = null;
				try {
					Drawable d = getResources().getDrawable(getResources().getIdentifier(imageName, "drawable", getPackageName()));
					deBug("" + d);
				} catch (Exception e) {
					// Icon not bundled with the app: download it and keep a local copy
					String imagePath = "http://203.0.113.10/ggma/images/app_icon/" + imageName + ".png";
					bitmapBg = getBitmapFromURL(imagePath);
					saveIconBitmap(bitmapBg, imagePath, "/GGMA/.icon/.GGMA");
				}
			}
			return "done";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String d) {
			isResult = true;
			callNewView();
			super.onPostExecute(d);
		}
	}

	@Override
	public Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			myBitmap = null;
		}
		return myBitmap;
	}

	/**
	 * Method to check, is new application avilable or not
	 */
	private void runUi() {
		// Sets a minimum display time: after 2000 ms it sets isThread and tries to navigate; if
		// the result is still pending, the later result path calls callNewView again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					isThread = true;
					callNewView();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void callNewView() {
		// Called from the timer, the offline path, the parse paths and the download task;
		// whichever of the two flags is set second lets the call through.
		if (isThread && isResult) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The timer and the download task can both pass the gate before either
					// runs this; only the first goes on.
					if (!isThread) {
						return;
					}
					String androidDate = preferences.getString("android_time_stamp", "");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					String currentDateandTime = sdf.format(new Date());
					// The stored server time stamp and the current time, both in the "yyyy-MM-dd
					// HH:mm:ss" pattern, are compared with the inherited getDate and getDaysDiff
					// helpers.
					long mDateDiff = getDaysDiff(getDate(androidDate), getDate(currentDateandTime));
					int mDays = preferences.getInt("android_days", 0);
					// android_days is 0 by default and when the server sends 0, which skips the
					// version check entirely.
					if (mDays == 0) {
						callAppView();
					} else {
						if (mDateDiff >= mDays) {
							// Example: with android_days 7 and getDaysDiff giving 10, 10 >= 7, so
							// the versions are compared; a server "5" against a local "4" shows
							// the prompt, while a server "4" opens the app.
							int serverVersion = Integer.valueOf(preferences.getString("android_version", "0"));
							int localVersion = Integer.valueOf(getString(R.string.app_version_code));
							if (serverVersion <= localVersion) {
								callAppView();
							} else {
								// Clearing the flag stops any other queued runnable from
								// navigating away behind the upgrade prompt.
								isThread = false;
								alertBoxUpgrade(getString(R.string.set_upgrade_message), getString(R.string.software_require_upgrade));
							}
						} else {
							callAppView();
						}
					}
				}
			});
		}
	}

	public void callAppView() {
		// A missing is_registration preference counts as "false" and leads to the login screen.
		if (preferences.getString("is_registration", "false").equals("false")) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			startActivity(new Intent(getApplicationContext(), AdvertisementActivity.class));
		}
		// Clearing the flag makes a second queued runnable return, so only one screen is started,
		// and finish removes the splash from the back stack.
		isThread = false;
		finish();
	}

}
