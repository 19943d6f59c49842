/*
 * Lets the user crop an image picked elsewhere and returns the crop as PNG bytes. initControl
 * reads the image Uri and a crop mode from the launching intent, scales the image to 512 px wide
 * and loads it into the crop view. The crop button handler callCropView compresses the cropped
 * bitmap and returns it with result code 301. If the image cannot be loaded, a toast is shown and
 * the screen closes instead.
 */
package com.app.ggma.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CropperActivity extends BaseActivity {
	private CropImageView mCropImageView;
	/**
	 * The crop mode comes from the caller; only "1" sets the 60:40 ratio, and any other value
	 * keeps the crop view's own ratio, which is still fixed.
	 */
	private String currentSelect = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copper);
		initControl();
	}

	private void initControl() {
		try {
			mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
			Bundle data = getIntent().getExtras();
			Uri mImageCaptureUri = (Uri) data.get("data");
			currentSelect = data.getString("currentSelect");
			mCropImageView.setFixedAspectRatio(true);
			if (currentSelect.equals("1")) {
				mCropImageView.setAspectRatio(60, 40);
			}
			try {
				// Scale the picked image to a width of 512 px, keeping its proportions
				InputStream image_stream = getContentResolver()
						.openInputStream(mImageCaptureUri);
				Bitmap bitmap = BitmapFactory.decodeStream(image_stream);
				image_stream.close();
				// A 2048 x 1536 image gives nh = 1536 * 0.25 = 384, so it is scaled to 512 x 384;
				// the 512.0 literal keeps the division in floating point.
				int nh = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, nh, true);
				mCropImageView.setImageBitmap(scaled);
				((ImageView) mCropImageView.findViewById(com.edmodo.cropper.R.id.ImageView_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
			} catch (FileNotFoundException e) {
				preToast("Please select another image");
				finish();
				e.printStackTrace();
			}
		} catch (Exception e) {
			// a file that is no image, or no crop mode given: nothing to crop
			preToast("Please select another image");
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void callCropView(View v) {
		Bitmap croppedImage = mCropImageView.getCroppedImage();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the bytes.
		croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		Intent data = new Intent();
		data.putExtra("data", byteArray);
		// The caller must check for result code 301 and read the byte array from the "data" extra.
		setResult(301, data);
		finish();
	}

}
