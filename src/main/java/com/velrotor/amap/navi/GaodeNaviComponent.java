/*
 * Exposes a GaodeNaviView as a uni-app component, creating it as the host view and passing a JS
 * method's callback straight to it.
 */
package com.velrotor.amap.navi;

import android.content.Context;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * The gaode-navi-view component: hosts a GaodeNaviView and hands it the JS event callback.
 */
public class GaodeNaviComponent extends UniComponent<GaodeNaviView> {

    public GaodeNaviComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Called by the framework to create the host view that getHostView later returns.
     */
    @Override
    protected GaodeNaviView initComponentHostView(Context context) {
        return new GaodeNaviView(context);
    }

    @UniJSMethod
    public void setAMapNaviViewListener(UniJSCallback callback) {
        // The callback is handed over as is; events reach JavaScript only through it.
        getHostView().setAMapNaviViewListener(callback);
    }
}
