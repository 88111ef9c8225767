// Stand-in for Google Maps' CameraUpdate: a new zoom or a new target, applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Zoom and target are readable fields here; the library's CameraUpdate exposes neither.
 */
public final class CameraUpdate {
    final Float zoom;
    final LatLng target;

    CameraUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }
}
