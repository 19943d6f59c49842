/*
 * Shows a full-screen advertisement, then offers call, profile or skip actions before moving on to
 * the home or result screen. onCreate calls initControl, which reads the intent extras and then
 * takes one of three paths: it shows a drawable returned by manageAdvertisment, downloads an image
 * through DownloadFullAdsImages, or goes straight to startDefaultView. For type "A",
 * startDefaultView shows the buttons at once and runs the daily version check. For other types it
 * starts a search web call and a four-second timer thread, and callResultView reveals the buttons
 * only after both have finished, which is tracked by isResult and isThread.
 */
package com.app.ggma;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.category.ResultActivity;
import com.app.ggma.interfaces.Constant;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.profile.ViewProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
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

public class AdvertisementActivity extends BaseActivity {

	private Button butCall, butCancel, butViewProfile;
	private Animation animBounce;

	private String trakerScreenName;

	private GetDetailsAsyncTask asyncTask;
	private ProgressBar mProgressBar, progressBarMain;
	private RelativeLayout layoutBottomButton;
	private LinearLayout layoutAdvPage;

	/**
	 * Replaced by the "grade_type" extra whenever the intent has extras; "A" selects the home flow
	 * and any other value selects the search/result flow.
	 */
	private String advType = "A";
	/**
	 * Taken from the "is_cat" extra; cat_name is read only when it is nonzero, and the value is
	 * sent as brd_id to the search call and passed as text to the ad lookups.
	 */
	private int brd_id = 0;
	private String cat_name = "";
	/**
	 * Sent as the search parameter and, when cat_name is empty, forwarded to ResultActivity as its
	 * "cat_name" extra.
	 */
	private String search;

	// Set on the timer thread and the main thread, read on both.
	private volatile boolean isResult = false;
	/**
	 * isThread turns true when the 4 s timer ends, isResult when the search response arrives; the
	 * buttons and the tap dialog for non-"A" types need both.
	 */
	private volatile boolean isThread = false;

	private String screentype;

