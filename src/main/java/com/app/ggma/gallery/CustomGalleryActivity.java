/*
 * Lists every image in the device's external media store, newest first, as square thumbnails a
 * third of the screen wide, and lets the user tick images up to a limit. The limit is the stored
 * product count less the stored current count. Each tap flips one entry's flag and moves
 * selectCount up or down with it. The done action gathers the ticked paths in grid order and
 * returns them with RESULT_OK.
 */
package com.app.ggma.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.model.CustomGallery;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks several product images from the phone's media store. No more than the product limit less
 * the images already uploaded can be picked; done returns their paths as "all_path".
 */
public class CustomGalleryActivity extends BaseActivity {

	private GridView gridGallery;
	/**
	 * One entry per media-store image; each entry's isSeleted flag is the selection state that the
	 * grid and callDone both read.
	 */
	private ArrayList<CustomGallery> arrayList = new ArrayList<CustomGallery>();
	/**
	 * maxSelect is fixed in onCreate, and selectCount tracks how many entries are ticked.
	 */
	private int maxSelect, selectCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_gallery);
		setTitleFont(getString(R.string.gallery));
		// For example, a product count of 5 with 2 already stored allows 3 picks; with neither
		// count stored it is 0, and then no image can be ticked.
		maxSelect = preferences.getInt(PRODUCT_COUNT, 0) - preferences.getInt(CURRENT_COUNT, 0);
		initControl();
	}

	private void initControl() {
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		getGalleryImages();
		final GalleryAdapter adapter = new GalleryAdapter();
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomGallery item = arrayList.get(position);
				// Unticking is always allowed, but ticking only while below maxSelect. With
				// maxSelect 3 and three ticked, a fourth tap only shows a toast naming the limit.
				if (item.isSeleted) {
					item.isSeleted = false;
					selectCount--;
				} else if (selectCount < maxSelect) {
					item.isSeleted = true;
					selectCount++;
				} else {
					preToast(getString(R.string.you_can_select_only) + " " + maxSelect);
				}
				// Redraws the grid so each tick mark follows its entry's flag.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void getGalleryImages() {
		String[] columns = { MediaStore.Images.Media.DATA };
		// Only the file path column is read, sorted by date added with the newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor is treated the same as no images.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				arrayList.add(item);
			}
			cursor.close();
		}
		// The toast only informs; the activity stays open with an empty grid.
		if (arrayList.size() == 0) {
			preToast(getString(R.string.no_image_found));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.event_done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_done:
			callDone();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void callDone() {
		ArrayList<String> selected = new ArrayList<String>();
		for (CustomGallery item : arrayList) {
			if (item.isSeleted) {
				selected.add(item.sdcardPath);
			}
		}
		Intent data = new Intent();
		// Paths go back as a String array in grid order; with nothing ticked the array is empty,
		// but the result is still RESULT_OK.
		data.putExtra("all_path", selected.toArray(new String[selected.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused, and only new ones are inflated.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.grid_custom_gallery, parent, false);
			}
			ImageView imageGallery = (ImageView) convertView.findViewById(R.id.imageGallery);
			// Thumbnails are loaded at a third of the display width, square and centre-cropped, so
			// large photos are decoded at thumbnail size.
			int size = getWindowManager().getDefaultDisplay().getWidth() / 3;
			Picasso.with(getApplicationContext()).load(new File(arrayList.get(position).sdcardPath))
					.resize(size, size).centerCrop().into(imageGallery);
			// Set on every bind, since a recycled cell would otherwise keep the mark of its
			// previous image.
			convertView.findViewById(R.id.imageSelect).setVisibility(
					arrayList.get(position).isSeleted ? VISIBLE : GONE);
			return convertView;
		}
	}
}
