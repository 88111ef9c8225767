/*
 * Drives LocationService through AndroidHost, with a screen only in the pause case, and counts the
 * averaged points that reach the LocationCollection singleton. Each case clears the collection
 * first, because the singleton outlives a single test. Fixes are fed through the shadow
 * LocationManager, so they arrive as the service's listener would receive them.
 */
package com.daldelor.daldelor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of tracking: the accuracy limit, averaging in fives, pause and the provider. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private static final String GPS = LocationManager.GPS_PROVIDER;

    @Before
    public void freshCollection() {
        LocationCollection.getInstance().clearStateForTesting(true);
    }

    @Test
    public void onlyFixesFinerThanTheSavedLimitAreKept() {
        // Written before the service starts, under the file and key the settings screen uses. The
        // 60 m fixes are dropped and the 59.9 m ones kept, which shows the limit is strict.
        RuntimeEnvironment.getApplication().getSharedPreferences("saved-run-preferences", Context.MODE_PRIVATE)
                .edit().putInt("minimum-accuracy", 60).commit();
        AndroidHost.setGpsEnabled(true);
        AndroidHost.startLocationService();

        AndroidHost.simulateFixes(GPS, 5, 51.5, 60, 1);
        assertEquals(0, AndroidHost.storedPoints());
        AndroidHost.simulateFixes(GPS, 5, 51.5, 59.9f, 1);
        assertEquals(1, AndroidHost.storedPoints());
    }

    @Test
    public void eachValueIsTheMeanOfFiveFixes() {
        AndroidHost.setGpsEnabled(true);
        AndroidHost.startLocationService();

        for (int i = 0; i < 5; i++) {
            // Latitudes 51.0 four times and 51.5 once give (4 × 51.0 + 51.5) / 5 = 51.1.
            // Accuracies 10 to 14 average 12, speeds 0 to 4 average 2, altitudes 100 to 140
            // average 120, and times 0 to 4000 ms average 2000.
            Location fix = AndroidHost.fix(GPS, i == 4 ? 51.5 : 51.0, -1.0, 10 + i, i, 1000L * i);
            fix.setAltitude(100 + 10 * i);
            AndroidHost.simulateFix(fix);
        }

        Location average = LocationCollection.getInstance().getMostRecentLocation();
        assertEquals(51.1, average.getLatitude(), 1e-9);
        assertEquals(-1.0, average.getLongitude(), 1e-9);
        assertEquals(12f, average.getAccuracy(), 1e-5f);
        assertEquals(2f, average.getSpeed(), 1e-5f);
        assertEquals(120, average.getAltitude(), 1e-9);
        assertEquals(2000L, average.getTime());
    }

    @Test
    public void pauseDropsAPartialGroupAndResumeStartsANewRun() {
        AndroidHost.setGpsEnabled(true);
        LocationService service = AndroidHost.startLocationService();
        AndroidHost.launch(MapsActivity.class);

        // Three fixes are an unfinished group when the pause comes. Because they are dropped, two
        // fixes after resuming still store nothing, and three more make the first point, which
        // lands in run index 1.
        AndroidHost.simulateFixes(GPS, 3, 51.5, 5, 1);
        service.pauseRun();
        service.resumeRun();
        AndroidHost.simulateFixes(GPS, 2, 51.5, 5, 1);
        assertEquals(0, AndroidHost.storedPoints());
        AndroidHost.simulateFixes(GPS, 3, 51.5, 5, 1);
        assertEquals(1, AndroidHost.storedPoints());
        assertEquals(1, LocationCollection.getInstance().getAllLocations().get(1).size());
    }

    @Test
    public void aStoppedServiceTakesNoMoreFixes() {
        AndroidHost.setGpsEnabled(true);
        LocationService service = AndroidHost.startLocationService();

        // What stopService ends in, as when the map screen is destroyed.
        service.onDestroy();
        // Five fixes would make one point for a running service, so a count of zero shows the
        // listener is gone.
        AndroidHost.simulateFixes(GPS, 5, 51.5, 5, 1);
        assertEquals(0, AndroidHost.storedPoints());
    }

    @Test
    public void withGpsOffTheNetworkProviderIsUsed() {
        AndroidHost.setGpsEnabled(false);
        AndroidHost.startLocationService();

        // With GPS off at start, GPS fixes are ignored and the same five fixes from the network
        // provider make one point.
        AndroidHost.simulateFixes(GPS, 5, 51.5, 5, 1);
        assertEquals(0, AndroidHost.storedPoints());
        AndroidHost.simulateFixes(LocationManager.NETWORK_PROVIDER, 5, 51.5, 5, 1);
        assertEquals(1, AndroidHost.storedPoints());
    }
}
