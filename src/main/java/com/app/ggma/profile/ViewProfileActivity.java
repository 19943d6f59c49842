/*
 * Reads a profile model from the extras, fills the company, brand and people sections from it at
 * once, then opens the tab chosen by the notification type. Ratings and product images are fetched
 * from the server the first time their tab is shown, through one helper that adds the user and
 * company ids to each request. Follow and rating changes are written back into the same profile
 * model, and back returns that model with the caller's position.
 */
package com.app.ggma.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.BrandModel;
import com.app.ggma.model.CompanyModel;
import com.app.ggma.model.FollowModel;
import com.app.ggma.model.ProductImageModel;
import com.app.ggma.model.RatingResultModel;
import com.app.ggma.model.UserModel;
import com.app.ggma.model.UserProfileModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company's profile: its details and brands, its people, the ratings and the product images,
 * with follow and rate. Back hands the updated model to the opener with result 101.
 */
public class ViewProfileActivity extends BaseActivity {

	/**
	 * Mutated in place by updateList and loadRating, then handed back whole in onBackPressed.
	 */
	private UserProfileModel profileModel;
	private CompanyModel companyModel;
	/**
	 * Row position in the opener's list, passed to callFollow and returned unchanged on back.
	 */
	private int pos;
	/**
	 * Stays "0" when the profile's first company entry is null, and is then sent as comp_id in
	 * every request.
	 */
	private String compId = "0";

	private TextView textRatingTotal, textFollowCount, textMyRating;
	private Button butFollow;
	private RatingBar ratingAverage;
	private ListView listRating;
	private GridView gridProduct;

