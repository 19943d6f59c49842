/*
 * Robolectric scenarios for a member's own profile, which Home's profile button reaches through
 * the company pick. The flows cover one company opening the profile directly and several giving a
 * pick list, an unknown number getting the server's message, and the save-on-back prompt. Both
 * edit tabs are saved and then read back from the server. Photo and logo pass through the cropper,
 * and the product grid is compared with the server and the local table. Static helpers build the
 * Home tap, the server requests, the PNG upload and the local count; ProductImageActivityTest and
 * NormalUserActivityTest use them too. Most helpers wait on asynchronous loads before returning.
 */
package com.app.ggma.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.app.ggma.HomeActivity;
import com.app.ggma.Host;
import com.app.ggma.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The member's own profile, reached from Home's profile button: the company pick, both edit tabs
 * with save, the photo and logo crop and the product grid. Vikram Sood (9800000005) of Fake Fabrics
 * Pvt (comp 4) is the member these tests change.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void oneCompanyOpensItsProfileWhereBothTabsAreEditedAndSaved() throws Exception {
		// This number belongs to one company, so the pick screen skips its list, stores comp 4 and
		// starts the profile.
		CompanyVerifyActivity companies = companiesOf("9800000005");
		Intent next = Host.waitForStarted();
		// The pick screen closes itself when it starts the profile for a single company.
		assertTrue(companies.isFinishing());
		assertEquals("4", prefs().getString("comp_id", ""));
		UserProfileActivity profile = loaded(Host.<UserProfileActivity>open(next));
		assertEquals("GGMA-104", text(profile, R.id.textMemNumber));
		assertEquals("Fake Fabrics Pvt", text(profile, R.id.editCompNum));
		((TextView) profile.findViewById(R.id.editProduct)).setText("Fab Denim Wear");

		// Jeans is already chosen; a disabled category says so and a fifth one is refused
		profile.findViewById(R.id.butCat).performClick();
		// The same dialog instance takes every choice, so limits apply across the clicks below.
		AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
		choose(categories, "Accessories");
		choose(categories, "Fabric Manf");
		choose(categories, "Job Works");
		// The disabled category only shows a toast and is not added.
		assertEquals("To enable this category, please contact us.", ShadowToast.getTextOfLatestToast());
		choose(categories, "Girls Tops");
		choose(categories, "Kids Suits");
		// The fifth pick is refused; the four kept are the one already set and the three accepted
		// above.
		assertEquals("You can only select up to 4 categories.", ShadowToast.getTextOfLatestToast());
		press(categories, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Accessories, Fabric Manf, Girls Tops, Jeans", text(profile, R.id.butCat));

		profile.findViewById(R.id.textPersonal).performClick();
		assertEquals("Vikram Sood", text(profile, R.id.editName));
		profile.findViewById(R.id.butBirthday).performClick();
		// Lets the looper run so the date picker dialog is shown before it is read.
		Host.idle(50);
		// half a year from today, so the birthday list is left as it was
		Calendar born = Calendar.getInstance();
		// Six months on keeps the chosen day away from today, so the test's change does not show
		// in the birthday list.
		born.add(Calendar.MONTH, 6);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1972, born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		press(picker, DialogInterface.BUTTON_POSITIVE);
		profile.findViewById(R.id.butBlood).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), "A-");
		assertEquals("A-", text(profile, R.id.butBlood));

		// back on the first tab the brand name typed there is still shown
		profile.findViewById(R.id.textProfessional).performClick();
		assertEquals("Fab Denim Wear", text(profile, R.id.editProduct));
		// and so are the categories chosen, still four of four
		assertEquals("Accessories, Fabric Manf, Girls Tops, Jeans", text(profile, R.id.butCat));
		profile.findViewById(R.id.butCat).performClick();
		categories = ShadowAlertDialog.getLatestAlertDialog();
		// With four already chosen this pick is refused again, so the saved list below still has
		// four ids.
		choose(categories, "Kids Suits");
		press(categories, DialogInterface.BUTTON_POSITIVE);
		save(profile);
		JSONObject saved = profileOnServer();
		assertEquals("Fab Denim Wear", saved.getString("brand_name"));
		// The four chosen categories are sent as a comma-separated id list.
		assertEquals("1,3,5,7", saved.getString("brand_details"));
		// The server keeps the date as day/month/year with two-digit day and month; for example
		// day 5 of month index 2 gives "05/03/1972", as Calendar months count from 0.
		assertEquals(String.format(Locale.US, "%02d/%02d/1972", born.get(Calendar.DAY_OF_MONTH), born.get(Calendar.MONTH) + 1), saved.getString("birth_date"));
		assertEquals("A-", saved.getString("blood_group"));
	}

	@Test
	public void severalCompaniesGiveAPickList() {
		// This number has two companies, so the pick screen shows a list and waits for a choice.
		CompanyVerifyActivity companies = companiesOf("9800000002");
		final ListView list = (ListView) companies.findViewById(R.id.listCompany);
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("CITY UNIFORMS", ((TextView) row.findViewById(R.id.textCompName)).getText().toString());
		// Picking the second row stores comp 3 and starts the profile, but the list stays open,
		// unlike the single-company case.
		row.performClick();
		assertEquals(UserProfileActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("3", prefs().getString("comp_id", ""));
		assertFalse(companies.isFinishing());
	}

	@Test
	public void anUnknownNumberIsToldTheServersAnswer() {
		tapProfile("5550699999");
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.dialogTexts().contains("This mobile number is not registered");
			}
		});
		// An unregistered number only shows the server's message and starts no screen.
		assertNull(Host.nextStarted());
	}

	@Test
	public void backAfterAChangeAsksToSaveAndAnEmptyCompanyNameIsNotSent() {
		UserProfileActivity profile = openProfile();
		((TextView) profile.findViewById(R.id.editCompNum)).setText("");
		profile.onOptionsItemSelected(new ActionMenuItem(profile, 0, R.id.action_update, 0, 0, "Save"));
		assertEquals("Please enter the company name", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		// A touch on an edit field counts as a change, which makes back ask about saving.
		profile.findViewById(R.id.editOfficeAdd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		profile.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to save your changes?", shadowOf(ask).getMessage().toString());
		// The negative button discards the change and closes the screen.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(profile.isFinishing());

		UserProfileActivity unchanged = openProfile();
		// With nothing touched, back closes at once without asking.
		unchanged.onBackPressed();
		assertTrue(unchanged.isFinishing());
	}

	@Test
	public void photoAndLogoGoThroughTheCropperAndAreSent() throws Exception {
		companiesOf("9800000005");
		UserProfileActivity profile = loaded(Host.<UserProfileActivity>open(Host.waitForStarted()));
		// The cropper is told which image it is for: "2" for the photo and "1" for the logo.
		assertEquals("2", pickAndCrop(profile, R.id.imageProfile));
		assertEquals("1", pickAndCrop(profile, R.id.imageCompLogo));
		save(profile);
		JSONObject saved = profileOnServer();
		// Only the prefix is checked, since the server adds a generated part to each upload's file
		// name.
		assertTrue(saved.getString("photo").startsWith("http://203.0.113.8/ggma/images/user/upload_"));
		assertTrue(saved.getString("logo").startsWith("http://203.0.113.8/ggma/images/logo/upload_"));
	}

	@Test
	public void aFileThatIsNoImageClosesTheCropperWithItsMessage() {
		// as on a phone, bytes that are no image decode to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Uri file = Uri.parse("content://media/external/file/7");
		// Three bytes that are not an image are served for the file Uri.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(file, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CropperActivity.class).putExtra("data", file).putExtra("currentSelect", "2")).setup().get();
		assertTrue(cropper.isFinishing());
		assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProfileThatNeverLoadsLeavesTabsAndSaveAlone() {
		// the server has no profile for this member
		prefs().edit().putString("user_id", "999").putString("comp_id", "4").commit();
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.dialogTexts().contains("No data found");
			}
		});
		profile.findViewById(R.id.textPersonal).performClick();
		// Save does nothing on a profile that never loaded; the screen stays open.
		profile.onOptionsItemSelected(new ActionMenuItem(profile, 0, R.id.action_update, 0, 0, "Save"));
		assertFalse(profile.isFinishing());
		// no network at the start
		Host.offline();
		profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		profile.findViewById(R.id.textPersonal).performClick();
		assertEquals("", text(profile, R.id.textMemNumber));
	}

	@Test
	public void productTabShowsTheServersImagesAndStoresThem() throws Exception {
		// One upload makes sure the grid has at least one image to click.
		upload();
		UserProfileActivity profile = openProfile();
		profile.findViewById(R.id.textProduct).performClick();
		int shown = visibleOnServer();
		GridView grid = grid(profile, shown);
		// Loading the grid also stores the visible images locally, one row per image shown.
		assertEquals(shown, storedImages());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
		Intent pager = Host.nextStarted();
		assertEquals(ProductImageActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(shown, ((ArrayList<?>) pager.getSerializableExtra("image")).size());
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void tapProfile(String mobile) {
		// Home reads the verified flag and mobile number from preferences, so both are set before
		// it is built.
		prefs().edit().putString("verified_user", "true").putString("mobile_no", mobile).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The profile button is the Home view with tag "1".
		home.findViewById(android.R.id.content).findViewWithTag("1").performClick();
	}

	private static CompanyVerifyActivity companiesOf(String mobile) {
		tapProfile(mobile);
		// Fails unless the pick screen is the next screen started.
		Intent next = Host.waitForStarted();
		assertEquals(CompanyVerifyActivity.class.getName(), next.getComponent().getClassName());
		return Host.open(next);
	}

	/** Vikram's profile opened straight (no local categories, so never saved from here). */
	static UserProfileActivity openProfile() {
		// User 5 of comp 4, stored so the profile loads without going through Home and the company
		// pick.
		prefs().edit().putString("user_id", "5").putString("comp_id", "4").commit();
		return loaded(Robolectric.buildActivity(UserProfileActivity.class).setup().get());
	}

	private static UserProfileActivity loaded(final UserProfileActivity profile) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The member number is filled only by the server response, so a non-empty value
				// marks a loaded profile.
				return text(profile, R.id.textMemNumber).length() != 0;
			}
		});
		return profile;
	}

	static GridView grid(UserProfileActivity profile, final int count) {
		final GridView grid = (GridView) profile.findViewById(R.id.gridProduct);
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for exactly count images, since the grid may first show fewer.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		});
		return grid;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void choose(AlertDialog dialog, String item) {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Matches items by their toString text and clicks each match; a missing item clicks
			// nothing.
			if (list.getItemAtPosition(i).toString().equals(item)) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** Presses a dialog button; the dialog hands the press to its listener through the looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the looper so the listener gets the press before the caller checks its effect.
		Host.idle(50);
	}

	private static void save(final UserProfileActivity profile) {
		// Saves through the options handler, then waits for the screen to close and checks the
		// success toast.
		profile.onOptionsItemSelected(new ActionMenuItem(profile, 0, R.id.action_update, 0, 0, "Save"));
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return profile.isFinishing();
			}
		});
		assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
	}

	/** Picks an image from the gallery for the view and crops it; returns what the cropper was told it is for. */
	private static String pickAndCrop(UserProfileActivity profile, int view) {
		profile.findViewById(view).performClick();
		Intent chooser = Host.nextStarted();
		// The profile starts a chooser; the GET_CONTENT request is the intent inside it.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The view id makes the Uri differ between photo and logo.
		Uri image = Uri.parse("content://media/external/images/media/" + view);
		shadowOf(profile.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
		// The gallery result is handed to the profile by hand; it then starts the cropper.
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		Intent crop = Host.nextStarted();
		CropperActivity cropper = Host.open(crop);
		// Crops with no view argument; the cropper's result is then passed back to the profile the
		// same way.
		cropper.callCropView(null);
		shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		return crop.getStringExtra("currentSelect");
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 600 by 400 blank PNG; the quality argument is ignored for PNG, which is lossless.
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static JSONObject profileOnServer() throws Exception {
		// The profile of user 5 in comp 4 as the server now holds it.
		return new JSONObject(post("getProfileDetail.php", "user_id=5&comp_id=4")).getJSONObject("data");
	}

	/** Adds a product image of comp 4 on the server, as the upload screen does; returns its img_id. */
	static String upload() throws Exception {
		// The Base64 text is URL-encoded because characters such as "+", "/" and "=" would
		// otherwise break the form body; NO_WRAP keeps out line breaks.
		String image = URLEncoder.encode(Base64.encodeToString(png(), Base64.NO_WRAP), "UTF-8");
		JSONObject answer = new JSONObject(post("uploadProduct.php", "comp_id=4&user_id=5&caption=Sample&image=" + image));
		// The new image id is the first entry of the answer's data array.
		return answer.getJSONArray("data").getJSONObject(0).getString("img_id");
	}

	/** The server's visible product images of comp 4. */
	static int visibleOnServer() throws Exception {
		JSONArray data = new JSONObject(post("getProductDetails_new.php", "comp_id=4&latest_time=")).getJSONArray("data");
		int count = 0;
		for (int i = 0; i < data.length(); i++) {
			// Only entries with isVisible "1" count, so deleted images are left out.
			count += data.getJSONObject(i).getString("isVisible").equals("1") ? 1 : 0;
		}
		return count;
	}

	/** The visible product images of comp 4 in the local table. */
	static int storedImages() {
		// Opens the app's own database file read-only, so the count cannot change it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db_ggma.s3db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The count matches storedImages' rule: comp 4 and visible.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM app_product_image WHERE comp_id = ? AND isVisible = ?", new String[] { "4", "1" });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/** A request to the server stand-in, as the app's own requests reach it. */
	static String post(String service, String body) throws Exception {
		// Each request is a POST to the named service under the webservices path, the same path
		// the app's requests use.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.8/ggma/webservices/" + service).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// The "\A" delimiter reads the whole response as one token; an empty response makes next()
		// throw NoSuchElementException.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
