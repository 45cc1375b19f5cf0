// Stand-in for the uni-app host (io.dcloud): starts PandoraEntryActivity under Robolectric, creates
// what package.json registers and plays a JSON file of calls as JavaScript would make them.
// Run on demand only: mvn -B -q test -Dtest=UniAppHost -Dcalls=example/calls.json
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    private final Map<String, Object> mPlugins = new LinkedHashMap<>();
    private UniSDKInstance mInstance;

    @Test
    public void play() throws Exception {
        String callsFile = System.getProperty("calls");
        if (callsFile == null) {
            System.out.println("uni> usage: mvn -B -q test -Dtest=UniAppHost -Dcalls=<calls.json>");
            return;
        }
        ActivityController<PandoraEntryActivity> controller = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        mInstance = new UniSDKInstance(controller.get());
        JSONArray registered = JSON.parseObject(read("package.json"))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (int i = 0; i < registered.size(); i++) {
            JSONObject plugin = registered.getJSONObject(i);
            Class<?> type = Class.forName(plugin.getString("class"));
            if ("component".equals(plugin.getString("type"))) {
                // Created when a call first names it, as a page mounts it after its script ran.
                mPlugins.put(plugin.getString("name"), type);
            } else {
                UniModule module = (UniModule) type.getConstructor().newInstance();
                module.mUniSDKInstance = mInstance;
                module.mWXSDKInstance = mInstance;
                mPlugins.put(plugin.getString("name"), module);
            }
        }
        System.out.println("uni> registered " + mPlugins.keySet());

        JSONArray calls = JSON.parseArray(read(callsFile));
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            try {
                if (call.containsKey("activity")) {
                    lifecycle(controller, call.getString("activity"));
                } else {
                    invoke(call);
                }
            } catch (InvocationTargetException e) {
                System.out.println("uni> error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("uni> error: " + e.getMessage());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void lifecycle(ActivityController<PandoraEntryActivity> controller, String event) {
        switch (event) {
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "destroy":
                controller.stop().destroy();
                for (Object plugin : mPlugins.values()) {
                    if (plugin instanceof UniModule) {
                        ((UniModule) plugin).onActivityDestroy();
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("unknown activity event " + event);
        }
        System.out.println("uni> activity " + event);
    }

    private void invoke(JSONObject call) throws Exception {
        String name = call.containsKey("module") ? call.getString("module") : call.getString("component");
        final String label = name + "." + call.getString("method");
        Object plugin = mPlugins.get(name);
        if (plugin == null) {
            throw new IllegalArgumentException(label + ": nothing registered as " + name);
        }
        if (plugin instanceof Class) {
            UniComponent<?> component = (UniComponent<?>) ((Class<?>) plugin)
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(mInstance, new AbsVContainer(), new AbsComponentData());
            ((Activity) mInstance.getContext()).setContentView(component.getHostView());
            mPlugins.put(name, component);
            plugin = component;
        }
        JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
        Method method = null;
        for (Method candidate : plugin.getClass().getMethods()) {
            // The uiThread flag of UniJSMethod is never read here, so every method runs straight
            // on the calling test thread, whereas the uni-app host moves methods marked uiThread
            // true onto the UI thread.
            if (candidate.getName().equals(call.getString("method")) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(label + ": no @UniJSMethod of that name");
        }
        // JSON args fill the non-callback parameters in order; each callback parameter gets one
        // that prints what it receives.
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                values[i] = new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println("uni> " + label + " callback: " + JSON.toJSONString(data));
                    }

                    // Both callback methods only print here, so invoke may be called any number of
                    // times; in the uni-app host a callback is spent after invoke and only
                    // invokeAndKeepAlive keeps it usable for later calls.
                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                };
            } else {
                values[i] = TypeUtils.cast(next < args.size() ? args.get(next) : null, types[i], ParserConfig.getGlobalInstance());
                next++;
            }
        }
        Object result = method.invoke(plugin, values);
        System.out.println("uni> " + label + (method.getReturnType() == void.class ? " done" : " returned " + JSON.toJSONString(result)));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
