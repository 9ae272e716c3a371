/*
 * Tracking IDs per app; getTracker builds SIMPLE_TRACKER from the ID of the constant the subclass
 * returns.
 */
package com.alvelix.solidalarmextcore.analytics;

public enum TrackedApplication {
    SAL_EXTENDED("UA-00000000-3"),
    SAL_SIMPLE("UA-00000000-2"),
    SAL_ALL("UA-00000000-1");

    private String trackerId;

    TrackedApplication(String trackerId) {
        this.trackerId = trackerId;
    }

    public String getTrackerId() {
        return this.trackerId;
    }
}
