/*
 * Wraps an AMap navigation view as a full-size child of a container, passes host activity
 * lifecycle events into it and relays its UI events to a JavaScript callback. The constructor
 * chain ends in the three-argument constructor. It creates the navigation view, registers this
 * object as its listener and calls onCreate with the saved state supplied by the base view. Each
 * listener method reports an event name plus an optional value (map type, mode, lock flag) through
 * CallbackUtil, using the callback stored by setAMapNaviViewListener. Events that arrive before
 * that call are passed a null callback.
 */
package com.velrotor.amap.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.velrotor.amap.base.GaodeBaseView;
import com.velrotor.amap.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class GaodeNaviView extends GaodeBaseView implements AMapNaviViewListener {

    /**
     * Set in the constructor and cleared once the activity is destroyed; every lifecycle hook
     * checks it for null, so calls that arrive after destruction do nothing.
     */
    private AMapNaviView mapNaviView = null;
    private UniJSCallback mEventCallback = null;

    public GaodeNaviView(Context context) {
        this(context, null);
    }

    public GaodeNaviView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaodeNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mapNaviView = new AMapNaviView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mapNaviView, params);
        mapNaviView.setAMapNaviViewListener(this);
        // onCreate has to come before the resume, pause and save calls that the lifecycle hooks
        // below make on the navigation view.
        mapNaviView.onCreate(getSavedInstanceState());
    }

    public AMapNaviView getMapNaviView() {
        return mapNaviView;
    }

    /**
     * Stores a JavaScript callback, not an SDK listener; the SDK listener is always this view
     * itself.
     */
    public void setAMapNaviViewListener(UniJSCallback callback) {
        mEventCallback = callback;
    }

    @Override
    public void onActivityResumed() {
        super.onActivityResumed();
        if (mapNaviView != null) {
            mapNaviView.onResume();
        }
    }

    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        if (mapNaviView != null) {
            mapNaviView.onPause();
        }
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        if (mapNaviView != null) {
            mapNaviView.onDestroy();
            mapNaviView = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        super.onActivitySaveInstanceState(outState);
        if (mapNaviView != null) {
            mapNaviView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onMapTypeChanged(int mapType) {
        CallbackUtil.onKeepAliveCallback("onMapTypeChanged", mapType, mEventCallback);
    }

    @Override
    public boolean onNaviBackClick() {
        CallbackUtil.onKeepAliveCallback("onNaviBackClick", null, mEventCallback);
        // Reports the back click and always returns true to the SDK.
        return true;
    }

    @Override
    public void onNaviCancel() {
        CallbackUtil.onKeepAliveCallback("onNaviCancel", null, mEventCallback);
    }

    @Override
    public void onNaviMapMode(int mapMode) {
        CallbackUtil.onKeepAliveCallback("onNaviMapMode", mapMode, mEventCallback);
    }

    @Override
    public void onNaviSetting() {
        CallbackUtil.onKeepAliveCallback("onNaviSetting", null, mEventCallback);
    }

    @Override
    public void onNaviTurnClick() {
        CallbackUtil.onKeepAliveCallback("onNaviTurnClick", null, mEventCallback);
    }

    @Override
    public void onNaviViewLoaded() {
        CallbackUtil.onKeepAliveCallback("onNaviViewLoaded", null, mEventCallback);
    }

    @Override
    public void onNaviViewShowMode(int showMode) {
        CallbackUtil.onKeepAliveCallback("onNaviViewShowMode", showMode, mEventCallback);
    }

    @Override
    public void onNextRoadClick() {
        CallbackUtil.onKeepAliveCallback("onNextRoadClick", null, mEventCallback);
    }

    @Override
    public void onScanViewButtonClick() {
        CallbackUtil.onKeepAliveCallback("onScanViewButtonClick", null, mEventCallback);
    }

    @Override
    public void onLockMap(boolean isLock) {
        CallbackUtil.onKeepAliveCallback("onLockMap", isLock, mEventCallback);
    }
}
