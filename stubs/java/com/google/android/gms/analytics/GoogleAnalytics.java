/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics),
 * which no registry serves. Nothing is sent anywhere: it hands out trackers that keep their hits and
 * keeps the activities reported as started.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final List<Activity> startedActivities = new ArrayList<Activity>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		startedActivities.add(activity);
	}

	public void reportActivityStop(Activity activity) {
		startedActivities.remove(activity);
	}

	public List<Activity> getStartedActivities() {
		return startedActivities;
	}
}
