/*
 * Shows a swipeable full-screen pager over the PhotoModel list passed in the launching intent,
 * with an "N of M" title and a share action. initControl copies the intent's list into
 * mImagesArray, which the inner adapter reads for both the page count and each page's URLs.
 * currentPage is kept in step by the page listener and drives the title and which image
 * shareBitmap sends. Each page shows a bitmap from getImageFromPhone at once when one is returned;
 * otherwise it shows a thumbnail or the network view while the full image is fetched and handed to
 * saveImageBitmap with the same folder string.
 */
package com.app.ggma.gallery;

import android.content.Context;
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
import com.app.ggma.customview.MyViewPager;
import com.app.ggma.customview.TouchImageView;
import com.app.ggma.model.PhotoModel;

import java.util.ArrayList;

public class FullImageActivity extends BaseActivity {
	MyViewPager imagePager;
	ImageProductAdapter mAdapter = new ImageProductAdapter();
	ArrayList<PhotoModel> mImagesArray = new ArrayList<PhotoModel>();
	ArrayList<PhotoModel> mNewImagesArray = new ArrayList<PhotoModel>();
	String mEventHeading;
	/**
	 * Index of the visible page; set from the intent, updated in onPageSelected, read by the title
	 * and by shareBitmap.
	 */
	private int currentPage;
	String captionVal = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		initControl();
	}

	private void initControl() {
		imagePager = (MyViewPager) findViewById(R.id.clickedImage);
		int mPosition = 0;
		final Intent intent = getIntent();
		Bundle bundle = getIntent().getExtras();

		// The list comes from "image" and the start index from "mPoistion", the key
		// GalleryImageActivity writes; when neither checked key is present the position stays 0
		// and the list stays empty.
		if (intent.hasExtra("image") || intent.hasExtra("mPosition")) {
			mNewImagesArray.clear();
			mNewImagesArray = (ArrayList<PhotoModel>) intent
					.getSerializableExtra("image");
			mPosition = bundle.getInt("mPoistion", 0);
			currentPage = mPosition;
			mEventHeading = intent.getStringExtra("name");
		}

		mImagesArray = new ArrayList<PhotoModel>();

		// Copied element by element into a fresh list, which the adapter and title read from here
		// on.
		for (int j = 0; j < mNewImagesArray.size(); j++) {
			mImagesArray.add(mNewImagesArray.get(j));
		}

		// For example, starting at index 2 with five photos gives "3 of 5".
		String textVal = (currentPage + 1) + " of " + mImagesArray.size();
		setTitleFont(textVal);

		imagePager.setAdapter(mAdapter);
		// Set after the adapter is attached, since the pager can only move to a page the adapter
		// reports.
		imagePager.setCurrentItem(mPosition);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			imagePager.setPageTransformer(true, new DepthPageAdapter());
		}

		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage in step with swipes so the title and a later share use the
				// visible photo.
				currentPage = position;
				String textVal = (currentPage + 1) + " of "
						+ mImagesArray.size();
				setTitleFont(textVal);
			}
		});

	}

	public class ImageProductAdapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			int countVal = mImagesArray.size();
			// An empty list closes the activity instead of showing a blank pager.
			if (countVal == 0) {
				finish();
			}
			return countVal;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, which instantiateItem returns.
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Assumes the inflated page root is a RelativeLayout; any other root type would throw
			// here.
			container.removeView((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.view_full_image_product,
					collection, false);

			NetworkImageView imageView = (NetworkImageView) mView
					.findViewById(R.id.imageView);
			TextView textViewCaption = (TextView) mView
					.findViewById(R.id.textCaption);
			ImageView imageViewMainGone = (ImageView) mView
					.findViewById(R.id.imageViewMain);

			final TouchImageView imageViewMain = (TouchImageView) mView
					.findViewById(R.id.imageViewMainTouch);

			// The plain ImageView is always hidden; each page switches only between the
			// NetworkImageView and the TouchImageView.
			imageViewMainGone.setVisibility(GONE);

			LinearLayout layoutCaption = (LinearLayout) mView
					.findViewById(R.id.layoutCaption);
			final ProgressBar pBar = (ProgressBar) mView
					.findViewById(R.id.progressbarImage);

			String imageUrl = mImagesArray.get(position).getImage_path();
			String thumbUrl = mImagesArray.get(position).getImage_thumb();

			layoutCaption.setVisibility(GONE);

			deBug(currentPage + ":    ----   :" + position);
			textViewCaption.setVisibility(VISIBLE);
			pBar.setVisibility(VISIBLE);

			imageView.setTag(position);
			imageViewMain.setTag(position);

			// Relative paths are resolved against the server host
			if (!imageUrl.contains("http")) {
				imageUrl = "http://media.example/" + imageUrl;
			}

			deBug("--> " + imageUrl);
			Bitmap imageBitmap = getImageFromPhone(imageUrl,
					"/GGMA/.productPath");

			// The branch choice and the start of the network request run while holding the shared
			// loader's lock.
			synchronized (imageLoaderVolley) {
				if (imageBitmap == null) {

					imageViewMain.setVisibility(GONE);
					imageView.setVisibility(VISIBLE);

				Bitmap thumbBitmap = getImageFromPhone(thumbUrl,
							"/GGMA/.productPath");					
					// When the thumbnail is found it covers the NetworkImageView until the full
					// image arrives below.
					if (thumbBitmap != null) {
						imageViewMain.setImageBitmap(thumbBitmap);
						imageViewMain.setVisibility(VISIBLE);
						imageView.setVisibility(GONE);
					}
					
					// The NetworkImageView starts its own load of the full URL, and the separate
					// get call receives the same image so it can be saved and shown in the
					// zoomable view.
					imageView.setImageUrl(imageUrl, imageLoaderVolley);
					imageLoaderVolley.get(imageUrl, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							String mUrl = response.getRequestUrl();
							Bitmap mBit = response.getBitmap();
							deBug("BBBB" + mBit);
							// Volley can call back immediately with a null bitmap; only a real
							// bitmap is saved, shown, and clears the progress bar.
							if (mBit != null) {
								saveImageBitmap(mBit, mUrl,
										"/GGMA/.productPath");
								imageViewMain.setImageBitmap(mBit);
								pBar.setVisibility(GONE);
							}
							
						}
					});
				} else {

					imageViewMain.setImageBitmap(imageBitmap);
					imageViewMain.setVisibility(VISIBLE);
					imageView.setVisibility(GONE);
					// On the network path the progress bar is hidden when the image arrives.
					pBar.setVisibility(GONE);

				}
			}
			((ViewPager) collection).addView(mView, 0);
			return mView;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_share:
			shareBitmap();
			break;

		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		return returnVal;
	}

	private void shareBitmap() {
		deBug("" + currentPage);
		// Uses the image_path stored in the model; when getImageFromPhone returns null the user is
		// asked to wait instead of sharing.
		String imageFile = mImagesArray.get(currentPage).getImage_path();
		Bitmap bitmap = getImageFromPhone(imageFile,
				"/GGMA/.productPath");
		if (bitmap == null) {
			preToast("Please wait while image loading");
		} else {
			String mUrl = getFilePath(imageFile,
					"/GGMA/.productPath");
			deBug(mUrl);

			try {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// The stream URI is parsed from the path getFilePath returns, sent as image/png,
				// and the chooser lets the user pick the receiving app.
				Uri phototUri = Uri.parse(mUrl);
				shareIntent.setType("image/png");
				shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
				startActivity(Intent.createChooser(shareIntent, "Share Image"));
			} catch (Exception e) {

			}
		}

	}
}