	/**
	 * Snapshot of getComp_id() taken only when an ad is found or queued for download, otherwise it
	 * stays "0"; it is used for the profile request and the "searchComp" extra.
	 */
	private String comp_id = "0";
	/**
	 * Set once an ad drawable is on screen; for type "A" a tap opens the dialog only after this is
	 * true.
	 */
	private boolean isAdsLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adv);

		loadCategory();

		initControl();
		ActionBar ab = getSupportActionBar();
		ab.hide();
	}

	@Override
	public void onBackPressed() {
		// Stops a pending search request before the screen closes, without interrupting its
		// thread.
		if (asyncTask != null
				&& asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(false);
		}
		finish();
	}

	// Option pop up for the home advertisement: call or skip
	public void callOptionHomeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(getString(R.string.call));
		arrayList.add(getString(R.string.skip_but));

		builder.setTitle(getString(R.string.choose_an_action)).setItems(
				arrayList.toArray(new String[arrayList.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						dialog.dismiss();
						// Index 0 is "call" and index 1 is "skip", in the same order as the list
						// built above.
						if (which == 0) {
							callTrackerEvents(trakerScreenName,
									getString(R.string.t_call_button_click),
									getComp_id());
							callHappan(getCallNumber());

						} else if (which == 1) {
							callCancel(getCurrentFocus());
						}

					}
				});
		builder.create();
		builder.show();
	}

	private void initControl() {

		layoutAdvPage = (LinearLayout) findViewById(R.id.layoutAdvPage);

		layoutBottomButton = (RelativeLayout) findViewById(R.id.layoutBottomButton);

		layoutAdvPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Company id "0" gives the two-item dialog, and any other id gives the three-item
				// dialog with a profile option. For example, a type "B" tap at 2 s does nothing
				// because the timer has not yet set isThread.
				if (getComp_id().equals("0")) {
					if (advType.equals("A") && isAdsLoaded) {
						callOptionHomeDialog();
					} else {
						if (isResult && isThread) {
							callOptionHomeDialog();
						}
					}
				} else {
					if (advType.equals("A") && isAdsLoaded) {
						callOptionSearchDialog();
					} else {
						if (isResult && isThread) {
							callOptionSearchDialog();
						}
					}
				}
			}
		});

		butCall = (Button) findViewById(R.id.butCall);
		butViewProfile = (Button) findViewById(R.id.butViewProfile);
		butCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callTrackerEvents(trakerScreenName,
						getString(R.string.t_call_button_click), getComp_id());
				callHappan(getCallNumber());
			}
		});

		butCancel = (Button) findViewById(R.id.butCancel);
		mProgressBar = (ProgressBar) findViewById(R.id.prg);

		progressBarMain = (ProgressBar) findViewById(R.id.progressBarMain);
		// Starting state is spinners visible and buttons hidden; startDefaultView or
		// callResultView reverses this.
		butCancel.setVisibility(GONE);
		mProgressBar.setVisibility(VISIBLE);
		progressBarMain.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.top_bar_color),
				PorterDuff.Mode.MULTIPLY);
		progressBarMain.setVisibility(VISIBLE);
		layoutBottomButton.setVisibility(GONE);

		Bundle b = getIntent().getExtras();
		if (b != null) {

			advType = b.getString("grade_type");
			if (b.containsKey("is_cat")) {
				brd_id = b.getInt("is_cat");
				if (brd_id != 0) {
					cat_name = b.getString("cat_name");
				}
			}
			if (b.containsKey("is_search")) {
				search = b.getString("is_search");
			}

		}

		openDB();

		updatePre("advType", advType);

		screentype = "";
		// The mapping is A→Home, B→Search, C→Category, anything else→Other, and the result is
		// appended to the tracker screen name.
		if (advType.equals("A")) {
			screentype = "Home";
		} else if (advType.equals("B")) {
			screentype = "Search";
		} else if (advType.equals("C")) {
			screentype = "Category";
		} else {
			screentype = "Other";
		}

		trakerScreenName = (getString(R.string.t_advertisement_screen) + screentype);
		trackerScreen(trakerScreenName);

		// Start Get Images And Show Ads on InitControl.

		runOnUiThread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			public void run() {

				layoutAdvPage.setBackgroundResource(R.drawable.bg_final_upload);

				Drawable myDrawable = manageAdvertisment(advType,
						String.valueOf(brd_id));

				if (myDrawable != null) {

					comp_id = getComp_id();

					layoutAdvPage.setBackgroundDrawable(myDrawable);

					isAdsLoaded = true;

					startDefaultView();

				} else {

					String url = getImageURL();

					if (url.length() == 0) {

						startDefaultView();

					} else {

						comp_id = getComp_id();
						startDownloadAds(url);
					}

				}

			}
		});
		// End Get Images And Show Ads

	}

	/**
	 * When offline the screen continues without an ad. When online, any temporary drawable is
	 * shown while the download runs, and the task's onPostExecute calls startDefaultView whether
	 * or not the download succeeded.
	 */
	protected void startDownloadAds(String imageUrl) {

		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {

			startDefaultView();

		} else {

			Drawable mDrw = manageTempAdvertisment(advType,
					String.valueOf(brd_id));
			if (mDrw != null) {
				deBug("Print Image");
				layoutAdvPage.setBackgroundDrawable(mDrw);
			} else {
				deBug("Print NOOOOOOO Image");
			}

			DownloadFullAdsImages downloadTheme = new DownloadFullAdsImages();
			downloadTheme.execute(imageUrl);
		}

	}

	protected void startDefaultView() {

		if (advType.equals("A")) {

			butCancel.setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
			progressBarMain.setVisibility(GONE);
			layoutBottomButton.setVisibility(VISIBLE);

			// The version and notification checks run only in the home flow.
			checkForVersion();

		} else {

			butCancel.setVisibility(GONE);
			mProgressBar.setVisibility(VISIBLE);
			progressBarMain.getIndeterminateDrawable().setColorFilter(
					getResources().getColor(R.color.top_bar_color),
					PorterDuff.Mode.MULTIPLY);
			progressBarMain.setVisibility(VISIBLE);
			layoutBottomButton.setVisibility(GONE);

			// The search and the timer start together, and whichever finishes last reveals the
			// buttons. If the response arrives at 1 s the buttons appear at 4 s; if it arrives at
			// 6 s they appear at 6 s.
			callSearchWs();
			callAdvCall(getCurrentFocus());
		}

	}

	/**
	 * The item order (0 profile, 1 call, 2 skip) must match the which checks below.
	 */
	protected void callOptionSearchDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(getString(R.string.show_details));
		arrayList.add(getString(R.string.call));
		arrayList.add(getString(R.string.skip_but));

		builder.setTitle(getString(R.string.choose_an_action)).setItems(
				arrayList.toArray(new String[arrayList.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						dialog.dismiss();
						if (which == 0) {

							callProfileView(getCurrentFocus());

						} else if (which == 1) {

							callTrackerEvents(trakerScreenName,
									getString(R.string.t_call_button_click),
									getComp_id());
							callHappan(getCallNumber());

						} else if (which == 2) {

							callCancel(getCurrentFocus());

						}

					}
				});
		builder.create();
		builder.show();
	}

	public void slideToAbove() {
		// Moves the bar upward by five times its own height over 400 ms, and fill-after keeps it
		// at the end position while animating.
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -5.0f);

		slide.setDuration(400);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		layoutBottomButton.setVisibility(View.VISIBLE);
		layoutBottomButton.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				layoutBottomButton.clearAnimation();

				// Once the animation is cleared, the bar is re-pinned to the parent top at its
				// current size so it stays where the slide ended.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						layoutBottomButton.getWidth(),
						layoutBottomButton.getHeight());
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutBottomButton.setLayoutParams(lp);

			}
		});

	}

	// Get Profile View From Call with WS

	public void callProfileView(View v) {

		callTrackerEvents(trakerScreenName,
				getString(R.string.t_view_company), getComp_id());

		// Uses the comp_id snapshot rather than calling getComp_id() again.
		callCompanyDetails(comp_id, "0", true, 1);
	}

	/**
	 * Manage Result comes from WebService at BaseActivity.
	 * 
	 * @param profileModels
	 * @param nType
	 * @param isback
	 */
	public void manageResult(ArrayList<UserProfileModel> profileModels,
			String nType, boolean isback) {

		// Only the first profile is used; an empty list throws IndexOutOfBoundsException.
		UserProfileModel dataObject = profileModels.get(0);

		Intent intent = new Intent(getApplicationContext(),
				ViewProfileActivity.class);

		intent.putExtra("dataObject", dataObject);
		intent.putExtra("notify_type", nType);

		// Request code 123 is matched in onActivityResult.
		startActivityForResult(intent, 123);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 123) {
			// Result 101 from the profile screen leaves this screen the same way Skip does.
			if (resultCode == 101) {
				callCancel(getCurrentFocus());
			}
		}
	}

	/**
	 * Runs at most one version comparison per calendar day, using a yyyyMMdd key. On the same day
	 * it only shows a pending notification_msg; on a new day it records the date and compares
	 * versions.
	 */
	private void checkForVersion() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String currentDateandTime = sdf.format(new Date());

		if (preferences.getString("android_version", "0").equals(
				getString(R.string.app_version_code))) {
		}

		if (currentDateandTime.equals(preferences
				.getString("version_noty_date", ""))) {

			boolean isTrue = false;

			if (!isTrue) {

				String prfNotification = preferences.getString(
						"notification_msg", "");
				
				if (prfNotification.length() != 0) {

					alertBoxNotification(getString(R.string.ggma_notification),
							prfNotification);
					// The message is cleared after it is shown, so it appears only once.
					updatePre("notification_msg", "");
				}

			}

		} else {

			// The stored values are "0" by default and "ok" after the first write, so this branch
			// is skipped only when is_First holds an empty string.
			if (!preferences.getString("is_First", "0").equals("")) {

				// The date is saved before the comparison, so the update dialog appears at most
				// once per day even if the user ignores it.
				updatePre("version_noty_date", currentDateandTime);
				updatePre("is_First", "ok");
				// Both values must be numeric strings, or Integer.valueOf throws
				// NumberFormatException. The update dialog opens when the stored version is higher
				// than the local one.
				int serverVersion = Integer.valueOf(preferences.getString(
						"android_version", "0"));
				int localVersion = Integer.valueOf(getString(R.string.app_version_code));

				if (serverVersion > localVersion) {
					callUpdateDialog();
				}
			}
		}
	}

	public void callUpdateDialog() {
		String androidDate = preferences.getString("android_time_stamp", "");
		SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		String mDateandTime = sdfNew.format(new Date());
		// Days left equals android_days minus the days elapsed since android_time_stamp. For
		// example, 30 allowed and 12 elapsed gives 18, and the value turns negative once the
		// period has passed.
		long mDateDiff = getDaysDiff(getDate(androidDate),
				getDate(mDateandTime));
		int mDays = preferences.getInt("android_days", 0);
		int myDif = (int) (mDays - mDateDiff);
		String mString = (getString(R.string.expire_1) + " " + myDif
				+ getString(R.string.expire_2));
		alertBoxUpdate(getString(R.string.software_require_upgrade), mString);
		return;
	}

	private void callSearchWs() {

		// When offline, isResult never becomes true, so the buttons and the tap dialog stay
		// unavailable for non-"A" types.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			String appUrl = "http://203.0.113.10/ggma/webservices/searchDataUser.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("app_verify_key",
					"YOUR_APP_VERIFY_KEY"));
			nameValuePairsBody.add(new BasicNameValuePair("search", search));
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id",
					preferences.getString("user_main_id", "0")));
			nameValuePairsBody.add(new BasicNameValuePair("brd_id", String
					.valueOf(brd_id)));

			asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody,
					new Webservicecallback() {
						@Override
						public void setResponse(Object response, int responseCode) {

							deBug(response.toString());
							// The raw response is kept under "result_data" before the result view
							// is triggered.
							updatePre("result_data", response.toString());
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

		// The flag is set before callResultView so the check there can succeed if the timer has
		// already finished.
		isResult = true;
		callResultView();

	}

	public void callAdvCall(View v) {

		// Sleeps 4000 ms on its own thread so the main thread is not blocked; if interrupted,
		// isThread stays false.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(4000);

					isThread = true;

					callResultView();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void callCancel(View v) {

		// Type "A" returns to HomeActivity; other types go to ResultActivity with the search
		// context.
		if (advType.equals("A")) {
			startActivity(new Intent(getApplicationContext(), HomeActivity.class));
			finish();
		} else {
			callCancelAfterResult(v);
		}
	}

	public void callCancelAfterResult(View v) {

		Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
		// The category name takes priority, and the search text is used only when no category was
		// given.
		if (cat_name.length() != 0) {
			intent.putExtra("cat_name", cat_name);
		} else {
			intent.putExtra("cat_name", search);
		}
		intent.putExtra("searchComp", comp_id);
		startActivity(intent);
		finish();

	}

	public void callResultView() {
		// Called from both the timer thread and the response callback; it does nothing until both
		// flags are true and then posts the UI changes to the main thread.
		if (isResult && isThread) {
			runOnUiThread(new Runnable() {

				public void run() {
					progressBarMain.setVisibility(GONE);
					butCancel.setVisibility(VISIBLE);
					mProgressBar.setVisibility(GONE);

					// The profile button appears only when an advertised company id is set.
					if (getComp_id().equals("0")) {

						butViewProfile.setVisibility(GONE);

					} else {

						butViewProfile.setVisibility(VISIBLE);

					}

					layoutBottomButton.setVisibility(VISIBLE);
					// If loading the animation fails, it is skipped and the buttons stay visible
					// without it.
					try {
						animBounce = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.activity_open_scale);

						layoutBottomButton.startAnimation(animBounce);

					} catch (Exception e) {

					}

				}
			});

		}
	}

	/**
	 * DownloadFullAdsImages Async Class
	 */

	public class DownloadFullAdsImages extends AsyncTask<String, String, String>
			implements Constant {

		/**
		 * Runs on a worker thread and saves the image under /.ads/.GGMA on external storage. It
		 * returns "done" even when the download fails, so onPostExecute always runs the success
		 * branch.
		 */
		@Override
		protected String doInBackground(String... params) {

			String imageUrl = params[0];

			Bitmap bitmapBg = getBitmapFromURL(imageUrl);

			if (bitmapBg != null) {

				saveImageBitmap(bitmapBg, imageUrl, "/.ads/.GGMA");
				deBug("DONE");

			}

			return "done";
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("done")) {

				// Reloads the image from storage by URL instead of reusing the downloaded bitmap;
				// if nothing was saved, the placeholder background remains.
				Bitmap imageBitmap = getImageFromPhone(getImageURL(),
						"/.ads/.GGMA");

				if (imageBitmap != null) {
					Drawable d = new BitmapDrawable(getResources(),
							imageBitmap);

					layoutAdvPage.setBackgroundDrawable(d);

					isAdsLoaded = true;

				}

			}

			// Runs whether or not an image was loaded, so the screen never stays stuck on the
			// spinner.
			startDefaultView();

			super.onPostExecute(result);
		}

		/**
		 * Returns null on IOException; decodeStream also returns null for data it cannot decode.
		 */
		public Bitmap getBitmapFromURL(String src) {

			Bitmap bitmap;

			try {
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();

			} catch (IOException e) {

				e.printStackTrace();
				bitmap = null;
			}

			return bitmap;
		}

		public String saveImageBitmap(Bitmap bitmap, String name, String path) {
			File file = null;
			try {
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + path);

				// The file name is the last "/" segment of the URL, so "a/b/ad1.jpg" is saved as
				// "ad1.jpg".
				String[] nameString = name.split("/");

				String fname = nameString[nameString.length - 1];

				// Make sure the target directory exists.
				myDir.mkdirs();

				file = new File(myDir, fname);
				// Any existing file of the same name is replaced, and the image is re-encoded as
				// JPEG at quality 90.
				if (file.exists())
					file.delete();
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file.toString();
		}

	}

}
