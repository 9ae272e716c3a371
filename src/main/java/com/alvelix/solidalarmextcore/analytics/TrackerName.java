package com.alvelix.solidalarmextcore.analytics;

/**
 * Enum class used for specifying which tracker to use.
 */
public enum TrackerName {
    /**
     * Built from getApplicationTrackerResId. It is the only tracker that sendScreen and sendHit
     * use.
     */
    CUSTOM_XML_TRACKER, // Custom app tracker
    SIMPLE_TRACKER // Global tracker
}
