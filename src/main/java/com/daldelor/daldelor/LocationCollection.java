package com.daldelor.daldelor;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Singleton container that stores all user locations. */
public class LocationCollection { 
	
	// Stores every location recorded, organised by run.
	private List<List<Location>> allLocations = Collections.synchronizedList(new ArrayList<List<Location>>());
	
	// Stores the current location list from all locations for synchronous storage.
	private List<Location> locationsForThisRun;
	
	// Locations to process, i.e. they haven't yet been drawn onto the map.
	private List<Location> locationsToProcess;
	
	// Holds the instance of this singleton.
	public static LocationCollection instance;
	
	/**
	 * Starts with one empty run, so locationsForThisRun is set and addLocation works before any
	 * createNewRun.
	 */
	private LocationCollection() {
		allLocations.add(Collections.synchronizedList(new ArrayList<Location>()));
		locationsForThisRun = allLocations.get(0);
		
		locationsToProcess = Collections.synchronizedList(new ArrayList<Location>());
	}
	
	/** Returns the only instance of the collection. */
	public static LocationCollection getInstance() {
		if (instance == null) {
			// Only the first caller to find instance null while holding the class lock builds the
			// collection.
			synchronized(LocationCollection.class) {
				if (instance == null) {
					instance = new LocationCollection();
				}
			}
		}
		return instance;
	}
	
	/** Adds a location to the collection. @param the location is assumed to not be null. */
	public void addLocation(Location location) {
		// Each point goes to both the drawing queue and the current run; the map empties the queue
		// once it has drawn.
		locationsToProcess.add(location);
		locationsForThisRun.add(location);
	}
	
	/** Returns all the locations added that have yet to be processed. By copy. */
	public List<Location> getLocationsToProcess() {
		// Returns a copy, so the caller can iterate while the service keeps adding points.
		return new ArrayList<Location>(locationsToProcess);
	}
	
	/** Clears all the locations to be processed after retrieval. */
	public void clearLocationsToProcess() {
		locationsToProcess.clear();
	}
	
	/** Returns all stored locations, grouped by run. */
	public List<List<Location>> getAllLocations() {
		return allLocations;
	}
	
	/** Returns a List of Serializable locations */
	public List<List<SerializableLocation>> createSerializableLocations() {
		List<List<SerializableLocation>> serializedLocations = new LinkedList<List<SerializableLocation>>();
		for (List<Location> locations: allLocations) {
			serializedLocations.add(new LinkedList<SerializableLocation>());
			// The run just appended is the last entry, so points keep their grouping by run.
			List<SerializableLocation> current = serializedLocations.get(serializedLocations.size() -1);
			for (Location location: locations) {
				current.add(new SerializableLocation(location));
			}
		}
		return serializedLocations;
	}
	
	/** Returns all locations unspooled into a single List<Location> */
	public List<Location> getAllLocationsUnspooled() {
		List<Location> unspooledLocations = new LinkedList<Location>();
		for (List<Location> locations: allLocations) {
			for (Location location: locations) {
				unspooledLocations.add(location);
			}
		}
		return unspooledLocations;
	}
	
	/** Removes all stored locations. */
	public void clearAllLocations() {
		allLocations.clear();
		// Afterwards locationsForThisRun is no longer in allLocations, so callers start a new run
		// with createNewRun before adding points.
		locationsForThisRun.clear();
		locationsToProcess.clear();
	}
	
	/** Returns the most recent location added or null if no locations. */
	public Location getMostRecentLocation(){
		// Looks only at the current run, so this is null right after createNewRun even when
		// earlier runs hold points.
		return locationsForThisRun.size() == 0 ? null : locationsForThisRun.get(locationsForThisRun.size()-1);
	}
	
	/** Adds another run to ensure all points from the paused run are separate. */
	public void createNewRun() {
		// Earlier runs are kept, so points before and after a pause are never joined into one run.
		allLocations.add(Collections.synchronizedList(new LinkedList<Location>()));
		locationsForThisRun = allLocations.get(allLocations.size() -1);
		
	}
	
	/** Repopulate this LocationCollection from a set of Serialized locations. */
	public void populateWithSerializedLocations(List<List<SerializableLocation>> serializedLocations) {
		LocationCollection locationCollection = LocationCollection.getInstance();
		locationCollection.clearAllLocations();
		locationCollection.createNewRun();
		
		// temp collection to reconstruct into.
		List<List<Location>> locationCollections = new LinkedList<List<Location>>();
		// Begins with one empty run and appends another after each serialized run, so N serialized
		// runs give N+1 lists, the last one empty and the current run.
		locationCollections.add(new LinkedList<Location>());
		
		for (List<SerializableLocation> sLocations: serializedLocations) {
			List<Location> current = locationCollections.get(locationCollections.size() - 1);
			for (SerializableLocation sLocation: sLocations) {
				current.add(new Location(sLocation.getLocation()));
			}
			locationCollections.add(new LinkedList<Location>());
		}
		allLocations = locationCollections;
		locationsForThisRun = allLocations.get(allLocations.size() - 1);
	}
	
	/** Clear this object's state for testing. */
	public void clearStateForTesting(boolean testing) {
		if (testing) {
			// Only drops the static reference; the next getInstance builds a fresh, empty
			// collection.
			instance = null;
		}
	}
}
