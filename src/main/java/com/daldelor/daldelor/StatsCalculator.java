/*
 * Computes trip statistics from a list of location lists. calculateStats, run by the constructor,
 * resets the totals and adds up distance, elapsed time, climb and net elevation from each inner
 * list on its own, so gaps between lists count toward neither distance nor time. Max velocity is
 * the highest value over all lists. Average velocity and the formatted time are derived from the
 * totals afterward, and the getters only return these stored results.
 */
package com.daldelor.daldelor;

import android.location.Location;

import java.util.List;

public class StatsCalculator {
    private double tripDistance;
    private double averageVelocity;
    private double maxVelocity;
    private double elapsedTime;
    private String formattedTripTime;
    private double totalElevation;
    private double netElevation;

    /**
     * Divisors for unit conversions; results come out in km, seconds, km/h and metres.
     */
    private double MILLIS_TO_SECONDS = 1000.0;
    private double METERS_TO_KILOMETERS = 1000.0;
    private double SECONDS_TO_HOURS = 3600.0;

    public StatsCalculator(List<List<Location>> allLocations) {
        calculateStats(allLocations);
    }

    public void calculateStats(List<List<Location>> allLocations) {
        // Resetting lets calculateStats be called again on the same object.
        tripDistance = 0.0;
        averageVelocity = 0.0;
        maxVelocity = 0.0;
        elapsedTime = 0.0;
        totalElevation = 0.0;
        netElevation = 0.0;

        for(List<Location> locations: allLocations) {
            tripDistance += calculateTotalTripDistance(locations);
            // Java saves the field's old value before calling calculateElapsedTime, which
            // overwrites that field, so the sum still accumulates across lists.
            elapsedTime += calculateElapsedTime(locations);
            totalElevation += calculateTotalElevation(locations);
            netElevation += calculateNetElevation(locations);
            maxVelocity = Math.max(calculateMaxVelocity(locations), maxVelocity);
        }

        // Must follow the loop because it divides the final totals.
        averageVelocity = calculateAverageVelocity();
        formattedTripTime = formatElapsedTime(elapsedTime);
    }

    public double getTripDistance() {
        return tripDistance;
    }

    public double getElapsedTime() {
        return elapsedTime;
    }

    public String getFormattedTripTime() {
        return formattedTripTime;
    }

    public double getAverageVelocity() {
        return averageVelocity;
    }

    public double getMaxVelocity() {
        return maxVelocity;
    }

    public double getTotalElevation() {
        return totalElevation;
    }

    public double getNetElevation() {
        return netElevation;
    }

    /**
     * Sums straight-line distances between consecutive fixes, and lists of zero or one fix give 0;
     * fixes 400 m and 600 m apart give 1.0 km.
     */
    private double calculateTotalTripDistance(List<Location> allLocationsStored) {
        double totalMetersCovered = 0.0;
        for (int i = 0; i < allLocationsStored.size() - 1; i++) {
            totalMetersCovered += allLocationsStored.get(i).distanceTo(allLocationsStored.get(i + 1));
        }
        return totalMetersCovered / METERS_TO_KILOMETERS;
    }

    private String calculateTotalTripTime(List<Location> allLocationsStored, long systemTime) {
        return formatElapsedTime(calculateElapsedTime(allLocationsStored));
    }

    /**
     * Span from the first to the last fix in seconds, where a single fix gives 0; it also writes
     * the elapsedTime field.
     */
    public double calculateElapsedTime(List<Location> allLocationsStored) {
        elapsedTime = 0.0;

        if(allLocationsStored.size() >= 1) {
            elapsedTime = (allLocationsStored.get(allLocationsStored.size() - 1).getTime() -
                    allLocationsStored.get(0).getTime()) / MILLIS_TO_SECONDS;
        }

        return elapsedTime;
    }

    /**
     * For 3725.5 s: seconds is the remainder 5.5 truncated to 5, minutes is 62 mod 60 = 2, and
     * hours is 1.
     */
    private String formatElapsedTime(double elapsedTime) {
        int seconds = (int)(elapsedTime % 60);
        int minutes = (int)(elapsedTime / 60) % 60;
        int hours = (int)(elapsedTime / 60 / 60);

        String formattedTime = "Hours: " + String.valueOf(hours) + "\n"
                + "Minutes: " + String.valueOf(minutes) + "\n"
                + "Seconds: " + String.valueOf(seconds);

        return formattedTime;
    }

    /**
     * Kilometres per second times 3600 gives km/h, so 5 km over 1800 s gives 10 km/h; zero elapsed
     * time returns 0.
     */
    private double calculateAverageVelocity() {
        double value;
        if(elapsedTime != 0) {
            value = tripDistance/elapsedTime * SECONDS_TO_HOURS;
        } else {
            value = 0.0;
        }
        return value;
    }

    /**
     * For each consecutive pair, m/s times 3.6 gives km/h: 50 m in 5 s is 10 m/s, or 36 km/h.
     */
    private double calculateMaxVelocity(List<Location> allLocationsStored) {
        double currentMaxVelocity = 0.0;
        for (int i = 0; i < allLocationsStored.size() - 1; i++) {
            double distance = allLocationsStored.get(i).distanceTo(allLocationsStored.get(i + 1));
            double time = (allLocationsStored.get(i + 1).getTime() - allLocationsStored.get(i).getTime()) /
                    MILLIS_TO_SECONDS;
            double velocity = distance/time * (SECONDS_TO_HOURS / METERS_TO_KILOMETERS);
            // Two fixes with the same time give no velocity instead of dividing by zero.
            if(time != 0) {
                currentMaxVelocity = Math.max(velocity, currentMaxVelocity);
            }
        }
        return currentMaxVelocity;
    }

    /**
     * Last altitude minus first; fewer than two fixes give 0, and the results of separate lists
     * are summed.
     */
    private double calculateNetElevation(List<Location> allLocationsStored) {
        double netElevationChange = 0.0;
        if(allLocationsStored.size() >= 2) {
            Location firstPoint = allLocationsStored.get(0);
            Location lastPoint = allLocationsStored.get(allLocationsStored.size() - 1);
            netElevationChange = lastPoint.getAltitude() - firstPoint.getAltitude();
        }
        return netElevationChange;
    }

    /**
     * Counts only climbs: altitudes 100, 120, 110, 130 give 20 + 0 + 20 = 40 m.
     */
    private double calculateTotalElevation(List<Location> allLocationsStored) {
        double totalElevation = 0.0;
        for(int i = 0; i < allLocationsStored.size() - 1; i++) {
            Location firstPoint = allLocationsStored.get(i);
            Location secondPoint = allLocationsStored.get(i + 1);
            totalElevation += Math.max(secondPoint.getAltitude() - firstPoint.getAltitude(), 0);
        }
        return totalElevation;
    }
}
