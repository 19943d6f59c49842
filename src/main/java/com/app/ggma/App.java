/*
 * Application subclass whose startup only runs the default behavior.
 */
package com.app.ggma;

import android.app.Application;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
