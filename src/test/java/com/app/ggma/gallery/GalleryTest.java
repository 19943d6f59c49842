package com.app.ggma.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.app.ggma.Host;
import com.app.ggma.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void photosFromTheServerAreStoredAndShownOfflineLater() {
		waitForPhotos(open("1"), 2);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);

		assertEquals(2, grid(open("1")).getAdapter().getCount());
		assertTrue(Host.dialogTexts().contains("No internet connection."));
	}

	@Test
	public void eventWithoutPhotosSaysNoImageFound() {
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
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView).performClick();
		FullImageActivity full = Host.open(Host.waitForStarted());
		assertEquals("2 of 2", Host.title(full));

		((ViewPager) full.findViewById(R.id.clickedImage)).setCurrentItem(0);
		assertEquals("1 of 2", Host.title(full));
	}

	private static GalleryImageActivity open(String eventId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryImageActivity.class).putExtra("id", eventId);
		return Robolectric.buildActivity(GalleryImageActivity.class, intent).setup().get();
	}

	private static GridView grid(GalleryImageActivity gallery) {
		return (GridView) gallery.findViewById(R.id.gridImages);
	}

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
