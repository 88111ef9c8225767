// Stand-in for Google Maps' GoogleMap: renders nothing; keeps the lines and the camera it is given
// so that the start and the tests can read what the map would show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private float cameraZoom;
    private LatLng cameraTarget;

    public void clear() {
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
    }

    /**
     * Returns nothing, unlike the real addPolyline, which returns the added Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
