/*
 * Shows a swipeable, full-screen set of product images passed in through the launching Intent,
 * with the title showing "n of total". The page listener keeps currentPage in step with the
 * visible page, and the delete, share and title code all index mImagesArray with it. When the
 * stored comp_id matches the first image's, a menu with delete is shown. A confirmed delete calls
 * a web service, then removes the image from the local database and the list. Each page shows a
 * locally cached copy of the full image if one exists. Otherwise it shows the cached thumbnail or
 * a network view while Volley downloads the full image into the cache.
 */
package com.app.ggma.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.adapter.DepthPageAdapter;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.customview.MyViewPager;
import com.app.ggma.customview.TouchImageView;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.ProductImageModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductImageActivity extends BaseActivity {

	MyViewPager imagePager;
	private int currentPage;
	/**
	 * The adapter reads the outer mImagesArray field on every call, so it sees the list that
	 * initControl assigns later.
	 */
	ImageProductAdapter mAdapter = new ImageProductAdapter();
	ArrayList<ProductImageModel> mImagesArray = new ArrayList<ProductImageModel>();
	ArrayList<ProductImageModel> mNewImagesArray = new ArrayList<ProductImageModel>();
	String captionVal = "";
	private boolean isEditAllow = false;
	String mEventHeading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		trackerScreen(getString(R.string.t_product_image_screen));

		initControl();
	}

	private void initControl() {
		imagePager = (MyViewPager) findViewById(R.id.clickedImage);

		int mPosition = 0;
		Intent intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		if (intent.hasExtra("image") || intent.hasExtra("mPosition")) {
			mNewImagesArray.clear();
			mNewImagesArray = (ArrayList<ProductImageModel>) intent.getSerializableExtra("image");
			// The start position is read from the extras under the key "mPoistion" and defaults to
			// 0.
			mPosition = bundle.getInt("mPoistion", 0);
			currentPage = mPosition;
			mEventHeading = intent.getStringExtra("name");

		}
		// Copies the images into a new list, so deletions change mImagesArray only and leave
		// mNewImagesArray as received.
		mImagesArray = new ArrayList<ProductImageModel>();
		for (int j = 0; j < mNewImagesArray.size(); j++) {
			mImagesArray.add(mNewImagesArray.get(j));

		}

		/**
		 * header is set here
		 */

		String textVal = (currentPage + 1) + " of "
				+ mImagesArray.size();

		// The title is one-based: opening at position 2 of 5 images gives "3 of 5".
		setTitleFont(textVal);

		imagePager.setAdapter(mAdapter);
		imagePager.setCurrentItem(mPosition);
		// The depth page transformer is applied only on Ice Cream Sandwich or later; older devices
		// page without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			imagePager.setPageTransformer(true, new DepthPageAdapter());

		}

		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The tracking event sends the comp_id of the image now in view.
				currentPage = position;

				/**
				 * header is set here
				 */
				String textVal = (currentPage + 1) + " of "
						+ mImagesArray.size();

				callTrackerEvents(getString(R.string.t_product_image_screen), getString(R.string.t_view_image), mImagesArray.get(currentPage).getComp_id());

				setTitleFont(textVal);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * inflate the option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String myCompId = preferences.getString("comp_id", "1");
		// Ownership is decided from the first image alone, so the list must not be empty when the
		// menu is built.
		String searchId = mImagesArray.get(0).getComp_id();
		if (myCompId.equals(searchId)) {
			getSupportMenuInflater().inflate(R.menu.image_edit, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.image, menu);
		}

		return true;
	}

	/**
	 * On Option Menu Item press
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items report true; unknown items take the base class's answer.
		boolean isFind = true;
		switch (item.getItemId()) {

		case android.R.id.home:

			onBackPressed();
			break;

		case R.id.action_delete:
			
			callTrackerEvents(getString(R.string.t_product_image_screen), getString(R.string.t_click_on_delete), "");
			// Deletion runs only from the dialog's OK button; Cancel just dismisses the dialog.
			callDelateDialog();
			break;

		case R.id.action_share:
			
			shareBitmap();
			break;

		default:
			isFind = super.onOptionsItemSelected(item);
			break;

		}

		return isFind;

	}

	/**
	 * asks for confirmation, then deletes the image from the server
	 */
	private void callDelateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.delete_image);

		alert.setMessage(R.string.are_you_sure_want_to_delete_);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteImageOnServer("0");
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * Sends the img_id and comp_id of the image at currentPage, plus the stored user_id, which
	 * defaults to empty.
	 */
	private void deleteImageOnServer(final String vis) {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection));
		} else {
			startDialogBar();
			String user_id = preferences.getString("user_id", "");
			String appUrl = "http://203.0.113.8/ggma/webservices/deleteProductImage.php";

			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
			nameValuePairsBody.add(new BasicNameValuePair("img_id",
					String.valueOf(mImagesArray.get(currentPage).getImg_id())));
			nameValuePairsBody.add(new BasicNameValuePair("user_id",
					user_id));
			nameValuePairsBody.add(new BasicNameValuePair("comp_id",
					mImagesArray.get(currentPage).getComp_id()));
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl,
					nameValuePairsBody, new Webservicecallback() {

						@Override
						public void setResponse(Object response,
								int resultCode) {
							// The resultCode is ignored; only a JSON "status" of "true" counts as
							// success, and removeDeletedImage then closes the progress dialog. Any
							// other status or unparsable JSON closes it here and shows an alert.
							try {
								// the image goes only once the server has deleted it
								if (new JSONObject(response.toString()).getString("status").equals("true")) {
									removeDeletedImage(response);
									return;
								}
							} catch (JSONException e) {
							}
							closeDialogBar();
							alertBox(getString(R.string.no_data_found));
						}

						@Override
						public Object getResonse() {
							return null;
						}
					});

			asyncTask.execute("");
		}
	}

	private void shareBitmap() {
		deBug("" + currentPage);
		callTrackerEvents(getString(R.string.t_product_image_screen), getString(R.string.t_click_on_share), "");

		/**
		 * now try to read the image from sdcard
		 */
		String imageFile = mImagesArray.get(currentPage).getImage_path();
		// Only an image already saved in the local cache folder can be shared; otherwise the user
		// is asked to wait for it to load.
		Bitmap bitmap = getImageFromPhone(imageFile, "/GGMA/.productPath");

		if (bitmap == null) {
			preToast("Please wait while image loading");
		} else {

			String mUrl = getFilePath(imageFile, "/GGMA/.productPath");

			deBug(mUrl);
			// Any exception from building the intent or starting the chooser is ignored.
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				Uri phototUri = Uri.parse(mUrl);

				shareIntent.setType("image/png");
				shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
				startActivity(Intent.createChooser(shareIntent, "Share Image"));

			} catch (Exception e) {

			}
		}

	}

	private void removeDeletedImage(Object response) {

		deBug("ME-> " + response.toString());
		closeDialogBar();

		// update local database

		openDB();
		// The database row is deleted before the list entry, because both look up the image
		// through currentPage. Reversing the order would delete the next image's row.
		dbAdapter.openDataBase();
		dbAdapter.deleteImage(mImagesArray
				.get(currentPage).getImg_id());
		dbAdapter.close();
		// After removal, currentPage points at the image that moved into the slot. Deleting the
		// 3rd of 5 (currentPage 2) leaves the title "3 of 4".
		mImagesArray.remove(currentPage);
		mAdapter.notifyDataSetChanged();

		preToast(getString(R.string.image_deleted));

		/**
		 * header is set here
		 */
		String textVal = (currentPage + 1) + " of "
				+ mImagesArray.size();
		setTitleFont(textVal);

	}

	public class ImageProductAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int countVal = mImagesArray.size();
			if (countVal == 0) {
				finish();
			}
			return countVal;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast means the root of view_full_image_product is expected to be a
			// RelativeLayout.
			container.removeView((RelativeLayout) object);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.view_full_image_product,
					collection,
					false);
			NetworkImageView imageView = (NetworkImageView) mView
					.findViewById(R.id.imageView);
			TextView textViewCaption = (TextView) mView
					.findViewById(R.id.textCaption);
			ImageView imageViewMainGone = (ImageView) mView.findViewById(R.id.imageViewMain);
			TouchImageView imageViewMain = (TouchImageView) mView.findViewById(R.id.imageViewMainTouch);
			imageViewMainGone.setVisibility(View.GONE);

			LinearLayout layoutCaption = (LinearLayout) mView.findViewById(R.id.layoutCaption);
			final ProgressBar progressbarImage = (ProgressBar) mView
					.findViewById(R.id.progressbarImage);
			final String imageUrl = mImagesArray.get(position).getImage_path();
			final String thumbUrl = mImagesArray.get(position).getThumb_path();
			String captionText = mImagesArray.get(position).getCaption();

			captionVal = "";

			if (captionText.length() != 0) {

				textViewCaption.setText(captionText);
				layoutCaption.setVisibility(View.VISIBLE);
			} else {
				layoutCaption.setVisibility(View.GONE);

			}
			deBug("" + isEditAllow);

			deBug(currentPage + ":    ----   :" + position);

			textViewCaption.setVisibility(View.VISIBLE);

			progressbarImage.setVisibility(View.VISIBLE);

			imageView.setTag(position);
			imageViewMain.setTag(position);

			String file_url = imageUrl;

			// relative paths are served from the image host
			if (!file_url.contains("http")) {
				file_url = "http://images.example/" + file_url;

			}

			deBug("--> " + file_url);

			Bitmap imageBitmap = getImageFromPhone(file_url, "/GGMA/.productPath");

			// Image lookups and requests for a page are serialized on the shared Volley
			// ImageLoader.
			synchronized (imageLoaderVolley) {
				// With no cached full image, a cached thumbnail goes into the zoomable view if
				// present; otherwise the NetworkImageView is shown. Either way the full image is
				// requested.
				if (imageBitmap == null) {
					imageViewMain.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					Bitmap thumbBitmap = getImageFromPhone(thumbUrl, "/GGMA/.productPath");
					if(thumbBitmap!=null){
						imageViewMain.setImageBitmap(thumbBitmap);
						imageViewMain.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
					
					}
					imageView.setImageUrl(file_url, imageLoaderVolley);

					// This extra listener exists to write the downloaded bitmap into the cache
					// folder, so a later page build finds it locally.
					imageLoaderVolley.get(file_url,
							new ImageLoader.ImageListener() {

								@Override
								public void onErrorResponse(
										VolleyError arg0) {

								}

								@Override
								public void onResponse(
										ImageLoader.ImageContainer response,
										boolean isSameImage) {
									String mUrl = response
											.getRequestUrl();

									Bitmap mBit = response
											.getBitmap();
									deBug("BBBB" + mBit);

									// Volley may first call onResponse with a null bitmap before
									// the download finishes, so only a real bitmap hides the
									// progress bar and gets saved.
									if (mBit != null) {
										progressbarImage.setVisibility(View.GONE);
										saveImageBitmap(mBit, mUrl, "/GGMA/.productPath");

									}

								}

							});
				} else {
					// A cached full image goes straight into the zoomable view and no network
					// request is made.
					imageViewMain.setImageBitmap(imageBitmap);
					imageViewMain.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);

					progressbarImage.setVisibility(View.GONE);

				}
			}

			((ViewPager) collection).addView(mView, 0);
			return mView;
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state across configuration changes.
			return null;
		}
	}

}
