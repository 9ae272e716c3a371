/*
 * Supplies the analytics base class with the tracker configuration resource and the
 * tracked-application constant for this app.
 */
package com.alvelix.testtimechooser;

import com.alvelix.solidalarmextcore.analytics.AnalyticsApplication;
import com.alvelix.solidalarmextcore.analytics.TrackedApplication;

public class AlarmApplication extends AnalyticsApplication {

    @Override
    protected int getApplicationTrackerResId() {
        return R.xml.app_tracker;
    }

    @Override
    protected TrackedApplication getTrackedApplicationObject() {
        return TrackedApplication.SAL_EXTENDED;
    }

}
