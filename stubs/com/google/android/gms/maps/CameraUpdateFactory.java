// Stand-in for Google Maps' CameraUpdateFactory: makes the CameraUpdate stand-ins.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Works uninitialized; the real factory throws until Maps is initialized.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, null);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(null, latLng);
    }
}
