/*
 * Holds the preferences file name and the keys under which settings are written and read, so every
 * user spells them the same way.
 */
package com.daldelor.daldelor;

public class SharedPreferenceConstants {
    public final static String sharedPreferencesFileName = "saved-run-preferences";
    public final static String minimumAccuracy = "minimum-accuracy";
    public final static String gpsTimeBetweenSamples = "gps-sample-time";
    public final static String networkTimeBetweenSamples = "network-sample-time";
    public final static String velocityScale = "velocity-scale";
}
