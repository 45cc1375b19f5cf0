package com.velrotor.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.velrotor.amap.Host;
import com.velrotor.amap.navi.onenavi.GaodeOneNaviModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Privacy consent on the real SDK: without consent there is no navi instance, so the manager
 * answers null; with it the SDK answers (false here, where AMap's engine and servers are absent).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Test
    public void naviAnswersOnlyAfterConsentFromEitherModule() {
        Activity activity = Host.activity();
        GaodeNaviModule navi = Host.bind(new GaodeNaviModule(), activity);
        GaodeOneNaviModule oneNavi = Host.bind(new GaodeOneNaviModule(), activity);
        Host.Callback callback = new Host.Callback();

        navi.destroy();
        navi.updatePrivacyShow(true, true);
        // Shown but not agreed still counts as no consent, so the manager answers null.
        navi.updatePrivacyAgree(false);
        navi.independentCalculateRoute(Host.json("{}"), callback);
        assertNull(callback.last());

        // Consent is given only through the one-stop module, yet navi answers below, so both
        // modules share the consent state.
        oneNavi.updatePrivacyShow(true, true);
        oneNavi.updatePrivacyAgree(true);
        navi.independentCalculateRoute(Host.json("{}"), callback);
        assertEquals(false, callback.last());
        navi.destroy();
    }
}
