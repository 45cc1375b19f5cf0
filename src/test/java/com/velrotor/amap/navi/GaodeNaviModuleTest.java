/*
 * Tests GaodeNaviModule with AMapNavi.getInstance stubbed to return a mock, so each JS-facing
 * method can be checked for the SDK call it makes and the value it reports back. setUp records
 * privacy show and agree through the module before every test. The tests capture the listeners the
 * module registers and call them as the SDK would, checking the {type, data} events that reach the
 * JS callback. Route tests pin down which input form each calculate method picks when several are
 * present, the defaults it fills in, and that malformed input answers false.
 */
package com.velrotor.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import android.location.Location;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.velrotor.amap.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Route calculation and navigation. AMap's engine is absent here, so AMapNavi.getInstance hands
 * out a mock whose answers and registered listeners the tests control.
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeNaviModuleTest {
    /**
     * POI_A carries a poiId and POI_B has none; both nest the point under coordinate.
     */
    private static final String POI_A = "{\"name\":\"A\",\"poiId\":\"B000A\",\"coordinate\":{\"latitude\":39.9,\"longitude\":116.3}}";
    private static final String POI_B = "{\"name\":\"B\",\"coordinate\":{\"latitude\":39.8,\"longitude\":116.4}}";

    private MockedStatic<AMapNavi> mStatics;
    private AMapNavi mNavi;
    private GaodeNaviModule mModule;
    private Host.Callback mCallback;

    @Before
    public void setUp() {
        // The static stub is opened before the module is bound, so every getInstance call the
        // module makes returns mNavi; tearDown must close it before the next test opens another.
        mStatics = mockStatic(AMapNavi.class);
        mNavi = mock(AMapNavi.class);
        mStatics.when(() -> AMapNavi.getInstance(any())).thenReturn(mNavi);
        mModule = Host.bind(new GaodeNaviModule(), Host.activity());
        // Privacy show and agree are set in every setUp, before any test body reaches the
        // navigation instance.
        mModule.updatePrivacyShow(true, true);
        mModule.updatePrivacyAgree(true);
        mCallback = new Host.Callback();
    }

    @After
    public void tearDown() {
        mStatics.close();
    }

    @Test
    public void teardownOnDestroyAndOnActivityDestroyOnlyWhenAutoDestroySet() {
        // Without setAutoDestroy(true), activity destruction leaves the static AMapNavi.destroy
        // uncalled.
        mModule.onActivityDestroy();
        mStatics.verify(AMapNavi::destroy, never());
        mModule.setAutoDestroy(true);
        mModule.onActivityDestroy();
        mStatics.verify(AMapNavi::destroy, times(1));
        // destroy and destroyNavi each call AMapNavi.destroy whatever the auto-destroy flag is, so
        // the count goes from 1 to 3.
        mModule.destroy();
        mModule.destroyNavi();
        mStatics.verify(AMapNavi::destroy, times(3));
    }

    @Test
    public void naviEventsReachTheCallbackUntilRemoved() {
        // The module registers its own AMapNaviListener wrapper, captured here, and the test
        // drives that wrapper in place of the SDK.
        mModule.addAMapNaviListener(mCallback);
        ArgumentCaptor<AMapNaviListener> captor = ArgumentCaptor.forClass(AMapNaviListener.class);
        verify(mNavi).addAMapNaviListener(captor.capture());
        AMapNaviListener listener = captor.getValue();

        listener.onStartNavi(2);
        // onStartNavi's int becomes data as is; onGetNavigationText packs its two arguments into
        // {type, text}; onArriveDestination has no data at all.
        assertEquals(Host.json("{\"type\":\"onStartNavi\",\"data\":2}"), mCallback.lastEvent());
        listener.onGetNavigationText(1, "turn left");
        assertEquals(Host.json("{\"type\":\"onGetNavigationText\",\"data\":{\"type\":1,\"text\":\"turn left\"}}"), mCallback.lastEvent());
        listener.onArriveDestination();
        assertEquals("onArriveDestination", mCallback.lastEvent().getString("type"));
        assertNull(mCallback.lastEvent().get("data"));
        // All three navigation events keep the JS callback alive, so it can go on receiving the
        // stream.
        assertEquals(Arrays.asList(true, true, true), mCallback.keptAlive);

        // Adding again replaces the earlier listener; removal unregisters the current one.
        mModule.addAMapNaviListener(new Host.Callback());
        // The second add first removes the wrapper captured earlier; removeAMapNaviListener then
        // removes the second wrapper, giving two removals and two additions in all.
        verify(mNavi).removeAMapNaviListener(listener);
        mModule.removeAMapNaviListener();
        verify(mNavi, times(2)).removeAMapNaviListener(any());
        verify(mNavi, times(2)).addAMapNaviListener(any());
    }

    @Test
    public void driveRouteTakesTheFirstMatchingFormWithStrategyTenByDefault() {
        // Only the NaviPoi overload is stubbed to answer true; every other overload answers
        // Mockito's default false.
        when(mNavi.calculateDriveRoute(any(NaviPoi.class), any(NaviPoi.class), anyList(), anyInt())).thenReturn(true);
        // fromPoi and toPoi win over toPoiId and the empty end array; with no way points and no
        // strategy the module sends an empty list and strategy 10.
        mModule.calculateDriveRoute(Host.json("{\"fromPoi\":" + POI_A + ",\"toPoi\":" + POI_B + ",\"toPoiId\":\"X\",\"end\":[]}"), mCallback);
        ArgumentCaptor<NaviPoi> from = ArgumentCaptor.forClass(NaviPoi.class);
        ArgumentCaptor<NaviPoi> to = ArgumentCaptor.forClass(NaviPoi.class);
        verify(mNavi).calculateDriveRoute(from.capture(), to.capture(), eq(Collections.<NaviPoi>emptyList()), eq(10));
        assertEquals("B000A", from.getValue().getPoiId());
        assertEquals(39.9, from.getValue().getCoordinate().latitude, 1e-9);
        assertEquals("B", to.getValue().getName());
        assertEquals(true, mCallback.last());

        // With no POI objects, fromPoiId, toPoiId and wayPointPoiIds are used, with strategy 2 as
        // given.
        mModule.calculateDriveRoute(Host.json("{\"fromPoiId\":\"F\",\"toPoiId\":\"T\",\"wayPointPoiIds\":[\"W\"],\"strategy\":2,\"end\":[]}"), mCallback);
        verify(mNavi).calculateDriveRoute("F", "T", Collections.singletonList("W"), 2);
        // toPoiId alone selects the overload without a start, and an explicit null strategy
        // arrives as 0, not the default 10 that an absent strategy gets.
        mModule.calculateDriveRoute(Host.json("{\"toPoiId\":\"T\",\"strategy\":null}"), mCallback);
        verify(mNavi).calculateDriveRoute("T", Collections.<String>emptyList(), 0);

        List<NaviLatLng> start = Collections.singletonList(new NaviLatLng(39.9, 116.3));
        List<NaviLatLng> end = Collections.singletonList(new NaviLatLng(39.8, 116.4));
        // Coordinate lists: start and end each hold one point; absent wayPoints become an empty
        // list and the strategy defaults to 10.
        mModule.calculateDriveRoute(Host.json("{\"start\":[{\"latitude\":39.9,\"longitude\":116.3}],\"end\":[{\"latitude\":39.8,\"longitude\":116.4}]}"), mCallback);
        verify(mNavi).calculateDriveRoute(start, end, Collections.<NaviLatLng>emptyList(), 10);
        // With no start, the end-only overload receives end and wayPoints, again with strategy 10.
        mModule.calculateDriveRoute(Host.json("{\"end\":[{\"latitude\":39.8,\"longitude\":116.4}],\"wayPoints\":[{\"latitude\":39.9,\"longitude\":116.3}]}"), mCallback);
        verify(mNavi).calculateDriveRoute(end, start, 10);
        // This coordinate overload was never stubbed, so the callback receives the mock's default
        // false.
        assertEquals(false, mCallback.last());
    }

    @Test
    public void walkRideAndEleBikeRoutesByPoiOrCoordinates() {
        // Strategy 1 maps to TravelStrategy.MULTIPLE, while the ride call with no strategy gets
        // SINGLE.
        when(mNavi.calculateWalkRoute(any(NaviPoi.class), any(NaviPoi.class), any())).thenReturn(true);
        String pois = "{\"fromPoi\":" + POI_A + ",\"toPoi\":" + POI_B + ",\"strategy\":1}";
        mModule.calculateWalkRoute(Host.json(pois), mCallback);
        verify(mNavi).calculateWalkRoute(any(NaviPoi.class), any(NaviPoi.class), eq(TravelStrategy.MULTIPLE));
        assertEquals(true, mCallback.last());
        mModule.calculateRideRoute(Host.json("{\"fromPoi\":" + POI_A + ",\"toPoi\":" + POI_B + "}"), mCallback);
        verify(mNavi).calculateRideRoute(any(NaviPoi.class), any(NaviPoi.class), eq(TravelStrategy.SINGLE));
        mModule.calculateEleBikeRoute(Host.json(pois), mCallback);
        verify(mNavi).calculateEleBikeRoute(any(NaviPoi.class), any(NaviPoi.class), eq(TravelStrategy.MULTIPLE));

        NaviLatLng start = new NaviLatLng(39.9, 116.3);
        NaviLatLng end = new NaviLatLng(39.8, 116.4);
        String both = "{\"start\":{\"latitude\":39.9,\"longitude\":116.3},\"end\":{\"latitude\":39.8,\"longitude\":116.4}}";
        String endOnly = "{\"end\":{\"latitude\":39.8,\"longitude\":116.4}}";
        // Each mode takes single start and end objects rather than lists; with end only, the
        // one-argument overload is chosen.
        mModule.calculateWalkRoute(Host.json(both), mCallback);
        mModule.calculateWalkRoute(Host.json(endOnly), mCallback);
        mModule.calculateRideRoute(Host.json(both), mCallback);
        mModule.calculateRideRoute(Host.json(endOnly), mCallback);
        mModule.calculateEleBikeRoute(Host.json(both), mCallback);
        mModule.calculateEleBikeRoute(Host.json(endOnly), mCallback);
        verify(mNavi).calculateWalkRoute(start, end);
        verify(mNavi).calculateWalkRoute(end);
        verify(mNavi).calculateRideRoute(start, end);
        verify(mNavi).calculateRideRoute(end);
        verify(mNavi).calculateEleBikeRoute(start, end);
        verify(mNavi).calculateEleBikeRoute(end);

        // reCalculateRoute passes its strategy through and sends back the SDK's boolean.
        when(mNavi.reCalculateRoute(3)).thenReturn(true);
        mModule.reCalculateRoute(3, mCallback);
        assertEquals(true, mCallback.last());
    }

    @Test
    public void malformedRouteInputAnswersFalseAndBadLocationIsIgnored() {
        // Empty options, null options and a fromPoi without toPoi each answer false through the
        // callback, in that order.
        mModule.calculateDriveRoute(Host.json("{}"), mCallback);
        mModule.calculateWalkRoute(null, mCallback);
        mModule.calculateEleBikeRoute(Host.json("{\"fromPoi\":" + POI_A + "}"), mCallback);
        assertEquals(Arrays.asList(false, false, false), mCallback.received);
        // A location that lacks latitude is not forwarded to setExtraGPSData at all.
        mModule.setExtraGPSData(1, Host.json("{\"longitude\":116.3}"));
        verify(mNavi, never()).setExtraGPSData(anyInt(), any());
    }

    @Test
    public void independentRouteKeepsItsPathGroupForStartNaviWithPath() {
        // Before any independent calculation has succeeded there is no stored path group, and the
        // callback receives null.
        mModule.startNaviWithPath(1, mCallback);
        assertNull(mCallback.last());

        // The navi listener and the route call both use mCallback, so the success event lands in
        // the same record either way.
        mModule.addAMapNaviListener(mCallback);
        when(mNavi.independentCalculateRoute(any(), any(), anyList(), anyInt(), anyInt(), any())).thenReturn(true);
        mModule.independentCalculateRoute(Host.json("{\"fromPoi\":" + POI_A + ",\"toPoi\":" + POI_B + "}"), mCallback);
        assertEquals(true, mCallback.last());
        ArgumentCaptor<AMapNaviIndependentRouteListener> captor = ArgumentCaptor.forClass(AMapNaviIndependentRouteListener.class);
        // The independent route gets strategy 10 by default and 1 as the argument before the
        // listener.
        verify(mNavi).independentCalculateRoute(any(NaviPoi.class), any(NaviPoi.class), anyList(), eq(10), eq(1), captor.capture());

        AMapNaviPathGroup group = mock(AMapNaviPathGroup.class);
        // The captured listener reports success as the SDK would; the module keeps the group it
        // receives for later.
        captor.getValue().onIndependentCalculateSuccess(group);
        assertEquals("onIndependentCalculateSuccess", mCallback.lastEvent().getString("type"));
        when(mNavi.startNaviWithPath(1, group)).thenReturn(true);
        // The module selects route index 2 on the stored group; the callback's true shows it then
        // called startNaviWithPath with 1 and that group, the only stubbed combination.
        mModule.startNaviWithPath(2, mCallback);
        verify(group).selectRouteWithIndex(2);
        assertEquals(true, mCallback.last());
    }

    @Test
    public void navigationControlPassesThrough() {
        // startNavi returns the SDK's result and also sends it through the callback.
        when(mNavi.startNavi(anyInt())).thenReturn(true);
        assertTrue(mModule.startNavi(2, mCallback));
        mModule.startGPSNavi(mCallback);
        mModule.startEmulatorNavi(mCallback);
        // Between them startGPSNavi and startEmulatorNavi call startNavi once with 2 and once with
        // 1, added to the direct startNavi(2).
        verify(mNavi, times(2)).startNavi(2);
        verify(mNavi).startNavi(1);
        assertEquals(Arrays.asList(true, true, true), mCallback.received);

        AMapNaviPath path = new AMapNaviPath();
        HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
        paths.put(7, path);
        when(mNavi.getNaviPaths()).thenReturn(paths);
        // getNaviPath looks up ID 7 in getNaviPaths and sends a JSONObject built from that path.
        mModule.getNaviPath(7, mCallback);
        assertTrue(mCallback.last() instanceof JSONObject);

        // Only carNumber is asserted on the captured AMapCarInfo; carType is sent as the string
        // "1".
        mModule.setCarInfo(Host.json("{\"carNumber\":\"京A12345\",\"carType\":\"1\"}"));
        ArgumentCaptor<AMapCarInfo> carInfo = ArgumentCaptor.forClass(AMapCarInfo.class);
        verify(mNavi).setCarInfo(carInfo.capture());
        assertEquals("京A12345", carInfo.getValue().getCarNumber());

        mModule.pauseNavi();
        mModule.resumeNavi();
        mModule.stopNavi();
        // 12345678901 exceeds int's maximum of 2147483647, so this shows the path ID travels as a
        // long without truncation.
        mModule.selectMainPathID(12345678901L);
        mModule.selectRouteId(3);
        mModule.refreshNaviInfo();
        mModule.readNaviInfo();
        mModule.readTrafficInfo(4);
        mModule.switchParallelRoad(1);
        mModule.setMultipleRouteNaviMode(true);
        mModule.strategyConvert(true, false, true, false, true);
        mModule.setAMapNaviOnlineCarHailingType(2);
        // Type 2 maps to TRANSPORT and type 5 ends up as NONE.
        mModule.setAMapNaviOnlineCarHailingType(5);
        verify(mNavi).pauseNavi();
        verify(mNavi).resumeNavi();
        verify(mNavi).stopNavi();
        verify(mNavi).selectMainPathID(12345678901L);
        verify(mNavi).selectRouteId(3);
        verify(mNavi).refreshNaviInfo();
        verify(mNavi).readNaviInfo();
        verify(mNavi).readTrafficInfo(4);
        verify(mNavi).switchParallelRoad(1);
        verify(mNavi).setMultipleRouteNaviMode(true);
        verify(mNavi).strategyConvert(true, false, true, false, true);
        verify(mNavi).setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
        verify(mNavi).setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
    }

    @Test
    public void aimlessModeAndItsEvents() {
        // The module's aimless wrapper forwards updateAimlessModeStatistics as an event whose data
        // carries aimlessModeTime.
        mModule.addAimlessModeListener(mCallback);
        ArgumentCaptor<AimlessModeListener> captor = ArgumentCaptor.forClass(AimlessModeListener.class);
        verify(mNavi).addAimlessModeListener(captor.capture());
        AimLessModeStat stat = mock(AimLessModeStat.class);
        when(stat.getAimlessModeTime()).thenReturn(600);
        captor.getValue().updateAimlessModeStatistics(stat);
        assertEquals("updateAimlessModeStatistics", mCallback.lastEvent().getString("type"));
        assertEquals(600, mCallback.lastEvent().getJSONObject("data").getIntValue("aimlessModeTime"));

        mModule.startAimlessMode(3);
        mModule.stopAimlessMode();
        mModule.removeAimlessModeListener();
        verify(mNavi).startAimlessMode(3);
        verify(mNavi).stopAimlessMode();
        // Removal unregisters the same wrapper instance the add registered.
        verify(mNavi).removeAimlessModeListener(captor.getValue());
    }

    @Test
    public void parallelRoadEventsUntilRemoved() {
        mModule.addParallelRoadListener(mCallback);
        ArgumentCaptor<ParallelRoadListener> captor = ArgumentCaptor.forClass(ParallelRoadListener.class);
        verify(mNavi).addParallelRoadListener(captor.capture());
        // An empty status object is enough for the wrapper to emit a notifyParallelRoad event.
        captor.getValue().notifyParallelRoad(new AMapNaviParallelRoadStatus());
        assertEquals("notifyParallelRoad", mCallback.lastEvent().getString("type"));
        mModule.removeParallelRoadListener();
        // As with the aimless listener, removal passes back the exact wrapper that was registered.
        verify(mNavi).removeParallelRoadListener(captor.getValue());
    }

    @Test
    public void voiceAndGps() {
        // The mock answers true for each query, and the assertions show each module method returns
        // the SDK's value directly rather than through a callback.
        when(mNavi.playTTS("hello", true)).thenReturn(true);
        when(mNavi.isGpsReady()).thenReturn(true);
        when(mNavi.startGPS()).thenReturn(true);
        when(mNavi.stopGPS()).thenReturn(true);
        when(mNavi.getIsUseExtraGPSData()).thenReturn(true);
        // isTtsPlaying and setTtsPlaying are static on AMapNavi, so they are stubbed and verified
        // through mStatics, not mNavi.
        mStatics.when(AMapNavi::isTtsPlaying).thenReturn(true);
        assertTrue(mModule.playTTS("hello", true));
        assertTrue(mModule.isGpsReady());
        assertTrue(mModule.startGPS());
        assertTrue(mModule.stopGPS());
        assertTrue(mModule.getIsUseExtraGPSData());
        assertTrue(mModule.isTtsPlaying());
        mModule.setTtsPlaying(false);
        mStatics.verify(() -> AMapNavi.setTtsPlaying(false));

        mModule.setUseInnerVoice(true, false);
        mModule.startSpeak();
        mModule.stopSpeak();
        mModule.setIsUseExtraGPSData(true);
        verify(mNavi).setUseInnerVoice(true, false);
        verify(mNavi).startSpeak();
        verify(mNavi).stopSpeak();
        verify(mNavi).setIsUseExtraGPSData(true);

        // Taking the time before the call lets the test show the Location is stamped from the
        // clock at call time, since the JSON carries no time.
        long before = System.currentTimeMillis();
        // Accuracy 5, speed 3.5 and bearing 90 go into the Location alongside the coordinates;
        // longitude comes back as 116.3.
        mModule.setExtraGPSData(2, Host.json("{\"latitude\":39.9,\"longitude\":116.3,\"accuracy\":5,\"speed\":3.5,\"bearing\":90}"));
        ArgumentCaptor<Location> location = ArgumentCaptor.forClass(Location.class);
        verify(mNavi).setExtraGPSData(eq(2), location.capture());
        assertEquals(116.3, location.getValue().getLongitude(), 1e-9);
        assertEquals(5f, location.getValue().getAccuracy(), 0f);
        assertEquals(3.5f, location.getValue().getSpeed(), 0f);
        assertTrue(location.getValue().getTime() >= before);
    }

    @Test
    public void settingsPassThrough() {
        // Each setter forwards its value to the same-named SDK method unchanged.
        mModule.setBroadcastMode(2);
        mModule.setCameraInfoUpdateEnabled(true);
        mModule.setConnectionTimeout(3000);
        mModule.setControlMusicVolumeMode(1);
        mModule.setEmulatorNaviSpeed(80);
        mModule.setListenToVoiceDuringCall(true);
        mModule.setServiceAreaDetailsEnable(true);
        mModule.setSoTimeout(4000);
        mModule.setTrafficInfoUpdateEnabled(false);
        mModule.setTrafficStatusUpdateEnabled(true);
        verify(mNavi).setBroadcastMode(2);
        verify(mNavi).setCameraInfoUpdateEnabled(true);
        verify(mNavi).setConnectionTimeout(3000);
        verify(mNavi).setControlMusicVolumeMode(1);
        verify(mNavi).setEmulatorNaviSpeed(80);
        verify(mNavi).setListenToVoiceDuringCall(true);
        verify(mNavi).setServiceAreaDetailsEnable(true);
        verify(mNavi).setSoTimeout(4000);
        verify(mNavi).setTrafficInfoUpdateEnabled(false);
        verify(mNavi).setTrafficStatusUpdateEnabled(true);
        // This passing means setUp, the privacy calls included, and the ten setters touch the mock
        // only through the calls verified above.
        verifyNoMoreInteractions(mNavi);
    }
}
