/*
 * Robolectric tests of SplashActivity's start. A fresh install must create the local tables, sync
 * advertisements and brand categories from the server, and then open LoginActivity after at least
 * two seconds. With no active network it must still reach LoginActivity. The static helpers
 * openLocalDatabase and count are also used by PushTest.
 */
package com.app.ggma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void freshInstallCreatesTablesSyncsAndOpensLoginAfterTwoSeconds() {
		// Wall time is measured across both setup and the wait, so a difference of at least 2000
		// ms shows the splash held back the next screen.
		long started = System.currentTimeMillis();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = Host.waitForStarted();

		assertTrue(System.currentTimeMillis() - started >= 2000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		SQLiteDatabase db = openLocalDatabase();
		for (String table : new String[] { "tbl_notification_images", "app_advertisement", "app_events", "app_photo", "app_product_image", "app_brand_category" }) {
			// sqlite_master lists each table once, so a count of 1 means the table exists. The
			// table name is passed as the failure message.
			assertEquals(table, 1, count(db, "SELECT count(*) FROM sqlite_master WHERE name = ?", table));
		}
		// the sync stored the server's advertisements and categories
		assertTrue(count(db, "SELECT count(*) FROM app_advertisement WHERE grade = ?", "A") > 0);
		assertTrue(count(db, "SELECT count(*) FROM app_brand_category WHERE isVisible = ?", "1") > 0);
		db.close();
	}

	@Test
	public void offlineStartStillOpensLogin() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
	}

	static SQLiteDatabase openLocalDatabase() {
		// Opened read-only from dataDir/databases/db_ggma.s3db, so the check cannot change the
		// app's data.
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/databases/db_ggma.s3db", null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * The sql must take exactly one ? argument. Only the first column of the first row is read,
	 * which suits count(*), since that always returns one row.
	 */
	static int count(SQLiteDatabase db, String sql, String arg) {
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		return value;
	}
}
