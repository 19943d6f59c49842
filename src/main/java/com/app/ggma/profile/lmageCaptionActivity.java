/*
 * Receives picked image files through the "image_path" extra and builds one preview row with a
 * caption field per image, keeping the fields in a list in the same order. The done action starts
 * a chain of requests: each successful answer advances a shared index and sends the next image.
 * The screen closes with RESULT_OK only once the index reaches the end of the list.
 */
package com.app.ggma.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.app.ggma.asynctask.GetDetailsAsyncTask;
import com.app.ggma.interfaces.Webservicecallback;
import com.app.ggma.model.CustomGallery;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the product images picked in CustomGalleryActivity, each with a caption field, and uploads
 * them one after another to the user's company.
 */
public class lmageCaptionActivity extends BaseActivity {

	private ArrayList<CustomGallery> arrayList;
	/**
	 * Parallel to arrayList: entry i is the caption field of image i.
	 */
	private ArrayList<EditText> editCaptions = new ArrayList<EditText>();
	/**
	 * Not reset between done taps, so a retry starts from the first image that has not been sent
	 * yet.
	 */
	private int uploadIndex;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_caption);
		setTitleFont(getString(R.string.add_caption));
		arrayList = (ArrayList<CustomGallery>) getIntent().getSerializableExtra("image_path");
		initControl();
	}

	private void initControl() {
		LinearLayout layoutImages = (LinearLayout) findViewById(R.id.layoutImages);
		// Previews are fitted inside a square of the display width, with centerInside keeping
		// their aspect ratio.
		int size = getWindowManager().getDefaultDisplay().getWidth();
		for (CustomGallery item : arrayList) {
			View view = getLayoutInflater().inflate(R.layout.list_image_caption, layoutImages, false);
			Picasso.with(getApplicationContext()).load(new File(item.sdcardPath)).resize(size, size).centerInside()
					.into((ImageView) view.findViewById(R.id.imageCaption));
			editCaptions.add((EditText) view.findViewById(R.id.editCaption));
			layoutImages.addView(view);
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
			callUpload();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void callUpload() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(getString(R.string.no_internet_connection_found));
		} else {
			startDialogBar();
			uploadImage();
		}
	}

	/**
	 * Uploads the image at uploadIndex; each answer starts the next one. A failed upload stops
	 * here, and the next done resumes from that image.
	 */
	private void uploadImage() {
		// Equality with the size ends the chain; an empty list closes the screen with RESULT_OK on
		// the first done.
		if (uploadIndex == arrayList.size()) {
			closeDialogBar();
			setResult(RESULT_OK);
			finish();
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(arrayList.get(uploadIndex).sdcardPath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each image is decoded from its file, re-encoded as JPEG at quality 75 and sent as Base64
		// text.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

		ArrayList<NameValuePair> nameValuePairsBody = new ArrayList<NameValuePair>();
		nameValuePairsBody.add(new BasicNameValuePair("image", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)));
		nameValuePairsBody.add(new BasicNameValuePair("caption", editCaptions.get(uploadIndex).getText().toString()));
		// A user with no stored comp_id or user_id is sent as "1".
		nameValuePairsBody.add(new BasicNameValuePair("comp_id", preferences.getString("comp_id", "1")));
		nameValuePairsBody.add(new BasicNameValuePair("user_id", preferences.getString("user_id", "1")));
		GetDetailsAsyncTask asyncTask = new GetDetailsAsyncTask(WEB_URL + UPLOAD_PRODUCT, nameValuePairsBody,
				new Webservicecallback() {
					@Override
					public void setResponse(Object response, int responseCode) {
						// Only response code 1 advances; any other code closes the dialog and
						// shows the failure alert.
						if (responseCode == 1) {
							uploadIndex++;
							uploadImage();
						} else {
							closeDialogBar();
							alertBox(getString(R.string.upload_failed));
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
