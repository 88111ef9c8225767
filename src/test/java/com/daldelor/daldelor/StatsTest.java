/*
 * Checks StatsCalculator's sums in two ways: through StatsActivity, opened from the map screen
 * over a LocationCollection filled by hand, and directly on lists of runs. Points are built with a
 * chosen latitude, altitude and time in seconds. Expected distances come from Location.distanceTo,
 * so the test does not rely on a distance formula of its own.
 */
package com.daldelor.daldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/** The stats screen, and the sums it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Before
    public void freshCollection() {
        LocationCollection.getInstance().clearStateForTesting(true);
    }

    private static Location point(double latitude, double altitude, long seconds) {
        // Longitude 0, accuracy 5 and speed 0 throughout; time is the given seconds × 1000 ms.
        Location location = AndroidHost.fix("Average Location", latitude, 0, 5, 0, seconds * 1000);
        location.setAltitude(altitude);
        return location;
    }

    private static String text(StatsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statsScreenSumsEveryRunSegmentAndUpReturns() {
        // Run one is a, b and c, five minutes apart; run two is d and e, five minutes apart,
        // starting long after c.
        Location a = point(0, 10, 0), b = point(0.009, 15, 300), c = point(0.018, 12, 600);
        Location d = point(0.05, 20, 2000), e = point(0.059, 30, 2300);
        LocationCollection collection = LocationCollection.getInstance();
        for (Location location : Arrays.asList(a, b, c)) collection.addLocation(location);
        collection.createNewRun();
        for (Location location : Arrays.asList(d, e)) collection.addLocation(location);

        // Started only so the map screen has a service to bind; the points are already in place.
        AndroidHost.startLocationService();
        MapsActivity mapsActivity = AndroidHost.launch(MapsActivity.class);
        StatsActivity activity = AndroidHost.openFromMapScreen(mapsActivity, R.string.stats, StatsActivity.class);

        // The gap between the segments adds neither distance nor time.
        double km = (a.distanceTo(b) + b.distanceTo(c) + d.distanceTo(e)) / 1000.0;
        DecimalFormat format = new DecimalFormat("##.##");
        assertEquals("Total Distance: " + format.format(km) + " km", text(activity, R.id.total_distance));
        // The times add to 300 + 300 + 300 s = 900 s = 15 minutes. Only climbs count toward total
        // elevation: 10 to 15 and 20 to 30 give 5 + 10 = 15. The net figure is (12 − 10) + (30 −
        // 20) = 12.
        assertEquals("Hours: 0\nMinutes: 15\nSeconds: 0", text(activity, R.id.total_time));
        assertEquals("Total elevation: 15 m.", text(activity, R.id.total_elevation));
        assertEquals("Net elevation: 12 m.", text(activity, R.id.net_elevation));
        // Average velocity is km over 900 s scaled to hours; the expected maximum is the d-to-e
        // distance over 300 s, times 3.6 for km/h.
        assertEquals("Average Velocity: " + format.format(km / 900 * 3600) + " km/hr", text(activity, R.id.average_velocity));
        assertEquals("Max Velocity: " + format.format(d.distanceTo(e) / 300 * 3.6) + " km/hr", text(activity, R.id.max_velocity));

        ActionBar actionBar = activity.getSupportActionBar();
        // The up arrow must be shown, and tapping the home item is expected to finish the screen.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lonePointsAndEmptyRunsGiveZeroWithoutDividing() {
        // One lone point and one empty run give no pair of points, so every sum is zero.
        List<List<Location>> runs = Arrays.asList(Arrays.asList(point(0, 10, 50)), Arrays.<Location>asList());
        StatsCalculator stats = new StatsCalculator(runs);
        assertEquals(0, stats.getTripDistance(), 0);
        assertEquals(0, stats.getElapsedTime(), 0);
        assertEquals(0, stats.getAverageVelocity(), 0);
        assertEquals(0, stats.getNetElevation(), 0);

        // Two fixes with the same time give no velocity instead of an infinite one.
        StatsCalculator sameTime = new StatsCalculator(Arrays.asList(Arrays.asList(point(0, 0, 50), point(0.001, 0, 50))));
        assertEquals(0, sameTime.getMaxVelocity(), 0);
    }

    @Test
    public void elapsedTimeIsShownInHoursMinutesAndWholeSeconds() {
        // 3725 s = 1 h, 2 min and 5 s.
        StatsCalculator stats = new StatsCalculator(Arrays.asList(Arrays.asList(point(0, 0, 0), point(0, 0, 3725))));
        assertEquals("Hours: 1\nMinutes: 2\nSeconds: 5", stats.getFormattedTripTime());
    }
}
