/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API), which no
 * registry serves. It draws no map: its view is empty and getMapAsync hands the fragment's one
 * GoogleMap, which keeps markers and camera, to the callback.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap googleMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(googleMap);
	}
}
