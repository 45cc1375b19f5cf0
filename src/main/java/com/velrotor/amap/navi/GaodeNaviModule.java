/*
 * Exposes the AMap navigation SDK to uni-app script as a module. Nearly every script-callable
 * method looks up the shared AMapNavi through the GaodeNaviManager singleton, using the host
 * instance's context, and forwards its arguments. Route and car-info methods first turn script
 * JSON into SDK types through GaodeNaviConverter or fastjson. Listener registration, teardown,
 * independent routing and start-with-path are handed to the manager. The mAutoDestroy flag decides
 * whether activity destruction also calls the manager's destroy. Methods marked uiThread = false
 * return their value to script directly, while the others report back only through the optional
 * callback.
 */
package com.velrotor.amap.navi;

import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class GaodeNaviModule extends UniModule {
    /**
     * Off by default, so onActivityDestroy leaves the manager alone until script calls
     * setAutoDestroy(true).
     */
    private boolean mAutoDestroy = false;

    @Override
    public void onActivityDestroy() {
        // The base module's destroy handling runs first, whether or not the manager is torn down
        // here.
        super.onActivityDestroy();
        if (mAutoDestroy) {
            // Uses the same context every other method passes to the manager, so it reaches the
            // state those lookups used.
            GaodeNaviManager.getInstance().destroy(mUniSDKInstance.getContext());
        }
    }

    /**
     * Privacy settings go to the static NaviSetting and need no AMapNavi, so they work whatever
     * the manager holds.
     */
    @UniJSMethod
    public void updatePrivacyShow(boolean isContains, boolean isShow) {
        NaviSetting.updatePrivacyShow(mUniSDKInstance.getContext(), isContains, isShow);
    }

    @UniJSMethod
    public void updatePrivacyAgree(boolean isContains) {
        NaviSetting.updatePrivacyAgree(mUniSDKInstance.getContext(), isContains);
    }

    /**
     * Only stores the flag; it takes effect at the next onActivityDestroy.
     */
    @UniJSMethod
    public void setAutoDestroy(boolean autoDestroy) {
        this.mAutoDestroy = autoDestroy;
    }

    /**
     * Explicit teardown, done whatever mAutoDestroy holds.
     */
    @UniJSMethod
    public void destroy() {
        GaodeNaviManager.getInstance().destroy(mUniSDKInstance.getContext());
    }

    /**
     * Same as destroy; kept as a second script name for the same call.
     */
    @UniJSMethod
    public void destroyNavi() {
        destroy();
    }

    /**
     * The manager keeps the script callback against this context; which SDK events reach it is
     * decided there.
     */
    @UniJSMethod
    public void addAMapNaviListener(UniJSCallback naviListener) {
        GaodeNaviManager.getInstance().addAMapNaviListener(mUniSDKInstance.getContext(), naviListener);
    }

    /**
     * Takes no callback, so removal goes only by context.
     */
    @UniJSMethod
    public void removeAMapNaviListener() {
        GaodeNaviManager.getInstance().removeAMapNaviListener(mUniSDKInstance.getContext());
    }

    /**
     * Nothing is sent back when no AMapNavi is found or cb is null, so script must not wait on
     * this callback in those cases.
     */
    @UniJSMethod
    public void getNaviPath(int pathId, UniJSCallback cb) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null && cb != null) {
            // pathId goes to get() on whatever getNaviPaths returns; an unknown id gives a null
            // path, which JSON.toJSON turns into a null result for the callback.
            AMapNaviPath aMapNaviPath = aMapNavi.getNaviPaths().get(pathId);
            Object cbData = JSON.toJSON(aMapNaviPath);
            cb.invoke(cbData);
        }
    }

    /**
     * Does nothing when either the navigator or the options are missing, and reports nothing
     * either way.
     */
    @UniJSMethod
    public void setCarInfo(JSONObject carInfoOptions) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null && carInfoOptions != null) {
            // fastjson fills AMapCarInfo by matching the JSON keys to its property names, so
            // script keys must use those names.
            AMapCarInfo aMapCarInfo = JSON.toJavaObject(carInfoOptions, AMapCarInfo.class);
            aMapNavi.setCarInfo(aMapCarInfo);
        }
    }

    /**
     * Chooses one of five SDK overloads by which keys are present, checked in this order: fromPoi
     * with toPoi, then toPoiId (with or without fromPoiId), then end (with or without start).
     * Presence, not value, picks the branch, so {"fromPoi":…, "toPoiId":"x"} lacks toPoi and takes
     * the POI-ID branch. A map with none of these keys plans nothing and reports false.
     */
    @UniJSMethod
    public void calculateDriveRoute(JSONObject drivingRouteParaMap, UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null && drivingRouteParaMap != null) {
            // The containsKey check matters because getIntValue gives 0 for a missing key, and 0
            // would then be passed as a strategy.
            int routeType = PathPlanningStrategy.DRIVING_MULTIPLE_ROUTES_DEFAULT;
            if (drivingRouteParaMap.containsKey("strategy")) {
                routeType = drivingRouteParaMap.getIntValue("strategy");
            }
            // Both keys are needed; fromPoi alone falls through to the later branches.
            if (drivingRouteParaMap.containsKey("fromPoi") && drivingRouteParaMap.containsKey("toPoi")) {
                // 使用 NaviPoi 计算导航路线
                NaviPoi from = GaodeNaviConverter.convertToNaviPoi(drivingRouteParaMap.getJSONObject("fromPoi"));
                NaviPoi to = GaodeNaviConverter.convertToNaviPoi(drivingRouteParaMap.getJSONObject("toPoi"));
                // A missing wayPointPois key yields a null array from getJSONArray, and the
                // converter's output for it is passed on unchanged.
                List<NaviPoi> wayPoints = GaodeNaviConverter.convertToNaviPois(drivingRouteParaMap.getJSONArray("wayPointPois"));
                cbData = aMapNavi.calculateDriveRoute(from, to, wayPoints, routeType);
            } else if (drivingRouteParaMap.containsKey("toPoiId")) {
                // 使用 POI ID 计算导航路线
                String toId = drivingRouteParaMap.getString("toPoiId");
                // Same waypoint handling as the POI branch, but with plain ID strings.
                List<String> wayPointIds = GaodeNaviConverter.convertToStrings(drivingRouteParaMap.getJSONArray("wayPointPoiIds"));
                // Without fromPoiId the overload that takes only a destination and waypoints is
                // used.
                if (drivingRouteParaMap.containsKey("fromPoiId")) {
                    String fromId = drivingRouteParaMap.getString("fromPoiId");
                    cbData = aMapNavi.calculateDriveRoute(fromId, toId, wayPointIds, routeType);
                } else {
                    cbData = aMapNavi.calculateDriveRoute(toId, wayPointIds, routeType);
                }
            } else if (drivingRouteParaMap.containsKey("end")) {
                // 使用自定义经纬度计算导航路线
                List<NaviLatLng> wayPoints = GaodeNaviConverter.convertToNaviLatLngs(drivingRouteParaMap.getJSONArray("wayPoints"));
                List<NaviLatLng> endLatLng = GaodeNaviConverter.convertToNaviLatLngs(drivingRouteParaMap.getJSONArray("end"));
                if (drivingRouteParaMap.containsKey("start")) {
                    List<NaviLatLng> startLatLng = GaodeNaviConverter.convertToNaviLatLngs(drivingRouteParaMap.getJSONArray("start"));
                    cbData = aMapNavi.calculateDriveRoute(startLatLng, endLatLng, wayPoints, routeType);
                } else {
                    cbData = aMapNavi.calculateDriveRoute(endLatLng, wayPoints, routeType);
                }
            }
        }
        // The callback always fires when given: false if no navigator, no map or no known keys,
        // otherwise the SDK's boolean for the chosen call.
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * Same key order as driving but without the POI-ID form. The strategy applies only to the
     * fromPoi/toPoi branch.
     */
    @UniJSMethod
    public void calculateWalkRoute(JSONObject walkRouteParaMap, UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null && walkRouteParaMap != null) {
            if (walkRouteParaMap.containsKey("fromPoi") && walkRouteParaMap.containsKey("toPoi")) {
                // 使用 NaviPoi 计算导航路线
                NaviPoi from = GaodeNaviConverter.convertToNaviPoi(walkRouteParaMap.getJSONObject("fromPoi"));
                NaviPoi to = GaodeNaviConverter.convertToNaviPoi(walkRouteParaMap.getJSONObject("toPoi"));
                // getIntValue gives 0 for a missing strategy key, so 0 is what reaches the
                // converter then.
                TravelStrategy strategy = GaodeNaviConverter.convertToTravelStrategy(walkRouteParaMap.getIntValue("strategy"));
                cbData = aMapNavi.calculateWalkRoute(from, to, strategy);
            } else if (walkRouteParaMap.containsKey("end")) {
                // 使用自定义经纬度计算导航路线
                NaviLatLng endLatLng = GaodeNaviConverter.convertToNaviLatLng(walkRouteParaMap.getJSONObject("end"));
                if (walkRouteParaMap.containsKey("start")) {
                    NaviLatLng startLatLng = GaodeNaviConverter.convertToNaviLatLng(walkRouteParaMap.getJSONObject("start"));
                    // The latitude/longitude overloads take no strategy, so any strategy key is
                    // ignored in this branch.
                    cbData = aMapNavi.calculateWalkRoute(startLatLng, endLatLng);
                } else {
                    cbData = aMapNavi.calculateWalkRoute(endLatLng);
                }
            }
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * Mirrors calculateWalkRoute key for key, calling the SDK's ride overloads instead.
     */
    @UniJSMethod
    public void calculateRideRoute(JSONObject rideRouteParaMap, UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null && rideRouteParaMap != null) {
            if (rideRouteParaMap.containsKey("fromPoi") && rideRouteParaMap.containsKey("toPoi")) {
                // 使用 NaviPoi 计算导航路线
                NaviPoi from = GaodeNaviConverter.convertToNaviPoi(rideRouteParaMap.getJSONObject("fromPoi"));
                NaviPoi to = GaodeNaviConverter.convertToNaviPoi(rideRouteParaMap.getJSONObject("toPoi"));
                // A missing strategy key reaches the converter as 0, as in the walk method.
                TravelStrategy strategy = GaodeNaviConverter.convertToTravelStrategy(rideRouteParaMap.getIntValue("strategy"));
                cbData = aMapNavi.calculateRideRoute(from, to, strategy);
            } else if (rideRouteParaMap.containsKey("end")) {
                // 使用自定义经纬度计算导航路线
                NaviLatLng endLatLng = GaodeNaviConverter.convertToNaviLatLng(rideRouteParaMap.getJSONObject("end"));
                if (rideRouteParaMap.containsKey("start")) {
                    NaviLatLng startLatLng = GaodeNaviConverter.convertToNaviLatLng(rideRouteParaMap.getJSONObject("start"));
                    cbData = aMapNavi.calculateRideRoute(startLatLng, endLatLng);
                } else {
                    cbData = aMapNavi.calculateRideRoute(endLatLng);
                }
            }
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * The strategy int goes to the SDK unchanged; the callback gets false when no navigator is
     * found.
     */
    @UniJSMethod
    public void reCalculateRoute(int strategy, UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            cbData = aMapNavi.reCalculateRoute(strategy);
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * The manager receives the raw map and does all lookup and conversion itself; its Boolean is
     * passed to the callback as is.
     */
    @UniJSMethod
    public void independentCalculateRoute(JSONObject tripStatusWithRouteParaMap, UniJSCallback cb) {
        Boolean cbData = GaodeNaviManager.getInstance().independentCalculateRoute(mUniSDKInstance.getContext(), tripStatusWithRouteParaMap);
        if (cb != null) {
            cb.invoke(cbData);
        }
    }


    /**
     * Same branches and key rules as the ride and walk methods, with the null checks nested
     * instead of combined.
     */
    @UniJSMethod
    public void calculateEleBikeRoute(JSONObject eleBikeRouteParaMap, UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            if (eleBikeRouteParaMap != null) {
                if (eleBikeRouteParaMap.containsKey("fromPoi") && eleBikeRouteParaMap.containsKey("toPoi")) {
                    // 使用 NaviPoi 计算导航路线
                    NaviPoi from = GaodeNaviConverter.convertToNaviPoi(eleBikeRouteParaMap.getJSONObject("fromPoi"));
                    NaviPoi to = GaodeNaviConverter.convertToNaviPoi(eleBikeRouteParaMap.getJSONObject("toPoi"));
                    // As in the walk and ride methods, a missing strategy key becomes 0 before
                    // conversion.
                    TravelStrategy strategy = GaodeNaviConverter.convertToTravelStrategy(eleBikeRouteParaMap.getIntValue("strategy"));
                    cbData = aMapNavi.calculateEleBikeRoute(from, to, strategy);
                } else if (eleBikeRouteParaMap.containsKey("end")) {
                    // 使用自定义经纬度计算导航路线
                    NaviLatLng endLatLng = GaodeNaviConverter.convertToNaviLatLng(eleBikeRouteParaMap.getJSONObject("end"));
                    if (eleBikeRouteParaMap.containsKey("start")) {
                        NaviLatLng startLatLng = GaodeNaviConverter.convertToNaviLatLng(eleBikeRouteParaMap.getJSONObject("start"));
                        cbData = aMapNavi.calculateEleBikeRoute(startLatLng, endLatLng);
                    } else {
                        cbData = aMapNavi.calculateEleBikeRoute(endLatLng);
                    }
                }
            }
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * Runs off the UI thread and both returns the result and passes it to the callback, so script
     * may use either. type is handed to the SDK unchanged.
     */
    @UniJSMethod(uiThread = false)
    public boolean startNavi(int type, UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            cbData = aMapNavi.startNavi(type);
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
        return cbData;
    }

    /**
     * Fixed to NaviType.GPS; otherwise like startNavi, but the result reaches script only through
     * the callback.
     */
    @UniJSMethod
    public void startGPSNavi(UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            cbData = aMapNavi.startNavi(NaviType.GPS);
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * Fixed to NaviType.EMULATOR, whose speed setEmulatorNaviSpeed controls.
     */
    @UniJSMethod
    public void startEmulatorNavi(UniJSCallback cb) {
        boolean cbData = false;
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            cbData = aMapNavi.startNavi(NaviType.EMULATOR);
        }
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * The manager does the navigator lookup; its Boolean goes to the callback unchanged.
     */
    @UniJSMethod
    public void startNaviWithPath(int pathID, UniJSCallback cb) {
        Boolean cbData = GaodeNaviManager.getInstance().startNaviWithPath(mUniSDKInstance.getContext(), pathID);
        if (cb != null) {
            cb.invoke(cbData);
        }
    }

    /**
     * resumeNavi, pauseNavi and stopNavi give no result, and do nothing when no navigator is
     * found.
     */
    @UniJSMethod
    public void resumeNavi() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.resumeNavi();
        }
    }

    @UniJSMethod
    public void pauseNavi() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.pauseNavi();
        }
    }

    @UniJSMethod
    public void stopNavi() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.stopNavi();
        }
    }

    /**
     * Kept by the manager against this context, like the navi listener.
     */
    @UniJSMethod
    public void addAimlessModeListener(UniJSCallback aimLessModeListener) {
        GaodeNaviManager.getInstance().addAimlessModeListener(mUniSDKInstance.getContext(), aimLessModeListener);
    }

    @UniJSMethod
    public void removeAimlessModeListener() {
        GaodeNaviManager.getInstance().removeAimlessModeListener(mUniSDKInstance.getContext());
    }

    /**
     * type is passed through unchanged; the call does nothing when no navigator is found.
     */
    @UniJSMethod
    public void startAimlessMode(int type) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.startAimlessMode(type);
        }
    }

    @UniJSMethod
    public void stopAimlessMode() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.stopAimlessMode();
        }
    }

    /**
     * Takes a long path ID, while selectRouteId below takes an int route ID; each goes to its own
     * SDK method.
     */
    @UniJSMethod
    public void selectMainPathID(long pathID) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.selectMainPathID(pathID);
        }
    }

    @UniJSMethod
    public void selectRouteId(int routeId) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.selectRouteId(routeId);
        }
    }

    /**
     * Parallel-road events go to a separate callback kept by the manager.
     */
    @UniJSMethod
    public void addParallelRoadListener(UniJSCallback parallelRoadListener) {
        GaodeNaviManager.getInstance().addParallelRoadListener(mUniSDKInstance.getContext(), parallelRoadListener);
    }

    @UniJSMethod
    public void removeParallelRoadListener() {
        GaodeNaviManager.getInstance().removeParallelRoadListener(mUniSDKInstance.getContext());
    }

    /**
     * refreshNaviInfo and readNaviInfo give no result to script.
     */
    @UniJSMethod
    public void refreshNaviInfo() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.refreshNaviInfo();
        }
    }

    @UniJSMethod
    public void readNaviInfo() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.readNaviInfo();
        }
    }

    @UniJSMethod
    public void setMultipleRouteNaviMode(boolean isMulti) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setMultipleRouteNaviMode(isMulti);
        }
    }

    @UniJSMethod
    public void setUseInnerVoice(boolean useinnervoice, boolean showMessage) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setUseInnerVoice(useinnervoice, showMessage);
        }
    }

    @UniJSMethod
    public void startSpeak() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.startSpeak();
        }
    }

    @UniJSMethod
    public void stopSpeak() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.stopSpeak();
        }
    }

    /**
     * Static SDK call, so it answers even when no navigator exists.
     */
    @UniJSMethod(uiThread = false)
    public boolean isTtsPlaying() {
        return AMapNavi.isTtsPlaying();
    }

    /**
     * Returns false both when the SDK refuses and when no navigator exists, so script cannot tell
     * the two apart.
     */
    @UniJSMethod(uiThread = false)
    public boolean playTTS(String text, boolean interrupt) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            return aMapNavi.playTTS(text, interrupt);
        }
        return false;
    }

    /**
     * isGpsReady, startGPS and stopGPS share the rule: the SDK's result, or false without a
     * navigator.
     */
    @UniJSMethod(uiThread = false)
    public boolean isGpsReady() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            return aMapNavi.isGpsReady();
        }
        return false;
    }

    @UniJSMethod(uiThread = false)
    public boolean startGPS() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            return aMapNavi.startGPS();
        }
        return false;
    }

    @UniJSMethod(uiThread = false)
    public boolean stopGPS() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            return aMapNavi.stopGPS();
        }
        return false;
    }

    /**
     * The matching getter below returns false without a navigator, so a false reading may mean
     * either state.
     */
    @UniJSMethod
    public void setIsUseExtraGPSData(boolean isopen) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setIsUseExtraGPSData(isopen);
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean getIsUseExtraGPSData() {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            return aMapNavi.getIsUseExtraGPSData();
        }
        return false;
    }

    @UniJSMethod
    public void setExtraGPSData(int type, JSONObject loc) {
        // Conversion runs before the lookup; a null location from the converter makes the call do
        // nothing.
        Location location = GaodeNaviConverter.convertToLocation(loc);
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null && location != null) {
            aMapNavi.setExtraGPSData(type, location);
        }
    }

    @UniJSMethod
    public void readTrafficInfo(int index) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.readTrafficInfo(index);
        }
    }

    /**
     * Maps the script integer: 1 gives PICKUP, 2 gives TRANSPORT, and any other value, such as 0
     * or -1, gives NONE.
     */
    @UniJSMethod
    public void setAMapNaviOnlineCarHailingType(int carHailingType) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            if (carHailingType == 1) {
                aMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.PICKUP);
            } else if (carHailingType == 2) {
                aMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
            } else {
                aMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
            }
        }
    }

    /**
     * Mode is passed through unchanged, like the other int settings below.
     */
    @UniJSMethod
    public void setBroadcastMode(int mode) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setBroadcastMode(mode);
        }
    }

    @UniJSMethod
    public void setCameraInfoUpdateEnabled(boolean isEnabled) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setCameraInfoUpdateEnabled(isEnabled);
        }
    }

    /**
     * setConnectionTimeout and setSoTimeout pass the value through in whatever unit the SDK uses.
     */
    @UniJSMethod
    public void setConnectionTimeout(int time) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setConnectionTimeout(time);
        }
    }

    @UniJSMethod
    public void setControlMusicVolumeMode(int mode) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setControlMusicVolumeMode(mode);
        }
    }

    /**
     * Affects only emulator navigation, as started by startEmulatorNavi.
     */
    @UniJSMethod
    public void setEmulatorNaviSpeed(int speed) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setEmulatorNaviSpeed(speed);
        }
    }

    @UniJSMethod
    public void setListenToVoiceDuringCall(boolean listendingPhone) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setListenToVoiceDuringCall(listendingPhone);
        }
    }

    @UniJSMethod
    public void setServiceAreaDetailsEnable(boolean isEnable) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setServiceAreaDetailsEnable(isEnable);
        }
    }

    @UniJSMethod
    public void setSoTimeout(int time) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setSoTimeout(time);
        }
    }

    @UniJSMethod
    public void setTrafficInfoUpdateEnabled(boolean isEnabled) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setTrafficInfoUpdateEnabled(isEnabled);
        }
    }

    @UniJSMethod
    public void setTrafficStatusUpdateEnabled(boolean isEnabled) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.setTrafficStatusUpdateEnabled(isEnabled);
        }
    }

    /**
     * Static SDK setter, so it takes effect without a navigator.
     */
    @UniJSMethod
    public void setTtsPlaying(boolean isOpen) {
        AMapNavi.setTtsPlaying(isOpen);
    }

    /**
     * The five flags go to the SDK in the same order as the parameters; nothing is returned to
     * script.
     */
    @UniJSMethod
    public void strategyConvert(boolean congestion, boolean avoidhightspeed, boolean costfirst, boolean hightspeedfirst, boolean multipleroute) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.strategyConvert(congestion, avoidhightspeed, costfirst, hightspeedfirst, multipleroute);
        }
    }

    /**
     * The flag goes to the SDK unchanged; the outcome reaches script, if at all, through the
     * parallel-road listener.
     */
    @UniJSMethod
    public void switchParallelRoad(int flag) {
        AMapNavi aMapNavi = GaodeNaviManager.getInstance().getAMapNavi(mUniSDKInstance.getContext());
        if (aMapNavi != null) {
            aMapNavi.switchParallelRoad(flag);
        }
    }
}
