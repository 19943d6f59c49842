package com.app.ggma;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application class: hands out the Google Analytics tracker, made once per tracker name.
 */
public class GoogleAnalyticsApp extends App {

	// Google Analytics property id
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
