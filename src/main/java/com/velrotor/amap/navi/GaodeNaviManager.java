/*
 * Keeps one process-wide manager that registers AMap navigation listeners per Context and sends
 * their events to JavaScript callbacks as named keep-alive messages. Each add call first removes
 * the context's earlier listener of that kind, so a context holds at most one of each, stored in
 * the matching map. independentCalculateRoute stores its path group under the calling context and
 * reports through that context's navi listener callback; startNaviWithPath then navigates one path
 * of that stored group. destroy clears a context's entries and then destroys the shared AMapNavi.
 */
package com.velrotor.amap.navi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPoi;
import com.velrotor.amap.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the shared AMapNavi instance and, per context, the listeners that forward its events to
 * JavaScript and the path group of the last independent route calculation.
 */
public class GaodeNaviManager {
    /**
     * Created lazily by getInstance and never cleared, so map entries stay until removed for their
     * context.
     */
    private static GaodeNaviManager sInstance = null;

    /**
     * Keyed by the context object; an entry keeps both its callback and the context until the
     * matching remove or destroy runs for that same context.
     */
    private final Map<Context, NaviListener> mNaviListeners = new HashMap<>();
    private final Map<Context, AimlessListener> mAimlessListeners = new HashMap<>();
    private final Map<Context, ParallelListener> mParallelListeners = new HashMap<>();
    /**
     * Filled only by a successful independent calculation and read by startNaviWithPath; a new
     * success for the same context replaces the group.
     */
    private final Map<Context, AMapNaviPathGroup> mPathGroups = new HashMap<>();

    /**
     * Synchronized so concurrent first calls create a single manager.
     */
    public static synchronized GaodeNaviManager getInstance() {
        if (sInstance == null) {
            sInstance = new GaodeNaviManager();
        }
        return sInstance;
    }

