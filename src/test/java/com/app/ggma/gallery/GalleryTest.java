/*
 * Tests the event photo gallery and the full image viewer, using the server that Host starts
 * before each test. open builds the gallery for an event id, and waitForPhotos waits until the
 * grid's adapter holds a given number of photos. The tests cover photos kept for offline use, an
 * event with no photos, titles of the form N of M, a request that fails while stored photos
 * remain, and a stored thumbnail that is replaced once the full image arrives.
 */
package com.app.ggma.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.model.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void photosFromTheServerAreStoredAndShownOfflineLater() {
		// Loading event 1 from the server stores its two photos; after Host.offline, a new screen
		// for the same event still shows both, together with the no-connection dialog.
		waitForPhotos(open("1"), 2);
		Host.offline();

		assertEquals(2, grid(open("1")).getAdapter().getCount());
		assertTrue(Host.dialogTexts().contains("No internet connection."));
	}

	@Test
	public void eventWithoutPhotosSaysNoImageFound() {
		// Event 2 has no photos, so the screen says so and the grid stays empty.
		GalleryImageActivity gallery = open("2");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.dialogTexts().contains("No image found");
			}
		});
		assertEquals(0, grid(gallery).getAdapter().getCount());
	}

	@Test
	public void tappingAPhotoOpensTheFullImagesTitledNOfM() {
		GridView grid = waitForPhotos(open("1"), 2);
		// Tapping the photo at position 1 opens the full view titled position plus one of the
		// total, here 2 of 2, and 1 of 2 after paging back to position 0.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView).performClick();
		FullImageActivity full = Host.open(Host.waitForStarted());
		assertEquals("2 of 2", Host.title(full));

		((ViewPager) full.findViewById(R.id.clickedImage)).setCurrentItem(0);
		assertEquals("1 of 2", Host.title(full));
	}

	@Test
	public void anAnswerThatCannotBeReadLeavesTheStoredPhotosShown() {
		// The photos are stored first, so when the later request fails, the two stored photos
		// still fill the grid while the dialog reports no image.
		waitForPhotos(open("1"), 2);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the server cannot be reached
		try {
			GalleryImageActivity gallery = open("1");
			Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Host.dialogTexts().contains("No image found");
				}
			});
			assertEquals(2, grid(gallery).getAdapter().getCount());
		} finally {
			// The old port is restored even when an assertion fails, so later tests can reach the
			// server.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void aStoredThumbnailGivesWayToTheFullImageWhenItArrives() throws Exception {
		PhotoModel photo = new PhotoModel();
		photo.setImage_path("ggma/images/gallery/1.jpg");
		photo.setImage_thumb("ggma/images/gallery/thumb_1.jpg");
		// The thumbnail is a 4 by 4 bitmap placed under GGMA/.productPath with the thumb file
		// name, and it is shown as soon as the screen is set up.
		File thumb = new File(Environment.getExternalStorageDirectory(), "GGMA/.productPath/thumb_1.jpg");
		thumb.getParentFile().mkdirs();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(thumb));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class).putExtra("image",
				new ArrayList<PhotoModel>(Arrays.asList(photo)));
		final ImageView image = (ImageView) Robolectric.buildActivity(FullImageActivity.class, intent).setup().get()
				.findViewById(R.id.imageViewMainTouch);
		assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The full image from the server, expected to be 32 pixels wide, then replaces the 4 pixel
		// thumbnail.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // Volley hands its images over after a delay
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32;
			}
		});
	}

	private static GalleryImageActivity open(String eventId) {
		// The event id is passed in the id extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryImageActivity.class).putExtra("id", eventId);
		return Robolectric.buildActivity(GalleryImageActivity.class, intent).setup().get();
	}

	private static GridView grid(GalleryImageActivity gallery) {
		return (GridView) gallery.findViewById(R.id.gridImages);
	}

	/**
	 * Returns the grid once its adapter holds exactly count photos.
	 */
	private static GridView waitForPhotos(GalleryImageActivity gallery, final int count) {
		final GridView grid = grid(gallery);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == count;
			}
		});
		return grid;
	}
}
