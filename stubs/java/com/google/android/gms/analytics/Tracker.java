/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics), which no
 * registry serves. Each hit sent is kept in a list, with the screen name set at the time.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		hits.add(hit);
	}
}
