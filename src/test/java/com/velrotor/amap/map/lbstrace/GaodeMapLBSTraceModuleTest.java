/*
 * Tests GaodeMapLBSTraceModule against a mocked LBSTraceClient. Each test swaps in the mock
 * through a static stub before binding the module, drives the module's public methods, captures
 * what the module hands to the client and then plays the client's callbacks by hand. Batch
 * correction is checked for the TraceLocation list the module builds and the events it forwards;
 * live trace is checked through start, status and stop.
 */
package com.velrotor.amap.map.lbstrace;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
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
import java.util.List;

/**
 * Trace correction and live trace. AMap's trace servers are absent, so
 * LBSTraceClient.getInstance hands out a mock and the tests play the SDK's listener calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeMapLBSTraceModuleTest {
    private MockedStatic<LBSTraceClient> mStatics;
    private LBSTraceClient mClient;
    private GaodeMapLBSTraceModule mModule;
    private Host.Callback mCallback;

    @Before
    public void setUp() {
        // The static mock is opened before the module is built, so whichever getInstance call the
        // module makes returns mClient.
        mStatics = mockStatic(LBSTraceClient.class);
        mClient = mock(LBSTraceClient.class);
        mStatics.when(() -> LBSTraceClient.getInstance(any())).thenReturn(mClient);
        mModule = Host.bind(new GaodeMapLBSTraceModule(), Host.activity());
        mCallback = new Host.Callback();
    }

    @After
    public void tearDown() {
        // Closing is required: Mockito refuses a second mockStatic of the same class on a thread
        // while one is still open, so the next test's setUp would fail.
        mStatics.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryProcessedTraceReportsProgressResultAndFailure() {
        // One JSON point with speed, bearing and time; the test reads back longitude 116.3 and
        // time 1000 from the TraceLocation the module built, so those keys must map onto those
        // fields.
        JSONArray locations = JSONArray.parseArray("[{\"latitude\":39.9,\"longitude\":116.3,\"speed\":5,\"bearing\":90,\"time\":1000}]");
        mModule.queryProcessedTrace(7, locations, LBSTraceClient.TYPE_AMAP, mCallback);
        ArgumentCaptor<List<TraceLocation>> sent = ArgumentCaptor.forClass(List.class);
        ArgumentCaptor<TraceListener> listener = ArgumentCaptor.forClass(TraceListener.class);
        // eq(7) and TYPE_AMAP show that the line ID and coordinate type pass straight through; the
        // captured listener is what the test calls next in place of the SDK.
        verify(mClient).queryProcessedTrace(eq(7), sent.capture(), eq(LBSTraceClient.TYPE_AMAP), listener.capture());
        assertEquals(116.3, sent.getValue().get(0).getLongitude(), 1e-9);
        assertEquals(1000L, sent.getValue().get(0).getTime());

        List<LatLng> points = Arrays.asList(new LatLng(39.9, 116.3), new LatLng(39.91, 116.31));
        listener.getValue().onTraceProcessing(7, 0, points);
        // onTraceProcessing becomes {lineID, index, segments}, with each LatLng flattened to its
        // latitude and longitude.
        assertEquals(Host.json("{\"type\":\"onTraceProcessing\",\"data\":{\"lineID\":7,\"index\":0,\"segments\":"
                + "[{\"latitude\":39.9,\"longitude\":116.3},{\"latitude\":39.91,\"longitude\":116.31}]}}"), mCallback.lastEvent());
        // Distance 1500 and waiting time 30 come out under the keys distance and waitingtime, and
        // the two points come out under linepoints.
        listener.getValue().onFinished(7, points, 1500, 30);
        JSONObject finished = mCallback.lastEvent().getJSONObject("data");
        assertEquals(1500, finished.getIntValue("distance"));
        assertEquals(30, finished.getIntValue("waitingtime"));
        assertEquals(2, finished.getJSONArray("linepoints").size());
        listener.getValue().onRequestFailed(7, "network error");
        assertEquals(Host.json("{\"type\":\"onRequestFailed\",\"data\":{\"lineID\":7,\"errorInfo\":\"network error\"}}"), mCallback.lastEvent());
        // Only the processing event keeps the JS callback alive, while finish and failure are each
        // sent once, which gives true, false, false in call order.
        assertEquals(Arrays.asList(true, false, false), mCallback.keptAlive);
    }

    @Test
    public void liveTraceReportsStatusUntilStopped() {
        // startTrace is verified with the module itself as the listener, which is why the test
        // calls onTraceStatus on the module directly.
        mModule.startTrace(mCallback);
        verify(mClient).startTrace(mModule);
        TraceLocation location = new TraceLocation(39.9, 116.3, 4f, 180f, 2000L);
        mModule.onTraceStatus(Collections.singletonList(location), Collections.singletonList(new LatLng(39.9, 116.3)), "success");
        JSONObject status = mCallback.lastEvent();
        // Live status payloads are flat: errorInfo, locations and rectifications sit at the top
        // level of what the callback receives, not under a data key.
        assertEquals("success", status.getString("errorInfo"));
        assertEquals(180f, status.getJSONArray("locations").getJSONObject(0).getFloatValue("bearing"), 0f);
        assertEquals(1, status.getJSONArray("rectifications").size());

        mModule.stopTrace();
        verify(mClient).stopTrace();
        // After stopTrace a late status is dropped, and the received count stays at the single
        // earlier event.
        mModule.onTraceStatus(Collections.singletonList(location), Collections.<LatLng>emptyList(), "late");
        assertEquals(1, mCallback.received.size());
    }
}
