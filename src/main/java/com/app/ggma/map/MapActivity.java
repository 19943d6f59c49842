package com.app.ggma.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.app.ggma.R;
import com.app.ggma.interfaces.Constant;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one marker at coordinates passed in the intent extras "lat", "long" and "name". Opened
 * without extras it picks a place: a tap on the map returns it as "event_latitude" and
 * "event_longitude". The search field is always hidden.
 */
public class MapActivity extends FragmentActivity implements Constant, OnMapReadyCallback {
    // Class tag name
    protected static final String TAG = "MapActivity";
    // Google map fragment
    private SupportMapFragment mapFragment;
    public Marker hamburg;
    // GPS tracker
    GPSTracker gpsTracker;
    public double latVal = 0.0, longVal = 0.0;
    private EditText editSearch;

    private String nameVal;
    private Double latitudeVal, longitudeVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        setTitle("Map");

        initControl();

        // initialize the google map object
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // initialize global variable for GPS tracker
        gpsTracker = new GPSTracker(this);

        // The "lat" and "long" extras are strings parsed with Double.valueOf. If either is missing
        // this throws NullPointerException, and if either is not numeric it throws
        // NumberFormatException, in both cases during onCreate.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String longitude = bundle.getString("long");
            String latitude = bundle.getString("lat");
            nameVal = bundle.getString("name");
            latitudeVal = Double.valueOf(latitude);
            longitudeVal = Double.valueOf(longitude);
            editSearch.setVisibility(View.GONE);
        }
        // Without extras onMapReady has no coordinates and makes the map a place picker.
        mapFragment.getMapAsync(this);
    }

    private void initControl() {
        editSearch = (EditText) findViewById(R.id.editSearch);
        editSearch.setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (latitudeVal == null) {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    setResult(RESULT_OK, new Intent()
                            .putExtra("event_latitude", String.valueOf(point.latitude))
                            .putExtra("event_longitude", String.valueOf(point.longitude)));
                    finish();
                }
            });
            return;
        }
        LatLng position = new LatLng(latitudeVal, longitudeVal);
        googleMap.addMarker(new MarkerOptions()
                .position(position)
                .title(nameVal));
        // Zoom 10 is roughly city scale.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10.0f));
    }
}
