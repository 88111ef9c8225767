/*
 * Static helpers that let the tests play the Android host around the app. They set the GPS state
 * of the shadow LocationManager, create and start LocationService and hand its binder to later
 * bindService calls, launch activities and tap views, and feed location fixes through the shadow
 * manager. Nearly every helper ends by idling the main looper, because service connections,
 * listener callbacks and click results are posted there and would not run before the test's
 * assertions.
 */
package com.daldelor.daldelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The host's part, as Android would do it: the GPS device (Robolectric's LocationManager), the
 * started LocationService and the binder that bindService hands over.
 */
final class AndroidHost {
    private AndroidHost() {}

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void setGpsEnabled(boolean enabled) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /** Creates and starts LocationService and registers its binder for bindService. */
    static LocationService startLocationService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, LocationService.class);
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        LocationService service = Robolectric.buildService(LocationService.class, intent)
                .create().startCommand(0, 1).get();
        // Registering this instance's own binder means that a later bindService from an activity
        // connects to this same service, so the screen and the test drive one LocationService.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LocationService.class), service.onBind(intent));
        return service;
    }

    static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, null);
    }

    /** Launches an activity and runs the posted service connection. */
    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible; a null
        // intent gives Robolectric's default launch intent.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the view showing a text, whose android:onClick then runs. */
    static void tap(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches, ignoring case, every view whose text contains the string. If
        // none match, get(0) throws IndexOutOfBoundsException; if several match, only the first is
        // clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Taps a button of the map screen and launches the activity it asked for. */
    static <T extends Activity> T openFromMapScreen(Activity mapsActivity, int textId, Class<T> activityClass) {
        tap(mapsActivity, textId);
        // getNextStartedActivity pops the intent the tap recorded, so each call uses up one
        // started activity; if the tap started none it gives null and launch falls back to the
        // default intent.
        return launch(activityClass, shadowOf(mapsActivity).getNextStartedActivity());
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map stand-in inside the map screen's fragment. */
    static GoogleMap map(FragmentActivity mapsActivity) {
        // Relies on the layout's R.id.map being a SupportMapFragment; any other fragment there
        // makes the cast throw.
        return ((SupportMapFragment) mapsActivity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    /**
     * Altitude and bearing keep Location's defaults; simulateFix fills in the elapsed-realtime
     * time.
     */
    static Location fix(String provider, double latitude, double longitude, float accuracy, float speed, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }

    /**
     * The device reports fixes a second apart to the registered listeners; the LocationManager
     * passes on no more than one fix per requested interval (1000 ms).
     */
    static void simulateFixes(String provider, int count, double latitude, float accuracy, float speed) {
        for (int i = 0; i < count; i++) {
            // Each fix lies 0.0001 degrees north of the one before it, on a fixed longitude. With
            // latitude 51.5 and count 5, the fixes are at 51.5, 51.5001 … 51.5004, and each takes
            // its time from System.currentTimeMillis.
            simulateFix(fix(provider, latitude + i * 0.0001, -0.1246, accuracy, speed, System.currentTimeMillis()));
        }
    }

    static void simulateFix(Location location) {
        // Advancing the clock a full second first puts each fix one whole interval after the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Taken from the clock just advanced, so the fix's age agrees with the simulated time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /** How many averaged points LocationCollection holds, over every run. */
    static int storedPoints() {
        return LocationCollection.getInstance().getAllLocationsUnspooled().size();
    }

    /** The resource name of the map screen's run-state icon. */
    static String runStateIcon(Activity mapsActivity) {
        ImageView runState = (ImageView) mapsActivity.findViewById(R.id.app_running_state);
        // Reads the resource the ImageView's drawable was created from, so the result is an entry
        // name such as pause_icon.
        return mapsActivity.getResources().getResourceEntryName(shadowOf(runState.getDrawable()).getCreatedFromResId());
    }
}
