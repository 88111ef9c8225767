/*
 * Reads whether the GPS provider is enabled, through a LocationManager fetched once from the given
 * Context. It also builds a dialog whose positive button opens the system location settings and
 * whose negative button has no listener, so it only dismisses. getGpsEnabled asks the manager
 * again on every call, so it sees a change the user makes in the settings.
 */
package com.daldelor.daldelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Checks whether the GPS provider is on, and offers the location settings when it is not.
 */
public class GpsProviderCheck {
    private LocationManager locationManager;

    public GpsProviderCheck(Context context) {
        // The cast is needed because getSystemService returns Object; the manager is kept for the
        // life of this object.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean getGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Shows a dialog leading to the location settings; closing it goes on with the network provider. */
    public void createLocationServiceDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.gps_disabled_message)
                .setPositiveButton(R.string.gps_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.gps_continue, null)
                .show();
    }
}
