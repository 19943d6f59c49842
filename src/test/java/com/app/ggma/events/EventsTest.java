/*
 * Robolectric tests of the events feature. EventsActivity lists events under Upcoming and Past
 * headers and keeps them in the local table. EventDetailActivity pages through events and has map,
 * calendar and gallery rows. MapActivity shows markers and picks places. AddEventsActivity covers
 * form validation, images from the camera or gallery through a crop app, place picking, and
 * sending or updating. The helpers act like a user: tap loads a fresh list and clicks the named
 * row, page finds a pager page by its title, actionItem searches the window for a shown text, and
 * stored reads events through DBAdapter.
 */
package com.app.ggma.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.database.DBAdapter;
import com.app.ggma.gallery.GalleryImageActivity;
import com.app.ggma.map.MapActivity;
import com.app.ggma.model.Eventsdetail;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void listStoresTheServerEventsAndShowsThemUnderUpcomingAndPast() {
		String rows = rows(waitForList(Robolectric.buildActivity(EventsActivity.class).setup().get()));

		// the server's future event under the first header, its past one under the second
		assertTrue(rows, rows.matches("(?s)Upcoming\n(.*\n)?M \\| Members Meet \\| Wednesday \\| May 15 \\| 2030\n"
				+ "(.*\n)?Past\n(.*\n)?A \\| Annual Garment Fair \\| Friday \\| November 20 \\| 2015\n.*"));
		assertNotNull(stored("Members Meet"));
		assertNotNull(stored("Annual Garment Fair"));
	}

	@Test
	public void laterStartOfflineShowsTheStoredList() {
		String online = rows(waitForList(Robolectric.buildActivity(EventsActivity.class).setup().get()));
		Host.offline();
		EventsActivity later = Robolectric.buildActivity(EventsActivity.class).setup().get();

		// Started again offline, the screen must show exactly the rows of the online start, taken
		// from the table, as well as the no-connection alert.
		assertEquals(online, rows((ListView) later.findViewById(R.id.Eventlist)));
		assertTrue(Host.dialogTexts().contains("No internet connection found"));
	}

	@Test
	public void firstStartOfflineShowsTheAlertAndLeavesNoProgressOpen() {
		Host.offline();
		Robolectric.buildActivity(EventsActivity.class).setup();
		assertTrue(Host.dialogTexts().contains("No internet connection found"));
		Host.assertNoProgressOpen();
	}

	@Test
	public void addEventItemOnlyForVerifiedAdminNumbers() {
		// The Add Event item needs both verified_user "true" and an admin number. An admin number
		// with "false" or a verified non-admin number gets no item.
		assertTrue(hasAddItem("true", "5550100002"));
		assertFalse(hasAddItem("true", "9800000001"));
		assertFalse(hasAddItem("false", "5550100001"));
	}

	@Test
	public void tappingAnEventOpensThePagerAtItsPage() {
		EventDetailActivity detail = Host.open(tap("Members Meet"));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.clickedEvent);
		String page = Host.texts(page(detail, "Members Meet"));

		// The pager's current item must be the tapped event, checked through the activity's
		// mFinalArray.
		assertEquals("Members Meet", detail.mFinalArray.get(pager.getCurrentItem()).getEvent_name());
		// The exact texts expected on the page, including the double space in the date text.
		for (String text : new String[] { "May  15", "Wednesday at 18:30:00", "Venue: Hotel Janpath, Delhi",
				"Detail: Yearly general meeting and dinner." }) {
			assertTrue(page, page.contains(text));
		}
	}

	@Test
	public void mapRowOpensTheMapWithOneMarkerAtTheEvent() {
		EventDetailActivity detail = Host.open(tap("Members Meet"));
		page(detail, "Members Meet").findViewById(R.id.layoutMap).performClick();
		// The map must hold exactly one marker, at the event's stored coordinates within 1e-9 and
		// titled with its name.
		List<Marker> markers = map((MapActivity) Host.open(Host.waitForStarted())).getMarkers();

		assertEquals(1, markers.size());
		assertEquals(28.6235, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(77.2185, markers.get(0).getPosition().longitude, 1e-9);
		assertEquals("Members Meet", markers.get(0).getTitle());
	}

	@Test
	public void mapRowWithoutCoordinatesSaysMapAddressNotFound() {
		Intent intent = tap("Members Meet");
		@SuppressWarnings("unchecked")
		ArrayList<Eventsdetail> events = (ArrayList<Eventsdetail>) intent.getSerializableExtra("detail");
		// The tapped event, found by "mPosition" in the serialized list, loses its latitude before
		// the pager opens.
		events.get(intent.getIntExtra("mPosition", -1)).setEvent_latitude("");
		EventDetailActivity detail = Host.open(intent.putExtra("detail", events));
		page(detail, "Members Meet").findViewById(R.id.layoutMap).performClick();

		assertEquals("Map address not found", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted());
	}

	@Test
	public void calendarRowHandsAnInsertToTheCalendar() {
		EventDetailActivity detail = Host.open(tap("Members Meet"));
		page(detail, "Members Meet").findViewById(R.id.layoutCal).performClick();
		Intent intent = Host.waitForStarted();

		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		// The begin time extra is in milliseconds; it is formatted in local time to compare with
		// the event's date and time.
		assertEquals("2030-05-15 18:30", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
				.format(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));
		assertEquals("Members Meet", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Yearly general meeting and dinner.", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
	}

	@Test
	public void galleryButtonOpensTheEventsPhotos() {
		EventDetailActivity detail = Host.open(tap("Annual Garment Fair"));
		page(detail, "Annual Garment Fair").findViewById(R.id.butGallery).performClick();
		Intent intent = Host.waitForStarted();

		assertEquals(GalleryImageActivity.class.getName(), intent.getComponent().getClassName());
		// "id" carries the event id the gallery loads photos for.
		assertEquals("1", intent.getStringExtra("id"));
	}

	@Test
	public void submitNamesTheFirstMissingField() {
		AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
		// submit returns the latest toast. Filling each field in turn moves the message to the
		// next missing one: title, venue, details, date, time.
		assertEquals("Please enter the event title", submit(add));
		type(add, R.id.editETitle, "Dyeing Workshop");
		assertEquals("Please enter the event venue", submit(add));
		type(add, R.id.editEVenue, "Okhla Hall");
		assertEquals("Please enter the event details", submit(add));
		type(add, R.id.editEDetails, "Hands-on session.");
		assertEquals("Please select a date", submit(add));
		// DatePickerDialog months start at zero, so 2 is stored as month 03.
		pickDate(add, 2031, 2, 9);
		assertEquals("Please select a time", submit(add));
	}

	@Test
	public void adminsEventIsSentStoredListedAndMappedWhereItWasPicked() {
		signIn("true", "5550100001");
		ActivityController<EventsActivity> events = Robolectric.buildActivity(EventsActivity.class).setup();
		ListView list = waitForList(events.get());
		// The admin number signed in above makes Add Event appear on the list's action bar.
		actionItem(events.get(), "Add Event").performClick();
		AddEventsActivity add = Host.open(Host.waitForStarted());
		type(add, R.id.editETitle, "Dyeing Workshop");
		type(add, R.id.editEVenue, "Okhla Hall");
		type(add, R.id.editEDetails, "Hands-on session.");
		pickDate(add, 2031, 2, 9);
		// 7 and 5 are stored as the time 07:05:00.
		pickTime(add, 7, 5);
		cameraImage(add);
		pickPlace(add, 28.5355, 77.271);
		submit(add);
		waitFinished(add);

		assertEquals("Event successfully added", ShadowToast.getTextOfLatestToast());
		Eventsdetail stored = stored("Dyeing Workshop");
		assertEquals("2031-03-09 07:05:00", stored.getEvent_date_time());
		assertTrue(stored.getEvent_image().startsWith("http://"));
		EventDetailActivity detail = Host.open(tap("Dyeing Workshop"));
		page(detail, "Dyeing Workshop").findViewById(R.id.layoutMap).performClick();
		Marker marker = map((MapActivity) Host.open(Host.waitForStarted())).getMarkers().get(0);
		assertEquals(28.5355, marker.getPosition().latitude, 1e-9);
		assertEquals(77.271, marker.getPosition().longitude, 1e-9);
		Host.offline();
		// Offline, pausing and resuming refreshes the same list from the table, which must now
		// include the new event under its initial "D".
		events.pause().resume();
		assertTrue(rows(list).contains("D | Dyeing Workshop | Sunday | March 9 | 2031\n"));
	}

	@Test
	public void galleryImageGoesToTheCropApp() {
		AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
		Uri picked = Uri.parse("file:///sdcard/DCIM/fair.jpg");
		pickFromGallery(add, picked);
		// With no activity for the crop action, gallery picking ends in this toast. Once one is
		// registered, the crop intent carries the picked uri.
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());

		addCropApp(add, "com.example.crop");
		pickFromGallery(add, picked);
		assertEquals(picked, shadowOf(add).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void anEditedEventIsSavedInPlaceNotAddedAgain() {
		// Loading the list first puts the event in the table, so stored can hand it to the edit
		// screen as "data".
		waitForList(Robolectric.buildActivity(EventsActivity.class).setup().get());
		AddEventsActivity edit = Robolectric.buildActivity(AddEventsActivity.class,
				new Intent().putExtra("data", stored("Annual Garment Fair"))).setup().get();
		submit(edit);
		waitFinished(edit);
		assertEquals("Event successfully updated", ShadowToast.getTextOfLatestToast());
		String rows = rows(waitForList(Robolectric.buildActivity(EventsActivity.class).setup().get()));
		// indexOf equals lastIndexOf only when the name appears once, so the update did not add a
		// second row.
		assertEquals(rows, rows.indexOf("Annual Garment Fair"), rows.lastIndexOf("Annual Garment Fair"));
	}

	@Test
	public void severalCropAppsAreOfferedToChooseFrom() {
		AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
		addCropApp(add, "com.example.crop");
		addCropApp(add, "com.example.edit");
		pickFromGallery(add, Uri.parse("file:///sdcard/DCIM/fair.jpg"));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Two registered crop apps produce a chooser with two items; item 1 picks the second
		// package registered.
		assertEquals(2, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(1);
		assertEquals("com.example.edit", shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getPackageName());
	}

	@Test
	public void aSendThatFailsKeepsTheScreenAndWhatWasEntered() {
		final AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class).setup().get();
		type(add, R.id.editETitle, "Dyeing Workshop");
		type(add, R.id.editEVenue, "Okhla Hall");
		type(add, R.id.editEDetails, "Hands-on session.");
		pickDate(add, 2031, 2, 9);
		pickTime(add, 7, 5);
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the HTTP connection fail. The finally block restores the old value for the
		// tests that follow.
		System.setProperty("http.proxyPort", "1"); // the server cannot be reached
		try {
			submit(add);
			Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "Something going wrong! Please try later".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failure toast, the screen must stay open and keep the title that was typed.
		assertFalse(add.isFinishing());
		assertEquals("Dyeing Workshop", ((EditText) add.findViewById(R.id.editETitle)).getText().toString());
	}

	/** What the verification leaves in the settings. */
	private static void signIn(String verified, String mobile) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("verified_user", verified).putString("mobile_no", mobile).commit();
	}

	/** Whether the list's action bar offers "Add Event" to a user with these settings. */
	private static boolean hasAddItem(String verified, String mobile) {
		signIn(verified, mobile);
		return actionItem(Robolectric.buildActivity(EventsActivity.class).setup().get(), "Add Event") != null;
	}

	/** The shown action bar item with this title, or null. */
	private static View actionItem(Activity activity, String title) {
		// Queued main-looper work, such as building the action bar, is run first so its items
		// exist when searched.
		shadowOf(Looper.getMainLooper()).idle();
		return find(activity.getWindow().getDecorView(), title);
	}

	private static View find(View view, String text) {
		// Depth-first search that matches only shown TextViews whose text equals the given text
		// exactly; the first match wins.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String submit(AddEventsActivity add) {
		actionItem(add, "Done").performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void pickDate(AddEventsActivity add, int year, int month, int day) {
		add.findViewById(R.id.butEDate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate followed by the positive button confirms the choice as a user would; the same
		// pattern sets the time below.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void pickTime(AddEventsActivity add, int hour, int minute) {
		add.findViewById(R.id.butETime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Takes a photo with the camera and crops it, as the image row offers. */
	private static void cameraImage(AddEventsActivity add) {
		add.findViewById(R.id.layoutImage).performClick();
		// Item 0 of the image dialog is the camera; item 1, used in pickFromGallery, is the
		// gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity shadow = shadowOf(add);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A crop app is registered before the camera result comes back, so the activity goes on to
		// start the crop. That result returns a 30x20 bitmap under "data".
		addCropApp(add, "com.example.crop");
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
	}

	/** "Select location on map": the map screen opens and a tap on its map hands that place back. */
	private static void pickPlace(AddEventsActivity add, double latitude, double longitude) {
		find(add.getWindow().getDecorView(), "Select location on map").performClick();
		Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
		MapActivity picker = Host.open(started);
		// A tap on the map must finish the picker with a result, which is then handed back to the
		// add screen.
		map(picker).tap(new LatLng(latitude, longitude));
		assertTrue(picker.isFinishing());
		shadowOf(add).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void pickFromGallery(AddEventsActivity add, Uri picked) {
		add.findViewById(R.id.layoutImage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	private static void addCropApp(Activity activity, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".CropActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setType("image/*"), info);
	}

	private static void waitFinished(final Activity activity) {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Taps the named event in a freshly loaded list and returns the intent it starts. */
	private static Intent tap(String name) {
		ListView list = waitForList(Robolectric.buildActivity(EventsActivity.class).setup().get());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Host.texts(row).contains(name)) {
				row.performClick();
				return Host.waitForStarted();
			}
		}
		// No row containing the name fails the test with that name.
		throw new AssertionError(name);
	}

	/** The pager's page of the named event. */
	private static View page(EventDetailActivity detail, String name) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.clickedEvent);
		// Only pages the pager has created as children are searched.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.textEvent)).getText().toString().equals(name)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	private static GoogleMap map(MapActivity activity) {
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(new OnMapReadyCallback() {
					public void onMapReady(GoogleMap googleMap) {
						map[0] = googleMap;
					}
				});
		// map[0] is read right after getMapAsync, so this relies on the callback having run by
		// then; otherwise the result is null.
		return map[0];
	}

	/** The named event in the local table, or null. */
	private static Eventsdetail stored(String name) {
		DBAdapter db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication());
		// The database is opened, every event is read, and it is closed again before the search;
		// the first exact name match is returned.
		db.openDataBase();
		ArrayList<Eventsdetail> events = db.getEventsDetails();
		db.close();
		for (Eventsdetail event : events) {
			if (event.getEvent_name().equals(name)) {
				return event;
			}
		}
		return null;
	}

	/** Waits for the list to be filled and returns it. */
	private static ListView waitForList(EventsActivity activity) {
		final ListView list = (ListView) activity.findViewById(R.id.Eventlist);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A list counts as filled once an adapter is set.
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	/** The texts of the list's rows, one a line, a row's texts joined by " | ". */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's text is trimmed, and every newline with the whitespace around it becomes
			// " | ". So "M\n  Members Meet\nWednesday" reads "M | Members Meet | Wednesday".
			out.append(Host.texts(list.getAdapter().getView(i, null, list)).trim().replaceAll("\\s*\n\\s*", " | ")).append('\n');
		}
		return out.toString();
	}
}
