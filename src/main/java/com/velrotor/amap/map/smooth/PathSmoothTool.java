package com.velrotor.amap.map.smooth;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Track smoothing: Kalman filtering, removal of noise points and thinning by perpendicular
 * distance. Inputs are never changed; distances are in metres.
 */
public class PathSmoothTool {
    /**
     * WGS-84 equatorial radius in metres, used by project.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    // 滤波处理的幅度: the measurement's error variance, in units of the estimate's
    private int mIntensity = 3;
    // 压缩去噪的阈值 (metres)
    private float mThreshhold = 0.3f;
    // 运动噪声的阈值 (metres)
    private float mNoiseThreshhold = 10;

    public void setIntensity(int intensity) {
        mIntensity = intensity;
    }

    public void setThreshhold(float threshhold) {
        mThreshhold = threshhold;
    }

    public void setNoiseThreshhold(float threshhold) {
        mNoiseThreshhold = threshhold;
    }

    /**
     * removeNoisePoint, then kalmanFilterPath, then reducerVerticalThreshold.
     */
    public List<LatLng> pathOptimize(List<LatLng> path) {
        // Outliers are dropped before filtering; otherwise the filter would spread each one into
        // the following points. Thinning runs last, on the smoothed track.
        return reducerVerticalThreshold(kalmanFilterPath(removeNoisePoint(path)));
    }

    /**
     * Same length; the first point is kept and each next point is filtered against the previous
     * filtered one.
     */
    public List<LatLng> kalmanFilterPath(List<LatLng> path) {
        List<LatLng> ret = new ArrayList<>();
        for (LatLng point : path) {
            // Each point is filtered against the previous filtered result, not the raw point.
            // Example with intensity 3 (gain 0.25): last 30.0, cur 30.4 gives 30.1.
            ret.add(ret.isEmpty() ? point : kalmanFilterPoint(ret.get(ret.size() - 1), point));
        }
        return ret;
    }

    /**
     * One Kalman step per coordinate, with last as the estimate and cur as the measurement. The
     * estimate's error variance is one unit and the measurement's is intensity units, so the
     * gain is 1 / (1 + intensity): the result moves further from cur as intensity grows.
     */
    public LatLng kalmanFilterPoint(LatLng last, LatLng cur) {
        if (last == null || cur == null) {
            // A null last gives null, so in kalmanFilterPath every point after a null also becomes
            // null.
            return null;
        }
        // Intensity 0 gives gain 1 and returns cur unchanged.
        double gain = 1.0 / (1.0 + mIntensity);
        return new LatLng(last.latitude + gain * (cur.latitude - last.latitude),
                last.longitude + gain * (cur.longitude - last.longitude));
    }

    /**
     * Drops each inner point farther than the noise threshhold from the line through its
     * neighbours.
     */
    public List<LatLng> removeNoisePoint(List<LatLng> path) {
        List<LatLng> ret = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            boolean inner = i > 0 && i < path.size() - 1;
            // Each inner point is tested against its raw neighbours, not the kept ones, so
            // dropping a point does not change the test for the next. The ends are always kept,
            // and paths of up to two points come back as an equal copy.
            if (!inner || distanceToLine(path.get(i), path.get(i - 1), path.get(i + 1)) <= mNoiseThreshhold) {
                ret.add(path.get(i));
            }
        }
        return ret;
    }

    /**
     * Keeps both ends and drops each point within the threshhold of the line from the last kept
     * point to the next point.
     */
    public List<LatLng> reducerVerticalThreshold(List<LatLng> path) {
        List<LatLng> ret = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            boolean inner = i > 0 && i < path.size() - 1;
            // The reference is the last kept point, so a run of nearly collinear points collapses
            // to its ends. ret is never empty here because point 0 is always added first.
            if (!inner || distanceToLine(path.get(i), ret.get(ret.size() - 1), path.get(i + 1)) > mThreshhold) {
                ret.add(path.get(i));
            }
        }
        return ret;
    }

    /**
     * Perpendicular distance in metres from point to the line through start and end, on a local
     * flat projection around start; the distance to start when the two coincide.
     */
    private static double distanceToLine(LatLng point, LatLng start, LatLng end) {
        double[] p = project(point, start);
        double[] e = project(end, start);
        double length = Math.hypot(e[0], e[1]);
        // Start and end coincide, so there is no line; the distance to start is used instead.
        if (length == 0) {
            return Math.hypot(p[0], p[1]);
        }
        // Cross product over base length gives the height. Example: e = (10, 0) and p = (3, 4)
        // give |10*4 - 0*3| / 10 = 4 m.
        return Math.abs(e[0] * p[1] - e[1] * p[0]) / length;
    }

    private static double[] project(LatLng point, LatLng origin) {
        // East-west metres shrink by the cosine of the origin's latitude. Example: at 60 degrees,
        // 1e-5 degree of longitude is about 0.557 m, against 1.113 m for latitude. This holds only
        // over short distances.
        double x = Math.toRadians(point.longitude - origin.longitude) * EARTH_RADIUS * Math.cos(Math.toRadians(origin.latitude));
        double y = Math.toRadians(point.latitude - origin.latitude) * EARTH_RADIUS;
        return new double[]{x, y};
    }
}
