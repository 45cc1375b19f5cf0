/*
 * Exposes path smoothing to uni-app JavaScript through one PathSmoothTool owned by the module. The
 * three setters change that tool's parameters, and the new values apply to every later filtering
 * call on the same module instance. Each filtering method converts the JS points to LatLng, runs
 * one tool operation and converts the result back. It returns that result synchronously, off the
 * UI thread.
 */
package com.velrotor.amap.map.smooth;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹处理
 */
public class GaodeMapSmoothModule extends UniModule {
    /**
     * One instance per module, so settings persist between calls and are not shared with other
     * module instances.
     */
    private PathSmoothTool mPathSmoothTool = new PathSmoothTool();

    //设置滤波处理的幅度
    @UniJSMethod
    public void setIntensity(int intensity) {
        mPathSmoothTool.setIntensity(intensity);
    }

    //设置压缩去噪的阈值
    @UniJSMethod
    public void setThreshhold(float threshhold) {
        mPathSmoothTool.setThreshhold(threshhold);
    }

    //设置运动噪声的阈值
    @UniJSMethod
    public void setNoiseThreshhold(float threshhold) {
        mPathSmoothTool.setNoiseThreshhold(threshhold);
    }

    //路径优化
    @UniJSMethod(uiThread = false)
    public JSONArray pathOptimize(JSONArray pathArray) {
        // Points lacking latitude or longitude are dropped first, so the tool may receive fewer
        // points than the script sent.
        List<LatLng> path = convertToLatLngs(pathArray);
        path = mPathSmoothTool.pathOptimize(path);
        return convertLatLngs(path);
    }

    //路径优化（卡尔曼滤波）
    @UniJSMethod(uiThread = false)
    public JSONArray kalmanFilterPath(JSONArray pathArray) {
        List<LatLng> path = convertToLatLngs(pathArray);
        path = mPathSmoothTool.kalmanFilterPath(path);
        return convertLatLngs(path);
    }

    //卡尔曼坐标滤波
    @UniJSMethod(uiThread = false)
    public JSONObject kalmanFilterPoint(JSONObject lastLatLng, JSONObject curLatLng) {
        // An argument missing either coordinate key becomes null and is passed to the tool as
        // null.
        LatLng last = convertToLatLng(lastLatLng);
        LatLng cur = convertToLatLng(curLatLng);
        LatLng point = mPathSmoothTool.kalmanFilterPoint(last, cur);
        // If the tool returns null, the script receives an empty object rather than null.
        return convertLatLng(point);
    }

    //过滤噪点
    @UniJSMethod(uiThread = false)
    public JSONArray removeNoisePoint(JSONArray pathArray) {
        List<LatLng> path = convertToLatLngs(pathArray);
        path = mPathSmoothTool.removeNoisePoint(path);
        return convertLatLngs(path);
    }

    //抽稀（垂距阈值）
    @UniJSMethod(uiThread = false)
    public JSONArray reducerVerticalThreshold(JSONArray pathArray) {
        List<LatLng> path = convertToLatLngs(pathArray);
        path = mPathSmoothTool.reducerVerticalThreshold(path);
        return convertLatLngs(path);
    }


    /**
     * Example: [{"latitude":1,"longitude":2},{"latitude":3}] yields one LatLng, because the second
     * entry has no longitude and is skipped.
     */
    private List<LatLng> convertToLatLngs(JSONArray points) {
        List<LatLng> ret = new ArrayList<>();
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                LatLng point = convertToLatLng(points.getJSONObject(i));
                if (point != null) {
                    ret.add(point);
                }
            }
        }
        return ret;
    }

    private LatLng convertToLatLng(JSONObject source) {
        LatLng ret = null;
        // Both keys must be present. A key present with a null value still passes this check, and
        // fastjson's getDoubleValue reads it as 0.
        if (source != null && source.containsKey("latitude") && source.containsKey("longitude")) {
            ret = new LatLng(source.getDoubleValue("latitude"), source.getDoubleValue("longitude"));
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
     * Writes only the two coordinate fields; a null point becomes {}.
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
