/*
 * Robolectric tests of the push-message path. Each test hands an intent to GCMBroadcastReceiver,
 * takes the service intent that call started, and runs GCMIntentService on it on the test thread,
 * so the message is fully handled before any assertion. The assertions then read the default
 * SharedPreferences, the local SQLite database through SplashActivityTest's helpers, the shadow
 * NotificationManager's notification with id 100, and the activities started by tapping that
 * notification or a list row. Tests that expect a notice first store "is_registration" as "true";
 * pushBeforeSignUpIsDropped leaves it unset and expects no notification.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.ggma.adapter.ImageNotificationAdapter;
import com.app.ggma.adapter.NotificationAdapter;
import com.app.ggma.events.EventDetailActivity;
import com.app.ggma.model.Eventsdetail;
import com.app.ggma.model.UserProfileModel;
import com.app.ggma.notification.NotificationViewPager;
import com.app.ggma.profile.ViewProfileActivity;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GgmaServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A photoNotification payload with one entry for comp_id "1" and user_id "1". The photo tests
	 * reuse it, and assertCompanyOpened expects the profile of that company.
	 */
	private static final String PHOTO = "{\"photoNotification\":[{\"ticker\":\"New product\",\"title\":\"GGMA\",\"message\":\"Kapoor Denims added product images\",\"comp_id\":\"1\",\"user_id\":\"1\",\"logo\":\"\"}]}";

	private Application app;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		Host.startServer();
		app = RuntimeEnvironment.getApplication();
		// These are the same default preferences the app code reads, so values written here, such
		// as is_registration, reach the receiver and the service.
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void registrationStoresTheIdAndReachesTheAppServer() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// runStartedService asserts that the next started service is GCMIntentService, so this
		// line also checks that the splash started registration.
		runStartedService();

		String regId = preferences.getString("device_id", "");
		// The id stored under "device_id" must agree with three other places: its expected prefix,
		// GCMRegistrar's own copy, and the server's gcm_users list.
		assertTrue(regId.startsWith("APA91"));
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(serverRegIds().contains(regId));

		// Google drops the registration: the app-server forgets it too
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.app.ggma"));
		// After the unregistered callback, both the registrar's on-server flag and the server's
		// list must have dropped the same id.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertFalse(serverRegIds().contains(regId));
	}

	@Test
	public void addEventsPushStoresTheEventAndPostsANotification() throws Exception {
		preferences.edit().putString("is_registration", "true").commit();
		push("{\"AddEvents\":[{\"event_id\":\"77\",\"event_name\":\"Annual Meet\",\"event_details\":\"All members\",\"event_date_time\":\"2016-04-01 18:00:00\",\"event_place\":\"Hall\",\"event_image\":\"\",\"event_latitude\":\"19.0\",\"event_longitude\":\"72.8\",\"isVisible\":\"1\",\"time_stamp\":\"2016-03-20 10:00:00\"}]}");

		SQLiteDatabase db = SplashActivityTest.openLocalDatabase();
		assertEquals(1, SplashActivityTest.count(db, "SELECT count(*) FROM app_events WHERE event_name = ?", "Annual Meet"));
		db.close();
		Notification notification = notification();
		// The notification text is the event name. The last intent in its content intent opens
		// EventDetailActivity with a one-element "detail" list.
		assertEquals("Annual Meet", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent target = target(notification);
		assertEquals(EventDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("77", ((ArrayList<Eventsdetail>) target.getSerializableExtra("detail")).get(0).getEvent_id());
	}

	@Test
	public void photoNotificationPushLandsInTheNotificationsScreenAndItsTapOpensTheCompany() throws Exception {
		preferences.edit().putString("is_registration", "true").commit();
		push(PHOTO);

		// the user taps the system notification: the screen lists it and goes on to its company
		NotificationViewPager screen = Host.open(target(notification()));
		// The pager page whose list uses ImageNotificationAdapter must hold exactly the single
		// entry from PHOTO.
		assertEquals(1, list(screen, ImageNotificationAdapter.class).getAdapter().getCount());
		assertCompanyOpened();
		// Exactly the one stored photo notice is expected to have status "false" once its company
		// has been opened.
		assertEquals(1, markedRead());
	}

	@Test
	public void notificationsScreenListsTheNoticesAndATappedRowOpensItsCompany() throws Exception {
		preferences.edit().putString("is_registration", "true").commit();
		push(PHOTO);
		// opened as Home's menu opens it
		final NotificationViewPager screen = Robolectric.buildActivity(NotificationViewPager.class).setup().get();
		ListView updates = list(screen, ImageNotificationAdapter.class);
		// With a null convertView, getView builds a fresh row, and performClick runs its click
		// listener just as a tap would.
		updates.getAdapter().getView(0, null, updates).performClick();
		assertCompanyOpened();
		assertEquals(1, markedRead());

		// The page backed by NotificationAdapter is filled later, so the test polls until list
		// finds it; its first row must carry the notice text the server sends.
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(screen, NotificationAdapter.class) != null;
			}
		});
		assertTrue(Host.texts(list(screen, NotificationAdapter.class).getAdapter().getView(0, null, null)).contains("The office stays closed on 14 March."));
	}

	@Test
	public void pushBeforeSignUpIsDropped() throws Exception {
		// is_registration is left unset here, so the service is expected to post nothing.
		push(PHOTO);
		assertNull(notification());
	}

	@Test
	public void advertisementPushDownloadsTheImageWithoutNotifying() throws Exception {
		preferences.edit().putString("is_registration", "true").commit();
		push("{\"advertisement\":{\"imagePath\":\"http://203.0.113.8/ggma/images/ads/push_ad.png\"}}");
		// The image is saved under external storage in /.ads/.GGMA/ with the file name from the
		// URL. The test waits for a non-zero length because the download finishes after
		// handleIntent returns.
		final File image = new File(Environment.getExternalStorageDirectory() + "/.ads/.GGMA/push_ad.png");
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.length() > 0;
			}
		});
		assertNull(notification());
	}

	@Test
	public void reminderIsShownOnceADay() throws Exception {
		preferences.edit().putString("is_registration", "true").commit();
		push("{\"reminder\":{\"message\":\"Birthdays\"}}");
		assertNotNull(notification());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The pause puts the second push at a later instant than the first, so its suppression
		// cannot come from the two times being equal.
		Thread.sleep(1000);
		push("{\"reminder\":{\"message\":\"Birthdays\"}}");
		assertNull(notification());
	}

	@Test
	public void deletedMessagesOnAFreshProcessAreNotified() {
		preferences.edit().putString("is_registration", "true").commit();
		// Clearing the static preferences field imitates a fresh process. onDeletedMessages must
		// still post R.string.gcm_deleted with the count 3 filled in.
		GCMIntentService.preferences = null;
		Robolectric.buildIntentService(GCMIntentService.class).create().get().onDeletedMessages(app, 3);
		assertEquals(app.getString(R.string.gcm_deleted, 3), notification().extras.getString(Notification.EXTRA_TEXT));
	}

	/** The system delivers a push message to the manifest's receiver. */
	private void push(String action) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action));
	}

	private void deliver(Intent intent) {
		// onReceive only starts the service, so each delivery must be followed by
		// runStartedService, which handles that one started intent.
		new GCMBroadcastReceiver().onReceive(app, intent);
		runStartedService();
	}

	/** Runs the service intent the app started through GCMIntentService, as the system would. */
	private void runStartedService() {
		// getNextStartedService takes the intent off the shadow's queue, so each started service
		// is run once. A null here would fail at getComponent.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// handleIntent runs the service's intent handling synchronously on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static void assertCompanyOpened() {
		// The started intent must be ViewProfileActivity with notify_type "1" and a
		// UserProfileModel whose first company carries the expected name.
		Intent profile = Host.waitForStarted();
		assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("notify_type"));
		assertEquals("Kapoor Denims", ((UserProfileModel) profile.getSerializableExtra("dataObject")).getCompanyModels().get(0).getCompany_name());
	}

	/** Stored notifications marked read ("false"). */
	private static int markedRead() {
		SQLiteDatabase db = SplashActivityTest.openLocalDatabase();
		int count = SplashActivityTest.count(db, "SELECT count(*) FROM tbl_notification_images WHERE status = ?", "false");
		db.close();
		return count;
	}

	/** The screen's page whose list shows that adapter, or null. */
	private static ListView list(NotificationViewPager screen, Class<?> adapter) {
		// Only pages the pager has already created as children are searched. A null result lets
		// callers poll until the page appears.
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.pagerNotification);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listNotification);
			if (adapter.isInstance(list.getAdapter())) {
				return list;
			}
		}
		return null;
	}

	private Notification notification() {
		// 100 is the notification id these tests expect the service to post under.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
	}

	private static Intent target(Notification notification) {
		// The content intent can carry a back stack of intents; the last one is the screen a tap
		// shows. An empty stack would throw here.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		return stack[stack.length - 1];
	}

	/** The registration ids the server stand-in keeps. */
	private static List<String> serverRegIds() throws Exception {
		// Reads the field "db" of the object GgmaServer.start(0, null) returns, then collects the
		// regId of every entry in its gcm_users array.
		Field db = GgmaServer.class.getDeclaredField("db");
		db.setAccessible(true);
		JSONArray users = ((org.json.JSONObject) db.get(GgmaServer.start(0, null))).getJSONArray("gcm_users");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < users.length(); i++) {
			ids.add(users.getJSONObject(i).getString("regId"));
		}
		return ids;
	}
}
