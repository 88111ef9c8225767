/*
 * Shows trip statistics for every location list held by the shared LocationCollection.
 * updateStatsView builds a fresh StatsCalculator from the current lists and writes distance, time,
 * elevation and velocity figures into six labels. It runs in onCreate and again in every onResume,
 * so returning to the screen shows data collected in the meantime.
 */
package com.daldelor.daldelor;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class StatsActivity extends ActionBarActivity {

    private StatsCalculator statsCalculator;
    private DecimalFormat decimalFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before updateStatsView runs at the end of onCreate; the pattern prints at most
        // two decimals, so 3.14159 shows as 3.14 and 5.0 as 5.
        decimalFormat = new DecimalFormat("##.##");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stats);

        updateStatsView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatsView();
    }

    private void updateStatsView() {
        // Get current locations
        LocationCollection locationCollection = LocationCollection.getInstance();
        // Each inner list is processed separately by StatsCalculator.
        List<List<Location>> locationsCollection = locationCollection.getAllLocations();

        // Calculate the stats for all locations
        statsCalculator = new StatsCalculator(locationsCollection);

        // Get references to all the stat labels
        TextView totalDistance = (TextView) findViewById(R.id.total_distance);
        TextView totalTime = (TextView) findViewById(R.id.total_time);
        TextView totalElevation = (TextView) findViewById(R.id.total_elevation);
        TextView netElevation = (TextView) findViewById(R.id.net_elevation);
        TextView averageVelocity = (TextView) findViewById(R.id.average_velocity);
        TextView maxVelocity = (TextView) findViewById(R.id.max_velocity);

        // Fill the text for the labels
        totalDistance.setText("Total Distance: " + decimalFormat.format(statsCalculator.getTripDistance()) + " km");
        // Already a three-line string of hours, minutes and seconds, so no prefix or unit is
        // added.
        totalTime.setText(statsCalculator.getFormattedTripTime());
        totalElevation.setText("Total elevation: " + decimalFormat.format(statsCalculator.getTotalElevation()) + " m.");
        netElevation.setText("Net elevation: " + decimalFormat.format(statsCalculator.getNetElevation()) + " m.");
        averageVelocity.setText("Average Velocity: " + decimalFormat.format(statsCalculator.getAverageVelocity()) + " km/hr");
        maxVelocity.setText("Max Velocity: " + decimalFormat.format(statsCalculator.getMaxVelocity()) + " km/hr");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected;
        // Home acts as the back button and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            // manually calling back button behavior
            onBackPressed();
            isItemSelected = true;
        } else {
            isItemSelected = super.onOptionsItemSelected(item);
        }
        return isItemSelected;
    }
}
