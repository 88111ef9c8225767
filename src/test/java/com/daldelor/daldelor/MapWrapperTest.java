/*
 * Exercises MapWrapper alone, against a bare GoogleMap and the cleared LocationCollection.
 * Averaged points are added by hand, and getLocationsToProcess is passed to drawMapPoints. The
 * cases check that a point waits in the queue until it can join a line, and that each line's hue
 * comes from speed times the velocity scale.
 */
package com.daldelor.daldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How batches of stored points become three-point lines, and their colours. */
@RunWith(RobolectricTestRunner.class)
public class MapWrapperTest {
    private LocationCollection collection;
    private GoogleMap map;
    private MapWrapper wrapper;

    @Before
    public void setUp() {
        LocationCollection.getInstance().clearStateForTesting(true);
        collection = LocationCollection.getInstance();
        map = new GoogleMap();
        wrapper = new MapWrapper(map, 36);
    }

    private void add(double latitude, float speed) {
        collection.addLocation(AndroidHost.fix("Average Location", latitude, 0, 5, speed, 0));
    }

    @Test
    public void aLonePointWaitsAndLaterBatchesJoinTheLastPointDrawn() {
        // A lone point forms no line, so nothing is drawn and it stays queued; adding two more
        // then gives two lines and empties the queue.
        add(1, 1);
        wrapper.drawMapPoints(collection.getLocationsToProcess());
        assertEquals(0, map.getPolylines().size());
        assertEquals(1, collection.getLocationsToProcess().size());

        add(2, 1);
        add(3, 1);
        wrapper.drawMapPoints(collection.getLocationsToProcess());
        assertEquals(2, map.getPolylines().size());
        assertTrue(collection.getLocationsToProcess().isEmpty());

        add(4, 1);
        add(5, 1);
        wrapper.drawMapPoints(collection.getLocationsToProcess());
        // The third line starts at latitude 3, the last point already drawn, and ends at 5, so
        // successive batches join without a gap.
        PolylineOptions joined = map.getPolylines().get(2);
        assertEquals(3, joined.getPoints().get(0).latitude, 0);
        assertEquals(5, joined.getPoints().get(2).latitude, 0);
    }

    @Test
    public void colourHueIsSpeedTimesScaleCappedBelow360() {
        add(1, 2);
        add(2, 2);
        add(3, 20);
        // Hue is speed times scale: 2 × 72 = 144 for the first line, while 20 × 72 = 1440 is
        // capped at 359.9 for the second.
        wrapper.setVelocityScale(72);
        wrapper.drawMapPoints(collection.getLocationsToProcess());

        assertEquals(Color.HSVToColor(new float[] {144, 1, 1}), map.getPolylines().get(0).getColor());
        assertEquals(Color.HSVToColor(new float[] {359.9f, 1, 1}), map.getPolylines().get(1).getColor());
    }
}