    /**
     * Null when the SDK refuses to create the instance, for example before privacy consent.
     */
    public AMapNavi getAMapNavi(Context context) {
        // Any exception from the SDK is printed and turned into null, so every caller must handle
        // a missing instance.
        try {
            return AMapNavi.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces this context's earlier navi listener.
     */
    public void addAMapNaviListener(Context context, UniJSCallback callback) {
        // Removing first keeps at most one listener of this kind per context, so a second add does
        // not double every event.
        removeAMapNaviListener(context);
        AMapNavi aMapNavi = getAMapNavi(context);
        if (aMapNavi != null) {
            NaviListener listener = new NaviListener(callback);
            aMapNavi.addAMapNaviListener(listener);
            // Stored only after the SDK took the listener; without an AMapNavi nothing is
            // registered or kept.
            mNaviListeners.put(context, listener);
        }
    }

    public void removeAMapNaviListener(Context context) {
        NaviListener listener = mNaviListeners.remove(context);
        // The SDK is asked for the instance only when a listener was stored; an unknown context
        // does nothing.
        AMapNavi aMapNavi = listener != null ? getAMapNavi(context) : null;
        if (aMapNavi != null) {
            aMapNavi.removeAMapNaviListener(listener);
        }
    }

    public void addAimlessModeListener(Context context, UniJSCallback callback) {
        // Same replace-then-register pattern as the navi listener, kept in its own map.
        removeAimlessModeListener(context);
        AMapNavi aMapNavi = getAMapNavi(context);
        if (aMapNavi != null) {
            AimlessListener listener = new AimlessListener(callback);
            aMapNavi.addAimlessModeListener(listener);
            mAimlessListeners.put(context, listener);
        }
    }

    public void removeAimlessModeListener(Context context) {
        AimlessListener listener = mAimlessListeners.remove(context);
        AMapNavi aMapNavi = listener != null ? getAMapNavi(context) : null;
        if (aMapNavi != null) {
            aMapNavi.removeAimlessModeListener(listener);
        }
    }

    public void addParallelRoadListener(Context context, UniJSCallback callback) {
        removeParallelRoadListener(context);
        AMapNavi aMapNavi = getAMapNavi(context);
        if (aMapNavi != null) {
            ParallelListener listener = new ParallelListener(callback);
            aMapNavi.addParallelRoadListener(listener);
            mParallelListeners.put(context, listener);
        }
    }

    public void removeParallelRoadListener(Context context) {
        ParallelListener listener = mParallelListeners.remove(context);
        AMapNavi aMapNavi = listener != null ? getAMapNavi(context) : null;
        if (aMapNavi != null) {
            aMapNavi.removeParallelRoadListener(listener);
        }
    }

    /**
     * Keys: fromPoi, toPoi, wayPointPois, strategy (DRIVING_MULTIPLE_ROUTES_DEFAULT when absent)
     * and transportType (1 when absent). The result arrives at this context's navi listener
     * callback; null without navi or params.
     */
    public Boolean independentCalculateRoute(final Context context, JSONObject params) {
        AMapNavi aMapNavi = getAMapNavi(context);
        // Returns null, not false, so a missing instance or missing params can be told apart from
        // the SDK's own answer.
        if (aMapNavi == null || params == null) {
            return null;
        }
        // An absent fromPoi or toPoi becomes a null POI; an absent wayPointPois becomes an empty
        // list.
        NaviPoi from = GaodeNaviConverter.convertToNaviPoi(params.getJSONObject("fromPoi"));
        NaviPoi to = GaodeNaviConverter.convertToNaviPoi(params.getJSONObject("toPoi"));
        List<NaviPoi> wayPoints = GaodeNaviConverter.convertToNaviPois(params.getJSONArray("wayPointPois"));
        int strategy = params.containsKey("strategy") ? params.getIntValue("strategy") : PathPlanningStrategy.DRIVING_MULTIPLE_ROUTES_DEFAULT;
        // Plain 1 when transportType is absent; the default strategy comes from the SDK constant.
        int transportType = params.containsKey("transportType") ? params.getIntValue("transportType") : 1;
        // The Boolean is the SDK's answer to the request; the route itself arrives later through
        // the anonymous listener.
        return aMapNavi.independentCalculateRoute(from, to, wayPoints, strategy, transportType, new AMapNaviIndependentRouteListener() {
            @Override
            public void onIndependentCalculateSuccess(AMapNaviPathGroup pathGroup) {
                // Stored before reporting, so a JS handler reacting to this success can already
                // call startNaviWithPath for the same context.
                mPathGroups.put(context, pathGroup);
                // The callback is looked up when the result arrives, so it is whichever navi
                // listener the context holds at that time, or null if none was added.
                CallbackUtil.onKeepAliveCallback("onIndependentCalculateSuccess", JSON.toJSON(pathGroup), naviCallback(context));
            }

            @Override
            public void onIndependentCalculateFail(AMapCalcRouteResult result) {
                CallbackUtil.onKeepAliveCallback("onIndependentCalculateFail", JSON.toJSON(result), naviCallback(context));
            }
        });
    }

    /**
     * Reads the callback from the stored listener; the route calculation itself keeps no callback.
     */
    private UniJSCallback naviCallback(Context context) {
        NaviListener listener = mNaviListeners.get(context);
        return listener != null ? listener.mCallback : null;
    }

    /**
     * Selects the path at pathId in the kept group and starts GPS navigation on it; null without
     * navi or a kept group.
     */
    public Boolean startNaviWithPath(Context context, int pathId) {
        AMapNavi aMapNavi = getAMapNavi(context);
        AMapNaviPathGroup pathGroup = mPathGroups.get(context);
        if (aMapNavi == null || pathGroup == null) {
            return null;
        }
        // pathId is used as an index into the group; the selection is made on the stored group, so
        // it persists for later calls with the same context.
        pathGroup.selectRouteWithIndex(pathId);
        // The navigation type is fixed to GPS here.
        return aMapNavi.startNaviWithPath(NaviType.GPS, pathGroup);
    }

    /**
     * Drops this context's listeners and path group, then destroys the shared AMapNavi.
     */
    public void destroy(Context context) {
        // Listeners are removed while their AMapNavi can still be fetched through getAMapNavi.
        // Only this context's entries are dropped, while AMapNavi.destroy acts on the shared
        // instance that other contexts also use.
        removeAMapNaviListener(context);
        removeAimlessModeListener(context);
        removeParallelRoadListener(context);
        mPathGroups.remove(context);
        AMapNavi.destroy();
    }

    /**
     * Payload for an event with several arguments: an object keyed by parameter name.
     */
    private static JSONObject keyed(Object... namesAndValues) {
        // Arguments alternate name and value, so the count must be even and every even slot a
        // String. Example: keyed("type", 2, "text", "turn") gives {"type":2,"text":"turn"}; an odd
        // count throws ArrayIndexOutOfBoundsException at the last name.
        JSONObject ret = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ret.put((String) namesAndValues[i], JSON.toJSON(namesAndValues[i + 1]));
        }
        return ret;
    }

    /**
     * Forwards every AMapNaviListener event to one JS callback, using the method name as the event
     * type; a single argument is sent as its JSON form, several through keyed, none as null.
     */
    private static class NaviListener implements AMapNaviListener {
        /**
         * Also read by naviCallback, which sends independent route results through it.
         */
        private final UniJSCallback mCallback;

        NaviListener(UniJSCallback callback) {
            mCallback = callback;
        }

        /**
         * JSON.toJSON turns SDK model objects into JSON structures through their getters; null
         * data gives a null payload.
         */
        private void send(String type, Object data) {
            CallbackUtil.onKeepAliveCallback(type, JSON.toJSON(data), mCallback);
        }

        @Override
        public void onInitNaviFailure() {
            send("onInitNaviFailure", null);
        }

        @Override
        public void onInitNaviSuccess() {
            send("onInitNaviSuccess", null);
        }

        @Override
        public void onStartNavi(int type) {
            send("onStartNavi", type);
        }

        @Override
        public void onTrafficStatusUpdate() {
            send("onTrafficStatusUpdate", null);
        }

        @Override
        public void onLocationChange(AMapNaviLocation location) {
            send("onLocationChange", location);
        }

        @Override
        public void onGetNavigationText(int type, String text) {
            // Both overloads use the name onGetNavigationText, so JS tells them apart by payload:
            // an object with type and text here, a bare string from the other.
            send("onGetNavigationText", keyed("type", type, "text", text));
        }

        @Override
        public void onGetNavigationText(String text) {
            send("onGetNavigationText", text);
        }

        @Override
        public void onEndEmulatorNavi() {
            send("onEndEmulatorNavi", null);
        }

        @Override
        public void onArriveDestination() {
            send("onArriveDestination", null);
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            send("onCalculateRouteFailure", errorInfo);
        }

        @Override
        public void onReCalculateRouteForYaw() {
            send("onReCalculateRouteForYaw", null);
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            send("onReCalculateRouteForTrafficJam", null);
        }

        @Override
        public void onArrivedWayPoint(int wayID) {
            send("onArrivedWayPoint", wayID);
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
            send("onGpsOpenStatus", enabled);
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            send("onNaviInfoUpdate", naviInfo);
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] infoArray) {
            send("updateCameraInfo", infoArray);
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo startCameraInfo, AMapNaviCameraInfo endCameraInfo, int status) {
            send("updateIntervalCameraInfo", keyed("startCameraInfo", startCameraInfo, "endCameraInfo", endCameraInfo, "status", status));
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] infoArray) {
            send("onServiceAreaUpdate", infoArray);
        }

