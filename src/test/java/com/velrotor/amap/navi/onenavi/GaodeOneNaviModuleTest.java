/*
 * Tests GaodeOneNaviModule against a mocked AmapNaviPage, so every page call the module makes is
 * recorded on mPage instead of reaching AMap's engine. setUp opens the static mock, binds the
 * module to a Robolectric activity and gives privacy consent, in that order, before any test runs.
 * One test checks that showRoute builds the page parameters from JSON and relays the SDK's
 * callback events as type/data objects. The other checks that markers are kept by id, changed in
 * place on update and removed one by one or all together.
 */
package com.velrotor.amap.navi.onenavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.navi.AMapNaviMarkerOptions;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.NaviLatLng;
import com.velrotor.amap.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The one-stop navigation page and its markers. The page needs AMap's engine, so
 * AmapNaviPage.getInstance hands out a mock.
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeOneNaviModuleTest {
    /**
     * Mockito static mocks are registered per thread and must be closed, or the next test's
     * mockStatic call fails; tearDown closes it.
     */
    private MockedStatic<AmapNaviPage> mStatics;
    private AmapNaviPage mPage;
    private Activity mActivity;
    private GaodeOneNaviModule mModule;

    @Before
    public void setUp() {
        mStatics = mockStatic(AmapNaviPage.class);
        mPage = mock(AmapNaviPage.class);
        // From here on, each AmapNaviPage.getInstance() call on this thread returns mPage.
        mStatics.when(AmapNaviPage::getInstance).thenReturn(mPage);
        mActivity = Host.activity();
        mModule = Host.bind(new GaodeOneNaviModule(), mActivity);
        // Consent is set as show first, then agree, before any test touches the page.
        mModule.updatePrivacyShow(true, true);
        mModule.updatePrivacyAgree(true);
    }

    @After
    public void tearDown() {
        // Runs while the static mock is still open, so any page calls it makes still land on
        // mPage.
        mModule.removeAllMarkers();
        mStatics.close();
    }

    @Test
    public void showRouteOpensThePageAndForwardsItsEvents() {
        Host.Callback callback = new Host.Callback();
        // naviType 1 is expected to come out as AmapNaviType.WALK, as the assertion two lines down
        // checks.
        mModule.showRoute(Host.json("{\"end\":{\"name\":\"Station\",\"coordinate\":{\"latitude\":39.9,\"longitude\":116.4}},\"naviType\":1}"), callback);
        ArgumentCaptor<AmapNaviParams> params = ArgumentCaptor.forClass(AmapNaviParams.class);
        ArgumentCaptor<INaviInfoCallback> events = ArgumentCaptor.forClass(INaviInfoCallback.class);
        verify(mPage).showRouteActivity(eq(mActivity), params.capture(), events.capture());
        assertEquals(AmapNaviType.WALK, params.getValue().getNaviType());
        assertEquals("Station", params.getValue().getEnd().getName());

        // Plays the SDK's part: the captured callback is fired directly, and the module must
        // forward each event as {type, data}.
        events.getValue().onCalculateRouteSuccess(new int[]{12});
        assertEquals(Host.json("{\"type\":\"onCalculateRouteSuccess\",\"data\":[12]}"), callback.lastEvent());
        events.getValue().onExitPage(1);
        assertEquals(Host.json("{\"type\":\"onExitPage\",\"data\":1}"), callback.lastEvent());

        mModule.exitRoute();
        verify(mPage).exitRouteActivity();
    }

    @Test
    public void markersAreKeptByIdUpdatedAndRemoved() {
        mModule.addMarker(Host.json("{\"id\":\"a\",\"position\":{\"latitude\":39.9,\"longitude\":116.4},\"title\":\"A\",\"zIndex\":2,\"hue\":120}"));
        mModule.addMarker(Host.json("{\"id\":\"b\",\"image\":\"" + pngDataUri() + "\",\"imageWidth\":20,\"imageHeight\":10}"));
        // A marker without an id never reaches the page, which is why exactly two addMarker calls
        // are verified.
        mModule.addMarker(Host.json("{\"title\":\"no id\"}"));
        ArgumentCaptor<AMapNaviMarkerOptions> added = ArgumentCaptor.forClass(AMapNaviMarkerOptions.class);
        verify(mPage, times(2)).addMarker(added.capture());
        AMapNaviMarkerOptions a = added.getAllValues().get(0);
        AMapNaviMarkerOptions b = added.getAllValues().get(1);
        assertEquals(new NaviLatLng(39.9, 116.4), a.getPosition());
        assertEquals("A", a.getTitle());
        assertEquals(2f, a.getzIndex(), 0f);
        // Image sizes are in density-independent units: at density 1.5, width 20 gives (int) 30.0
        // = 30 px and height 10 gives 15 px.
        float density = mActivity.getResources().getDisplayMetrics().density;
        assertEquals((int) (20 * density), b.getBitmapDescriptor().getWidth());
        assertEquals((int) (10 * density), b.getBitmapDescriptor().getHeight());

        // Kept to show that a title-only update reuses the icon, while a customView update builds
        // a new one.
        BitmapDescriptor icon = a.getBitmapDescriptor();
        mModule.updateMarker(Host.json("{\"id\":\"a\",\"title\":\"A2\"}"));
        // The update passes the same options object a, changed in place rather than replaced.
        verify(mPage).updateMarker(a);
        assertEquals("A2", a.getTitle());
        assertSame(icon, a.getBitmapDescriptor());
        mModule.updateMarker(Host.json("{\"id\":\"a\",\"customView\":{\"text\":\"Hi\",\"textColor\":\"#FFFFFF\",\"backgroundColor\":\"#0000FF\"}}"));
        assertNotSame(icon, a.getBitmapDescriptor());
        assertEquals(new NaviLatLng(39.9, 116.4), a.getPosition());

        // An unknown id reaches the page neither through update nor remove, as the final
        // interaction checks prove.
        mModule.updateMarker(Host.json("{\"id\":\"zz\",\"title\":\"unknown\"}"));
        mModule.removeMarker("zz");
        mModule.removeMarker("a");
        verify(mPage).removeMarker(a);
        mModule.removeAllMarkers();
        // Only b is left by now, since a was removed just above.
        verify(mPage).removeMarker(b);
        verify(mPage, times(2)).updateMarker(any());
        verifyNoMoreInteractions(mPage);
    }

    /**
     * Builds a real 4x4 PNG so the image path decodes actual bytes; NO_WRAP keeps the Base64 free
     * of line breaks inside the JSON string.
     */
    private static String pngDataUri() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
