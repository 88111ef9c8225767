/*
 * LocationService calls these on its registered activity to draw new points, switch the run icon,
 * or clear and redraw the route.
 */
package com.daldelor.daldelor;

public interface MapActivityCallbacks {
	public void updateMapWithNewLocation();
	public void pauseApp();
	public void resumeApp();
	public void restartRun();
	public void redrawMap();
}
