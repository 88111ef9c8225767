/*
 * Copies a Location's provider, coordinates, altitude, accuracy, bearing, speed and fix time into
 * plain fields when it is built. getLocation rebuilds a fresh Location from them, so Java
 * serialization carries only these eight values.
 */
package com.daldelor.daldelor;

import android.location.Location;

import java.io.Serializable;

/**
 * The values of a stored Location, which is not Serializable itself, so that a run can be written
 * to a file and read back.
 */
public class SerializableLocation implements Serializable {
    /**
     * Pinned at 1 so that serialized runs still read back across builds, as long as the stored
     * fields keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    private String provider;
    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;
    private float bearing;
    private float speed;
    private long time;

    public SerializableLocation(Location location) {
        provider = location.getProvider();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        speed = location.getSpeed();
        time = location.getTime();
    }

    /** Returns a new Location holding the stored values. */
    public Location getLocation() {
        // Anything else a Location can carry, such as extras or elapsed-realtime nanos, is not
        // stored and comes back at its default.
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setBearing(bearing);
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }
}
