package com.alvelix.solidalarmextcore.analytics;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * This is simple class which is extendable for any other application extensions.
 * It provides tracking and screen view mechanism which contains in getTracker method
 */
public abstract class AnalyticsApplication extends Application {

    private static final String TAG = "AnalyticsApplication";
    /**
     * Filled lazily, with at most one tracker per TrackerName. It is read and written only inside
     * the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Get custom tracker associated with currently initialised app.
     *
     * @return Google Tracker
     */
    public Tracker getCustomTracker() {
        return getTracker(TrackerName.CUSTOM_XML_TRACKER);
    }

    /**
     * Get general tracker covering multiple apps.
     *
     * @return Google tracker
     */
    public Tracker getApplicationTracker() {
        return getTracker(TrackerName.SIMPLE_TRACKER);
    }

    /**
     * Get synchronized tracker.
     *
     * @param trackerId Costant enum
     * @return Google tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // The lock makes sure concurrent first calls create and cache only one tracker per name.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker t;
            if (trackerId == TrackerName.CUSTOM_XML_TRACKER) {
                // The custom tracker comes from the subclass's resource id. The other comes from
                // the subclass's TrackedApplication id string.
                t = analytics.newTracker(getApplicationTrackerResId());
            } else {
                t = analytics.newTracker(getTrackedApplicationObject().getTrackerId());
            }
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    protected abstract int getApplicationTrackerResId();

    protected abstract TrackedApplication getTrackedApplicationObject();

    /**
     * Report screen opening event.
     *
     * @param screen
     */
    public void sendScreen(AlarmScreen screen) {
        // Any failure is logged and dropped, so reporting a screen never throws to the caller.
        try {
            Tracker t = getCustomTracker();
            t.setScreenName(screen.getScreenName());
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Reports the hit as an event on the custom tracker. Errors are swallowed as in sendScreen.
     */
    public void sendHit(AlarmHit hit) {
        try {
            Tracker t = getCustomTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(hit.getCategory())
                    .setAction(hit.getAction())
                    .setLabel(hit.getLabel())
                    .build());
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

}
