/*
 * Base for the app's screens. onCreate sets up the action bar, the default preferences, a Volley
 * request queue and an image loader with a bitmap cache, and onStart and onStop report the screen
 * to Google Analytics. Subclasses use its helpers for dialogs, toasts, preferences, dates, image
 * files on external storage, call, message and mail intents, and the camera or gallery. Ads come
 * from the local database through selectAds, and manageAdvertisment keeps the chosen ad in three
 * fields that the getters return. callCompanyDetails and callFollow call the web service under a
 * progress dialog, and their replies go to manageResponse/manageResult and to updateList.
 */
package com.app.ggma;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.database.DBAdapter;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.interfaces.Webkey;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.BrandCategoryModel;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity twin of BaseFragment: shared fields and helpers for every screen.
 */
public class BaseActivity extends SherlockFragmentActivity implements Constant, Webkey {
	/**
	 * Request codes for startActivityForResult; the result arrives in onActivityResult with this
	 * code, which tells the gallery pick apart from the camera capture.
	 */
	static final public int PICK_GALLERY_IMAGE = 111;
	static final public int PICK_Camera_IMAGE = 2;
	public static final String TAG = "BaseActivity";
	public static final int GONE = View.GONE;
	public static final int VISIBLE = View.VISIBLE;
	public ActionBar actionBar;
	public DBAdapter dbAdapter;
	/**
	 * Default shared preferences of the app; editor is replaced with a fresh one on each updatePre
	 * or updatePreInt call.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public OtherUtils otherUtils;
	/**
	 * Set by callCamera before the camera starts; the camera writes its photo to this file, so the
	 * photo can only be read from it after the result comes back.
	 */
	public Uri imageUri;
	/**
	 * Empty until loadCategory replaces it with the list read from the database.
	 */
	public ArrayList<BrandCategoryModel> categoryList = new ArrayList<BrandCategoryModel>();

	public ImageLoader imageLoaderVolley;
	public RequestQueue mRequestQueue;

	/**
	 * Holds only the dialog made by the latest startDialogBar call, which is the one
	 * closeDialogBar dismisses.
	 */
	private ProgressDialog progress;

