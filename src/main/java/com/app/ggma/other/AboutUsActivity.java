/*
 * Sets the layout, the title and the tracked screen name once in onCreate and loads nothing else;
 * the action bar's home button is routed to the same back handling as the hardware key.
 */
package com.app.ggma.other;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.app.ggma.BaseActivity;
import com.app.ggma.R;

/**
 * About the association: a static page whose text comes from the strings.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleFont(getString(R.string.about_us));
		trackerScreen(getString(R.string.t_about_us_screen));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
