/*
 * Robolectric scenarios for the product image pager, which shows one image per page, titled
 * "position of count". The first test uploads two images, opens the pager from the profile's
 * product grid and deletes the first. It then checks the title, the toast, the local table and the
 * server, which keeps the row with isVisible set to "0". The pager helper builds the screen from a
 * single image model, with comp_id "4" stored as the member's company. Delete is then offered only
 * when the image's company matches, while share works only after the image file is on the device.
 */
package com.app.ggma.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.model.ProductImageModel;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductImageActivityTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void ownImageOpensFromTheGridAndIsDeletedOnTheServerAndLocally() throws Exception {
		// Two uploads make sure at least two images exist, so one is still left to show after the
		// delete.
		UserProfileActivityTest.upload();
		UserProfileActivityTest.upload();
		UserProfileActivity profile = UserProfileActivityTest.openProfile();
		profile.findViewById(R.id.textProduct).performClick();
		GridView grid = UserProfileActivityTest.grid(profile, UserProfileActivityTest.visibleOnServer());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
		Intent intent = Host.nextStarted();
		// The grid passes the whole image list in the "image" extra; its size is the count the
		// title uses.
		ArrayList<?> images = (ArrayList<?>) intent.getSerializableExtra("image");
		final int count = images.size();
		String imgId = ((ProductImageModel) images.get(0)).getImg_id();
		final ProductImageActivity pager = Host.open(intent);
		assertEquals("1 of " + count, Host.title(pager));

		// The options menu is built by hand and its delete item fed to the handler, then the
		// confirm dialog is accepted.
		pager.onOptionsItemSelected(menu(pager).findItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After the delete the title drops to one fewer, for example from "1 of 3" to "1
				// of 2".
				return Host.title(pager).equals("1 of " + (count - 1));
			}
		});
		assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
		// The local table must lose the image too, not only the server.
		assertEquals(count - 1, UserProfileActivityTest.storedImages());
		JSONArray data = new JSONObject(UserProfileActivityTest.post("getProductDetails_new.php", "comp_id=4&latest_time=")).getJSONArray("data");
		String visible = "";
		for (int i = 0; i < data.length(); i++) {
			if (data.getJSONObject(i).getString("img_id").equals(imgId)) {
				// Stays empty if the id is missing from the server's list, which fails the check
				// below.
				visible = data.getJSONObject(i).getString("isVisible");
			}
		}
		// "0" shows the server keeps the deleted image but hides it.
		assertEquals("0", visible);
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheImage() {
		// an image id the server does not know
		final ProductImageActivity pager = pager("4");
		pager.onOptionsItemSelected(menu(pager).findItem(R.id.action_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.dialogTexts().contains("No data found");
			}
		});
		// After the refusal the page and title are unchanged and the screen stays open.
		assertEquals("1 of 1", Host.title(pager));
		assertFalse(pager.isFinishing());
	}

	@Test
	public void anotherCompanysImageOffersOnlyShareOnceItIsOnThePhone() {
		final ProductImageActivity pager = pager("1");
		assertEquals("1 of 1", Host.title(pager));
		Menu menu = menu(pager);
		// An image of comp 1 shown to a member of comp 4 gets no delete item.
		assertNull(menu.findItem(R.id.action_delete));

		pager.onOptionsItemSelected(menu.findItem(R.id.action_share));
		// Sharing before the file is on the device only tells the user to wait.
		assertEquals("Please wait while image loading", ShadowToast.getTextOfLatestToast());
		// Path where the pager saves the downloaded image; the test waits for that file to exist.
		final String file = pager.getFilePath("ggma/images/product/1.jpg", "/GGMA/.productPath");
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the image loader hands out its responses 100 ms later, on the looper's clock
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return new File(file).exists();
			}
		});
		assertTrue(Host.texts(pager.getWindow().getDecorView()).contains("Slim fit jeans"));
		pager.onOptionsItemSelected(menu.findItem(R.id.action_share));
		// The share goes through a chooser whose EXTRA_INTENT holds the actual send intent.
		Intent send = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream extra must be the saved file's path as a Uri.
		assertEquals(Uri.parse(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** One image of the company, shown to a member of comp 4. */
	private static ProductImageActivity pager(String compId) {
		// The member's company is always comp 4 here; compId decides whether the image counts as
		// the member's own.
		UserProfileActivityTest.prefs().edit().putString("comp_id", "4").commit();
		ProductImageModel image = new ProductImageModel();
		image.setComp_id(compId);
		image.setImage_path("ggma/images/product/1.jpg");
		image.setThumb_path("ggma/images/product/thumb_1.jpg");
		image.setCaption("Slim fit jeans");
		ArrayList<ProductImageModel> images = new ArrayList<ProductImageModel>();
		images.add(image);
		return Robolectric.buildActivity(ProductImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductImageActivity.class).putExtra("image", images).putExtra("mPoistion", 0)).setup().get();
	}

	private static Menu menu(ProductImageActivity pager) {
		// Calls the pager's own menu setup on a fresh builder; share must always be present,
		// delete depends on the image.
		MenuBuilder menu = new MenuBuilder(pager);
		pager.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_share));
		return menu;
	}
}
