/*
 * Turns JSON option objects from the JavaScript side into AMap navigation SDK types: all-in-one
 * navigation parameters, points of interest, navigation, page and theme enums, and marker icons.
 * convertToAmapNaviParams builds the start, end and waypoint POIs with convertToPoi and maps
 * integer codes through the enum helpers. It then applies each optional setting only when its key
 * is present. convertToBitmapDescriptor works on its own: it picks an icon source by key and
 * scales images from dp to pixels with dp2px. All methods are static and keep no state.
 */
package com.velrotor.amap.navi.onenavi;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.model.AMapCarInfo;
import com.velrotor.amap.base.GaodeCustomView;
import com.velrotor.amap.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class GaodeOneNaviConverter {
    /**
     * 将JSONObject转换成AmapNaviParams
     *
     * @param context
     * @param params
     * @return
     */
    public static AmapNaviParams convertToAmapNaviParams(Context context, JSONObject params) {
        // Defaults apply when params is null or a key is absent: no POIs, no waypoint list, and
        // codes of 0, which map to DRIVER and ROUTE.
        Poi start = null;
        Poi end = null;
        List<Poi> wayPointList = null;
        int naviType = 0;
        int pageType = 0;

        if (params != null) {
            if (params.containsKey("start")) {
                start = convertToPoi(params.getJSONObject("start"));
            }
            if (params.containsKey("end")) {
                end = convertToPoi(params.getJSONObject("end"));
            }
            if (params.containsKey("wayPoints")) {
                // A present wayPoints key always yields a list, which is empty if the array is
                // null or empty. A null array element becomes a null entry, because convertToPoi
                // returns null for it.
                wayPointList = new ArrayList<>();
                JSONArray array = params.getJSONArray("wayPoints");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        wayPointList.add(convertToPoi(array.getJSONObject(i)));
                    }
                }
            }
            if (params.containsKey("naviType")) {
                // fastjson's getIntValue gives 0 when the key holds null, so a null naviType still
                // selects DRIVER.
                naviType = params.getIntValue("naviType");
            }
            if (params.containsKey("pageType")) {
                pageType = params.getIntValue("pageType");
            }
        }

        // Waypoints go between start and end in the constructor. The optional setters can only run
        // on the built object, which is why params is checked for null a second time.
        AmapNaviParams result = new AmapNaviParams(start, wayPointList, end, getAmapNaviType(naviType), getAmapPageType(pageType));
        if (params != null) {
            if (params.containsKey("broadcastMode")) {
                // Some setters take the context and others do not. Each runs only when its key
                // exists, so absent keys leave the object as the constructor made it.
                result.setBroadcastMode(context, params.getIntValue("broadcastMode"));
            }
            if (params.containsKey("carDirectionMode")) {
                result.setCarDirectionMode(context, params.getIntValue("carDirectionMode"));
            }
            if (params.containsKey("carInfo")) {
                result.setCarInfo(JSON.toJavaObject(params.getJSONObject("carInfo"), AMapCarInfo.class));
            }
            if (params.containsKey("dayAndNightMode")) {
                result.setDayAndNightMode(context, params.getIntValue("dayAndNightMode"));
            }
            if (params.containsKey("multipleRouteNaviMode")) {
                result.setMultipleRouteNaviMode(params.getBooleanValue("multipleRouteNaviMode"));
            }
            if (params.containsKey("naviMode")) {
                result.setNaviMode(params.getIntValue("naviMode"));
            }
            if (params.containsKey("needCalculateRouteWhenPresent")) {
                result.setNeedCalculateRouteWhenPresent(params.getBooleanValue("needCalculateRouteWhenPresent"));
            }
            if (params.containsKey("needDestroyDriveManagerInstanceWhenNaviExit")) {
                result.setNeedDestroyDriveManagerInstanceWhenNaviExit(params.getBooleanValue("needDestroyDriveManagerInstanceWhenNaviExit"));
            }
            if (params.containsKey("routeStrategy")) {
                result.setRouteStrategy(params.getIntValue("routeStrategy"));
            }
            if (params.containsKey("scaleAutoChangeEnable")) {
                result.setScaleAutoChangeEnable(context, params.getBooleanValue("scaleAutoChangeEnable"));
            }
            if (params.containsKey("secondActionVisible")) {
                result.setSecondActionVisible(params.getBooleanValue("secondActionVisible"));
            }
            if (params.containsKey("showCrossImage")) {
                result.setShowCrossImage(params.getBooleanValue("showCrossImage"));
            }
            if (params.containsKey("showExitNaviDialog")) {
                result.setShowExitNaviDialog(params.getBooleanValue("showExitNaviDialog"));
            }
            if (params.containsKey("showRouteStrategyPreferenceView")) {
                result.setShowRouteStrategyPreferenceView(params.getBooleanValue("showRouteStrategyPreferenceView"));
            }
            if (params.containsKey("showVoiceSetings")) {
                result.setShowVoiceSetings(params.getBooleanValue("showVoiceSetings"));
            }
            if (params.containsKey("theme")) {
                // The theme arrives as an integer code mapped by getAmapNaviTheme: for example, 2
                // gives BLACK and 7 falls back to BLUE.
                result.setTheme(getAmapNaviTheme(params.getIntValue("theme")));
            }
            if (params.containsKey("trafficEnabled")) {
                result.setTrafficEnabled(params.getBooleanValue("trafficEnabled"));
            }
            if (params.containsKey("useInnerVoice")) {
                result.setUseInnerVoice(params.getBooleanValue("useInnerVoice"));
            }
            if (params.containsKey("drawBackUpOverlay")) {
                result.setDrawBackUpOverlay(params.getBooleanValue("drawBackUpOverlay"));
            }
        }

        return result;
    }

    /**
     * 构建Poi
     *
     * @param poi
     * @return Poi
     */
    public static Poi convertToPoi(JSONObject poi) {
        // A null input gives null, which callers pass straight into the navigation parameters or
        // the waypoint list.
        if (poi != null) {
            String name = poi.getString("name");
            String poiId = poi.getString("poiId");
            LatLng latLng = null;
            // Without a coordinate key the POI carries only a name and an id and has a null
            // position. Name and poiId are null when their keys are missing.
            if (poi.containsKey("coordinate")) {
                JSONObject coordinate = poi.getJSONObject("coordinate");
                // Latitude and longitude are read as floats and widened to double for LatLng.
                float latitude = coordinate.getFloatValue("latitude");
                float longitude = coordinate.getFloatValue("longitude");
                latLng = new LatLng(latitude, longitude);
            }

            return new Poi(name, latLng, poiId);
        }

        return null;
    }

    /**
     * 构建AmapNaviType
     *
     * @param type
     * @return AmapNaviType
     */
    public static AmapNaviType getAmapNaviType(int type) {
        // Codes 1 and 2 select walking and riding; 0 and every other value, negative ones
        // included, fall back to driving.
        AmapNaviType navtype = AmapNaviType.DRIVER;
        if (type == 1) {
            navtype = AmapNaviType.WALK;
        } else if (type == 2) {
            navtype = AmapNaviType.RIDE;
        }

        return navtype;
    }

    /**
     * 构建AmapPageType
     *
     * @param type
     * @return AmapPageType
     */
    public static AmapPageType getAmapPageType(int type) {
        // Only 1 opens the navigation page directly; any other code, such as the default 0, opens
        // the route page.
        return type == 1 ? AmapPageType.NAVI : AmapPageType.ROUTE;
    }

    /**
     * 构建AmapNaviTheme
     *
     * @param type
     * @return AmapNaviTheme
     */
    public static AmapNaviTheme getAmapNaviTheme(int type) {
        AmapNaviTheme theme = AmapNaviTheme.BLUE;
        if (type == 1) {
            theme = AmapNaviTheme.WHITE;
        } else if (type == 2) {
            theme = AmapNaviTheme.BLACK;
        }
        return theme;
    }

    /**
     * 构建BitmapDescriptor
     *
     * @param context
     * @param params
     * @return
     */
    public static BitmapDescriptor convertToBitmapDescriptor(Context context, JSONObject params) {
        // A null options object, or one with none of the recognised keys, gives the SDK's default
        // marker.
        if (params != null) {
            // Keys are tried in priority order, image before hue and hue before customView, so
            // only the first key present is used.
            if (params.containsKey("image")) {
                // Scaling needs both size keys, with both integer values above zero; otherwise the
                // image is used at its decoded size. The check reads whole numbers but scaling
                // reads floats, so 0.5 dp truncates to 0 and skips scaling, while 20.5 dp passes
                // and is scaled at 20.5 dp.
                if (params.containsKey("imageWidth") && params.containsKey("imageHeight")) {
                    int width = params.getIntValue("imageWidth");
                    int height = params.getIntValue("imageHeight");
                    if (width > 0 && height > 0) {
                        return BitmapDescriptorFactory.fromBitmap(ConvertUtil.imageScale(ConvertUtil.convertToBitmap(params.getString("image")),
                                dp2px(context, params.getFloatValue("imageWidth")), dp2px(context, params.getFloatValue("imageHeight"))));
                    }
                }

                return BitmapDescriptorFactory.fromBitmap(ConvertUtil.convertToBitmap(params.getString("image")));
            } else if (params.containsKey("hue")) {
                // The hue value is passed to the default marker unchanged.
                return BitmapDescriptorFactory.defaultMarker(params.getFloatValue("hue"));
            } else if (params.containsKey("customView")) {
                // The custom view gets wrap-content layout params before it is filled from the
                // nested JSON and rendered into a bitmap descriptor.
                GaodeCustomView view = new GaodeCustomView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                view.setView(params.getJSONObject("customView"));
                return BitmapDescriptorFactory.fromView(view);
            }
        }

        return BitmapDescriptorFactory.defaultMarker();
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. For example, 20 dp
     * at density 2.75 gives 55 px, and 1.5 dp at density 3 gives 4.5, cut to 4.
     */
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
