// Stand-in for the uni-app host (io.dcloud), which is not served anywhere: only the members this plug-in calls.
package io.dcloud;

import android.app.Activity;

/** The host's main activity. */
public class PandoraEntryActivity extends Activity {
}
