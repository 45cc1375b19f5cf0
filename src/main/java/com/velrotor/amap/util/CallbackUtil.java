package com.velrotor.amap.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Sends events to JavaScript as {"type": event name, "data": payload}; a null callback is skipped.
 */
public class CallbackUtil {

    public static void onCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            // A one-shot reply. Events that repeat, such as listener callbacks, go through
            // onKeepAliveCallback instead.
            callback.invoke(buildEvent(type, data));
        }
    }

    /**
     * Keeps the callback alive, so the same JS callback can receive later events too.
     */
    public static void onKeepAliveCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            callback.invokeAndKeepAlive(buildEvent(type, data));
        }
    }

    private static JSONObject buildEvent(String type, Object data) {
        JSONObject event = new JSONObject();
        event.put("type", type);
        // The "data" key is stored even when data is null. fastjson leaves null values out when
        // serialising, so JavaScript then sees only "type".
        event.put("data", data);
        return event;
    }
}