        @Override
        public void showCross(AMapNaviCross cross) {
            send("showCross", cross);
        }

        @Override
        public void hideCross() {
            send("hideCross", null);
        }

        @Override
        public void showModeCross(AMapModelCross modelCross) {
            send("showModeCross", modelCross);
        }

        @Override
        public void hideModeCross() {
            send("hideModeCross", null);
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
            // Two overloads share showLaneInfo: this one sends an object of three fields, the
            // other a single lane info.
            send("showLaneInfo", keyed("laneInfos", laneInfos, "laneBackgroundInfo", laneBackgroundInfo, "laneRecommendedInfo", laneRecommendedInfo));
        }

        @Override
        public void showLaneInfo(AMapLaneInfo laneInfo) {
            send("showLaneInfo", laneInfo);
        }

        @Override
        public void hideLaneInfo() {
            send("hideLaneInfo", null);
        }

        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            // onCalculateRouteSuccess and onCalculateRouteFailure each arrive with two payload
            // shapes: an array or int from these overloads and a result object from the later
            // ones.
            send("onCalculateRouteSuccess", routeIds);
        }

        @Override
        public void notifyParallelRoad(int parallelRoadType) {
            send("notifyParallelRoad", parallelRoadType);
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
            // Spelled with a capital O, matching the interface method, unlike the aimless
            // listener's onUpdateTrafficFacility.
            send("OnUpdateTrafficFacility", infos);
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
            send("OnUpdateTrafficFacility", info);
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat stat) {
            send("updateAimlessModeStatistics", stat);
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
            send("updateAimlessModeCongestionInfo", info);
        }

        @Override
        public void onPlayRing(int type) {
            send("onPlayRing", type);
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            send("onCalculateRouteSuccess", result);
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
            send("onCalculateRouteFailure", result);
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData notifyData) {
            send("onNaviRouteNotify", notifyData);
        }

        @Override
        public void onGpsSignalWeak(boolean isWeak) {
            send("onGpsSignalWeak", isWeak);
        }
    }

    /**
     * Forwards aimless-mode events to its own callback, separate from the navi listener's callback
     * even where event names overlap, such as updateAimlessModeStatistics.
     */
    private static class AimlessListener implements AimlessModeListener {
        private final UniJSCallback mCallback;

        AimlessListener(UniJSCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
            CallbackUtil.onKeepAliveCallback("onUpdateTrafficFacility", JSON.toJSON(infos), mCallback);
        }

        @Override
        public void onUpdateAimlessModeElecCameraInfo(AMapNaviTrafficFacilityInfo[] infos) {
            CallbackUtil.onKeepAliveCallback("onUpdateAimlessModeElecCameraInfo", JSON.toJSON(infos), mCallback);
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat stat) {
            CallbackUtil.onKeepAliveCallback("updateAimlessModeStatistics", JSON.toJSON(stat), mCallback);
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
            CallbackUtil.onKeepAliveCallback("updateAimlessModeCongestionInfo", JSON.toJSON(info), mCallback);
        }
    }

    /**
     * Sends the parallel-road status object; the navi listener separately forwards
     * notifyParallelRoad with an int type.
     */
    private static class ParallelListener implements ParallelRoadListener {
        private final UniJSCallback mCallback;

        ParallelListener(UniJSCallback callback) {
            mCallback = callback;
        }

        @Override
        public void notifyParallelRoad(AMapNaviParallelRoadStatus status) {
            CallbackUtil.onKeepAliveCallback("notifyParallelRoad", JSON.toJSON(status), mCallback);
        }
    }
}
