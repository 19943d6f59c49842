package com.app.ggma;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.app.ggma.database.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.GgmaServer;

/**
 * The host's part for the start and the tests: starts the server stand-in, runs the main looper
 * while background work goes on, and opens the activities the app starts.
 */
public class Host {

	/**
	 * Starts the server stand-in once, and forgets the database handle an earlier test's
	 * application left in DBAdapter's singleton, so each test begins as a fresh install.
	 */
	public static void startServer() {
		try {
			Field connection = DBAdapter.class.getDeclaredField("mDBConnection");
			connection.setAccessible(true);
			connection.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		GgmaServer.start(Integer.parseInt(System.getProperty("http.proxyPort", "18080")), System.getProperty("ggma.server.data", "stubs/server/data.json"));
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				idle(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity and returns its intent. */
	public static Intent waitForStarted() {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = nextStarted();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Creates, starts and resumes the activity the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static String title(Activity activity) {
		CharSequence title = activity.getTitle();
		if (activity instanceof SherlockFragmentActivity && ((SherlockFragmentActivity) activity).getSupportActionBar() != null) {
			title = ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle();
		}
		return String.valueOf(title);
	}

	/** The texts of the shown views, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence value = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
			if (value != null && value.toString().trim().length() != 0) {
				out.append("  ").append(value.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Taps the action bar's search item and returns the text box it opens. */
	public static EditText searchBox(Activity activity) {
		find(activity.getWindow().getDecorView(), "ActionMenuItemView").performClick();
		idle(50);
		return (EditText) find(activity.getWindow().getDecorView(), "EditText");
	}

	private static View find(View view, String type) {
		if (view.getClass().getSimpleName().equals(type) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the dialog on top, or "". */
	public static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The device has no network from now on. */
	public static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** No progress dialog is left on screen. */
	public static void assertNoProgressOpen() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}
}
