/*
 * Exercises GaodeMapSmoothModule's noise removal, point thinning and Kalman filtering on synthetic
 * tracks. point turns metre offsets north and east of 39.9, 116.3 into coordinates on a sphere of
 * equatorial radius, and east maps a result back, so assertions read in metres. The conversion
 * only has to agree in both directions; it makes no claim to geodetic accuracy.
 */
package com.velrotor.amap.map.smooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.amap.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Path smoothing through the module, on tracks laid out in metres north and east of a base point.
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeMapSmoothModuleTest {
    private static final double LAT = 39.9;
    private static final double LNG = 116.3;
    /**
     * 6378137 m times π/180 gives about 111319.5 m per degree of latitude; east offsets also
     * divide by cos 39.9°, about 0.767, so 5 m east is roughly 0.0000585 degrees of longitude.
     */
    private static final double METRES_PER_DEGREE = 6378137.0 * Math.PI / 180;

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh module and
     * thresholds or intensity set in one test do not carry into another.
     */
    private final GaodeMapSmoothModule mModule = Host.bind(new GaodeMapSmoothModule(), Host.activity());

    private static JSONObject point(double north, double east) {
        JSONObject point = new JSONObject();
        point.put("latitude", LAT + north / METRES_PER_DEGREE);
        point.put("longitude", LNG + east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(LAT))));
        return point;
    }

    private static double east(Object point) {
        return (((JSONObject) point).getDoubleValue("longitude") - LNG) * METRES_PER_DEGREE * Math.cos(Math.toRadians(LAT));
    }

    /** Points every 5 m northwards; the one at spikeIndex lies spikeEast metres east. */
    private static JSONArray track(int count, int spikeIndex, double spikeEast) {
        JSONArray track = new JSONArray();
        for (int i = 0; i < count; i++) {
            // A spikeIndex of -1 never matches i, which gives a straight northward line.
            track.add(point(5 * i, i == spikeIndex ? spikeEast : 0));
        }
        return track;
    }

    @Test
    public void noisePointIsRemovedAlsoByPathOptimize() {
        // Eleven points 5 m apart, with index 5 pushed 50 m east of the line.
        JSONArray spiked = track(11, 5, 50);
        JSONArray cleaned = mModule.removeNoisePoint(spiked);
        // Removal drops exactly the spike: 11 points in, 10 out.
        assertEquals(10, cleaned.size());
        for (Object point : mModule.pathOptimize(spiked)) {
            assertEquals(0, east(point), 0.01);
        }
        // The input still holds 11 points afterwards, so neither call shortened it in place.
        assertEquals(11, spiked.size());

        mModule.setNoiseThreshhold(100);
        // At a threshold of 100 the 50 m spike no longer counts as noise, so all 11 points stay.
        assertEquals(11, mModule.removeNoisePoint(spiked).size());
    }

    @Test
    public void straightTrackThinsToItsEndsUnlessABumpPassesTheThreshhold() {
        JSONArray straight = track(50, -1, 0);
        JSONArray thinned = mModule.reducerVerticalThreshold(straight);
        // Fifty collinear points reduce to just their first and last, each equal to the input
        // point at that end.
        assertEquals(2, thinned.size());
        assertEquals(straight.get(0), thinned.get(0));
        assertEquals(straight.get(49), thinned.get(1));

        JSONArray bumped = track(20, 10, 1);
        // The bump and both of its neighbours lie more than 0.3 m off their lines.
        assertEquals(5, mModule.reducerVerticalThreshold(bumped).size());
        mModule.setThreshhold(5);
        // Raising the threshold to 5 m hides the 1 m bump, leaving only the two ends.
        assertEquals(2, mModule.reducerVerticalThreshold(bumped).size());
        // Empty input gives an empty result rather than an exception.
        assertEquals(0, mModule.pathOptimize(new JSONArray()).size());
    }

    @Test
    public void kalmanFilterPathKeepsLengthAndFirstPointAndPullsAZigZagIn() {
        JSONArray zigZag = new JSONArray();
        for (int i = 0; i < 20; i++) {
            // Points alternate 10 m east and 10 m west of the line for every 5 m north.
            zigZag.add(point(5 * i, i % 2 == 0 ? 10 : -10));
        }
        JSONArray filtered = mModule.kalmanFilterPath(zigZag);
        assertEquals(20, filtered.size());
        // The first point passes through unchanged; each later one ends up strictly within 10 m of
        // the centre line, and the last swings less than 2 m.
        assertEquals(zigZag.get(0), filtered.get(0));
        for (int i = 1; i < 20; i++) {
            assertTrue(Math.abs(east(filtered.get(i))) < 10);
        }
        assertTrue(Math.abs(east(filtered.get(19))) < 2);
    }

    @Test
    public void kalmanFilterPointLandsBetweenAndFurtherFromTheNewPointAtHigherIntensity() {
        JSONObject last = point(0, 0);
        JSONObject cur = point(0, 40);
        // Intensity 1, then 5, on the same pair 40 m apart; the asserted order 0 < strong < gentle
        // < 40 means a higher intensity keeps the result nearer the earlier point.
        mModule.setIntensity(1);
        double gentle = east(mModule.kalmanFilterPoint(last, cur));
        mModule.setIntensity(5);
        double strong = east(mModule.kalmanFilterPoint(last, cur));
        assertTrue(0 < strong && strong < gentle && gentle < 40);
        // A current point without longitude yields an empty JSONObject.
        assertEquals(new JSONObject(), mModule.kalmanFilterPoint(last, Host.json("{\"latitude\":39.9}")));
    }
}