	// The advertisement picked by manageAdvertisment
	private String adsCompId = "0";
	/**
	 * Stays empty when no ad matched; getCallNumber returns it unchanged.
	 */
	private String adsNumber = "";
	private String adsImageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called right after super.onCreate so the entrance of every subclass screen uses these
		// animations.
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		actionBar = getSupportActionBar();
		otherUtils = new OtherUtils();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Each screen gets its own request queue, and the image loader shares it. The bitmap cache
		// is sized by BitmapLruCache's default.
		mRequestQueue = Volley.newRequestQueue(this);
		imageLoaderVolley = new ImageLoader(mRequestQueue,
				new BitmapLruCache(BitmapLruCache.getDefaultLruCacheSize()));
	}

	/**
	 * Google tracker event
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void callTrackerEvents(String mCategory, String mAction, String mLabel) {
		// The cast requires the application class to be GoogleAnalyticsApp or a subclass of it.
		// The tracker is built once and then reused.
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(
				GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(mCategory).setAction(mAction)
				.setLabel(mLabel).build());
	}

	public void trackerScreen(String screenName) {
		Tracker mTracker = ((GoogleAnalyticsApp) getApplication()).getTracker(
				GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName(screenName);
		// Sends a screen-view hit under the name set on the line above.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public void setTitleFont(String title) {
		actionBar.setTitle(title);
	}

	public void deBug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Open db
	 */
	public void openDB() {
		// Only prepares the adapter. Callers must still call openDataBase before a query and close
		// afterwards, as loadCategory does.
		dbAdapter = DBAdapter.getDBAdapterInstance(getApplicationContext());
		try {
			dbAdapter.createDataBase();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Visible categories from the db, sorted by name
	 */
	public void loadCategory() {
		// The order matters: openDB, then openDataBase, then the query, then close.
		openDB();
		dbAdapter.openDataBase();
		categoryList = dbAdapter.getCategoryDetails();
		dbAdapter.close();
	}

	/**
	 * Stored value to shared preferences
	 */
	public void updatePre(String key, String val) {
		// Each call takes a new editor and commits synchronously, so the value is stored by the
		// time the method returns.
		editor = preferences.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public void updatePreInt(String key, int val) {
		editor = preferences.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public void startDialogBar() {
		startDialogBar("Wait while loading...");
	}

	public void startDialogBar(String text) {
		// Not cancelable, so the Back key cannot dismiss it; only closeDialogBar does.
		progress = new ProgressDialog(this);
		progress.setTitle("Loading");
		progress.setMessage(text);
		progress.setCancelable(false);
		progress.show();
	}

	public void closeDialogBar() {
		// progress is null when startDialogBar never ran, and the isShowing check skips a dialog
		// that is already closed.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void preToast(String val) {
		Toast customToast = Toast.makeText(this, val, Toast.LENGTH_LONG);
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.show();
	}

	public void alertBox(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only OK closes it.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok_val, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Alert whose OK closes this screen
	 */
	public void alertBoxFinish(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok_val, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closes this activity as well, after the dialog is gone.
						finish();
					}
				});
		builder.show();
	}

	public void alertBoxNotification(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Unlike alertBox, this dialog is cancelable, so Back also closes it.
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok_val, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * The allowed days are over: the app can no longer be used without the upgrade, so either
	 * answer leaves this screen.
	 */
	public void alertBoxUpgrade(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Neither Back nor a tap outside closes it, and both buttons finish the screen; "Update"
		// opens the store page first.
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callUpdateApp();
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * A newer version is out and some days are left: "Later" stays on this screen.
	 */
	public void alertBoxUpdate(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store page but, unlike alertBoxUpgrade, does not finish this
						// screen.
						callUpdateApp();
					}
				}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss; null when the text does not parse
	 */
	public Date getDate(String date) {
		try {
			// A new format object is made on each call, and Locale.US fixes how the digits are
			// read. Text that does not match the full date-and-time pattern, such as a date alone,
			// gives null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole days from startDate to endDate; 0 when either date is missing
	 */
	public long getDaysDiff(Date startDate, Date endDate) {
		try {
			// A null date throws inside the try and yields 0. Division truncates toward zero: 47
			// hours gives 1, and an end 30 hours before the start gives -1.
			return (endDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	public Bitmap getBitmapFromURL(String src) {
		try {
			// Does blocking network I/O on the calling thread, so it must run off the main thread.
			// Returns null on an I/O error, and decodeStream also gives null when the data is not
			// an image.
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Local file of an image: the last segment of its URL under external storage + folder
	 */
	public String getFilePath(String url, String folder) {
		// Takes the last non-empty segment of the URL, since split drops trailing empty strings:
		// "a/b/c.png" and "a/b/c.png/" both give "c.png". The folder is appended as is, so it must
		// begin with "/". URLs ending in the same file name share one file.
		String[] nameString = url.split("/");
		return Environment.getExternalStorageDirectory().toString() + folder + "/"
				+ nameString[nameString.length - 1];
	}

	/**
	 * The image saved on the phone for this URL, or null
	 */
	public Bitmap getImageFromPhone(String url, String folder) {
		// Null when no file exists for this URL; decodeFile can still give null for a file it
		// cannot read.
		File file = new File(getFilePath(url, folder));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void saveIconBitmap(Bitmap bitmap, String url, String folder) {
		// PNG is lossless, so the quality of 90 used by saveBitmap has no effect here.
		saveBitmap(bitmap, url, folder, Bitmap.CompressFormat.PNG);
	}

	public void saveImageBitmap(Bitmap bitmap, String url, String folder) {
		saveBitmap(bitmap, url, folder, Bitmap.CompressFormat.JPEG);
	}

	private void saveBitmap(Bitmap bitmap, String url, String folder, Bitmap.CompressFormat format) {
		try {
			File file = new File(getFilePath(url, folder));
			// Creates the folder first and removes any earlier copy before writing. On any
			// exception the stack trace is printed and nothing is returned.
			file.getParentFile().mkdirs();
			if (file.exists())
				file.delete();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Visible stored ads of this grade; of this category too when brd_id is not "0"
	 */
	private Cursor selectAds(String type, String brd_id, String condition, String now) {
		// grade and the other values are bound as arguments, not pasted into the SQL.
		String query = "select comp_id, mobile_no, image_path from app_advertisement where isVisible = 1 and grade = ?";
		ArrayList<String> args = new ArrayList<String>();
		args.add(type);
		// A brd_id of "0" means any category, so no category filter is added.
		if (!brd_id.equals("0")) {
			query += " and brd_id = ?";
			args.add(brd_id);
		}
		// A null now leaves out the time window. The text comparison works because "yyyy-MM-dd
		// HH:mm:ss" sorts in time order, so stored times must use the same format.
		if (now != null) {
			query += " and time_start <= ? and time_end >= ?";
			args.add(now);
			args.add(now);
		}
		// condition is appended after the filters, so it may only carry ordering or a limit, not a
		// value.
		return dbAdapter.selectRecordsFromDB(query + condition, args.toArray(new String[args.size()]));
	}

	/**
	 * Picks one current ad of this grade (and category), keeps its company, number and image URL,
	 * and returns its image when it is already on the phone
	 */
	public Drawable manageAdvertisment(String type, String brd_id) {
		// Reset first, so a query with no match leaves "0" and empty strings instead of the
		// previous ad.
		adsCompId = "0";
		adsNumber = "";
		adsImageUrl = "";
		// The same format as the stored time_start and time_end, for the text comparison in
		// selectAds.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		openDB();
		dbAdapter.openDataBase();
		// One random row among the ads whose time window contains now.
		Cursor cursor = selectAds(type, brd_id, " order by random() limit 1", now);
		if (cursor.moveToFirst()) {
			adsCompId = cursor.getString(0);
			adsNumber = cursor.getString(1);
			adsImageUrl = cursor.getString(2);
		}
		cursor.close();
		dbAdapter.close();
		// No ad matched, or the ad has an empty image path.
		if (adsImageUrl.length() == 0) {
			return null;
		}
		// Looks only on the phone. When the image is not downloaded yet the result is null, but
		// the fields still hold the ad, so its URL is available through getImageURL.
		Bitmap bitmap = getImageFromPhone(adsImageUrl, GGMA_ADS_PATH);
		return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * An ad of this grade (and category) already on the phone, to show while downloading
	 */
	public Drawable manageTempAdvertisment(String type, String brd_id) {
		Bitmap bitmap = null;
		openDB();
		dbAdapter.openDataBase();
		Cursor cursor = selectAds(type, brd_id, "", null);
		// Walks the rows in query order until one has its image file on the phone. No time window
		// applies here, so ads outside their period can be returned.
		while (bitmap == null && cursor.moveToNext()) {
			bitmap = getImageFromPhone(cursor.getString(2), GGMA_ADS_PATH);
		}
		cursor.close();
		dbAdapter.close();
		return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
	}

	public String getImageURL() {
		return adsImageUrl;
	}

	public String getComp_id() {
		return adsCompId;
	}

	public String getCallNumber() {
		return adsNumber;
	}

	public void callHappan(String number) {
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public void callSMS(String number) {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}

	public void callWhatsApp(String number, String name) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		// setPackage limits the intent to that one app; if it is not installed, startActivity
		// throws ActivityNotFoundException. The "sms_body" extra pre-fills "Hi " followed by the
		// name.
		intent.setPackage("com.whatsapp");
		intent.putExtra("sms_body", "Hi " + name);
		startActivity(intent);
	}

	public void callMail(String address) {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	/**
	 * Opens one of the team's apps, or its store page when it is not installed
	 */
	public void callTeamApp(String packageName) {
		// Null when the package is not installed, which leads to its store page instead.
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		startActivity(intent);
	}

	public void callUpdateApp() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	public void callCamera(View view) {
		// The current time in milliseconds makes a new file name for each capture, and imageUri
		// keeps it for reading the result.
		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"ggma_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PICK_Camera_IMAGE);
	}

	public void callGallery(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_GALLERY_IMAGE);
	}

	/**
	 * Opens the verification for a user who is not verified yet
	 */
	public void callVerifyView() {
		Intent intent = new Intent(getApplicationContext(), VerifyActivity.class);
		intent.putExtra("pos", 0);
		startActivity(intent);
	}

	public void callCompanyDetails(String comp_id, final String type, final boolean isBack, int typeActivity) {
		// These two preferences are reset before the network check, so they are reset even when no
		// request is sent.
		updatePre("callView", "false");
		updatePre("callView_id", "0");
		// Without a network only an alert is shown and no request is made.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("comp_id", comp_id));
			// The signed-in user's id, or "0" when none is stored.
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + GETCOMPANY, nameValuePairsBody,
					new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {
							// The progress dialog is closed before parsing, so any alert raised by
							// the parse is not covered by it.
							closeDialogBar();
							manageResponse(response.toString(), type, isBack);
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
	 * Manage response for comp details
	 */
	protected void manageResponse(String json, String type, boolean isBack) {
		ArrayList<UserProfileModel> profileModels = new ArrayList<UserProfileModel>();
		try {
			// The reply must be {"data":[...]}; each array element becomes one UserProfileModel
			// that carries its index.
			JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
			for (int indexVal = 0; indexVal < jsonArray.length(); indexVal++) {
				ArrayList<BrandModel> brandModels = new ArrayList<BrandModel>();
				ArrayList<CompanyModel> companyModels = new ArrayList<CompanyModel>();
				ArrayList<UserModel> userModels = new ArrayList<UserModel>();
				JSONObject objectData = jsonArray.getJSONObject(indexVal);
				// Without "company_data" the company list holds a single null instead of being
				// empty.
				if (objectData.has("company_data")) {
					JSONArray objectCompany = objectData.getJSONArray("company_data");
					for (int j = 0; j < objectCompany.length(); j++) {
						JSONObject o = objectCompany.getJSONObject(j);
						CompanyModel companyModel = new CompanyModel();
						companyModel.setComp_id(o.getString("comp_id"));
						companyModel.setMembership_no(o.getString("membership_no"));
						companyModel.setCompany_name(o.getString("company_name"));
						companyModel.setOff_address(o.getString("off_address"));
						String numberVal = o.getString("off_number");
						// Ten-digit numbers starting with 9, 8 or 7 get "+91": "9876543210"
						// becomes "+919876543210", while "0221234567" stays as it is.
						if (numberVal.length() == 10 && (numberVal.startsWith("9") || numberVal.startsWith("8")
								|| numberVal.startsWith("7"))) {
							numberVal = "+91" + numberVal;
						}
						companyModel.setOff_number(numberVal);
						companyModel.setPincode(o.getString("pincode"));
						companyModel.setFax(o.getString("fax"));
						companyModel.setEmail_id(o.getString("email_id"));
						companyModel.setWebsite(o.getString("website"));
						companyModel.setBrand_name(o.getString("brand_name"));
						companyModel.setProduct_detail(o.getString("product_detail"));
						companyModel.setLogo(o.getString("logo"));
						companyModel.setYear(o.getString("year"));
						companyModels.add(companyModel);
					}
				} else {
					companyModels.add(null);
				}
				// A missing array or a missing field adds a null after any brands already added:
				// if the third brand lacks "grade", the list holds the first two brands and a
				// null.
				try {
					JSONArray objectBrand = objectData.getJSONArray("brand_data");
					for (int j = 0; j < objectBrand.length(); j++) {
						JSONObject o = objectBrand.getJSONObject(j);
						BrandModel brandModel = new BrandModel();
						brandModel.setUser_id(o.getString("user_id"));
						brandModel.setComp_id(o.getString("comp_id"));
						brandModel.setName(o.getString("name"));
						brandModel.setBrd_ads_id(o.getString("brd_ads_id"));
						brandModel.setBrd_id(o.getString("brd_id"));
						brandModel.setTime_start(o.getString("time_start"));
						brandModel.setTime_end(o.getString("time_end"));
						brandModel.setGrade(o.getString("grade"));
						brandModels.add(brandModel);
					}
				} catch (Exception e) {
					brandModels.add(null);
				}
				try {
					JSONArray objectUser = objectData.getJSONArray("user_data");
					for (int j = 0; j < objectUser.length(); j++) {
						JSONObject o = objectUser.getJSONObject(j);
						UserModel userModel = new UserModel();
						userModel.setUser_id(o.getString("user_id"));
						userModel.setName(o.getString("name"));
						String numberVal = o.getString("mobile_no");
						// Unlike off_number, any ten-digit mobile number gets "+91" whatever its
						// first digit.
						if (numberVal.length() == 10) {
							numberVal = "+91" + numberVal;
						}
						userModel.setMobile_no(numberVal);
						userModel.setPhoto(o.getString("photo"));
						userModel.setBlood_group(o.getString("blood_group"));
						userModel.setBirth_date(o.getString("birth_date"));
						userModels.add(userModel);
					}
				} catch (Exception e) {
					userModels.add(null);
				}
				// Brand names joined by ", "
				StringBuilder brandName = new StringBuilder();
				// optJSONArray gives null when the key is missing, which leaves the name empty;
				// ["A","B"] gives "A, B".
				JSONArray array = objectData.optJSONArray("brand_detail");
				for (int i = 0; array != null && i < array.length(); i++) {
					brandName.append(i == 0 ? "" : ", ").append(array.get(i));
				}
				// "follow" and "rating" are required. If either is missing, the JSONException ends
				// the whole loop.
				JSONObject followObject = objectData.getJSONObject("follow");
				FollowModel followModel = new FollowModel();
				followModel.setFav_detail(followObject.getString("fav_detail"));
				followModel.setFav_count(followObject.getString("fav_count"));
				JSONObject ratingObject = objectData.getJSONObject("rating");
				RatingResultModel resultModel = new RatingResultModel();
				resultModel.setRating_count(ratingObject.getString("rating_count"));
				resultModel.setRating_average(ratingObject.getString("rating_average"));
				resultModel.setRating_my_comment(ratingObject.getString("rating_my_comment"));
				resultModel.setRating_my_rating(ratingObject.getString("rating_my_rating"));
				profileModels.add(new UserProfileModel(brandModels, companyModels, userModels, indexVal,
						brandName.toString(), followModel, resultModel));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Profiles parsed before the error are discarded, so a partly broken reply shows "no
			// data" instead of partial results.
			profileModels.clear();
		}
		if (profileModels.size() == 0) {
			alertBox(getString(R.string.no_data_found));
		} else {
			manageResult(profileModels, type, isBack);
		}
	}

	/**
	 * Opens the company profile; when isBack is false this screen closes behind it
	 */
	public void manageResult(ArrayList<UserProfileModel> models, String nType, boolean isBack) {
		Intent intent = new Intent(getApplicationContext(), ViewProfileActivity.class);
		// Only the first profile is passed on, even when the reply held several.
		intent.putExtra("dataObject", models.get(0));
		intent.putExtra("notify_type", nType);
		intent.putExtra("pos", 0);
		startActivity(intent);
		// With isBack true this screen stays below the profile; with false it closes.
		if (!isBack) {
			finish();
		}
	}

	/**
	 * A company row was tapped in a ResultAdapter list
	 */
	public void callResult(UserProfileModel model, int pos, int typeActivity) {
		// Passes the row straight to callResultView, so a screen handles taps by overriding that
		// method.
		callResultView(model, pos, typeActivity);
	}

	/**
	 * Screens that list companies override these three
	 */
	public void callResultView(UserProfileModel dataObject, int mPosition, int typeActivity) {
	}

	/**
	 * Does nothing here, so follow replies have no effect unless a subclass overrides it.
	 */
	public void updateList(int pos, String value) {
	}

	/**
	 * Does nothing here; a subclass that lists companies overrides it to replace the row at pos.
	 */
	public void updateArray(int pos, UserProfileModel profileModel) {
	}

	/**
	 * Follows or unfollows the company; the server answers the new state in "data"
	 */
	public void callFollow(String comp_id, final int pos, int typeActivity) {
		// Without a network only an alert is shown and no request is made.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
			nameValuePairsBody.add(new BasicNameValuePair("comp_id", comp_id));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + MAKE_FAVOURITE, nameValuePairsBody,
					new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {
							closeDialogBar();
							try {
								// Reads a top-level "fav_detail" from the reply and hands it to
								// updateList for row pos. A reply that is not JSON, or one without
								// that key, shows "no data" instead.
								updateList(pos, new JSONObject(response.toString()).getString("fav_detail"));
							} catch (JSONException e) {
								alertBox(getString(R.string.no_data_found));
							}
						}

						@Override
						public Object getResonse() {
							return null;
						}
					});
			asyncTask.execute("");
		}
	}

	// date and time pickers; the activity showing them is the listener
	public static class DatePickerFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			// "dd" 0: no date picked yet, so the picker opens at today
			if (args.getInt("dd", 1) == 0) {
				Calendar today = Calendar.getInstance();
				// The hosting activity must implement OnDateSetListener, or the cast throws
				// ClassCastException.
				return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
						today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			}
			// The stored values go straight to DatePickerDialog, which counts months from 0; a
			// missing "dd" defaults to 1 and also lands here.
			return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
					args.getInt("yy"), args.getInt("mm"), args.getInt("da"));
		}
	}

	public static class TimePickerFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			// "tt" 0: no time picked yet, so the picker opens at the present time
			if (args.getInt("tt", 1) == 0) {
				Calendar now = Calendar.getInstance();
				return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
						now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
			}
			// The true flag selects 24-hour mode. Here "mm" holds minutes, not the month used by
			// the date picker.
			return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(),
					args.getInt("hh"), args.getInt("mm"), true);
		}
	}
}
