/*
 * Shows one image full screen: the location under the "imagePath" extra is loaded by Picasso into
 * an ImageView built in code that fills the window, and the home button goes back.
 */
package com.app.ggma.profile;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.squareup.picasso.Picasso;

public class FullViewImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		ImageView imageView = new ImageView(getApplicationContext());
		setTitleFont("Image");
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Picasso loads asynchronously, so the view is set as content right away and the image
		// appears once it is ready.
		Picasso.with(getApplicationContext())
				.load(bundle.getString("imagePath")).into(imageView);
		setContentView(imageView);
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

}
