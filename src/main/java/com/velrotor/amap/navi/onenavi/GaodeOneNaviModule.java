/*
 * Exposes navigation functions to the uni-app JavaScript layer. The two privacy calls pass their
 * flags straight to NaviSetting with the host context, and each route and marker method forwards
 * its arguments to the shared GaodeOneNaviManager instance.
 */
package com.velrotor.amap.navi.onenavi;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.NaviSetting;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class GaodeOneNaviModule extends UniModule {

    @UniJSMethod
    public void updatePrivacyShow(boolean isContains, boolean isShow) {
        NaviSetting.updatePrivacyShow(mUniSDKInstance.getContext(), isContains, isShow);
    }

    @UniJSMethod
    public void updatePrivacyAgree(boolean isAgree) {
        NaviSetting.updatePrivacyAgree(mUniSDKInstance.getContext(), isAgree);
    }

    @UniJSMethod
    public void showRoute(JSONObject params, UniJSCallback callback) {
        // The callback goes to the manager along with the options; this module never calls it
        // itself.
        GaodeOneNaviManager.getInstance().showRoute(mWXSDKInstance.getContext(), params, callback);
    }

    @UniJSMethod
    public void exitRoute() {
        GaodeOneNaviManager.getInstance().exitRoute();
    }

    @UniJSMethod
    public void addMarker(JSONObject options) {
        GaodeOneNaviManager.getInstance().addMarker(mUniSDKInstance.getContext(), options);
    }

    @UniJSMethod
    public void updateMarker(JSONObject options) {
        GaodeOneNaviManager.getInstance().updateMarker(mUniSDKInstance.getContext(), options);
    }

    @UniJSMethod
    public void removeMarker(String id) {
        // Single markers are removed by their id string, unlike the no-argument removeAllMarkers
        // below.
        GaodeOneNaviManager.getInstance().removeMarker(id);
    }

    @UniJSMethod
    public void removeAllMarkers() {
        GaodeOneNaviManager.getInstance().removeAllMarkers();
    }
}
