/*
 * Lets a member view and edit their profile across three tabs: company details, personal details
 * and product images. On create it builds a category name list and a parallel selection array,
 * fetches the profile from a web service, caches the raw JSON in preferences, parses it into a
 * UserModel and a CompanyModel, and inflates tab views into one container that every tab switch
 * clears and refills from those models. Before a user-driven tab switch, edits are copied back
 * into the models. Saving posts the edited fields, the chosen category ids and any replaced photo
 * or logo as Base64 PNG. Product images are fetched incrementally by a stored per-company
 * timestamp, kept in a local database and shown in a grid; new ones are picked through a gallery
 * and caption screen, while photo and logo changes go through a cropper activity whose result
 * returns in onActivityResult.
 */
package com.app.ggma.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.CropDetailsAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.category.ObservableScrollView;
import com.app.ggma.gallery.CustomGalleryActivity;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.CropDetails;
import com.app.ggma.model.CustomGallery;
import com.app.ggma.model.ProductImageModel;
import com.app.ggma.model.UserModel;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that also acts as the scroll-view callback, the click and touch listener for its
 * own views and the date-set listener for the birthday picker, so all these events arrive in
 * methods of this one class and share its fields.
 */
@SuppressLint("InflateParams")
public class UserProfileActivity extends BaseActivity implements
		ObservableScrollView.Callbacks, View.OnClickListener,
		DatePickerDialog.OnDateSetListener, View.OnTouchListener {

	/**
	 * Birth date parts as last parsed or picked; the month is 1-based here (1 to 12) and is
	 * shifted to 0-based only when handed to the date picker. All three stay 0 until a birth date
	 * is parsed.
	 */
	private int mDayBirth, mMonthBirth, mYearBirth;
	/**
	 * Grid cell edge in pixels, recomputed by the adapter for each cell as one third of the screen
	 * width after 40 pixels of spacing.
	 */
	private int sizeVal;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to route each
	 * returning picker or crop result.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;

	/**
	 * Which image a pick or crop is for: "1" means the company logo, "2" the profile photo. It is
	 * set by callUploadComp before the picker starts and read when the result returns.
	 */
	private String currentSelect;

	/**
	 * Birth date as dd/MM/yyyy with zero-padded day and month, the form sent to the server; null
	 * until a date has been parsed or picked.
	 */
	private String birthDate;
	/**
	 * Set only once a new logo or photo bitmap has been placed in its view; callUpdate uploads an
	 * image only when its flag is true and otherwise sends an empty value.
	 */
	private boolean isUpdateLogoPics = false;
	private boolean isUpdateProfile = false;

	private Button butCat, buttonDate, buttonBlood, butAddProduct;
	private EditText editCompNum, editOfficeAdd, editOfficeNum, editPincode,
			editProduct, editFax, editEmail, editWebsite, editYear, editName,
			editMobileNum;
	private TextView textProfessional, textPersonal, textProduct, textMemNumber,
			textProfOld, textPersonalOld, textProductOld, textNoPhoto;
	private ImageView imageViewProfile, imageViewLogo;
	private GridView gridProduct;
	private LinearLayout layoutAddView, layourProfileView, layourProfileViewOldApi;
	private View mPlaceholderView;
	private ObservableScrollView mObservableScrollView;

	/**
	 * Product tab view, kept so updateGridView and onResume can re-add and refresh it after the
	 * container has been cleared.
	 */
	private View rowViewProduct, progressBarProduct;

	private AlertDialog.Builder builder;
	/**
	 * Tab currently shown: "1" company, "2" personal, "3" products. onResume refreshes the product
	 * grid only when this is "3".
	 */
	private String currentView = "1";
	/**
	 * Value of image_count from the profile response, also stored as the product_count preference
	 * that callGalleryProduct uses as the upload limit.
	 */
	private int imageCount = 0;
	/**
	 * Paths chosen in the custom gallery, handed to the caption screen and emptied afterwards.
	 */
	private ArrayList<CustomGallery> mCustomGallery = new ArrayList<CustomGallery>();

	/**
	 * Image to be cropped: the camera's output file or the URI returned by the picker.
	 */
	private Uri mImageCaptureUri;
	private Bitmap mPhoto;

	/**
	 * Product images for the grid; replaced wholesale by the database read in updateGridView,
	 * passed whole to the full-image screen and counted against the upload limit.
	 */
	private ArrayList<ProductImageModel> imageModels = new ArrayList<ProductImageModel>();

	/**
	 * True once a product list has come back from the server during this visit to the product tab.
	 * It decides whether an empty grid shows the no-photo text and lets callProfileTab skip
	 * rebuilding the product view.
	 */
	private boolean selectedProduct = false;
	/**
	 * Parsed profile, set by manageProfile and read by the tab builders, so no tab can be built
	 * before the profile has loaded.
	 */
	private CompanyModel companyModel;
	private UserModel userModel;

	/**
	 * Parallel to categoryList and stringsArray: index i is true when category i is selected. The
	 * multi-choice dialogs write straight into this array, and callUpdate turns its true entries
	 * into category ids.
	 */
	protected boolean[] _selections_new;
	private String[] stringsArray;
	/**
	 * Count of ticked categories for the limit in callMultiList; reset from brand_details whenever
	 * the company tab is built and adjusted on each tick or untick.
	 */
	private int chcckCounter = 0;
	/**
	 * Comma-separated category ids, first taken from the profile response and later rebuilt from
	 * the checkboxes by setTabValue, so the company tab can tick them again after being rebuilt.
	 */
	String brand_details = "";
	/**
	 * Becomes true on the first touch of an edit field or a press of the date, blood group or
	 * add-image button; the back key then asks whether to save instead of closing at once.
	 */
	private boolean isChangeView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		// loadCategory must fill categoryList first: the name array and the selection array built
		// next take their length and order from it, and the dialogs and the save step index all
		// three in step.
		loadCategory();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < categoryList.size(); i++) {
			list.add(categoryList.get(i).getName());
		}
		stringsArray = list.toArray(new String[list.size()]);
		_selections_new = new boolean[categoryList.size()];
		setTitleFont(getString(R.string.update_profile));
		trackerScreen(getString(R.string.t_update_profile));
		// initControl runs before loadServer because the response handler writes into the views it
		// looks up.
		initControl();
		loadServer();
	}

	/**
	 * Parses a d/m/y string such as "5/3/1990" into the birth fields (day 5, month 3, year 1990),
	 * stores "05/03/1990" as the birth date and returns a label made of the day, the third entry
	 * of the month name array and the year. An empty string, a part that is not a number, too few
	 * parts or a month with no matching array entry all end in the select-birthdate label.
	 */
	private CharSequence manageBirthDate(String birth_date) {
		try {
			if (birth_date.length() != 0) {
				String[] array = birth_date.split("/");
				mDayBirth = Integer.valueOf(array[0]);
				mMonthBirth = Integer.valueOf(array[1]);
				mYearBirth = Integer.valueOf(array[2]);

				String[] array_months = getResources().getStringArray(
						R.array.array_months);
				String mVal = mDayBirth + " " + array_months[mMonthBirth - 1]
						+ " , " + mYearBirth;

				StringBuilder builder = new StringBuilder();

				// Single digits get a leading zero so the stored date always has a two-digit day
				// and month, matching what onDateSet stores.
				if (mDayBirth >= 10) {
					builder.append(mDayBirth).append("/");
				} else {
					builder.append("0").append(mDayBirth).append("/");
				}

				if (mMonthBirth >= 10) {
					builder.append(mMonthBirth).append("/");
				} else {
					builder.append("0").append(mMonthBirth).append("/");
				}

				builder.append(mYearBirth);

				setBirthDate(builder.toString());
				return mVal;
			} else {
				return getString(R.string.select_birthdate);
			}
		} catch (Exception e) {
			return getString(R.string.select_birthdate);
		}
	}

	/**
	 * Fetches the profile once the network check passes. With no network only an alert is shown
	 * and the tabs are never built, so editCompNum stays null and both saving and tab clicks do
	 * nothing.
	 */
	private void loadServer() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			String appUrl = "http://203.0.113.10/ggma/webservices/getProfileDetail.php";
			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			// Ids come from preferences, falling back to "1" when none are stored.
			nameValuePairsBody.add(new BasicNameValuePair("user_id",
					(preferences.getString("user_id", "1"))));
			nameValuePairsBody.add(new BasicNameValuePair("comp_id",
					(preferences.getString("comp_id", "1"))));
			nameValuePairsBody.add(new BasicNameValuePair("app_verify_key",
					"YOUR_APP_VERIFY_KEY"));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response, int value) {
							closeDialogBar();
							// The raw response is cached under prf_profile_details and then parsed
							// from that cached copy.
							updatePre("prf_profile_details", response.toString());
							manageProfile(preferences.getString(
									"prf_profile_details", ""));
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
	 * Builds userModel and companyModel from the response's data object. A missing key or non-JSON
	 * text throws JSONException, which skips everything after it, including building the tabs, and
	 * shows a no-data alert instead.
	 */
	protected void manageProfile(String string) {
		try {
			JSONObject object = new JSONObject(string);
			JSONObject mOject = object.getJSONObject("data");

			userModel = new UserModel();
			userModel.setUser_id(mOject.getString("user_id"));
			userModel.setBirth_date(mOject.getString("birth_date"));
			userModel.setBlood_group(mOject.getString("blood_group"));
			userModel.setMobile_no(mOject.getString("mobile_no"));
			userModel.setName(mOject.getString("name"));
			userModel.setPhoto(mOject.getString("photo"));
			imageCount = Integer.valueOf(mOject.getString("image_count"));
			updatePreInt("product_count", imageCount);

			companyModel = new CompanyModel();
			companyModel.setBrand_name(mOject.getString("brand_name"));
			companyModel.setCompany_name(mOject.getString("company_name"));
			companyModel.setEmail_id(mOject.getString("email_id"));
			companyModel.setFax(mOject.getString("fax"));
			companyModel.setComp_id(mOject.getString("comp_id"));
			companyModel.setLogo(mOject.getString("logo"));
			companyModel.setMembership_no(mOject.getString("membership_no"));
			companyModel.setOff_address(mOject.getString("off_address"));
			companyModel.setOff_number(mOject.getString("off_number"));
			companyModel.setPincode(mOject.getString("pincode"));
			companyModel.setProduct_detail(mOject.getString("product_detail"));
			companyModel.setWebsite(mOject.getString("website"));
			companyModel.setYear(mOject.getString("year"));
			// The company id from the response replaces the stored one, so later product requests
			// and the per-company timestamp key use it.
			updatePre("comp_id", mOject.getString("comp_id"));

			textMemNumber.setText(companyModel.getMembership_no());

			// Photo and logo are loaded by URL through Picasso only when non-blank; otherwise the
			// views keep the images from the layout. The photo URL is also saved in preferences.
			if (userModel.getPhoto().trim().length() != 0) {
				String stringPhoto = userModel.getPhoto();
				deBug("Photo-> " + stringPhoto);
				Picasso.with(getApplicationContext()).load(stringPhoto)
						.into(imageViewProfile);
				imageViewProfile.setScaleType(ImageView.ScaleType.FIT_XY);
				updatePre("photo", stringPhoto);
			}

			if (companyModel.getLogo().trim().length() != 0) {
				String stringPhoto = companyModel.getLogo();
				deBug("Photo-> " + stringPhoto);
				Picasso.with(getApplicationContext()).load(stringPhoto)
						.into(imageViewLogo);
				imageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			// Category ids as a comma-separated string, read when callProfileTab builds the
			// company tab.
			brand_details = mOject.getString("brand_details");
			// Cycle through the tabs so every tab's views get inflated, ending on the professional tab
			if (checkHoneyComb()) {
				// Each tab-switch call recolours both header rows, so the headers shown on either
				// API level end up marking the company tab. After the cycle the company and
				// personal edit fields all exist, which setTabValue and callUpdate read.
				callProfileTab(textProfOld);
				callProfileTab(textPersonalOld);
				callProfileTab(textProfOld);
			} else {
				callProfileTab(textProfessional);
				callProfileTab(textPersonal);
				callProfileTab(textProfessional);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			alertBox(getString(R.string.no_data_found));
		}
	}

	/**
	 * True on API 11 and below, where the older-API tab row is shown instead of the translating
	 * header.
	 */
	public boolean checkHoneyComb() {
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Looks up the fixed views and wires both tab rows and both images to onClick. The tab edit
	 * fields are not looked up here; they are created per tab by inflateCompany, inflatePersonal
	 * and callProductTab.
	 */
	private void initControl() {
		textMemNumber = (TextView) findViewById(R.id.textMemNumber);
		textProfessional = (TextView) findViewById(R.id.textProfessional);
		textProfessional.setOnClickListener(this);
		textPersonal = (TextView) findViewById(R.id.textPersonal);
		textPersonal.setOnClickListener(this);
		textProduct = (TextView) findViewById(R.id.textProduct);
		textProduct.setOnClickListener(this);

		textProfOld = (TextView) findViewById(R.id.textProfessionalOldApi);
		textProfOld.setOnClickListener(this);
		textPersonalOld = (TextView) findViewById(R.id.textPersonalOldApi);
		textPersonalOld.setOnClickListener(this);
		textProductOld = (TextView) findViewById(R.id.textRatingOldApi);
		textProductOld.setOnClickListener(this);

		imageViewProfile = (ImageView) findViewById(R.id.imageProfile);
		imageViewProfile.setOnClickListener(this);

		imageViewLogo = (ImageView) findViewById(R.id.imageCompLogo);
		imageViewLogo.setOnClickListener(this);
		layoutAddView = (LinearLayout) findViewById(R.id.layoutAddView);

		layourProfileView = (LinearLayout) findViewById(R.id.layourProfileView);
		layourProfileViewOldApi = (LinearLayout) findViewById(R.id.layourProfileViewOldApi);
		// Hidden at first; onScrollChanged picks which header row is visible for the running API
		// level.
		layourProfileViewOldApi.setVisibility(View.GONE);

		mPlaceholderView = findViewById(R.id.placeholder);
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		mObservableScrollView.setCallbacks(this);

		ViewTreeObserver vto = mObservableScrollView.getViewTreeObserver();
		// Calls onScrollChanged on every layout pass, not only on scrolls, so the header is placed
		// correctly before the user scrolls at all.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrollChanged(mObservableScrollView.getScrollY());
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Unsaved edits bring up a save dialog; otherwise the screen closes.
		if (isChangeView) {
			callSaveDialog();
		} else {
			finish();
		}
	}

	/**
	 * OK saves through callUpdate, which closes the screen only on a successful reply; Cancel
	 * discards the edits and closes.
	 */
	private void callSaveDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.save_changes);
		alert.setMessage(R.string.are_you_want_to_save_changes_);
		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						callUpdate();
					}
				});
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		alert.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_update:
			callTrackerEvents(getString(R.string.t_update_profile),
					getString(R.string.t_click_save_button), "");
			callUpdate();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back on the product tab, for example on return from the caption screen, the grid is
		// first redrawn from the local database and then the server is asked for anything newer.
		if (currentView.equals("3")) {
			updateGridView();
			refreshGridView(rowViewProduct);
		}

	}

	/**
	 * Requests product images newer than the timestamp stored under the company id plus
	 * "_datetime", sending an empty value the first time. progressBarProduct must already exist,
	 * so callProductTab has to have run before this is called.
	 */
	private void refreshGridView(View view) {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			progressBarProduct.setVisibility(View.VISIBLE);
			final String comp_id = preferences.getString("comp_id", "1");
			String appUrl = "http://203.0.113.10/ggma/webservices/getProductDetails_new.php";

			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("user_id",
					(preferences.getString("user_id", "1"))));
			nameValuePairsBody.add(new BasicNameValuePair("comp_id", comp_id));
			nameValuePairsBody.add(new BasicNameValuePair("latest_time",
					preferences.getString(comp_id + "_datetime", "")));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response, int value) {
							progressBarProduct.setVisibility(GONE);
							deBug(response.toString());
							// Marking the list as fetched lets an empty result show the no-photo
							// text.
							selectedProduct = true;
							manageResponseNew(response.toString(), comp_id);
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
	 * Stores the reply's latestDate as the company's new timestamp before anything else, so the
	 * next request asks only for images after it. A non-empty data array is written to the local
	 * database and the grid is redrawn from the database, which also holds earlier images; an
	 * empty array only redraws. Malformed JSON or a missing key clears the container down to the
	 * spacer row and the product view and shows a toast.
	 */
	protected void manageResponseNew(String string, String comp_id) {
		try {
			imageModels.clear();
			JSONObject object = new JSONObject(string);
			String latestDate = object.getString("latestDate");
			updatePre(comp_id + "_datetime", latestDate);
			JSONArray array = object.getJSONArray("data");
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					ProductImageModel model = new ProductImageModel();
					model.setCaption(array.getJSONObject(i)
							.getString("caption"));
					model.setComp_id(array.getJSONObject(i).getString("comp_id"));
					model.setImage_path(array.getJSONObject(i).getString(
							"image_path"));
					model.setThumb_path(array.getJSONObject(i).getString(
							"thumb_path"));
					model.setUser_id(array.getJSONObject(i).getString("user_id"));
					model.setTime_stamp(array.getJSONObject(i).getString(
							"time_stamp"));
					model.setIsVisible(array.getJSONObject(i).getString(
							"isVisible"));
					model.setImg_id(array.getJSONObject(i).getString("img_id"));
					imageModels.add(model);
				}

				if (imageModels.size() == 0) {
					preToast(getString(R.string.no_product_image_found));
					layoutAddView.removeAllViews();
					inflateEditRow("", "", 0, R.id.NO_0);
					layoutAddView.addView(rowViewProduct);
				} else {
					// The database is opened, written and closed around each use; updateGridView
					// does the same around its read.
					dbAdapter.openDataBase();
					dbAdapter.insertPhotos(imageModels);
					dbAdapter.close();

					updateGridView();
				}
			} else {
				updateGridView();
			}
		} catch (JSONException e) {
			layoutAddView.removeAllViews();
			inflateEditRow("", "", 0, R.id.NO_0);
			layoutAddView.addView(rowViewProduct);
			preToast(getString(R.string.no_product_image_found));
			e.printStackTrace();
		}
	}

	/**
	 * Reloads imageModels from the database for the current company and sizes the grid so it does
	 * not scroll inside the page. Example: on a 1080-pixel-wide screen the cell edge is (1080 -
	 * 40) / 3 = 346, and 7 images give (7 / 3 + 1) * 346 = 1038 pixels of height. The product view
	 * is removed and re-added after a fresh spacer row so it stays last in the container.
	 */
	private void updateGridView() {
		imageModels.clear();
		dbAdapter.openDataBase();
		imageModels = dbAdapter.getProductImage(companyModel.getComp_id());
		dbAdapter.close();

		if (imageModels.size() != 0) {
			textNoPhoto.setVisibility(GONE);
			gridProduct.setVisibility(VISIBLE);
			layoutAddView.removeAllViews();
			inflateEditRow("", "", 0, R.id.NO_0);

			ImageProductViewAdapter mProductAdapter = new ImageProductViewAdapter(
					getApplicationContext(), imageModels);
			gridProduct.setAdapter(mProductAdapter);

			Display display = getWindowManager().getDefaultDisplay();
			int sizeVal = (display.getWidth() - (10 * 4)) / 3;

			gridProduct.getLayoutParams().height = (imageModels.size() / 3 + 1)
					* sizeVal;

			layoutAddView.addView(rowViewProduct);
		} else {
			// With no images the no-photo text appears only after a server reply, so the empty
			// database read made before the fetch ends does not show it.
			if (selectedProduct) {
				textNoPhoto.setVisibility(VISIBLE);
				gridProduct.setVisibility(GONE);
			}
		}
	}

	/**
	 * Posts the whole profile. Field values come from the edit views, not the models, so whatever
	 * each field shows is what is sent; a blank company name stops the request with a toast and
	 * nothing is sent.
	 */
	private void callUpdate() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else if (editCompNum != null) {
			// a profile that never loaded has nothing to save

			String appUrl = "http://203.0.113.10/ggma/webservices/updateUserProfile.php";

			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("user_id",
					(preferences.getString("user_id", "1"))));
			nameValuePairsBody.add(new BasicNameValuePair("user_name",
					editName.getText().toString()));

			// The name is written to preferences before the request, so it changes locally even
			// when the save does not succeed.
			updatePre("name", editName.getText().toString());
			if (!isUpdateProfile) {
				nameValuePairsBody.add(new BasicNameValuePair("photo", ""));
			} else {
				// The new photo is taken back out of the image view, so the flag may only be set
				// after a bitmap drawable has been placed there. PNG is lossless, so the quality
				// argument has no effect.
				BitmapDrawable drawable = (BitmapDrawable) imageViewProfile
						.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
				String mImage = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				nameValuePairsBody.add(new BasicNameValuePair("photo", mImage));
			}
			nameValuePairsBody.add(new BasicNameValuePair("blood_group",
					buttonBlood.getText().toString()));
			nameValuePairsBody.add(new BasicNameValuePair("birth_date",
					getBirthDate()));
			nameValuePairsBody.add(new BasicNameValuePair("comp_id", companyModel.getComp_id()));
			nameValuePairsBody.add(new BasicNameValuePair("logo", ""));

			if (!isUpdateLogoPics) {
				nameValuePairsBody.add(new BasicNameValuePair("logo", ""));
			} else {
				BitmapDrawable drawable = (BitmapDrawable) imageViewLogo
						.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
				String mImage = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				nameValuePairsBody.add(new BasicNameValuePair("logo", mImage));
			}

			String comName = editCompNum.getText().toString();
			if (comName.trim().length() != 0) {

				nameValuePairsBody
						.add(new BasicNameValuePair("comp_name", comName));
				nameValuePairsBody.add(new BasicNameValuePair("off_address",
						editOfficeAdd.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("off_number",
						editOfficeNum.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("pincode",
						editPincode.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("fax", editFax
						.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("email_id",
						editEmail.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("website",
						editWebsite.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("product_detail",
						""));
				// Turns the ticked categories into their ids. Example: ids 3 and 7 give "3, 7, ",
				// trimmed to "3, 7," and cut to "3, 7"; with none ticked the value sent is "0".
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < _selections_new.length; i++) {
					if (_selections_new[i]) {
						builder.append(categoryList.get(i).getBrd_id())
								.append(", ");
					}
				}

				String userCat = "0";
				if (builder.toString().trim().length() != 0) {

					userCat = builder.toString().trim();
					userCat = userCat.substring(0, userCat.length() - 1);
				}

				nameValuePairsBody.add(new BasicNameValuePair("category_item",
						userCat));
				nameValuePairsBody.add(new BasicNameValuePair("year", editYear
						.getText().toString()));
				nameValuePairsBody.add(new BasicNameValuePair("brand_name",
						editProduct.getText().toString()));

				startDialogBar();
				GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
						nameValuePairsBody, new Webservicecallback() {

							@Override
							public void setResponse(Object response, int value) {
								closeDialogBar();
								deBug(response.toString());
								// A callback value other than 1 counts as failure and leaves the
								// screen open with an alert; only 1 closes the screen and shows
								// the updated toast.
								if (value != 1) {
									alertBox(getString(R.string.no_data_found));
									return;
								}
								finish();
								preToast(getString(R.string.profile_updated));
							}

							@Override
							public Object getResonse() {
								return null;
							}
						});
				asyncTask.execute("");
			} else {
				preToast(getString(R.string.enter_comp_name));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.update_menu, menu);
		return true;
	}

	// date picker fragments
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * Opens the picker at the date in the arguments, whose month is already 0-based. The
		 * activity is passed as the listener, so the chosen date arrives in
		 * UserProfileActivity.onDateSet, and the cast means this fragment can only be shown from
		 * that activity.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			Bundle bundle = getArguments();
			// no birth date stored yet: the picker opens at today
			if (bundle.getInt("yy") != 0) {
				year = bundle.getInt("yy");
				month = bundle.getInt("mm");
				day = bundle.getInt("da");
			}
			return new DatePickerDialog(getActivity(),
					(UserProfileActivity) getActivity(), year, month, day);
		}

		/**
		 * The dialog reports to the activity, not to this fragment, so this callback has no body.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
		}
	}

	/**
	 * Adds a row with title and data to the tab container, showing its divider only when val is
	 * not 0. Every call here passes empty text, 0 and R.id.NO_0, so the row acts as a blank spacer
	 * at the top of each tab; with that type the second setTag overwrites the first under the same
	 * key.
	 */
	public void inflateEditRow(String title, String data, int val, int type) {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
		View rowView = inflater.inflate(R.layout.list_details_view, null);
		TextView textTitle = (TextView) rowView
				.findViewById(R.id.textDetailsTitle);
		TextView textData = (TextView) rowView
				.findViewById(R.id.textDetailsData);
		LinearLayout linearLayout = (LinearLayout) rowView
				.findViewById(R.id.layoutChild);
		View viewHor = rowView.findViewById(R.id.viewHor);

		if (val == 0) {
			viewHor.setVisibility(View.GONE);
		} else {
			viewHor.setVisibility(View.VISIBLE);
		}

		textTitle.setText(title);
		textData.setText(data);
		linearLayout.setTag(type, data);

		linearLayout.setTag(R.id.NO_0, type);

		layoutAddView.addView(rowView);
	}

	/**
	 * Builds the company tab from companyModel. The edit views are kept in fields so setTabValue
	 * and callUpdate can still read them after the tab is switched away, and each gets the touch
	 * listener that marks unsaved edits. The category button opens the multi-choice dialog.
	 */
	public void inflateCompany() {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
		View rowView = inflater.inflate(R.layout.view_company, null);
		butCat = (Button) rowView.findViewById(R.id.butCat);
		editCompNum = (EditText) rowView.findViewById(R.id.editCompNum);
		editCompNum.setOnTouchListener(this);
		editOfficeAdd = (EditText) rowView.findViewById(R.id.editOfficeAdd);
		editOfficeAdd.setOnTouchListener(this);
		editOfficeNum = (EditText) rowView.findViewById(R.id.editOfficeNum);
		editOfficeNum.setOnTouchListener(this);
		editPincode = (EditText) rowView.findViewById(R.id.editPincode);
		editPincode.setOnTouchListener(this);
		editProduct = (EditText) rowView.findViewById(R.id.editProduct);
		editProduct.setOnTouchListener(this);
		editFax = (EditText) rowView.findViewById(R.id.editFax);
		editFax.setOnTouchListener(this);
		editEmail = (EditText) rowView.findViewById(R.id.editEmail);
		editEmail.setOnTouchListener(this);
		editWebsite = (EditText) rowView.findViewById(R.id.editWebsite);
		editWebsite.setOnTouchListener(this);
		editYear = (EditText) rowView.findViewById(R.id.editYear);
		editYear.setOnTouchListener(this);

		editCompNum.setText(companyModel.getCompany_name());
		editOfficeAdd.setText(companyModel.getOff_address());
		editOfficeNum.setText(companyModel.getOff_number());
		editPincode.setText(companyModel.getPincode());
		editFax.setText(companyModel.getFax());
		editEmail.setText(companyModel.getEmail_id());
		editWebsite.setText(companyModel.getWebsite());
		editYear.setText(companyModel.getYear());
		editProduct.setText(companyModel.getBrand_name());

		layoutAddView.addView(rowView);
		butCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callMultiDialog();
			}
		});
	}

	/**
	 * Shows the category checklist bound directly to _selections_new, so each tick changes the
	 * array at once. Categories whose isAllow is "0" are unticked with a contact-us toast, and a
	 * new tick is undone once chcckCounter has reached 4. OK writes the ticked names into the
	 * category button.
	 */
	public void callMultiList() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(R.string.select_category);
		build.setCancelable(true);

		DialogInterface.OnMultiChoiceClickListener onClick = new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {

				// Both the array entry and the list row are reset, so the selection array and the
				// tick on screen agree.
				if (categoryList.get(which).getIsAllow().equals("0")) {
					preToast(getString(R.string.to_enable_this_feature_please_contact_us));
					_selections_new[which] = false;
					AlertDialog alert = (AlertDialog) dialog;
					ListView list = alert.getListView();
					list.setItemChecked(which, false);
				} else if (isChecked) {
					if (chcckCounter >= 4) {
						_selections_new[which] = false;
						AlertDialog alert = (AlertDialog) dialog;
						ListView list = alert.getListView();
						list.setItemChecked(which, false);
						preToast(getString(R.string.you_can_only_select_up_to_4_categories));
					} else {
						chcckCounter = chcckCounter + 1;
					}
				} else {
					// Unticking frees a slot for another category.
					chcckCounter = chcckCounter - 1;
				}
			}
		};

		build.setMultiChoiceItems(stringsArray, _selections_new, onClick);
		build.setPositiveButton("OK", new DialogButtonClickHandler());
		build.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_category);
		builder.setCancelable(false);
		builder.setMultiChoiceItems(stringsArray, _selections_new,
				new DialogSelectionClickHandler());
		builder.setPositiveButton("OK", new DialogButtonClickHandler());
		return builder.create();
	}

	protected void callMultiDialog() {
		callMultiList();
	}

	public class DialogSelectionClickHandler implements
			DialogInterface.OnMultiChoiceClickListener {
		@Override
		public void onClick(DialogInterface dialog, int clicked,
				boolean selected) {
			// Counts ticked entries, including the one just ticked, and unticks the clicked row in
			// the list once the count reaches 5.
			if (selected) {
				int count = 0;
				for (int i = 0; i < _selections_new.length; i++) {
					if (_selections_new[i]) {
						count++;
					}
				}
				if (count >= 5) {
					AlertDialog alertDialog = ((AlertDialog) dialog);
					ListView alertDialogList = alertDialog.getListView();

					alertDialogList.setItemChecked(clicked, false);

					alertDialogList.setItemChecked(clicked, false);

				}
			}
		}
	}

	public class DialogButtonClickHandler implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int clicked) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < _selections_new.length; i++) {
				if (_selections_new[i]) {
					builder.append(stringsArray[i]).append(", ");
				}
			}
			if (builder.toString().trim().length() != 0) {

				String userCat = builder.toString().trim();
				userCat = userCat.substring(0, userCat.length() - 1);
				butCat.setText(userCat);
			} else {
				butCat.setText(R.string.select_category);
			}
		}
	}

	/**
	 * Builds the personal tab from userModel. Parsing the birth date here also sets birthDate and
	 * the day, month and year fields that the picker starts from, and the date and blood group
	 * buttons count as unsaved edits when pressed.
	 */
	public void inflatePersonal() {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
		View rowView = inflater.inflate(R.layout.view_personal, null);
		editName = (EditText) rowView.findViewById(R.id.editName);
		editName.setOnTouchListener(this);
		editMobileNum = (EditText) rowView.findViewById(R.id.editMobileNum);
		editMobileNum.setOnTouchListener(this);

		buttonDate = (Button) rowView.findViewById(R.id.butBirthday);
		buttonBlood = (Button) rowView.findViewById(R.id.butBlood);

		editMobileNum.setText(userModel.getMobile_no());
		editName.setText(userModel.getName());
		buttonDate.setText(manageBirthDate(userModel.getBirth_date()));
		buttonBlood.setText(userModel.getBlood_group());

		buttonDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChangeView = true;
				callBirthdate();
			}
		});
		buttonBlood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isChangeView = true;
				callBloogDialog();
			}
		});
		layoutAddView.addView(rowView);
	}

	/**
	 * Hands the picker the stored date with the month made 0-based; a year of 0 means no date was
	 * parsed.
	 */
	protected void callBirthdate() {
		DialogFragment newFragment = new DatePickerFragment();
		Bundle args = new Bundle();

		args.putInt("yy", mYearBirth);
		args.putInt("da", mDayBirth);
		args.putInt("mm", mMonthBirth - 1);
		newFragment.setArguments(args);

		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Preselects the blood group matching the button text, ignoring case under US rules; with no
	 * match the index stays -1 and no item is checked. Choosing an item sets the button text,
	 * which callUpdate sends.
	 */
	private void callBloogDialog() {
		final String[] bloodGroups = getResources().getStringArray(R.array.blood_group);
		String currentBlood = buttonBlood.getText().toString();
		int selectedVal = -1;
		for (int i = 0; i < bloodGroups.length; i++) {
			if (currentBlood.toLowerCase(Locale.US).equals(
					bloodGroups[i].toLowerCase(Locale.US))) {
				selectedVal = i;
				break;
			}
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.select_group_type);
		alert.setSingleChoiceItems(bloodGroups, selectedVal,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						buttonBlood.setText(bloodGroups[which]);
						dialog.dismiss();
					}
				});

		alert.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onScrollChanged(int scrollY) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			layourProfileViewOldApi.setVisibility(View.VISIBLE);
			layourProfileView.setVisibility(View.GONE);
		} else {
			layourProfileViewOldApi.setVisibility(View.GONE);
			layourProfileView.setVisibility(View.VISIBLE);
			layourProfileView.setTranslationY(Math.max(
					mPlaceholderView.getTop(), scrollY));
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageCompLogo:
			callUploadComp(1);
			break;
		case R.id.imageProfile:
			callUploadComp(2);
			break;

		default:
			// the tabs exist once the profile has loaded
			if (editCompNum != null) {
				// Edits are copied into the models first because switching tabs rebuilds the views
				// from the models and would otherwise lose them.
				setTabValue(v);
				callProfileTab(v);
			}
			break;
		}
	}

	/**
	 * Reads the company and personal edit fields back into the models. The fields still point at
	 * the views of the last built tabs even after those were removed from the container, so this
	 * works from any tab.
	 */
	private void setTabValue(View v) {
		companyModel
				.setCompany_name(editCompNum.getText().toString());
		companyModel.setOff_address(editOfficeAdd.getText()
				.toString());
		companyModel.setOff_number(editOfficeNum.getText().toString());
		companyModel.setPincode(editPincode.getText().toString());
		companyModel.setFax(editFax.getText().toString());
		companyModel.setEmail_id(editEmail.getText().toString());
		companyModel.setWebsite(editWebsite.getText().toString());
		companyModel.setYear(editYear.getText().toString());
		companyModel.setBrand_name(editProduct.getText().toString());

		userModel.setName(editName.getText().toString());
		userModel.setBirth_date(getBirthDate());
		userModel.setBlood_group(buttonBlood.getText().toString());

		// the categories as now chosen, for the company tab to show again
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < _selections_new.length; i++) {
			if (_selections_new[i]) {
				builder.append(categoryList.get(i).getBrd_id()).append(",");
			}
		}
		// Ids are joined with a bare comma, the separator callProfileTab splits on; the trailing
		// comma is dropped by that split.
		brand_details = builder.toString();
	}

	/**
	 * Records whether the logo (1) or the photo (2) is being replaced, then opens the system
	 * picker; the result comes back through PICK_FROM_FILE and the cropper.
	 */
	private void callUploadComp(int i) {
		currentSelect = String.valueOf(i);
		callUpdateImage();
	}

	/**
	 * Switches tabs by the numeric tag on the clicked header: 1 company, 2 personal, anything else
	 * products. Both header rows are recoloured so the chosen tab looks selected on either layout,
	 * and the container is cleared and given a spacer row before the tab's view is added.
	 */
	public void callProfileTab(View v) {
		int tag = Integer.valueOf(v.getTag().toString());
		if (tag == 1) {
			selectedProduct = false;
			currentView = "1";
			textProfessional.setBackgroundColor(getResources().getColor(
					R.color.profile_select_tab));
			textPersonal.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textProduct.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));

			textProfOld.setBackgroundColor(getResources().getColor(
					R.color.profile_select_tab));
			textPersonalOld.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textProductOld.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));

			layoutAddView.removeAllViews();
			inflateEditRow("", "", 0, R.id.NO_0);
			inflateCompany();
			StringBuilder builder = new StringBuilder();

			// Re-ticks the categories named in brand_details. Example: "3,7," splits into two ids,
			// sets chcckCounter to 2 and ticks the entries whose brd_id is 3 or 7, joining their
			// names for the button. An id with no matching category still counts toward
			// chcckCounter but ticks nothing.
			if (brand_details.trim().length() != 0) {
				String[] mSplit = brand_details.split(",");
				chcckCounter = mSplit.length;
				for (int i = 0; i < mSplit.length; i++) {

					for (int j = 0; j < categoryList.size(); j++) {
						String mVal = mSplit[i];
						if (mVal.equals(categoryList.get(j).getBrd_id())) {
							_selections_new[j] = true;
							builder.append(stringsArray[j]).append(", ");
							break;
						}
					}
				}

				String userCat = "0";

				userCat = builder.toString().trim();
				if (userCat.length() != 0) {
					userCat = userCat.substring(0, userCat.length() - 1);
					butCat.setText(userCat);
				}
			}
		} else if (tag == 2) {
			selectedProduct = false;
			currentView = "2";
			textProfessional.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textPersonal.setBackgroundColor(getResources().getColor(
					R.color.profile_select_tab));
			textProduct.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));

			textProfOld.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textPersonalOld.setBackgroundColor(getResources().getColor(
					R.color.profile_select_tab));
			textProductOld.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			layoutAddView.removeAllViews();
			inflateEditRow("", "", 0, R.id.NO_0);
			inflatePersonal();
		} else {
			currentView = "3";
			textProfessional.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textPersonal.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textProduct.setBackgroundColor(getResources().getColor(
					R.color.profile_select_tab));

			textProfOld.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textPersonalOld.setBackgroundColor(getResources().getColor(
					R.color.proflie_default_tab));
			textProductOld.setBackgroundColor(getResources().getColor(
					R.color.profile_select_tab));

			// On first entry to the product tab the product view is built, which also starts the
			// server fetch, and the grid is drawn from the database meanwhile; once a fetch has
			// answered, only the grid is redrawn.
			if (!selectedProduct) {
				layoutAddView.removeAllViews();
				inflateEditRow("", "", 0, R.id.NO_0);
				callProductTab();

				openDB();
				updateGridView();
			} else {

				updateGridView();
			}

		}
	}

	/**
	 * Inflates the product tab and keeps its grid, no-photo text and progress bar in fields that
	 * updateGridView and refreshGridView use; the spinner is tinted with the top bar colour.
	 * Pressing add counts as an unsaved change.
	 */
	private void callProductTab() {
		LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
		rowViewProduct = inflater.inflate(R.layout.view_product, null);
		butAddProduct = (Button) rowViewProduct.findViewById(R.id.buttonAdd);
		textNoPhoto = (TextView) rowViewProduct.findViewById(R.id.textNoPhoto);
		gridProduct = (GridView) rowViewProduct.findViewById(R.id.gridProduct);
		progressBarProduct = rowViewProduct.findViewById(R.id.progressBar1);

		((ProgressBar) progressBarProduct)
				.getIndeterminateDrawable()
				.setColorFilter(
						getResources().getColor(R.color.top_bar_color),
						PorterDuff.Mode.MULTIPLY);

		butAddProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				isChangeView = true;
				callUpdateImageProduct();
			}
		});

		layoutAddView.addView(rowViewProduct);
		refreshGridView(rowViewProduct);
	}

	/**
	 * Receives the picked date with a 0-based month. Example: 2 March 1990 arrives as monthOfYear
	 * 2 - 1 = 1, becomes month 2 and is stored as "02/03/1990", while the button shows the day,
	 * the month name and the year.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String[] array_months = getResources().getStringArray(R.array.array_months);
		mDayBirth = dayOfMonth;
		mMonthBirth = monthOfYear + 1;
		mYearBirth = year;
		String mVal = mDayBirth + " " + array_months[mMonthBirth - 1] + " , "
				+ mYearBirth;
		StringBuilder builder = new StringBuilder();
		
		if (mDayBirth >= 10) {
			builder.append(mDayBirth).append("/");
		} else {
			builder.append("0").append(mDayBirth).append("/");
		}
		
		if (mMonthBirth >= 10) {
			builder.append(mMonthBirth).append("/");
		} else {
			builder.append("0").append(mMonthBirth).append("/");
		}
		
		builder.append(mYearBirth);
		
		setBirthDate(builder.toString());
		deBug("Date-> " + builder.toString());
		buttonDate.setText(mVal);
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getBirthDate() {
		return birthDate;
	}

	/**
	 * Grid adapter over the product image list. Each cell is drawn from a file cached on the phone
	 * when the full image is there, and otherwise from the thumbnail through Volley.
	 */
	public class ImageProductViewAdapter extends BaseAdapter {

		ArrayList<ProductImageModel> mImages = new ArrayList<ProductImageModel>();
		Context context;

		public ImageProductViewAdapter(Context mContext,
				ArrayList<ProductImageModel> mArrayList) {
			mImages = mArrayList;
			context = mContext;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.view_full_image,
						parent, false);
				holder = new ViewHolder();

				holder.imageViewMain = (ImageView) convertView
						.findViewById(R.id.imageViewMain);
				holder.mImage = (NetworkImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Display display = getWindowManager().getDefaultDisplay();
			sizeVal = (display.getWidth() - (10 * 4)) / 3;

			holder.mImage.getLayoutParams().height = sizeVal - 2;
			holder.mImage.getLayoutParams().width = sizeVal;

			holder.imageViewMain.getLayoutParams().height = sizeVal - 2;
			holder.imageViewMain.getLayoutParams().width = sizeVal;
			holder.imageViewMain.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);

			String mImageThumb = mImages.get(i).getThumb_path();
			String mImageUrl = mImages.get(i).getImage_path();
			// Paths without "http" are treated as relative and get the media base URL put in
			// front.
			if (!mImageUrl.contains("http")) {
				mImageUrl = "http://media.example/" + mImageUrl;
			}
			if (!mImageThumb.contains("http")) {
				mImageThumb = "http://media.example/" + mImageThumb;
			}

			// Both URLs are looked up in the phone cache folder; when the full image is found it
			// is shown instead of the thumbnail.
			Bitmap bitmapImage = getImageFromPhone(mImageUrl, "/GGMA/.productPath");
			Bitmap bitmapThumb = getImageFromPhone(mImageThumb, "/GGMA/.productPath");

			if (bitmapImage == null) {
				if (bitmapThumb == null) {
					holder.imageViewMain.setImageBitmap(bitmapThumb);
					holder.imageViewMain.setVisibility(View.VISIBLE);
					holder.mImage.setVisibility(View.GONE);
				}

				holder.imageViewMain.setVisibility(View.GONE);
				holder.mImage.setVisibility(View.VISIBLE);
				// The thumbnail URL goes to the network image view for display.
				holder.mImage.setImageUrl(mImageThumb, imageLoaderVolley);

				// Cache the downloaded thumbnail on the phone
				imageLoaderVolley.get(mImageThumb,
						new ImageLoader.ImageListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
							}

							@Override
							public void onResponse(
									ImageLoader.ImageContainer response,
									boolean isImmediate) {
								// A downloaded thumbnail is saved to the same cache folder with
								// its request URL.
								String mUrl = response.getRequestUrl();
								Bitmap mBit = response.getBitmap();
								if (mBit != null) {
									saveImageBitmap(mBit, mUrl,
											"/GGMA/.productPath");
								}
							}
						});
			} else {
				holder.imageViewMain.setImageBitmap(bitmapImage);
				holder.imageViewMain.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.GONE);
			}

			// The cell position is stored on both views so a tap knows which image to open.
			holder.imageViewMain.setTag(i);
			holder.mImage.setTag(i);

			holder.imageViewMain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callProductImage(v);
				}
			});

			holder.mImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callProductImage(v);
				}
			});

			return convertView;
		}

		/**
		 * Opens the full-image screen with the whole image list and the tapped position.
		 */
		public void callProductImage(View view) {
			int tagVal = Integer.valueOf(view.getTag().toString());
			deBug("" + tagVal);
			Intent intent = new Intent(getApplicationContext(),
					ProductImageActivity.class);
			intent.putExtra("image", imageModels);
			intent.putExtra("name", "Alex");
			intent.putExtra("mPoistion", tagVal);
			startActivity(intent);
		}

		public class ViewHolder {
			ImageView imageViewMain;
			NetworkImageView mImage;
		}
	}

	public void callUpdateImage() {
		callGallery(getCurrentFocus());
	}

	public void callUpdateImageProduct() {
		callGalleryProduct(getCurrentFocus());
	}

	/**
	 * Allows picking only while fewer images exist than the product_count limit from the profile.
	 * Example: a limit of 5 with 5 images shows "5  limit over"; with 3 images the gallery opens.
	 * The current count is stored in preferences before the gallery starts.
	 */
	public void callGalleryProduct(View view) {
		int maxImage = preferences.getInt("product_count", 0);
		int currentCount = imageModels.size();
		updatePreInt("current_count", currentCount);
		if (maxImage > currentCount) {
			Intent i = new Intent(getApplicationContext(),
					CustomGalleryActivity.class);
			startActivityForResult(i, PICK_GALLERY_IMAGE);
		} else {
			alertBox(maxImage + "  limit over");
		}
	}

	@Override
	public void callCamera(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mImageCaptureUri = Uri
				.fromFile(new File(Environment.getExternalStorageDirectory(),
						"tmp_avatar_" + String.valueOf(System.currentTimeMillis())
								+ ".jpg"));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cropper is started with request code 301, and a result code of 301 is checked before
		// RESULT_OK, so manageImage handles it whatever request code comes back.
		if (resultCode == 301) {
			manageImage(data);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				callDropperView(mImageCaptureUri);
				break;

			// Result of an external crop app started by doCrop: the bitmap comes back in the data
			// extra and goes to the logo or the photo by currentSelect, marking that image for
			// upload. An out-of-memory error shows a toast.
			case CROP_FROM_CAMERA:
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						mPhoto = extras.getParcelable("data");

						if (currentSelect.equals("1")) {
							imageViewLogo.setImageBitmap(mPhoto);
							imageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
							isUpdateLogoPics = true;
							callTrackerEvents(
									getString(R.string.t_update_profile),
									getString(R.string.t_change_logo), "");
						}
						if (currentSelect.equals("2")) {
							imageViewProfile.setImageBitmap(mPhoto);
							imageViewProfile.setScaleType(ImageView.ScaleType.FIT_XY);
							isUpdateProfile = true;
							callTrackerEvents(
									getString(R.string.t_update_profile),
									getString(R.string.t_change_photo), "");
						}
					}
				} catch (OutOfMemoryError e) {
					Toast.makeText(getApplicationContext(),
							R.string.no_data_found, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;

			case PICK_FROM_FILE:
				mImageCaptureUri = data.getData();
				callDropperView(mImageCaptureUri);
				break;

			// Selected paths from the custom gallery become CustomGallery items and go on to the
			// caption screen; an empty selection shows a toast.
			case PICK_GALLERY_IMAGE:
				if (resultCode == RESULT_OK) {
					String[] all_path = data.getStringArrayExtra("all_path");

					mCustomGallery.clear();
					mCustomGallery = new ArrayList<CustomGallery>();
					for (String string : all_path) {
						CustomGallery item = new CustomGallery();
						item.sdcardPath = string;
						mCustomGallery.add(item);
					}
				}
				if (mCustomGallery.size() != 0) {
					manageGalleryView();
				} else {
					preToast("No Image selected");
				}
				break;

			// Back from the caption screen; the grid refresh happens in onResume.
			case 222:
				callgetImages();
				break;

			case 301:
				manageImage(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Decodes the cropped image bytes from the data extra and puts them in the logo or photo view
	 * chosen by currentSelect, setting the flag that makes callUpdate upload it. A missing extra
	 * ends in the empty catch with nothing changed.
	 */
	private void manageImage(Intent data) {
		try {
			byte[] byteArray = data.getByteArrayExtra("data");
			Bitmap mImageBitmap = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);
			if (currentSelect.equals("1")) {
				imageViewLogo.setImageBitmap(mImageBitmap);
				imageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				isUpdateLogoPics = true;
			}

			if (currentSelect.equals("2")) {
				imageViewProfile.setImageBitmap(mImageBitmap);
				imageViewProfile.setScaleType(ImageView.ScaleType.FIT_XY);
				isUpdateProfile = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the image URI and the target to CropperActivity under request code 301, whose reply
	 * manageImage handles.
	 */
	private void callDropperView(Uri uri) {
		Intent intent = new Intent(getApplicationContext(),
				CropperActivity.class);
		intent.putExtra("data", uri);
		intent.putExtra("currentSelect", currentSelect);
		startActivityForResult(intent, 301);

	}

	private void callgetImages() {
		deBug("mmmmmmmmmmmmmmmmmmmm");
	}

	/**
	 * Logs each chosen path and passes the list to the caption screen under request 222, then
	 * empties it so the next pick starts fresh.
	 */
	private void manageGalleryView() {

		for (int i = 0; i < mCustomGallery.size(); i++) {
			deBug(mCustomGallery.get(i).sdcardPath);
		}

		Intent intent = new Intent(getApplicationContext(),
				lmageCaptionActivity.class);
		intent.putExtra("image_path", mCustomGallery);
		startActivityForResult(intent, 222);
		mCustomGallery.clear();
	}

	@Override
	public void callGallery(View view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Complete action using"),
				PICK_FROM_FILE);
	}

	/**
	 * Crops mImageCaptureUri with a system crop app: if none is found a toast is shown, a single
	 * one is started directly, and several are offered in a chooser. The photo asks for a 200 by
	 * 200 square, the logo for 100 by 200 with a 2 to 1 aspect. Cancelling the chooser deletes the
	 * captured image and clears the URI. The result returns as CROP_FROM_CAMERA.
	 */
	public void doCrop() {
		final ArrayList<CropDetails> cropOptions = new ArrayList<CropDetails>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);

		int size = list.size();

		if (size == 0) {
			Toast.makeText(this, "Can not find image crop app",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			intent.setData(mImageCaptureUri);
			if (currentSelect.equals("2")) {
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
			} else {
				intent.putExtra("outputX", 100);
				intent.putExtra("outputY", 200);
				intent.putExtra("aspectX", 2);
				intent.putExtra("aspectY", 1);
			}
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			if (size == 1) {
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));

				startActivityForResult(i, CROP_FROM_CAMERA);
			} else {
				for (ResolveInfo res : list) {
					CropDetails co = new CropDetails();

					co.title = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					co.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					co.appIntent = new Intent(intent);
					co.appIntent
							.setComponent(new ComponentName(
									res.activityInfo.packageName,
									res.activityInfo.name));

					cropOptions.add(co);
				}

				CropDetailsAdapter adapterCrop = new CropDetailsAdapter(
						getApplicationContext(), cropOptions);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose Crop App");
				builder.setAdapter(adapterCrop,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								startActivityForResult(cropOptions.get(item).appIntent,
										CROP_FROM_CAMERA);
							}
						});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						if (mImageCaptureUri != null) {
							getContentResolver().delete(mImageCaptureUri,
									null, null);
							mImageCaptureUri = null;
						}
					}
				});

				AlertDialog alert = builder.create();

				alert.show();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.editCompNum:
			isChangeView = true;
			break;
		case R.id.editOfficeAdd:
			isChangeView = true;
			break;

		case R.id.editOfficeNum:
			isChangeView = true;
			break;
		case R.id.editPincode:
			isChangeView = true;
			break;

		case R.id.editProduct:
			isChangeView = true;
			break;
		case R.id.editFax:
			isChangeView = true;
			break;

		case R.id.editEmail:
			isChangeView = true;
			break;
		case R.id.editWebsite:
			isChangeView = true;
			break;

		case R.id.editYear:
			isChangeView = true;
			break;
		case R.id.editName:
			isChangeView = true;
			break;

		case R.id.editMobileNum:
			isChangeView = true;
			break;

		default:
			break;
		}

		return false;
	}
}
