/*
 * Checks NotificationUtil.buildNotification on the Robolectric application. Title and text come
 * from the options object when given and fall back to defaults when absent, the channel ID equals
 * the package name, and a host that targets Android 12 must get an immutable content intent.
 */
package com.velrotor.amap.loc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.velrotor.amap.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The background-location notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    @Test
    public void buildsWithTheOptionsTextOrTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // lightColor is passed in but not asserted; only title, text and channel ID are checked
        // for the custom case.
        Notification custom = NotificationUtil.buildNotification(context, Host.json("{\"contentTitle\":\"Trip\",\"contentText\":\"Tracking\",\"lightColor\":\"#FF0000\"}"));
        assertEquals("Trip", custom.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tracking", custom.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getPackageName(), custom.getChannelId());

        Notification plain = NotificationUtil.buildNotification(context, Host.json("{}"));
        // This test app's label is no string resource, so the default name stands in for it.
        assertEquals("", NotificationUtil.getAppName(context));
        // With an empty options object both the title and the text take their built-in default
        // strings.
        assertEquals("应用", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在后台运行", plain.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void buildsForAHostThatTargetsAndroid12() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the application's targetSdkVersion is raised to S here; the assertion is that the
        // content intent then reports itself immutable.
        context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.S;
        Notification notification = NotificationUtil.buildNotification(context, Host.json("{}"));
        assertTrue(notification.contentIntent.isImmutable());
    }
}
