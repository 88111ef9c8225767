/*
 * Opens SettingsActivity from the map screen, with LocationService started and bound and
 * MapsActivity showing. The cases check that each setting is shown, saved in
 * saved-run-preferences, restored when the screen is reopened, and passed on to the running
 * service or the map. They also drive the run buttons for pause, resume, restart, save and load,
 * and look at the effect on the service, the map screen behind, and LocationCollection.
 */
package com.daldelor.daldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** The settings screen, opened from the map screen with LocationService bound. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String GPS = LocationManager.GPS_PROVIDER;

    private LocationService service;
    private MapsActivity mapsActivity;
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        LocationCollection.getInstance().clearStateForTesting(true);
        // Save and load run their background work at once; onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AndroidHost.setGpsEnabled(true);
        service = AndroidHost.startLocationService();
        mapsActivity = AndroidHost.launch(MapsActivity.class);
        // Each helper idles the looper, so by the time this returns the service connection and the
        // intent started by the tap have both run.
        settings = AndroidHost.openFromMapScreen(mapsActivity, R.string.settings, SettingsActivity.class);
    }

    private SharedPreferences preferences() {
        // The keys read back are minimum-accuracy as an int and velocity-scale as a float.
        return settings.getSharedPreferences("saved-run-preferences", Context.MODE_PRIVATE);
    }

    private static String accuracyText(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.current_accuracy_setting)).getText().toString();
    }

    @Test
    public void accuracyBarIsShownSavedRestoredAndPushedToTheService() {
        // The bar reads as progress plus 25 metres: the default shows 25 m, and progress 40 gives
        // 65 m, which then lets 60 m fixes through.
        assertEquals("25 m", accuracyText(settings));
        ((SeekBar) settings.findViewById(R.id.accuracy_seek_bar)).setProgress(40);

        assertEquals("65 m", accuracyText(settings));
        assertEquals(65, preferences().getInt("minimum-accuracy", 0));
        AndroidHost.simulateFixes(GPS, 5, 51.5, 60, 1);
        assertEquals(1, AndroidHost.storedPoints());

        SettingsActivity reopened = AndroidHost.openFromMapScreen(mapsActivity, R.string.settings, SettingsActivity.class);
        assertEquals(40, ((SeekBar) reopened.findViewById(R.id.accuracy_seek_bar)).getProgress());
        assertEquals("65 m", accuracyText(reopened));

        // The end of the bar lifts the limit to 9999 m.
        ((SeekBar) reopened.findViewById(R.id.accuracy_seek_bar)).setProgress(100);
        assertEquals("9999 m", accuracyText(reopened));
        // 5000 m fixes pass only because the limit is lifted; they add the second point.
        AndroidHost.simulateFixes(GPS, 5, 51.5, 5000, 1);
        assertEquals(2, AndroidHost.storedPoints());
    }

    @Test
    public void colourScaleIsSavedRestoredAndRedrawsTheMap() {
        AndroidHost.simulateFixes(GPS, 10, 51.5, 5, 2);
        GoogleMap map = AndroidHost.map(mapsActivity);
        // Speed 2 at the starting scale of 36 gives hue 72.
        assertEquals(Color.HSVToColor(new float[] {72, 1, 1}), map.getPolylines().get(0).getColor());

        ((RadioGroup) settings.findViewById(R.id.velocity_scale_radio_group)).check(R.id.velocity_scale_low);
        // Choosing low saves 72 and redraws the one existing line at 2 × 72 = 144; the line is
        // replaced, not added to.
        assertEquals(72f, preferences().getFloat("velocity-scale", 0), 0f);
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.HSVToColor(new float[] {144, 1, 1}), map.getPolylines().get(0).getColor());

        SettingsActivity reopened = AndroidHost.openFromMapScreen(mapsActivity, R.string.settings, SettingsActivity.class);
        RadioGroup group = (RadioGroup) reopened.findViewById(R.id.velocity_scale_radio_group);
        assertEquals(R.id.velocity_scale_low, group.getCheckedRadioButtonId());
        // The hi scale survives the float round trip too.
        group.check(R.id.velocity_scale_hi);
        SettingsActivity third = AndroidHost.openFromMapScreen(mapsActivity, R.string.settings, SettingsActivity.class);
        assertEquals(R.id.velocity_scale_hi,
                ((RadioGroup) third.findViewById(R.id.velocity_scale_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void pauseResumeAndRestartTheRun() {
        AndroidHost.simulateFixes(GPS, 10, 51.5, 5, 2);

        // Buttons on the settings screen change the service state and, through its callbacks, the
        // icon on the map screen behind it.
        AndroidHost.tap(settings, R.string.pause_run);
        assertEquals(ApplicationState.PAUSED, service.getApplicationState());
        assertEquals("running_icon", AndroidHost.runStateIcon(mapsActivity));

        AndroidHost.tap(settings, R.string.resume_run);
        assertEquals(ApplicationState.RUNNING, service.getApplicationState());
        assertEquals("pause_icon", AndroidHost.runStateIcon(mapsActivity));
        // Resume opens a new run, still empty, beside the one holding the two points.
        assertEquals(2, LocationCollection.getInstance().getAllLocations().size());

        // Restart is expected to clear every run and line and to leave tracking paused rather than
        // running.
        AndroidHost.tap(settings, R.string.restart_run);
        assertEquals(0, AndroidHost.storedPoints());
        assertTrue(AndroidHost.map(mapsActivity).getPolylines().isEmpty());
        assertEquals(ApplicationState.PAUSED, service.getApplicationState());
    }

    @Test
    public void savedRunLoadsBackWithItsSegmentsAndIsRedrawn() {
        // Builds two runs of one point each, with speeds 2 and 3, so the load can be checked run
        // by run and field by field.
        AndroidHost.simulateFixes(GPS, 5, 51.5, 5, 2);
        AndroidHost.tap(settings, R.string.pause_run);
        AndroidHost.tap(settings, R.string.resume_run);
        AndroidHost.simulateFixes(GPS, 5, 51.6, 5, 3);
        Location first = LocationCollection.getInstance().getAllLocations().get(0).get(0);

        // Restarting after the save, and checking for zero points, shows that what comes back is
        // read from the file and not left in memory.
        AndroidHost.tap(settings, R.string.save_run);
        AndroidHost.tap(settings, R.string.restart_run);
        assertEquals(0, AndroidHost.storedPoints());
        AndroidHost.tap(settings, R.string.load_run);

        List<List<Location>> runs = LocationCollection.getInstance().getAllLocations();
        // The loaded runs keep their split and every stored field of the first point, and one line
        // is drawn for the two loaded points.
        assertEquals(1, runs.get(0).size());
        assertEquals(1, runs.get(1).size());
        Location loaded = runs.get(0).get(0);
        assertEquals(first.getLatitude(), loaded.getLatitude(), 0);
        assertEquals(first.getLongitude(), loaded.getLongitude(), 0);
        assertEquals(first.getAccuracy(), loaded.getAccuracy(), 0);
        assertEquals(first.getSpeed(), loaded.getSpeed(), 0);
        assertEquals(first.getTime(), loaded.getTime());
        assertEquals(3f, runs.get(1).get(0).getSpeed(), 1e-5f);
        assertEquals(1, AndroidHost.map(mapsActivity).getPolylines().size());

        // A point stored after the load joins the loaded collection as its current run.
        Location next = AndroidHost.fix(GPS, 51.7, -0.1246, 5, 1, System.currentTimeMillis());
        LocationCollection.getInstance().addLocation(next);
        assertEquals(3, AndroidHost.storedPoints());
        assertEquals(next, LocationCollection.getInstance().getMostRecentLocation());
    }

    @Test
    public void loadingWithNoSavedRunLeavesTheRunAsItWas() {
        // No run was saved beforehand, so load is expected to change neither the stored point nor
        // the running state.
        AndroidHost.simulateFixes(GPS, 5, 51.5, 5, 2);

        AndroidHost.tap(settings, R.string.load_run);

        assertEquals(1, AndroidHost.storedPoints());
        assertEquals(ApplicationState.RUNNING, service.getApplicationState());
    }
}
