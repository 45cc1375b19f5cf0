/*
 * Builds a GaodeNaviComponent on a real Robolectric host activity and checks that its view turns
 * navigation-view callbacks into events on the listener. It also checks that the view tracks only
 * its own activity's lifecycle: saved state is kept as the very Bundle passed in, and destroying
 * the owning activity releases the map view.
 */
package com.velrotor.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.amap.api.navi.NaviSetting;
import com.velrotor.amap.Host;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The gaode-navi-view component, its view's events and the activity lifecycle it follows.
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeNaviComponentTest {

    @Test
    public void componentViewForwardsEventsAndFollowsItsActivity() {
        ActivityController<PandoraEntryActivity> controller = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        // Privacy show and agree are recorded on NaviSetting before the component and its view are
        // created.
        NaviSetting.updatePrivacyShow(controller.get(), true, true);
        NaviSetting.updatePrivacyAgree(controller.get(), true);
        GaodeNaviComponent component = new GaodeNaviComponent(new UniSDKInstance(controller.get()), new AbsVContainer(), new AbsComponentData());
        Host.Callback callback = new Host.Callback();
        component.setAMapNaviViewListener(callback);
        GaodeNaviView view = component.getHostView();
        // Setting the view as content places it in this activity's window, the activity whose
        // lifecycle it must follow.
        controller.get().setContentView(view);

        view.onNaviBackClick();
        // An event with no payload carries only type; onLockMap carries its boolean under data.
        assertEquals(Host.json("{\"type\":\"onNaviBackClick\"}"), callback.lastEvent());
        view.onLockMap(true);
        assertEquals(Host.json("{\"type\":\"onLockMap\",\"data\":true}"), callback.lastEvent());

        // A second activity's lifecycle is not this view's.
        Robolectric.buildActivity(PandoraEntryActivity.class).setup().pause().stop().destroy();
        assertNotNull(view.getMapNaviView());

        // A pause and resume with no save leaves getSavedInstanceState null; after
        // saveInstanceState it returns the same Bundle instance.
        controller.pause().resume();
        assertNull(view.getSavedInstanceState());
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state);
        assertSame(state, view.getSavedInstanceState());
        controller.stop().destroy();
        // Destroying the owning activity clears the map navi view, whereas the other activity's
        // destroy above left it in place.
        assertNull(view.getMapNaviView());
    }
}
