/*
 * Bridges the AMap trace-correction client to uni-app JavaScript. queryProcessedTrace converts JS
 * location objects to TraceLocation beans and hands them to the client. It reports failure,
 * per-segment progress and the final corrected line back through CallbackUtil under named events.
 * startTrace registers this module as the client's status listener and keeps the JS callback in a
 * field, and onTraceStatus forwards each status update to it until stopTrace clears the field. The
 * private converters build all outgoing data, turning lists into JSON arrays of latitude/longitude
 * objects.
 */
package com.velrotor.amap.map.lbstrace;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceStatusListener;
import com.velrotor.amap.util.CallbackUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹服务
 */
public class GaodeMapLBSTraceModule extends UniModule implements TraceStatusListener {
    /**
     * Shared by startTrace, stopTrace and onTraceStatus. Each startTrace call replaces the
     * previous callback, so only the latest JS caller receives status updates.
     */
    private UniJSCallback mTraceCallback = null;

    /**
     * Fetches the client for the module's context on every call. If getInstance throws, the error
     * is printed and null is returned, and each caller then does nothing.
     */
    private LBSTraceClient getLBSTraceClient() {
        try {
            return LBSTraceClient.getInstance(mUniSDKInstance.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @UniJSMethod
    public void queryProcessedTrace(int lineID, JSONArray locations, int mode, final UniJSCallback jsCallback) {
        // 查询纠偏轨迹
        LBSTraceClient client = getLBSTraceClient();
        // Without a client the JS callback is never invoked, so the script receives no failure
        // event either.
        if (client != null) {
            client.queryProcessedTrace(lineID, convertToTraceLocations(locations), mode, new TraceListener() {
                @Override
                public void onRequestFailed(int lineID, String reason) {
                    JSONObject ret = new JSONObject();
                    ret.put("lineID", lineID);
                    ret.put("errorInfo", reason);
                    CallbackUtil.onCallback("onRequestFailed", ret, jsCallback);
                }

                // Progress can arrive once per segment, so this event goes through
                // onKeepAliveCallback, while failure and finish use onCallback.
                @Override
                public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
                    JSONObject ret = new JSONObject();
                    ret.put("lineID", lineID);
                    ret.put("index", index);
                    ret.put("segments", convertLatLngs(segments));
                    CallbackUtil.onKeepAliveCallback("onTraceProcessing", ret, jsCallback);
                }

                @Override
                public void onFinished(int lineID, List<LatLng> linepoints, int distance, int watingtime) {
                    JSONObject ret = new JSONObject();
                    ret.put("lineID", lineID);
                    ret.put("linepoints", convertLatLngs(linepoints));
                    ret.put("distance", distance);
                    // Scripts read this value under the key "waitingtime" as written here.
                    ret.put("waitingtime", watingtime);
                    CallbackUtil.onCallback("onFinished", ret, jsCallback);
                }
            });
        }
    }

    @UniJSMethod
    public void startTrace(final UniJSCallback jsCallback) {
        // 开始轨迹纠偏
        LBSTraceClient client = getLBSTraceClient();
        if (client != null) {
            mTraceCallback = jsCallback;
            client.startTrace(this);
        }
    }

    @UniJSMethod
    public void stopTrace() {
        // 停止轨迹纠偏
        LBSTraceClient client = getLBSTraceClient();
        if (client != null) {
            client.stopTrace();
        }
        // Cleared even when no client could be obtained, so no status event is forwarded after
        // this call.
        mTraceCallback = null;
    }

    @Override
    public void onTraceStatus(List<TraceLocation> locations, List<LatLng> rectifications, String errorInfo) {
        // Events that arrive after stopTrace are discarded. Read once, as stopTrace may clear it.
        UniJSCallback traceCallback = mTraceCallback;
        if (traceCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("locations", convertTraceLocations(locations));
            ret.put("rectifications", convertLatLngs(rectifications));
            ret.put("errorInfo", errorInfo);
            // invokeAndKeepAlive leaves the callback usable, so the same JS function receives
            // every status update until stopTrace.
            traceCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * fastjson's bean conversion maps each element onto TraceLocation, matching JSON keys to its
     * properties. A null or empty array gives an empty list, which is still passed to the client.
     */
    private List<TraceLocation> convertToTraceLocations(JSONArray jsonArray) {
        List<TraceLocation> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                list.add(JSON.toJavaObject(jsonArray.getJSONObject(i), TraceLocation.class));
            }
        }
        return list;
    }

    private JSONArray convertTraceLocations(List<TraceLocation> locations) {
        JSONArray jsonArray = new JSONArray();
        if (locations != null && locations.size() > 0) {
            for (TraceLocation location : locations) {
                jsonArray.add(convertTraceLocation(location));
            }
        }
        return jsonArray;
    }

    /**
     * A null entry becomes an empty object rather than being skipped, so the output array keeps
     * the same length and order as the input list.
     */
    private JSONObject convertTraceLocation(TraceLocation source) {
        JSONObject ret = new JSONObject();
        if (source != null) {
            ret.put("latitude", source.getLatitude());
            ret.put("longitude", source.getLongitude());
            ret.put("speed", source.getSpeed());
            ret.put("bearing", source.getBearing());
            ret.put("time", source.getTime());
        }
        return ret;
    }

    private JSONArray convertLatLngs(List<LatLng> points) {
        JSONArray jsonArray = new JSONArray();
        if (points != null && points.size() > 0) {
            for (LatLng point : points) {
                jsonArray.add(convertLatLng(point));
            }
        }
        return jsonArray;
    }

    /**
     * Copies the public coordinate fields; a null point gives an empty object, as in the
     * TraceLocation converter.
     */
    private JSONObject convertLatLng(LatLng source) {
        JSONObject ret = new JSONObject();
        if (source != null) {
            ret.put("latitude", source.latitude);
            ret.put("longitude", source.longitude);
        }
        return ret;
    }

}
