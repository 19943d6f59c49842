/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API), which no registry
 * serves. Renders nothing; the markers added and the last camera move are kept. It has no screen to
 * tap, so tap(point) stands for a user's tap and hands the point to the map click listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private OnMapClickListener clickListener;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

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

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void tap(LatLng point) {
		if (clickListener != null) {
			clickListener.onMapClick(point);
		}
	}

	public List<Marker> getMarkers() {
		return markers;
	}
}
