// Stand-in for the uni-app host (io.dcloud), which is not served anywhere: only the members this plug-in calls.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
