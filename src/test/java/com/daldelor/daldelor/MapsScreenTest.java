/*
 * Runs MapsActivity against a started and bound LocationService and checks what the screen shows.
 * That covers the camera on the last known fix, the GPS dialog, the route lines and their colours,
 * and the run-state icon as the service pauses and resumes. Each case clears the shared
 * LocationCollection first. Fixes fed through the shadow LocationManager reach the screen only
 * after the main looper idles.
 */
package com.daldelor.daldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen: tracking, the route and pause / resume. */
@RunWith(RobolectricTestRunner.class)
public class MapsScreenTest {
    private static final String GPS = LocationManager.GPS_PROVIDER;

    @Before
    public void freshCollection() {
        LocationCollection.getInstance().clearStateForTesting(true);
    }

    @Test
    public void mapScreenOpensOnTheLastFixAndBackKeepsItAlive() {
        AndroidHost.setGpsEnabled(true);
        // Set before the screen opens, so the camera can start on latitude 51.5 at zoom 18.
        shadowOf(AndroidHost.locationManager()).setLastKnownLocation(GPS,
                AndroidHost.fix(GPS, 51.5, -0.12, 5, 0, 0));
        LocationService service = AndroidHost.startLocationService();
        MapsActivity activity = AndroidHost.launch(MapsActivity.class);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GoogleMap map = AndroidHost.map(activity);
        assertEquals(18f, map.getCameraZoom(), 0f);
        assertEquals(51.5, map.getCameraTarget().latitude, 0);
        // The icon shows the action a tap would take: pause_icon while running, running_icon while
        // paused.
        assertEquals("pause_icon", AndroidHost.runStateIcon(activity));
        // Callbacks are registered: pausing the service reaches the screen.
        service.pauseRun();
        assertEquals("running_icon", AndroidHost.runStateIcon(activity));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gpsOffShowsADialogLeadingToTheLocationSettings() {
        AndroidHost.setGpsEnabled(false);
        AndroidHost.startLocationService();
        MapsActivity activity = AndroidHost.launch(MapsActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The click starts the settings action from the activity; idling runs it before the
        // started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void trackingAveragesEachFiveFixesIntoOnePointAndDrawsIt() {
        AndroidHost.setGpsEnabled(true);
        AndroidHost.startLocationService();
        MapsActivity activity = AndroidHost.launch(MapsActivity.class);

        // Ten fixes stepping 0.0001 north from 51.5 make two points. The first is the mean of 51.5
        // to 51.5004, which is 51.5002. Two points make one line, and drawing them empties the
        // queue.
        AndroidHost.simulateFixes(GPS, 10, 51.5, 5, 2);

        LocationCollection collection = LocationCollection.getInstance();
        assertEquals(2, collection.getAllLocationsUnspooled().size());
        assertEquals(51.5002, collection.getAllLocationsUnspooled().get(0).getLatitude(), 1e-9);
        assertEquals(1, AndroidHost.map(activity).getPolylines().size());
        assertTrue(collection.getLocationsToProcess().isEmpty());
    }

    @Test
    public void routeIsDrawnInThreePointLinesColouredBySpeedAndRecentredOnResume() {
        AndroidHost.setGpsEnabled(true);
        AndroidHost.startLocationService();
        // Built through a controller rather than launch, so that the same activity can later be
        // paused and resumed.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        AndroidHost.idle();

        // Four averaged points: a single new point waits for the next one before it is drawn.
        AndroidHost.simulateFixes(GPS, 20, 51.5, 5, 5);
        controller.pause().resume();

        GoogleMap map = AndroidHost.map(controller.get());
        // The second line holds three points, with hue 180 = speed 5 × 36 and width 20. Resuming
        // recentres the camera on its last point.
        assertEquals(2, map.getPolylines().size());
        PolylineOptions line = map.getPolylines().get(1);
        assertEquals(3, line.getPoints().size());
        assertEquals(Color.HSVToColor(new float[] {180, 1, 1}), line.getColor());
        assertEquals(20f, line.getWidth(), 0f);
        LatLng latest = line.getPoints().get(2);
        assertEquals(latest.latitude, map.getCameraTarget().latitude, 0);
    }

    @Test
    public void runStateIconPausesAndResumesIntoANewSegment() {
        AndroidHost.setGpsEnabled(true);
        LocationService service = AndroidHost.startLocationService();
        MapsActivity activity = AndroidHost.launch(MapsActivity.class);
        AndroidHost.simulateFixes(GPS, 5, 51.5, 5, 2);

        // changeActivityRunState is the button's click handler; the test calls it with null as the
        // view.
        activity.changeActivityRunState(null);
        assertEquals(ApplicationState.PAUSED, service.getApplicationState());
        assertEquals("running_icon", AndroidHost.runStateIcon(activity));
        // Fixes taken while paused add nothing, so only the first point remains.
        AndroidHost.simulateFixes(GPS, 5, 51.6, 5, 2);
        assertEquals(1, LocationCollection.getInstance().getAllLocationsUnspooled().size());

        // Resuming opens a second run; its first five fixes make one point at run index 1.
        activity.changeActivityRunState(null);
        assertEquals(ApplicationState.RUNNING, service.getApplicationState());
        assertEquals("pause_icon", AndroidHost.runStateIcon(activity));
        AndroidHost.simulateFixes(GPS, 5, 51.7, 5, 2);
        assertEquals(2, LocationCollection.getInstance().getAllLocations().size());
        assertEquals(1, LocationCollection.getInstance().getAllLocations().get(1).size());
    }
}
