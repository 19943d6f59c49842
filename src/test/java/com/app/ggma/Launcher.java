package com.app.ggma;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the server stand-in, then the app's launcher activity under Robolectric, follows
 * the activities it opens and prints each screen's title and texts. It ends once no new screen has
 * opened for ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Host.startServer();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		long quietUntil = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < quietUntil) {
			Host.idle(200);
			Intent next = Host.nextStarted();
			if (next != null) {
				if (next.getComponent() == null) {
					System.out.println("== hands on: " + next);
					continue;
				}
				screen = Host.open(next);
				Host.idle(2000);
				print(screen);
				quietUntil = System.currentTimeMillis() + 10000;
			}
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.title(screen));
		System.out.print(Host.texts(screen.getWindow().getDecorView()));
		String dialog = Host.dialogTexts();
		if (dialog.length() != 0) {
			System.out.println("  [dialog]");
			System.out.print(dialog);
		}
	}
}
