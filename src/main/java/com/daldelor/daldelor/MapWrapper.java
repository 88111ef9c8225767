package com.daldelor.daldelor;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws the route as overlapping three-point polylines, each coloured by speed.
 */
public class MapWrapper {

	// The map itself, allows the class to perform all operations with it.
	private GoogleMap mMap;
	
	// Last location recorded on the map.
	private Location lastLocationDrawn;
	
	// Zoom level when on the map.
	private float ZOOM_LEVEL = 18;
	
	// Pixel width of each line on the screen; how thick it appears.
	private int LINE_WIDTH_PX = 20;
	
	/**
	 * Hue degrees per unit of Location speed (metres per second); with 36, a speed of 5 gives hue
	 * 180.
	 */
	private float velocityScale;
	
	public MapWrapper(GoogleMap mMap, float velocityScale) {
		this.mMap = mMap;
		this.velocityScale = velocityScale;
	}
	
	 /** Convenience function to clear the map. */
	public void clear() {
		mMap.clear();
	}
	
	/** Checks if the location is null and if not then recenters the map on it. */
	public void recenterMap(Location location) {
		if (location != null) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			// Zoom is applied first, then the camera centres on the point.
			mMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM_LEVEL));
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		}
	}
	
	/** Clears and then redraws all points. */
	public void redrawAllPoints() {
		// Remove all points currently on the map.
		mMap.clear();
		LocationCollection locationCollection = LocationCollection.getInstance();
		drawMapPoints(locationCollection.getAllLocationsUnspooled());
	}
	
	/** Draws lines for all new locations. */
	public void drawMapPoints(List<Location> locations) {
		LocationCollection locationCollection = LocationCollection.getInstance();
		
		// On the very first batch, the route starts from the batch's own first point.
		if (lastLocationDrawn == null && locations.size() > 0) {
			lastLocationDrawn = locations.get(0);
		}
		
		// Special condition to grab the last point drawn.
		if (locations.size() > 1) {
			mMap.addPolyline(new PolylineOptions()
	        .add(new LatLng(lastLocationDrawn.getLatitude(),
	        		lastLocationDrawn.getLongitude()))
	        .add(new LatLng(locations.get(0).getLatitude(),
	        		locations.get(0).getLongitude()))
	        .add(new LatLng(locations.get(1).getLatitude(),
	        		locations.get(1).getLongitude()))
        	.color(getColorFromVelocity(locations.get(0).getSpeed()))
        	.width(LINE_WIDTH_PX));
			lastLocationDrawn = locations.get(1);
			// The queue is only cleared once something is drawn, so a single queued point waits
			// for the next batch.
			locationCollection.clearLocationsToProcess();
		}
		
		// Each polyline covers points i-2 to i and overlaps the previous one by two points.
		for (int i = 2; i < locations.size(); i++) {
			mMap.addPolyline(new PolylineOptions()
	        .add(new LatLng(locations.get(i-2).getLatitude(),
	        		locations.get(i-2).getLongitude()))
	        .add(new LatLng(locations.get(i-1).getLatitude(),
	        		locations.get(i-1).getLongitude()))
	        .add(new LatLng(locations.get(i).getLatitude(),
	        		locations.get(i).getLongitude()))
	        .color(getColorFromVelocity(locations.get(i).getSpeed()))
	        .width(LINE_WIDTH_PX));
			lastLocationDrawn = locations.get(i);
			locationCollection.clearLocationsToProcess();
		}
	}

	/** Gets a HSV Color which represents the different velocities. Scales with velocityScale. */
	private int getColorFromVelocity(float velocity) {
		
		// Cyclical property of hue means that hue cannot go past 359.9.
		float velocityScaled = (float) Math.min(velocityScale * velocity, 359.9);
		
		float[] hsv = new float[] {velocityScaled, 1, 1};
		return Color.HSVToColor(hsv);
	}
	
	/** Sets the last location drawn. Allows for paused and restarted instances. */
	public void setLastLocationDrawn(Location location) {
		this.lastLocationDrawn = location;
	}
	
	/** Updates the velocity scale used to allocate colours. */
	public void setVelocityScale(float newVelocityScale) {
		velocityScale = newVelocityScale;
	}
	
}
