/*
 * Ties a frame layout to the lifecycle of the activity found by unwrapping its context, and
 * forwards that activity's resume, pause, save-state and destroy events to overridable hooks. The
 * constructor registers one callbacks object with the Application. The Application reports every
 * activity in the process, so each callback first compares against the stored activity. The
 * default save-state hook keeps the outgoing bundle, and getSavedInstanceState returns it until
 * the next save.
 */
package com.velrotor.amap.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that follows the lifecycle of the activity it lives in and passes it on to its
 * hooks. Listening stops once the activity is destroyed.
 */
public class GaodeBaseView extends FrameLayout {
    private Bundle mSavedInstanceState = null;
    private Activity mActivity = null;

    /**
     * Anonymous, so it holds a reference to this view; the Application keeps it until
     * onActivityDestroyed unregisters it.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Identity check: events from other activities in the same process are ignored.
            if (activity == mActivity) {
                GaodeBaseView.this.onActivityResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == mActivity) {
                GaodeBaseView.this.onActivityPaused();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (activity == mActivity) {
                GaodeBaseView.this.onActivitySaveInstanceState(outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == mActivity) {
                // Unregistered before the hook runs so no later event can reach a view whose
                // activity is gone.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                GaodeBaseView.this.onActivityDestroyed();
            }
        }
    };

    public GaodeBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Null when no Activity sits in the wrapper chain, for example with an application
        // context; then nothing is registered and no hook ever fires.
        mActivity = findActivity(context);
        if (mActivity != null) {
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
    }

    private static Activity findActivity(Context context) {
        // Walks base contexts, since a view can be given a wrapper around the activity; stops at
        // the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The state the activity saved last, or null for a new view.
     */
    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    public void onActivityResumed() {
    }

    public void onActivityPaused() {
    }

    public void onActivityDestroyed() {
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        // An override that skips super leaves getSavedInstanceState null.
        mSavedInstanceState = outState;
    }
}
