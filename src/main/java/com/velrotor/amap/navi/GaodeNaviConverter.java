/*
 * Static helpers that turn fastjson objects and arrays from JavaScript into AMap navigation types:
 * POIs, coordinates, string lists, a travel strategy and an android Location. fastjson's
 * get...Value methods give zero for an absent key, which is why several converters check
 * containsKey first. convertToNaviPoi does not check, so a coordinate without a latitude yields a
 * latitude of 0.
 */
package com.velrotor.amap.navi;

import android.location.Location;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds AMapNavi route objects from JSON sent by the JS side.
 */
public class GaodeNaviConverter {

    /**
     * Keys: name, poiId and coordinate {latitude, longitude}; null for a null object.
     */
    public static NaviPoi convertToNaviPoi(JSONObject poi) {
        if (poi == null) {
            return null;
        }
        // Stays null when coordinate is absent, giving a NaviPoi with only name and poiId.
        LatLng latLng = null;
        JSONObject coordinate = poi.getJSONObject("coordinate");
        if (coordinate != null) {
            latLng = new LatLng(coordinate.getDoubleValue("latitude"), coordinate.getDoubleValue("longitude"));
        }
        return new NaviPoi(poi.getString("name"), latLng, poi.getString("poiId"));
    }

    /**
     * Never null: an absent array gives an empty list.
     */
    public static List<NaviPoi> convertToNaviPois(JSONArray pois) {
        List<NaviPoi> list = new ArrayList<>();
        if (pois != null) {
            for (int i = 0; i < pois.size(); i++) {
                // A null element gives a null entry here, while convertToNaviLatLngs skips such
                // elements, so this list always has the array's size.
                list.add(convertToNaviPoi(pois.getJSONObject(i)));
            }
        }
        return list;
    }

    public static List<String> convertToStrings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * Elements without both latitude and longitude are left out.
     */
    public static List<NaviLatLng> convertToNaviLatLngs(JSONArray points) {
        List<NaviLatLng> list = new ArrayList<>();
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                // Indexes can shift: with [{latitude:1,longitude:2},{latitude:3}] the result holds
                // one point.
                NaviLatLng point = convertToNaviLatLng(points.getJSONObject(i));
                if (point != null) {
                    list.add(point);
                }
            }
        }
        return list;
    }

    /**
     * Null unless both latitude and longitude are present.
     */
    public static NaviLatLng convertToNaviLatLng(JSONObject point) {
        if (point != null && point.containsKey("latitude") && point.containsKey("longitude")) {
            return new NaviLatLng(point.getDoubleValue("latitude"), point.getDoubleValue("longitude"));
        }
        return null;
    }

    /**
     * 1 is MULTIPLE; any other value is SINGLE.
     */
    public static TravelStrategy convertToTravelStrategy(int strategy) {
        // For example, 0 or 2 both give SINGLE.
        return strategy == 1 ? TravelStrategy.MULTIPLE : TravelStrategy.SINGLE;
    }

    /**
     * Keys: latitude and longitude (null without both), and optional accuracy, altitude, bearing,
     * speed and time (now when absent).
     */
    public static Location convertToLocation(JSONObject loc) {
        // Both coordinates are required; a partial object yields null rather than a location at
        // zero.
        if (loc == null || !loc.containsKey("latitude") || !loc.containsKey("longitude")) {
            return null;
        }
        // The provider name only labels the Location; every value comes from the JSON.
        Location location = new Location("gps");
        location.setLatitude(loc.getDoubleValue("latitude"));
        location.setLongitude(loc.getDoubleValue("longitude"));
        // Absent optional fields are left unset, so hasAccuracy, hasBearing and the like stay
        // false.
        if (loc.containsKey("accuracy")) {
            location.setAccuracy(loc.getFloatValue("accuracy"));
        }
        if (loc.containsKey("altitude")) {
            location.setAltitude(loc.getDoubleValue("altitude"));
        }
        if (loc.containsKey("bearing")) {
            location.setBearing(loc.getFloatValue("bearing"));
        }
        if (loc.containsKey("speed")) {
            location.setSpeed(loc.getFloatValue("speed"));
        }
        // Epoch milliseconds; the current time fills in when JS omits it.
        location.setTime(loc.containsKey("time") ? loc.getLongValue("time") : System.currentTimeMillis());
        return location;
    }
}