	/**
	 * Replaced by manageProduct; the grid adapter and the image viewer extra both use this list,
	 * so grid positions match it.
	 */
	private ArrayList<ProductImageModel> imageModels = new ArrayList<ProductImageModel>();
	/**
	 * Set only when an answer arrives, so showing a tab again while its request is still running
	 * starts another request.
	 */
	private boolean isRatingLoaded = false, isProductLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_profile);
		trackerScreen(getString(R.string.t_view_profile_screen));
		initControl();
	}

	private void initControl() {
		Bundle bundle = getIntent().getExtras();
		// The opener must pass "dataObject"; "pos" falls back to 0 when absent.
		profileModel = (UserProfileModel) bundle.getSerializable("dataObject");
		pos = bundle.getInt("pos", 0);
		String notifyType = bundle.getString("notify_type");

		textRatingTotal = (TextView) findViewById(R.id.textRatingTotal);
		textFollowCount = (TextView) findViewById(R.id.textFollowCount);
		textMyRating = (TextView) findViewById(R.id.textMyRating);
		butFollow = (Button) findViewById(R.id.butFollow);
		ratingAverage = (RatingBar) findViewById(R.id.ratingUser);
		listRating = (ListView) findViewById(R.id.listRating);
		gridProduct = (GridView) findViewById(R.id.gridProduct);

		// Only the first entry is read; an empty list makes get(0) throw, while a null placeholder
		// leaves compId at "0" and the company fields untouched.
		companyModel = profileModel.getCompanyModels().get(0);
		if (companyModel != null) {
			compId = companyModel.getComp_id();
			setTitleFont(companyModel.getCompany_name());
			((TextView) findViewById(R.id.textCompName)).setText(companyModel.getCompany_name());
			((TextView) findViewById(R.id.textBrand)).setText(companyModel.getBrand_name());
			((TextView) findViewById(R.id.textMemNumber)).setText(getString(R.string.membership_no_format, companyModel.getMembership_no()));
			((TextView) findViewById(R.id.textAddress)).setText(getString(R.string.address_format, companyModel.getOff_address()));
			((TextView) findViewById(R.id.textOffNumber)).setText(getString(R.string.office_number_format, companyModel.getOff_number()));
			((TextView) findViewById(R.id.textPincode)).setText(getString(R.string.pincode_format, companyModel.getPincode()));
			((TextView) findViewById(R.id.textFax)).setText(getString(R.string.fax_format, companyModel.getFax()));
			((TextView) findViewById(R.id.textEmail)).setText(getString(R.string.email_format, companyModel.getEmail_id()));
			((TextView) findViewById(R.id.textWebsite)).setText(getString(R.string.website_format, companyModel.getWebsite()));
			((TextView) findViewById(R.id.textYear)).setText(getString(R.string.year_format, companyModel.getYear()));
			((TextView) findViewById(R.id.textProductDetail)).setText(getString(R.string.products_format, companyModel.getProduct_detail()));
			loadImage(companyModel.getLogo(), (ImageView) findViewById(R.id.imageCompLogo));
		}
		((TextView) findViewById(R.id.textCategory)).setText(getString(R.string.categories_format, profileModel.getBrand_detail()));

		// Brands with their grade; the lists hold a null placeholder when the server sent none.
		LinearLayout layoutBrands = (LinearLayout) findViewById(R.id.layoutBrands);
		// Null placeholders are skipped, so a list holding only one null adds no brand rows.
		for (BrandModel brandModel : profileModel.getBrandModels()) {
			if (brandModel != null) {
				TextView textView = new TextView(this);
				textView.setPadding(10, 10, 10, 10);
				textView.setText(getString(R.string.brand_grade_format, brandModel.getName(), brandModel.getGrade()));
				// Only grade "A" gets the highlight colour; any other grade, null included, gets
				// the default one.
				textView.setBackgroundColor(getResources().getColor(
						"A".equals(brandModel.getGrade()) ? R.color.grade_select : R.color.grade_default));
				layoutBrands.addView(textView);
			}
		}

		LinearLayout layoutPeople = (LinearLayout) findViewById(R.id.layoutPeople);
		for (final UserModel userModel : profileModel.getUserModels()) {
			if (userModel != null) {
				// Inflated against the layout for its params but not attached; addView below adds
				// it once it is filled.
				View row = getLayoutInflater().inflate(R.layout.list_commity, layoutPeople, false);
				((TextView) row.findViewById(R.id.textCompName)).setText(userModel.getName());
				((TextView) row.findViewById(R.id.textUserName)).setText(getString(R.string.people_format,
						userModel.getMobile_no(), userModel.getBlood_group(), userModel.getBirth_date()));
				loadImage(userModel.getPhoto(), (ImageView) row.findViewById(R.id.imageComp));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_on_call_), userModel.getMobile_no());
						// The tap dials the person's mobile number, the same value recorded in the
						// tracker event.
						callHappan(userModel.getMobile_no());
					}
				});
				layoutPeople.addView(row);
			}
		}

		gridProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_view_image), compId);
				Intent intent = new Intent(getApplicationContext(), ProductImageActivity.class);
				// Passes the whole list with the tapped index, so the viewer can page from that
				// image.
				intent.putExtra("image", imageModels);
				intent.putExtra("name", companyModel.getCompany_name());
				intent.putExtra("mPoistion", position);
				startActivity(intent);
			}
		});

		// The header is filled before any tab opens, so a lazily loaded tab only has to refresh
		// it.
		updateHeader();
		// A product notification opens on the images, a rating notification on the ratings.
		if ("1".equals(notifyType)) {
			callProfileTab(4);
		} else if ("2".equals(notifyType)) {
			callProfileTab(3);
		} else {
			callProfileTab(1);
		}
	}

	private void loadImage(String url, ImageView imageView) {
		// A null, empty or whitespace-only url loads the fixed default icon instead; only real
		// images are stretched with FIT_XY.
		if (url != null && url.trim().length() != 0) {
			Picasso.with(getApplicationContext()).load(url).into(imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			Picasso.with(getApplicationContext()).load("http://cdn.example/ggma/images/default_icon.jpg").into(imageView);
		}
	}

	/**
	 * Ratings are kept on a 10 scale and shown as 5 stars.
	 */
	private void updateHeader() {
		RatingResultModel resultModel = profileModel.getResultModel();
		FollowModel followModel = profileModel.getFollowModel();
		// Ratings come as text on a 10 scale, so "7" shows as 3.5 stars; a non-numeric or null
		// value makes Float.valueOf throw.
		ratingAverage.setRating(Float.valueOf(resultModel.getRating_average()) / 2);
		textRatingTotal.setText("(" + resultModel.getRating_count() + ")");
		textFollowCount.setText(" " + followModel.getFav_count() + getString(R.string.follower));
		// fav_detail must be non-null; only the exact text "true" counts as following.
		if (followModel.getFav_detail().equals("true")) {
			butFollow.setText(getString(R.string.unfollow));
			butFollow.setBackgroundResource(R.drawable.button_click_close);
		} else {
			butFollow.setText(getString(R.string.follow));
			butFollow.setBackgroundResource(R.drawable.button_click_open);
		}
		// A stored 0 means no rating yet; otherwise the value is halved for display, so "9" shows
		// as "4.5" with the saved comment.
		float myRating = Float.valueOf(resultModel.getRating_my_rating());
		if (myRating == 0) {
			textMyRating.setText(R.string.not_rated_yet);
		} else {
			textMyRating.setText(getString(R.string.your_rating_format, String.valueOf(myRating / 2),
					resultModel.getRating_my_comment()));
		}
	}

	/**
	 * Index i is shown when i equals tag - 1, so tag 3 highlights textRating and shows
	 * layoutRating; a tag outside 1 to 4 hides all four sections.
	 */
	public void callProfileTab(int tag) {
		int[] tabIds = { R.id.textCompany, R.id.textPeople, R.id.textRating, R.id.textProduct };
		int[] viewIds = { R.id.scrollCompany, R.id.scrollPeople, R.id.layoutRating, R.id.layoutProduct };
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setBackgroundColor(getResources().getColor(
					i == tag - 1 ? R.color.profile_select_tab : R.color.proflie_default_tab));
			findViewById(viewIds[i]).setVisibility(i == tag - 1 ? VISIBLE : GONE);
		}
		// Ratings and products are fetched only while their flag is still false.
		if (tag == 3 && !isRatingLoaded) {
			loadRating();
		} else if (tag == 4 && !isProductLoaded) {
			loadProduct();
		}
	}

	public void callTab(View v) {
		// The tab view's tag must hold the tab number as text, e.g. "3" for ratings.
		callProfileTab(Integer.valueOf(v.getTag().toString()));
	}

	public void callAction(View v) {
		switch (v.getId()) {
		case R.id.textOffNumber:
			callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_on_office_number), compId);
			callHappan(companyModel.getOff_number());
			break;
		case R.id.textEmail:
			callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_on_mail_button), compId);
			callMail(companyModel.getEmail_id());
			break;
		case R.id.textWebsite:
			callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_on_website), compId);
			String website = companyModel.getWebsite().trim();
			if (!website.startsWith("http")) {
				website = "http://" + website;
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
			break;
		case R.id.butFollow:
		case R.id.butRate:
			// Like ResultAdapter: follow and rate need a verified app user.
			if (!preferences.getString("app_user", "false").equals("true")) {
				callVerifyView();
			} else if (v.getId() == R.id.butFollow) {
				// The new follow state comes back through updateList.
				callFollow(compId, pos, 0);
			} else {
				callRatingDialog();
			}
			break;
		}
	}

	/**
	 * Adds user_main_id and comp_id to the caller's list and shows the progress dialog, which each
	 * callback closes. When offline only the alert shows and the callback never runs.
	 */
	private void callServer(String url, ArrayList<NameValuePair> nameValuePairsBody,
			Webservicecallback callback) {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			nameValuePairsBody.add(new BasicNameValuePair("user_main_id", preferences.getString("user_main_id", "0")));
			nameValuePairsBody.add(new BasicNameValuePair("comp_id", compId));
			new GetDetailsAsyncTask(WEB_URL + url, nameValuePairsBody, callback).execute("");
		}
	}

	// BaseActivity.callFollow hands back the new follow state
	@Override
	public void updateList(int mPosition, String value) {
		FollowModel followModel = profileModel.getFollowModel();
		int mCount = Integer.valueOf(followModel.getFav_count());
		followModel.setFav_detail(value);
		if (value.equals("true")) {
			mCount++;
			callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_follow), compId);
		} else {
			mCount--;
			callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_unfollow), compId);
		}
		followModel.setFav_count(String.valueOf(mCount));
		updateHeader();
	}

	private void callRatingDialog() {
		callTrackerEvents(getString(R.string.t_view_profile_screen), getString(R.string.t_click_rate), compId);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final RatingBar ratingBar = new RatingBar(this);
		ratingBar.setNumStars(5);
		// Half-star steps mean doubling gives whole numbers 0 to 10, so 3.5 stars is sent as "7".
		ratingBar.setStepSize(0.5f);
		// Prefilled with the saved rating halved back to stars and the saved comment.
		ratingBar.setRating(Float.valueOf(profileModel.getResultModel().getRating_my_rating()) / 2);
		final EditText editComment = new EditText(this);
		editComment.setHint(R.string.rating_comment_hint);
		editComment.setText(profileModel.getResultModel().getRating_my_comment());
		layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(editComment);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.rate_company);
		alert.setView(layout);
		alert.setPositiveButton(R.string.submit_rating, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The int cast truncates, but with 0.5 steps the doubled value is already whole.
				callAddRating(String.valueOf((int) (ratingBar.getRating() * 2)), editComment.getText().toString());
			}
		});
		alert.setNegativeButton(R.string.cancel, null);
		alert.show();
	}

	private void callAddRating(String rating, String comment) {
		ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
		nameValuePairsBody.add(new BasicNameValuePair("rating", rating));
		nameValuePairsBody.add(new BasicNameValuePair("comment", comment));
		callServer(ADD_RATING, nameValuePairsBody, new Webservicecallback() {
			@Override
			public void setResponse(Object response, int responseCode) {
				closeDialogBar();
				preToast(getString(R.string.rating_saved));
				// Reloading refreshes both the header figures and the list; it opens a fresh
				// progress dialog through callServer.
				loadRating();
			}

			@Override
			public Object getResonse() {
				return null;
			}
		});
	}

	private void loadRating() {
		callServer(GET_RATING, new ArrayList<NameValuePair>(), new Webservicecallback() {
			@Override
			public void setResponse(Object response, int responseCode) {
				closeDialogBar();
				// Set before parsing, so a reply that fails to parse still counts as loaded and is
				// not fetched again on the next tab visit.
				isRatingLoaded = true;
				ArrayList<HashMap<String, String>> ratingList = new ArrayList<HashMap<String, String>>();
				try {
					// The answer carries the company's rating figures besides the list.
					JSONObject jsonObject = new JSONObject(response.toString());
					// The header figures are stored in the shared profile model, so the opener
					// receives them on back.
					RatingResultModel resultModel = profileModel.getResultModel();
					resultModel.setRating_count(jsonObject.getString("rating_count"));
					resultModel.setRating_average(jsonObject.getString("rating_average"));
					resultModel.setRating_my_comment(jsonObject.getString("rating_my_comment"));
					resultModel.setRating_my_rating(jsonObject.getString("rating_my_rating"));
					updateHeader();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", jsonArray.getJSONObject(i).getString("name"));
						map.put("rating", jsonArray.getJSONObject(i).getString("rating"));
						map.put("comment", jsonArray.getJSONObject(i).getString("comment"));
						ratingList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				findViewById(R.id.textNoRating).setVisibility(ratingList.size() == 0 ? VISIBLE : GONE);
				SimpleAdapter adapter = new SimpleAdapter(ViewProfileActivity.this, ratingList, R.layout.list_rating,
						new String[] { "name", "rating", "comment" },
						new int[] { R.id.textName, R.id.ratingUser, R.id.textComment });
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {
						// Rating cells get the text value halved as stars, "8" giving 4; returning
						// false leaves the other views to SimpleAdapter's default text binding.
						if (view instanceof RatingBar) {
							((RatingBar) view).setRating(Float.valueOf(textRepresentation) / 2);
							return true;
						}
						return false;
					}
				});
				listRating.setAdapter(adapter);
			}

			@Override
			public Object getResonse() {
				return null;
			}
		});
	}

	/**
	 * Fetches the images added since the last fetch for this company, stores them, then shows
	 * every stored image of the company.
	 */
	private void loadProduct() {
		ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
		// Keyed per company; the first fetch sends an empty latest_time.
		nameValuePairsBody.add(new BasicNameValuePair("latest_time", preferences.getString(compId + "_datetime", "")));
		callServer(GETPRODUCTDETAILS, nameValuePairsBody, new Webservicecallback() {
			@Override
			public void setResponse(Object response, int responseCode) {
				closeDialogBar();
				isProductLoaded = true;
				manageProduct(response.toString());
			}

			@Override
			public Object getResonse() {
				return null;
			}
		});
	}

	private void manageProduct(String response) {
		// The database stays open across parsing so the insert and the read below share one
		// connection, closed only after the read.
		openDB();
		dbAdapter.openDataBase();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("data");
			ArrayList<ProductImageModel> newModels = new ArrayList<ProductImageModel>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject objectImage = array.getJSONObject(i);
				ProductImageModel model = new ProductImageModel();
				model.setImg_id(objectImage.getString("img_id"));
				model.setComp_id(objectImage.getString("comp_id"));
				model.setUser_id(objectImage.getString("user_id"));
				model.setImage_path(objectImage.getString("image_path"));
				model.setThumb_path(objectImage.getString("thumb_path"));
				model.setCaption(objectImage.getString("caption"));
				model.setTime_stamp(objectImage.getString("time_stamp"));
				model.setIsVisible(objectImage.getString("isVisible"));
				newModels.add(model);
			}
			dbAdapter.insertPhotos(newModels);
			// The latest date is saved only after the insert, so a failed parse leaves it
			// unchanged and the next fetch asks again from the same point.
			updatePre(compId + "_datetime", object.getString("latestDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Read from the database rather than the reply, so images stored by earlier fetches show
		// even when this reply is empty or fails to parse.
		imageModels = dbAdapter.getProductImage(compId);
		dbAdapter.close();

		findViewById(R.id.textNoPhoto).setVisibility(imageModels.size() == 0 ? VISIBLE : GONE);
		// Each cell is a square a third of the screen width, for example 360 pixels on a
		// 1080-pixel-wide screen.
		final int sizeVal = getResources().getDisplayMetrics().widthPixels / 3;
		gridProduct.setAdapter(new ArrayAdapter<ProductImageModel>(this, 0, imageModels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is; only a new one gets its size and crop.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(getContext());
					imageView.setLayoutParams(new AbsListView.LayoutParams(sizeVal, sizeVal));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String thumb = getItem(position).getThumb_path();
				// Thumbnails without "http" in their path are relative and get IMAGE_WEB in front.
				if (!thumb.contains("http")) {
					thumb = IMAGE_WEB + thumb;
				}
				Picasso.with(getContext()).load(thumb).into(imageView);
				return imageView;
			}
		});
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
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", profileModel);
		intent.putExtra("pos", pos);
		// The updated profile model and the same position go back under result code 101 before the
		// screen closes.
		setResult(101, intent);
		finish();
	}
}
