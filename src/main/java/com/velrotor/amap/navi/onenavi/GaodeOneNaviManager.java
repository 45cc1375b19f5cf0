/*
 * Opens the AMap one-stop route page with a fresh INaviInfoCallback per call, which forwards each
 * page event to the given JS callback by name, and closes the page through exitRoute. Markers
 * added to that page are kept in an id-keyed map so that later update and remove calls can pass
 * the same AMapNaviMarkerOptions object back to the page. One shared instance holds that map for
 * the process.
 */
package com.velrotor.amap.navi.onenavi;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNaviMarkerOptions;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.velrotor.amap.navi.GaodeNaviConverter;
import com.velrotor.amap.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the one-stop navigation page and keeps the markers added to it, by id.
 */
public class GaodeOneNaviManager {
    /**
     * Any of these keys in an update means the icon is rebuilt; an update without them keeps the
     * current icon.
     */
    private static final String[] ICON_KEYS = {"image", "imageWidth", "imageHeight", "hue", "customView"};
    private static GaodeOneNaviManager sInstance = null;

    /**
     * Insertion order is kept, so removeAllMarkers removes markers in the order they were added.
     */
    private final Map<String, AMapNaviMarkerOptions> mMarkers = new LinkedHashMap<>();

    public static synchronized GaodeOneNaviManager getInstance() {
        if (sInstance == null) {
            sInstance = new GaodeOneNaviManager();
        }
        return sInstance;
    }

    public void showRoute(Context context, JSONObject params, final UniJSCallback callback) {
        // Params go through GaodeOneNaviConverter with the context; the JS callback is captured by
        // the anonymous callback and not stored, so each showRoute call reports to its own
        // callback.
        AmapNaviPage.getInstance().showRouteActivity(context, GaodeOneNaviConverter.convertToAmapNaviParams(context, params), new INaviInfoCallback() {
            // Null data, as for events without arguments, is sent as a null payload.
            private void send(String type, Object data) {
                CallbackUtil.onKeepAliveCallback(type, JSON.toJSON(data), callback);
            }

            @Override
            public void onInitNaviFailure() {
                send("onInitNaviFailure", null);
            }

            @Override
            public void onGetNavigationText(String text) {
                send("onGetNavigationText", text);
            }

            @Override
            public void onLocationChange(AMapNaviLocation location) {
                send("onLocationChange", location);
            }

            @Override
            public void onArriveDestination(boolean isEmulatorNavi) {
                send("onArriveDestination", isEmulatorNavi);
            }

            @Override
            public void onStartNavi(int type) {
                send("onStartNavi", type);
            }

            @Override
            public void onCalculateRouteSuccess(int[] routeIds) {
                send("onCalculateRouteSuccess", routeIds);
            }

            @Override
            public void onCalculateRouteFailure(int errorInfo) {
                send("onCalculateRouteFailure", errorInfo);
            }

            @Override
            public void onStopSpeaking() {
                send("onStopSpeaking", null);
            }

            @Override
            public void onReCalculateRoute(int type) {
                send("onReCalculateRoute", type);
            }

            @Override
            public void onExitPage(int type) {
                send("onExitPage", type);
            }

            @Override
            public void onStrategyChanged(int strategy) {
                send("onStrategyChanged", strategy);
            }

            @Override
            public void onArrivedWayPoint(int wayID) {
                send("onArrivedWayPoint", wayID);
            }

            @Override
            public void onMapTypeChanged(int mapType) {
                send("onMapTypeChanged", mapType);
            }

            @Override
            public void onNaviDirectionChanged(int direction) {
                send("onNaviDirectionChanged", direction);
            }

            @Override
            public void onDayAndNightModeChanged(int mode) {
                send("onDayAndNightModeChanged", mode);
            }

            @Override
            public void onBroadcastModeChanged(int mode) {
                send("onBroadcastModeChanged", mode);
            }

            @Override
            public void onScaleAutoChanged(boolean enabled) {
                send("onScaleAutoChanged", enabled);
            }

            @Override
            public View getCustomMiddleView() {
                // No custom view is supplied for any of the three slots.
                return null;
            }

            @Override
            public View getCustomNaviView() {
                return null;
            }

            @Override
            public View getCustomNaviBottomView() {
                return null;
            }
        });
    }

    public void exitRoute() {
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    /**
     * Options: id, position {latitude, longitude}, title, zIndex and the icon keys read by
     * GaodeOneNaviConverter.convertToBitmapDescriptor. Options without an id are ignored.
     */
    public void addMarker(Context context, JSONObject options) {
        // Reusing an id replaces the kept options, so later update and remove calls reach only the
        // newest marker with that id.
        String id = options != null ? options.getString("id") : null;
        if (id == null) {
            return;
        }
        AMapNaviMarkerOptions marker = new AMapNaviMarkerOptions();
        // True forces an icon even when no icon key is given; the descriptor is built from
        // whichever of those keys are present.
        applyOptions(context, marker, options, true);
        mMarkers.put(id, marker);
        AmapNaviPage.getInstance().addMarker(marker);
    }

    /**
     * Applies the keys present to the marker kept under the id; an unknown id changes nothing.
     */
    public void updateMarker(Context context, JSONObject options) {
        // options.getString("id") may be null; the lookup then finds nothing, because addMarker
        // never stores a null key.
        AMapNaviMarkerOptions marker = options != null ? mMarkers.get(options.getString("id")) : null;
        if (marker == null) {
            return;
        }
        // Example: {id:"a", title:"B"} leaves hasIcon false and the icon untouched; {id:"a",
        // hue:120} sets it and rebuilds the descriptor from this update's keys only, not merged
        // with earlier ones.
        boolean hasIcon = false;
        for (String key : ICON_KEYS) {
            hasIcon |= options.containsKey(key);
        }
        applyOptions(context, marker, options, hasIcon);
        // The changed options object is the same one kept in the map and first given to addMarker.
        AmapNaviPage.getInstance().updateMarker(marker);
    }

    private void applyOptions(Context context, AMapNaviMarkerOptions marker, JSONObject options, boolean withIcon) {
        if (options.containsKey("position")) {
            // A position lacking latitude or longitude converts to null and is still set.
            marker.setPosition(GaodeNaviConverter.convertToNaviLatLng(options.getJSONObject("position")));
        }
        if (options.containsKey("title")) {
            marker.setTitle(options.getString("title"));
        }
        if (options.containsKey("zIndex")) {
            marker.setzIndex(options.getFloatValue("zIndex"));
        }
        if (withIcon) {
            marker.setBitmapDescriptor(GaodeOneNaviConverter.convertToBitmapDescriptor(context, options));
        }
    }

    /**
     * An unknown id changes nothing on the page.
     */
    public void removeMarker(String id) {
        AMapNaviMarkerOptions marker = mMarkers.remove(id);
        if (marker != null) {
            AmapNaviPage.getInstance().removeMarker(marker);
        }
    }

    public void removeAllMarkers() {
        for (AMapNaviMarkerOptions marker : mMarkers.values()) {
            AmapNaviPage.getInstance().removeMarker(marker);
        }
        // Cleared after the loop; removing entries inside it would throw
        // ConcurrentModificationException.
        mMarkers.clear();
    }
}
