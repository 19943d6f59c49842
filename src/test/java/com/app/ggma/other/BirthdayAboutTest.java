/*
 * Robolectric scenarios for two screens: the birthday list and the about page opened from Home.
 * The first test sets the birth day and month of the member held in preferences to today and saves
 * through the profile screen. It waits for that profile to finish, then opens a fresh birthday
 * list and finds the member's row by name. It clicks that row once for each contact action and
 * checks the intent each action starts. The second test only checks that a Home tile opens the
 * about page with its title and text. Each test starts the shared server first, and the birthday
 * test depends on the save having reached it.
 */
package com.app.ggma.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.app.ggma.HomeActivity;
import com.app.ggma.Host;
import com.app.ggma.R;
import com.app.ggma.model.UserModel;
import com.app.ggma.profile.UserProfileActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BirthdayAboutTest {

	@Before
	public void setUp() {
		Host.startServer();
	}

	@Test
	public void memberBornTodayIsListedAndCanBeCalledTextedOrWhatsApped() {
		// Arif Khan (City Uniforms) picks today's day and month as his birth date and saves
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("user_id", "4").putString("comp_id", "3").commit();
		final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		// Loading is asynchronous, so the test waits for the profile's member number to appear
		// before touching tabs that would otherwise show empty fields.
		waitForText(profile.getWindow().getDecorView(), "GGMA-103");
		profile.findViewById(R.id.textPersonal).performClick();
		profile.findViewById(R.id.butBirthday).performClick();
		Host.idle(50);
		Calendar today = Calendar.getInstance();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The year is arbitrary; only today's month and day make the member show up in today's
		// birthday list.
		picker.updateDate(1968, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(50);
		// The save goes straight into the options handler with a menu item built here, carrying
		// the update action id.
		profile.onOptionsItemSelected(new ActionMenuItem(profile, 0, R.id.action_update, 0, 0, ""));
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return profile.isFinishing();
			}
		});

		// The list screen is built only after the profile finished saving, so its server request
		// already sees the new birth date.
		BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
		final ListView list = (ListView) birthday.findViewById(R.id.listDate);
		waitForText(birthday.findViewById(R.id.textSearch), "Result found");
		// Stays -1 if no row matches, which fails the assert below; with duplicate names the last
		// match wins.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((UserModel) list.getAdapter().getItem(i)).getName().equals("Arif Khan")) {
				position = i;
			}
		}
		assertTrue("listed", position >= 0);
		assertEquals("City Uniforms", ((UserModel) list.getAdapter().getItem(position)).getOther());

		int[] actions = { R.id.imgCall, R.id.imgMsg, R.id.imgWhatsup };
		// Each expected string is action, data and package joined by spaces, so the call and SMS
		// intents expect the literal "null" package and the third expects a set one.
		String[] started = { "android.intent.action.CALL tel:9800000004 null", "android.intent.action.SENDTO smsto:9800000004 null",
				"android.intent.action.SENDTO smsto:9800000004 com.whatsapp" };
		for (int i = 0; i < actions.length; i++) {
			// The row is clicked again on every pass because each action closes the dialog, as the
			// check at the end of the loop proves.
			list.performItemClick(null, position, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(actions[i]).performClick();
			Intent intent = Host.nextStarted();
			assertEquals(started[i], intent.getAction() + " " + intent.getDataString() + " " + intent.getPackage());
			assertTrue(!dialog.isShowing());
		}
	}

	@Test
	public void aboutPageOpensFromHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The Home tile is found by its view tag rather than by an id.
		home.getWindow().getDecorView().findViewWithTag("4").performClick();
		AboutUsActivity about = Host.open(Host.nextStarted());
		assertEquals(home.getString(R.string.about_us), Host.title(about));
		// Only the first 20 characters of the trimmed about text are matched, so wrapping or
		// spacing after them does not affect the check.
		assertTrue(Host.texts(about.getWindow().getDecorView()).contains(home.getString(R.string.about_us_text).trim().substring(0, 20)));
	}

	/**
	 * Blocks until the text gathered from the view and its children contains the given string.
	 */
	private static void waitForText(final View view, final String text) {
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.texts(view).contains(text);
			}
		});
	}
}
