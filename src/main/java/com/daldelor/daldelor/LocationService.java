package com.daldelor.daldelor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Started and bound service that keeps GPS or network fixes finer than a set accuracy, averages
 * them in groups of five and stores the averages in LocationCollection.
 */
public class LocationService extends Service {
	
	// Binder to allow other components to bind and run methods.
	private final IBinder locationBinder = new LocalBinder();
	
	//Number of locations to average when reading data from the GPS.
	private int NUMBER_OF_LOCATIONS_TO_AVERAGE = 5;
	
	// Number of milliseconds to seconds
	private int MILLIS_TO_SECONDS = 1000;
	
	// GPS sampling interval, in milliseconds.
	private int gpsSampleTime;
	
	// Network sampling interval, in milliseconds.
	private int networkSampleTime;
	
	// Object to make callbacks within the map activity, i.e. newLocationFound.
	private MapActivityCallbacks mapActivityCallbacks;
	
	// List to temporarily hold locations to be averaged.
	private List<Location> locationsToAverage;
	
	// Minimum accuracy required to use a location form the GPS. In metres.
	private int minimumAccuracy;
	
	// If callbacks should be attempted - i.e. they are registered and the activity is running.
	private boolean callbacksRegistered;
	
	// The object which listens for new locations and then handles them.
	private LocationListener locationListener;
	
	// Object to get locations from the location manager
	private LocationManager locationManager;
	
	// Variable to store the state of the application.
	private ApplicationState applicationState;
	
