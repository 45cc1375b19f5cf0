/*
 * Stands in for the uni-app host in Robolectric tests. activity() starts a real host activity,
 * bind attaches a module to it through the module's SDK instance fields, and Callback records each
 * payload a module sends along with whether the module asked to keep the JS callback alive. Tests
 * read results back through last or lastEvent, so the order in which a module calls a Callback is
 * the order its assertions see.
 */
package com.velrotor.amap;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds modules the way the uni-app host does and records what JavaScript callbacks receive.
 */
public final class Host {

    public static Activity activity() {
        return Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
    }

    public static <T extends UniModule> T bind(T module, Activity activity) {
        // Both instance fields point at one UniSDKInstance, so a module that reads either field
        // sees the same activity.
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.mWXSDKInstance = module.mUniSDKInstance;
        return module;
    }

    public static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    public static class Callback implements UniJSCallback {
        /**
         * The two lists grow together, one entry each per call, so index i of each describes the
         * same delivery.
         */
        public final List<Object> received = new ArrayList<>();
        public final List<Boolean> keptAlive = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            received.add(data);
            keptAlive.add(false);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            received.add(data);
            keptAlive.add(true);
        }

        public Object last() {
            // Throws IndexOutOfBoundsException when nothing has been received yet, because the
            // index would be -1.
            return received.get(received.size() - 1);
        }

        /** The last payload as JavaScript receives it: serialised and parsed again. */
        public JSONObject lastEvent() {
            return json(JSON.toJSONString(last()));
        }
    }
}
