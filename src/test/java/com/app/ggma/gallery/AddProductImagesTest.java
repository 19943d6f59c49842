/*
 * Runs the whole path of adding product images to a profile, with Robolectric activities and the
 * server that Host starts. MediaImages stands in as the media store and holds the two PNG files
 * the test writes. An ActivityMonitor copies each started intent into started[0], and each step
 * reads that slot right after the click that starts the next screen. The gallery's result goes
 * back to the profile, which starts the caption screen, and that screen's OK result goes back too.
 * The product grid must then hold two more items, and opening each shows the typed captions.
 */
package com.app.ggma.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.model.ProductImageModel;
import com.app.ggma.profile.UserProfileActivity;
import com.app.ggma.profile.lmageCaptionActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddProductImagesTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void twoPickedImagesAreCaptionedUploadedAndShownInTheProductGrid() throws Exception {
		// Registers MediaImages under the media authority, so the inserts below land in it.
		Robolectric.setupContentProvider(MediaImages.class, "media");
		for (String name : new String[] { "shirt.png", "coat.png" }) {
			File file = new File(Environment.getExternalStorageDirectory(), name);
			// Each image is a real 40 by 30 PNG on external storage, and its path is recorded in
			// the row's DATA column.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
			ContentValues row = new ContentValues();
			row.put(android.provider.MediaStore.Images.Media.DATA, file.getPath());
			RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		// the system parcels the extras when an activity starts; the profile clears its list right after
		final Intent[] started = new Intent[1];
		// Only the latest started intent is kept, so each read of started[0] must follow the
		// action that starts the screen it expects; returning null lets the start go ahead without
		// interception.
		InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				started[0] = parcelled(intent);
				return null;
			}
		});

		// City Uniforms' member opens his profile's product tab
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user_id", "4").putString("comp_id", "3").commit();
		ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
		final UserProfileActivity profile = controller.get();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The profile counts as loaded once its views show this text.
				return Host.texts(profile.getWindow().getDecorView()).contains("GGMA-103");
			}
		});
		profile.findViewById(R.id.textProduct).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the product tab to finish loading so that before holds the existing
				// product count.
				return profile.findViewById(R.id.progressBar1).getVisibility() == View.GONE;
			}
		});
		final int before = count(profile);

		profile.findViewById(R.id.buttonAdd).performClick();
		// The add button starts the gallery pick, which is opened here from its captured intent.
		Intent pick = started[0];
		CustomGalleryActivity gallery = Host.open(pick);
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// Both images inserted above appear in the gallery grid, and both are selected.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		// Done is pressed through an ActionMenuItem carrying the action_done id, as the action bar
		// would pass it.
		gallery.onOptionsItemSelected(new ActionMenuItem(gallery, 0, R.id.action_done, 0, 0, ""));
		// The gallery's result code and intent go back to the profile as the answer to the pick,
		// and the profile then starts the caption screen.
		shadowOf(profile).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

		Intent caption = started[0];
		final lmageCaptionActivity captions = Host.open(caption);
		ViewGroup rows = (ViewGroup) captions.findViewById(R.id.layoutImages);
		// There is one caption row per picked image, and captions are filled in that order.
		assertEquals(2, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.editCaption)).setText("Grey shirt");
		((EditText) rows.getChildAt(1).findViewById(R.id.editCaption)).setText("Navy coat");
		captions.onOptionsItemSelected(new ActionMenuItem(captions, 0, R.id.action_done, 0, 0, ""));
		// The caption screen finishes once done has been handled, and its result must be
		// RESULT_OK.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return captions.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(captions).getResultCode());
		// The OK result is handed back to the profile, and the profile is paused and resumed
		// before the wait for the grid to grow by two.
		shadowOf(profile).receiveResult(caption, Activity.RESULT_OK, null);
		controller.pause().resume();

		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(profile) == before + 2;
			}
		});
		// Each new product must show its typed caption when opened.
		List<String> shown = products(profile, started);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Grey shirt", "Navy coat")));
	}

	private static int count(UserProfileActivity profile) {
		GridView grid = (GridView) profile.findViewById(R.id.gridProduct);
		// Gives zero while the grid has no adapter yet.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/** The captions of the product grid's images, as tapping each shows it. */
	private static List<String> products(UserProfileActivity profile, Intent[] started) {
		// Each click makes the monitor store the viewer's intent; the caption comes from its image
		// list at the index in the mPoistion extra, and a missing extra gives -1, which makes get
		// throw.
		List<String> captions = new ArrayList<String>();
		GridView grid = (GridView) profile.findViewById(R.id.gridProduct);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView).performClick();
			@SuppressWarnings("unchecked")
			List<ProductImageModel> images = (List<ProductImageModel>) started[0].getSerializableExtra("image");
			captions.add(images.get(started[0].getIntExtra("mPoistion", -1)).getCaption());
		}
		return captions;
	}

	/**
	 * Copies the intent through a Parcel, as starting an activity does; the rewind to 0 is needed
	 * because reading starts where writing stopped, and the parcel is recycled once the copy
	 * exists.
	 */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The device's media store: the image rows inserted, with their file paths. */
	public static class MediaImages extends ContentProvider {
		/**
		 * Paths in insert order; each row's id is its 1-based place in this list.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Each row carries a single value, its path, so it matches a projection of exactly one
			// column.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(android.provider.MediaStore.Images.Media.DATA));
			// The first insert gets id 1 and the second id 2.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as PNG, matching the files the test writes.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Rows are never removed or changed, and both methods report zero rows affected.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
