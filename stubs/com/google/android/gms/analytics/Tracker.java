// Stand-in for Google Play services analytics: a tracker that writes each hit to the Android log
// under its tracking id; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "hit tracker=" + trackingId + " screen=" + screenName
                + " adid=" + advertisingIdCollection + " " + params);
    }
}
