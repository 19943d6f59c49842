/*
 * Lists the photos of one event in a three-column grid and opens FullImageActivity on the tapped
 * photo. onCreate first fills the grid from the local database for the event id in the intent,
 * then, when the network is up, posts that id to the gallery web service. manageResponse writes
 * the returned photos into the database and reloads the grid from it. Cells show a bitmap from
 * getImageFromPhone when one is returned, otherwise load the URL over the network and hand the
 * result to saveImageBitmap.
 */
package com.app.ggma.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.PhotoModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryImageActivity extends BaseActivity {
	private GridView gridImages;
	private String id;
	private ArrayList<PhotoModel> arrayList = new ArrayList<PhotoModel>();
	private MenuItem refresh;
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// initControl must run before getPhotoFromDb, since updateGrid sets the adapter on
		// gridImages, and openDB runs before any dbAdapter use.
		initControl();
		openDB();
		setTitleFont(getString(R.string.gallery));

		// Event id used both for the database query and the server request; a launch without
		// extras fails here.
		id = getIntent().getExtras().getString("id");

		getPhotoFromDb();
		checkServerUpdated();

	}

	private void getPhotoFromDb() {
		// Clears the list the current grid adapter holds, then points arrayList at a new list from
		// the database and builds a fresh adapter over it.
		arrayList.clear();
		dbAdapter.openDataBase();
		arrayList = dbAdapter.getEventsPhoto(id);
		dbAdapter.close();
		updateGrid();
	}

	private void checkServerUpdated() {
		// Without a network the user is alerted and the grid keeps the database photos.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			// If no internet
			alertBox(getString(R.string.no_internet_connection));
		} else {

			String appUrl = "http://203.0.113.10/ggma/webservices/getGalleryPics.php";

			ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>(); 
			nameValuePairsBody.add(new BasicNameValuePair("event_id", id));

			startDialogBar();
			GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(appUrl, nameValuePairsBody,
					new Webservicecallback() {

						@Override
						public void setResponse(Object response,
								int responseCode) {
							// Closes the dialog opened before execute, then parses the response.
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

	protected void manageResponse(String response) {
		if (isRefresh) {
			refresh.setActionView(null);
		}

		arrayList.clear();

		try {
			JSONObject mainObject = new JSONObject(response);
			// Each element of "data" must carry all seven string keys; a missing key or malformed
			// JSON throws and goes to the catch branch.
			JSONArray mainArray = mainObject.getJSONArray("data");
			if (mainArray.length() != 0) {

				for (int i = 0; i < mainArray.length(); i++) {
					PhotoModel model = new PhotoModel();
					model.setEvent_id(mainArray.getJSONObject(i).getString(
							"event_id"));
					model.setImage_path(mainArray.getJSONObject(i).getString(
							"image_path"));
					model.setImage_thumb(mainArray.getJSONObject(i).getString(
							"image_thumb"));
					model.setPhoto_id(mainArray.getJSONObject(i).getString(
							"photo_id"));
					model.setUser_id(mainArray.getJSONObject(i).getString(
							"user_id"));
					model.setIsVisible(mainArray.getJSONObject(i).getString(
							"isVisible"));
					model.setTime_stamp(mainArray.getJSONObject(i).getString(
							"time_stamp"));
					arrayList.add(model);
				}
				// Parsed models are written in one insertPhoto call; the grid then reloads from
				// the database rather than showing this parsed list directly.
				dbAdapter.openDataBase();
				dbAdapter.insertPhoto(arrayList);
				dbAdapter.close();

			} else {
				// An empty array is reported but still falls through to reload the database
				// photos.
				alertBox(getString(R.string.no_image_found));
			}
			getPhotoFromDb();
		} catch (Exception e) {
			alertBox(getString(R.string.no_image_found));
			// arrayList, which the grid shows, was cleared above; the database photos come back
			getPhotoFromDb();
		}
	}

	public void updateGrid() {

		// A new adapter is built over the current arrayList each call, so the grid reflects
		// whatever list getPhotoFromDb just loaded.
		ImageProductViewAdapter adapter = new ImageProductViewAdapter(
				getApplicationContext(), arrayList);
		gridImages.setAdapter(adapter);

	}

	public class ImageProductViewAdapter extends BaseAdapter {
		ArrayList<PhotoModel> mImages = new ArrayList<PhotoModel>();
		Context context;

		public ImageProductViewAdapter(Context mContext,
				ArrayList<PhotoModel> mArrayList) {
			this.mImages = mArrayList;
			context = mContext;
		}

		public class ViewHolder {
			NetworkImageView mImage;
			ImageView imageViewMain;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse their ViewHolder from the tag, so findViewById runs only once
			// per inflated cell.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.view_full_image, parent, false);
				holder = new ViewHolder();
				holder.imageViewMain = (ImageView) convertView
						.findViewById(R.id.imageViewMain);
				holder.mImage = (NetworkImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Three cells per row
			int size = (getWindowManager().getDefaultDisplay().getWidth() - 40) / 3;
			// For a 720-pixel-wide display, (720 - 40) / 3 = 226, so each image is 226 wide and
			// 206 high.
			holder.mImage.getLayoutParams().height = size - 20;
			holder.mImage.getLayoutParams().width = size;

			holder.imageViewMain.getLayoutParams().height = size - 20;
			holder.imageViewMain.getLayoutParams().width = size;
			holder.imageViewMain.setScaleType(ImageView.ScaleType.FIT_XY);
			
			int mVal=1;
			convertView.setPadding(mVal, mVal, mVal, mVal);

			String mImageUrl = mImages.get(position).getImage_path();

			if (!mImageUrl.contains("http")) {
				mImageUrl = "http://media.example/" + mImageUrl;
			}

			Bitmap bitmapImage = getImageFromPhone(mImageUrl,
					"/GGMA/.productPath");

			// When getImageFromPhone returns null the NetworkImageView loads the URL, and the
			// extra get call only saves the arriving bitmap; the plain ImageView stays hidden in
			// this cell.
			if (bitmapImage == null) {
				holder.imageViewMain.setVisibility(GONE);
				holder.mImage.setVisibility(VISIBLE);
				holder.mImage.setImageUrl(mImageUrl, imageLoaderVolley);
				imageLoaderVolley.get(mImageUrl, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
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
				holder.imageViewMain.setVisibility(VISIBLE);
				holder.mImage.setVisibility(GONE);
			}

			// The position tag is what callProductImage turns back into an index, so it is reset
			// on every bind of a recycled cell.
			holder.imageViewMain.setTag(position);
			holder.mImage.setTag(position);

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

		public void callProductImage(View view) {
			// The tag holds the cell position; the whole arrayList plus that index are passed, so
			// FullImageActivity opens on the tapped photo.
			int tagVal = Integer.valueOf(view.getTag().toString());
			deBug("" + tagVal);

			Intent intent = new Intent(getApplicationContext(),
					FullImageActivity.class);
			intent.putExtra("image", arrayList);
			intent.putExtra("mPoistion", tagVal);
			startActivity(intent);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	private void initControl() {
		gridImages = (GridView) findViewById(R.id.gridImages);

	}

}
