/*
 * Asserts nothing: it prints the title, run-state icon, camera zoom and target, and the number of
 * route lines, so a run shows the opening state by eye. Unlike the other test classes, it does not
 * clear LocationCollection first.
 */
package com.daldelor.daldelor;

import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part (GPS on with a last fix, LocationService started and bound), then
 * the map screen as its launcher opens it, and what the screen shows.
 * Run it with: mvn -q test -Dtest=StartMapsScreen
 */
@RunWith(RobolectricTestRunner.class)
public class StartMapsScreen {
    @Test
    public void start() {
        AndroidHost.setGpsEnabled(true);
        shadowOf(AndroidHost.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                AndroidHost.fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, 5, 0, 0));
        AndroidHost.startLocationService();
        MapsActivity activity = AndroidHost.launch(MapsActivity.class);

        GoogleMap map = AndroidHost.map(activity);
        System.out.println("Map screen open: " + activity.getTitle());
        System.out.println("Run-state icon: " + AndroidHost.runStateIcon(activity));
        System.out.println("Camera: zoom " + map.getCameraZoom() + " on " + map.getCameraTarget());
        // No fixes are simulated here, so any lines drawn come from points already held in
        // LocationCollection.
        System.out.println("Route lines drawn: " + map.getPolylines().size());
    }
}
