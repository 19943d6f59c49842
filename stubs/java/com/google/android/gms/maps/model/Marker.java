/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API), which no registry
 * serves. A marker placed on the map: its position and title.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
