/*
 * Shows a journey's start and destination on a Google Map and draws the driving route between
 * them. Coordinates and marker titles come from static AppConstants fields, and the header city
 * names come from Consatant, swapped on the return leg. onCreate requests the map; onMapReady adds
 * the two markers, fits the camera once tiles load, and starts a background task that fetches the
 * directions document through GMapV2Direction and draws it as a polyline. onResume asks for
 * location permission, and each grant requests the map again, so onMapReady can run more than
 * once. A system back press clears the static journey values.
 */
package com.ralmetra.bookbus.activities;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmetra.bookbus.R;
import com.ralmetra.bookbus.managers.Consatant;
import com.ralmetra.bookbus.utils.AppConstants;
import com.ralmetra.bookbus.utils.GMapV2Direction;
import com.ralmetra.bookbus.utils.GPSTracker;
import com.ralmetra.bookbus.utils.RunTimePermission;
import com.ralmetra.bookbus.utils.StatusBarUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.w3c.dom.Document;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowBusRouteMap extends FragmentActivity implements OnMapReadyCallback {
    MapFragment mMapView;
    GoogleMap googleMap;
    double my_lat, my_lon;

    LatLng destination;
    LatLng origin;
    Marker dest_loc;
    GPSTracker gps;
    ImageView btnBack;
    GMapV2Direction directions;

    Marker start_loc;
    TextView from_txt,to_txt;
    /**
     * Holds the two markers only until onMapLoaded uses them to fit the camera, and is then
     * cleared.
     */
    ArrayList<Marker> markers;

    double longi, lati;

    Polyline polyline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bus_route_map);
        AboutUs.setFontForPage();
        StatusBarUtils.changeStatusBarColor(ShowBusRouteMap.this);

        btnBack = (ImageView) findViewById(R.id.back);

        from_txt=findViewById(R.id.from_txt);
        to_txt=findViewById(R.id.to_txt);

        // On the return leg the two city names are shown in reverse order.
        from_txt.setText(AppConstants.RETURN_BORADING_POINT_CLICKED ? Consatant.selected_to_city_name : Consatant.selected_from_city_name);
        to_txt.setText(AppConstants.RETURN_BORADING_POINT_CLICKED ? Consatant.selected_from_city_name : Consatant.selected_to_city_name);

        directions = new GMapV2Direction();

        mMapView = (MapFragment)
                getFragmentManager().findFragmentById(R.id.mapView_routes);
        // onMapReady below is delivered on the main thread once the map is available.
        mMapView.getMapAsync(this);

        gps = new GPSTracker(this);

        markers = new ArrayList<>();

        try {
            // Initialization errors are only printed, so the screen continues without them.
            MapsInitializer.initialize(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the main thread's policy allows every operation
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // The policy stays on the main thread after this activity closes. It lets work on that
            // thread, such as network access, run without StrictMode penalties.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The parameter shadows the googleMap field, which is never assigned here. The parameter is
     * final so the load callback and the AsyncTask below can capture it.
     */
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        LatLng start = new LatLng(AppConstants.JRNY_START_LAT, AppConstants.JRNY_START_LNG);
        start_loc = googleMap.addMarker(new MarkerOptions()
                .position(start)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .title(AppConstants.JRNY_START_TITLE));
        // Centres on the start at zoom 15 as a first view; onMapLoaded replaces this with a view
        // that fits both markers.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(start));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        destination = new LatLng(AppConstants.JRNY_DEST_LAT, AppConstants.JRNY_DEST_LNG);
        // Holds the same coordinates as start; it is kept as a field so the background task can
        // read it.
        origin = new LatLng(AppConstants.JRNY_START_LAT, AppConstants.JRNY_START_LNG);
        dest_loc = googleMap.addMarker(new MarkerOptions()
                .position(destination)
                .title(AppConstants.JRNY_DEST_TITLE)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
        markers.add(start_loc);
        markers.add(dest_loc);


        // Fitting to bounds with padding needs the map to have been laid out, which is why the fit
        // waits for this callback rather than running in onMapReady.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Clearing the list after the first fit makes later load callbacks skip the
                // re-fit.
                if (markers.size() != 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker m : markers) {
                        builder.include(m.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    // The bounds span both markers, and 100 is the padding in pixels kept clear on
                    // each edge.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    markers.clear();
                }
            }
        });

        // Directions are fetched over the network in the background and drawn on the main
        // thread. origin is the same point as start.
        new AsyncTask<Void, Void, ArrayList<LatLng>>() {
            @Override
            protected ArrayList<LatLng> doInBackground(Void... params) {
                // The directions request does network work, so it runs in the background with
                // driving mode; the route points are then used on the main thread.
                Document doc = directions.getDocument(origin,
                        destination, "driving");
                return directions.getDirection(doc);
            }

            @Override
            protected void onPostExecute(ArrayList<LatLng> directionPoint) {
                // Draws a 10-pixel line in the app theme colour through every returned point in
                // order.
                PolylineOptions rectLine = new PolylineOptions().width(10).color(getResources().getColor(R.color.app_thme));

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
                polyline = googleMap.addPolyline(rectLine);
            }
        }.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Clears the static journey values so they are not carried into later screens. The
        // on-screen back button calls only finish, so on that path the values stay set.
        super.onBackPressed();
        relesetAllvalues();
        finish();
    }

    public void relesetAllvalues() {
        AppConstants.JRNY_START_LAT = 0.0;
        AppConstants.JRNY_START_LNG = 0.0;
        AppConstants.JRNY_DEST_LAT = 0.0;
        AppConstants.JRNY_DEST_LNG = 0.0;
        AppConstants.JRNY_START_TITLE = null;
        AppConstants.JRNY_DEST_TITLE = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one after the permission dialog closes.
        checkPhonePermission();
    }


    private void checkPhonePermission() {
        RunTimePermission runTimePermission = new RunTimePermission(this);
        runTimePermission.requestPermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, new RunTimePermission.RunTimePermissionListener() {
            @Override
            public void permissionGranted() {

                // Repeats the onCreate setup once permission is granted. This triggers onMapReady
                // again, which adds a new pair of markers and a new polyline, and replaces the
                // markers list with a fresh one.
                mMapView = (MapFragment)
                        getFragmentManager().findFragmentById(R.id.mapView_routes);
                mMapView.getMapAsync(ShowBusRouteMap.this);

                gps = new GPSTracker(ShowBusRouteMap.this);

                markers = new ArrayList<>();

                try {

                    MapsInitializer.initialize(ShowBusRouteMap.this.getApplicationContext());

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void permissionDenied() {

            }
        });
    }
}
