// Stand-in for the uni-app host (io.dcloud), which is not served anywhere: only the members this plug-in calls.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
