/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API), which no registry
 * serves. Renders nothing; the markers added and the last camera move are kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public List<Marker> getMarkers() {
		return markers;
	}
}
