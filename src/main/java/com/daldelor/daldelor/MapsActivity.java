package com.daldelor.daldelor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Main screen: shows the route, binds to LocationService and receives its callbacks.
 */
public class MapsActivity extends FragmentActivity {
    
	// The interactive map, allows activity to do things with it.
    private MapWrapper map;
    
    // Intent used during its destruction.
    private Intent locationIntent;
    
    // Boolean to assert that file is bound to the location service.
    private boolean mBound;
    
    // The LocationService object that allows the app to access the location service.
    private LocationService mService;
    
    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            mService = binder.getService();
            // Callbacks are registered before mBound is set; pauseRun and resumeRun in the service
            // rely on them.
            registerCallBacks();
            
            // Re-center map with last location found.
            // recenterMap ignores a null location, so no GPS fix leaves the camera where it is.
            if (map != null) {
                map.recenterMap(mService.getLastLocation());
            }
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the connection is lost unexpectedly, not after unbindService.
            mBound = false;
        }
        
        /** Register callbacks on location service. */
        private void registerCallBacks() {
        	mService.registerMapActivityCallbacks(new MapCallbacks());
        }
    };
    
    /** Called when the activity is first created. Handles data collection and user operation. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Carry out all the default create functions
        super.onCreate(savedInstanceState);
        
        // Ensure that the gps is turned on.
    	GpsProviderCheck gpsProviderCheck = new GpsProviderCheck(this);
    	if(!gpsProviderCheck.getGpsEnabled()) {
    		gpsProviderCheck.createLocationServiceDialog(this);
    	}
        
        // The service which handles location updates in the background.
        locationIntent = new Intent(this, LocationService.class);
        // Started before binding, so the service keeps running when the activity unbinds;
        // onDestroy stops it explicitly.
        startService(locationIntent);
        // This flag has no BIND_AUTO_CREATE, so binding connects only to an existing service,
        // which startService above provides.
        bindService(locationIntent, mConnection, Context.BIND_DEBUG_UNBIND);
        
        // Set up the layout.
        setContentView(R.layout.activity_maps);
       
        // Ensure that the map has been created.
        setUpMapIfNeeded();
    }
    
    /** Performs actions which should be carried out whenever the app lauches. */
    @Override
    protected void onResume() {        
        LocationCollection locationCollection = LocationCollection.getInstance();
    	super.onResume();
    	setUpMapIfNeeded();
    	// Draws points that were queued while the activity was in the background.
    	updateMapWithData();
    	// Centres on the latest point of the current run; nothing moves if that run is empty.
    	if (map != null) {
    		map.recenterMap(locationCollection.getMostRecentLocation());
    	}
    }
    
    /** Perform functions before the app is destroyed. */
    @Override
    protected void onDestroy() {
    	// Unbinds first; stopService then ends the started service.
    	unbindLocationService();
    	stopService(locationIntent);

        super.onDestroy();
    }
    
	/** Updates map with all new locations. */
	private void updateMapWithData() {
        LocationCollection locationCollection = LocationCollection.getInstance();
        // Without a map yet the points stay queued until onResume sets it up.
        if (map != null) {
            map.drawMapPoints(locationCollection.getLocationsToProcess());
        }
	}
    
    /** Gets or creates the maps object. */
    private void setUpMapIfNeeded() {
        if (map == null) {
        	// Try to obtain the map from the SupportMapFragment.
        	GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // getMap can return null if the map is not ready; map then stays null and setup is
            // tried again on the next onResume.
            if (googleMap != null) {
                SharedPreferences settings = getSharedPreferences(SharedPreferenceConstants.sharedPreferencesFileName, MODE_PRIVATE);
            	// Velocity scale defaults to 36 hue degrees per metre per second.
            	map = new MapWrapper(googleMap, settings.getFloat(SharedPreferenceConstants.velocityScale, 36.0f));
            }
        }
    }
    
    /** Launches the stats page. To be called via onClick, ensure that the map is updated with the newest points. */
    public void launchStatsPage(View view) {
    	//Launch the stats page
        updateMapWithData();
    	Intent statsIntent = new Intent(this, StatsActivity.class);
        startActivity(statsIntent);
    }
    
    /** Launches the settings page. To be called by onClick. */
    public void launchSettingsPage(View view) {
    	// Launch the settings page
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
    }
    
    /** Changes the icon between the running and pause icon, depending on the app state. */
    private void changeIcon(ApplicationState state) {
    	ImageView appRunningIcon = (ImageView) findViewById(R.id.app_running_state);
    	// The icon shows the action a tap will perform: a pause icon while running.
    	if (state == ApplicationState.RUNNING) {
    		appRunningIcon.setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
    	}
    	
    	if (state == ApplicationState.PAUSED) {
    		appRunningIcon.setImageDrawable(getResources().getDrawable(R.drawable.running_icon));
    	}
    }
    
    /** Moves the app to the background instead of closing it. */
    @Override
    public void onBackPressed() {
    	// Keeps the activity alive instead of finishing, since onDestroy would stop the location
    	// service.
    	moveTaskToBack(true);
    }
    
    /** Toggles location capture between running and paused. */
    public void changeActivityRunState(View view) {
    	
    	// Pause location capture if running
    	if (mBound && mService.getApplicationState() == ApplicationState.RUNNING) {
    		mService.pauseRun();
    	}
    	
    	// Resume location capture if paused.
    	else if (mBound && mService.getApplicationState() == ApplicationState.PAUSED) {
    		mService.resumeRun();
    	}
    }

    /**
     * Performs necessary steps to unbind the location service.
     */
    private void unbindLocationService() {
    	if (mBound) {
	        unbindService(mConnection);
    	}
	}
	
	/** Shows the paused state. Called via callbacks. */
	private void pauseRun() {
		changeIcon(ApplicationState.PAUSED);
	}

	/** Private class which allows components to call commands on the activity without directly accessing it. */
	private class MapCallbacks implements MapActivityCallbacks {
		
		// The location service cannot access the private methods so this callback is of use.
		@Override
		public void updateMapWithNewLocation() {
			updateMapWithData();
		}
		
	
		/** Pauses the run. Calls a private method that performs the work of pausing the app. Callback only for location service. */
		@Override
		public void pauseApp() {
			pauseRun();
			
		}

		/** Resumes looking for locations. Changes icon to running icon. */
		@Override
		public void resumeApp() {
			changeIcon(ApplicationState.RUNNING);
			// Cleared so the first point of the new run is not joined to the end of the old one.
			if (map != null) {
				map.setLastLocationDrawn(null);
			}
		}

		@Override
		public void restartRun() {
			pauseRun();
			// The reference is cleared and the map wiped, so the next point starts a fresh line.
			if (map != null) {
				map.setLastLocationDrawn(null);
				map.clear();
			}
		}

		@Override
		public void redrawMap() {
			SharedPreferences settings = getSharedPreferences(SharedPreferenceConstants.sharedPreferencesFileName, MODE_PRIVATE);
			// The scale is read again and every point is redrawn, so older lines take on the new
			// colours.
			if (map != null) {
				map.setVelocityScale(settings.getFloat(SharedPreferenceConstants.velocityScale, 36.0f));
				
				// Reset before redrawing, so drawing starts from the first stored point.
				map.setLastLocationDrawn(null);
				map.redrawAllPoints();
			}
		}
		
	}
	
	/**
	 * CallBack wrappers that repeat the actions of MapCallbacks, one action each.
	 */
	private class UpdateMapCallBack implements CallBack {

		@Override
		public void methodToCallBack() {
			updateMapWithData();
		}
	}
	
	private class ResumeAppCallBack implements CallBack {

		@Override
		public void methodToCallBack() {
			changeIcon(ApplicationState.RUNNING);
		}
	}
	
	private class PauseAppCallBack implements CallBack {

		@Override
		public void methodToCallBack() {
			pauseRun();
		}
	}
	
	private class RestartAppCallBack implements CallBack {

		@Override
		public void methodToCallBack() {
			pauseRun();
			map.setLastLocationDrawn(null);
			map.clear();
		}
	}
	
	private class UpdateVelocityScaleFactor implements CallBack {

		@Override
		public void methodToCallBack() {
			SharedPreferences settings = getSharedPreferences(SharedPreferenceConstants.sharedPreferencesFileName, MODE_PRIVATE);
			// Only updates the scale; lines already drawn keep their colours until the map is
			// redrawn.
			map.setVelocityScale(settings.getFloat(SharedPreferenceConstants.velocityScale, 36.0f));
		}
		
	}

}
