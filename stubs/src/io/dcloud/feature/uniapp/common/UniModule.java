// Stand-in for the uni-app host (io.dcloud), which is not served anywhere: only the members this plug-in calls.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    /** The host sets both fields to the same instance. */
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    public void onActivityDestroy() {
    }
}