	/** Sets up the LocationService when it is started. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // With nothing saved, both providers sample every 1000 ms and fixes must be finer than 25
        // metres.
        SharedPreferences settings = getSharedPreferences(SharedPreferenceConstants.sharedPreferencesFileName, MODE_PRIVATE);
        networkSampleTime = settings.getInt(SharedPreferenceConstants.networkTimeBetweenSamples, MILLIS_TO_SECONDS);
        gpsSampleTime = settings.getInt(SharedPreferenceConstants.gpsTimeBetweenSamples, MILLIS_TO_SECONDS);
        minimumAccuracy = settings.getInt(SharedPreferenceConstants.minimumAccuracy, 25);
        locationsToAverage = Collections.synchronizedList(new ArrayList<Location>());
        
        callbacksRegistered = false;
        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
	
	/** Stops location updates when the service is stopped. */
	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}
	
	/** Returns the IBinder of the service for any components which connect to the service. */
	@Override
	public IBinder onBind(Intent intent) {
		// Setup runs on bind; the null check in setUpLocationManager keeps later binds from
		// registering the listener again.
		setUpLocationManager();
		return locationBinder;
	}
	
	/** Sets up the location manager and location listener which allows this class to be notified of new locations, from all locations and individual sources. */
	private void setUpLocationManager() {
		if (locationManager == null) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {
		    		
		    	@Override
		    	public void onLocationChanged(Location location) {newLocationFound(location);}

				@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
				@Override public void onProviderEnabled(String provider) {}
				@Override public void onProviderDisabled(String provider) {}
			};
			bindLocationListener();
			// State is set to RUNNING only on the first setup, not on later binds.
			applicationState = ApplicationState.RUNNING;
		}
	}
	
	/** Keeps the location if it is accurate enough and passes it on to be averaged. */
	private void newLocationFound(Location location) {
		// The comparison is strict: with a limit of 25, a fix of accuracy exactly 25 is dropped.
		if (location.getAccuracy() < minimumAccuracy) {
			locationsToAverage.add(location);
			averageLocations();
		}
	}
	
	/** Averages a number of locations to avoid oscillations between very close paths. Condition is NUMBER_OF_LOCATIONS_TO_AVERAGE. */
	private void averageLocations() {
		// The check runs on every kept fix and the list is cleared when it fires, so one average
		// is made per five fixes.
		if (locationsToAverage.size() >= NUMBER_OF_LOCATIONS_TO_AVERAGE) {
			// Create dummy average location.
			Location newLocation = new Location("Average Location");
			
			// Initialise variables to hold averages.
			float accuracy = 0f;
			double altitude = 0;
			double bearingSin = 0;
			double bearingCos = 0;
			double latitude = 0;
			double longitude = 0;
			float speed = 0;
			long time = 0;
			
			// Loop through all locations to average.
			for (Location location: locationsToAverage) {
				// Each value is divided before it is summed; latitudes of 51.0 four times and 51.5
				// once give 51.1.
				accuracy += location.getAccuracy() / NUMBER_OF_LOCATIONS_TO_AVERAGE;
				altitude += location.getAltitude() / NUMBER_OF_LOCATIONS_TO_AVERAGE;
				// Bearings are summed as directions, so 350 and 10 degrees average to 0, not 180.
				bearingSin += Math.sin(Math.toRadians(location.getBearing()));
				bearingCos += Math.cos(Math.toRadians(location.getBearing()));
				latitude += location.getLatitude() / NUMBER_OF_LOCATIONS_TO_AVERAGE;
				longitude += location.getLongitude() / NUMBER_OF_LOCATIONS_TO_AVERAGE;
				speed += location.getSpeed() / NUMBER_OF_LOCATIONS_TO_AVERAGE;
				time += location.getTime() / NUMBER_OF_LOCATIONS_TO_AVERAGE;
			}
			
			// Update the values.
			newLocation.setAccuracy(accuracy);
			newLocation.setAltitude(altitude);
			newLocation.setBearing((float) Math.toDegrees(Math.atan2(bearingSin, bearingCos)));
			newLocation.setLatitude(latitude);
			newLocation.setLongitude(longitude);
			newLocation.setSpeed(speed);
			newLocation.setTime(time);
			
			// Add location to collection and reset other variables.
			LocationCollection.getInstance().addLocation(newLocation);
			// Cleared before the callback, so the next group starts from an empty list.
			locationsToAverage.clear();
			// Called after the point is stored, so the map finds it in getLocationsToProcess.
			newLocationCallback();
		}
	}
	
	/** Class used for the client Binder.  Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with IPC. */
	public class LocalBinder extends Binder {
		/**
		 * Hands back the service object itself; the cast in the activity works only when both run
		 * in the same process.
		 */
		LocationService getService() {
			// Return this instance of LocalService so clients can call public methods
			return LocationService.this;
		}
	}

	/** Gets the last recorded location. Return null if no locations available. */
	public Location getLastLocation() {
		// Queries the GPS provider only; returns null before the first bind or when GPS has no
		// known fix.
		return locationManager != null ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
	}

	/** Pauses the app. Removes location updates. */
	public void pauseRun() {
		applicationState = ApplicationState.PAUSED;
		// Needs registered map callbacks; mapActivityCallbacks is only ever set by
		// registerMapActivityCallbacks.
		mapActivityCallbacks.pauseApp();
		locationManager.removeUpdates(locationListener);
		// Drops a partial group, so fixes from before the pause are never averaged with fixes from
		// after it.
		locationsToAverage.clear();
	}

	/** Resumes tracking. Starts a new run, notifies the map and rebinds the location manager. */
	public void resumeRun() {
		applicationState = ApplicationState.RUNNING;
		// The new run is made before the listener is bound again, so the first fix after resuming
		// cannot join the old run.
		LocationCollection.getInstance().createNewRun();
		mapActivityCallbacks.resumeApp();
		bindLocationListener();
	}
	
	/** Moves into a paused state and tells the map to restart the run. */
	public void restartRun() {
		pauseRun();
		locationsToAverage.clear();
		mapActivityCallbacks.restartRun();
	}
	
	/** Registers callbacks on the map activity. */
	public void registerMapActivityCallbacks(MapActivityCallbacks callback) {
		callbacksRegistered = true;
		this.mapActivityCallbacks = callback;
	}

	/** Tell the map to redraw itself. */
	public void redrawMap() {
		mapActivityCallbacks.redrawMap();
	}
	
	/** Sends callback to notify the map that a new location has been found, i.e. update the map.
	 * Avoids calling the callback if callbacks are not registered - i.e. the map activity is not running. */
	private void newLocationCallback() {
		if (callbacksRegistered) {
			mapActivityCallbacks.updateMapWithNewLocation();
		}	
	}
	
	/** Binds the location manager ensuring that GPS information is used if available. */
	private void bindLocationListener() {
		// The provider is chosen at bind time; if GPS is turned on later, updates stay on the
		// network provider until the next bind.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// A minimum distance of 0 means updates come on time alone, even when standing still.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsSampleTime, 0, locationListener);
		} else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, networkSampleTime, 0, locationListener);
		}
	}
	
	/** Updates the minimum accuracy required before a location can be added. */
	public void setMinimumAccuracy(int accuracy) {
		// Applies to fixes arriving from now on; fixes already waiting to be averaged stay.
		this.minimumAccuracy = accuracy;
	}
	
	public ApplicationState getApplicationState() {
		return applicationState;
	}
	
}
