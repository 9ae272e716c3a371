/*
 * Defines the analytics events reported when an alarm rings or is snoozed;
 * AnalyticsApplication.sendHit copies a constant's category, action and label into one event hit
 * sent on the custom tracker.
 */
package com.alvelix.solidalarmextcore.analytics;

public enum AlarmHit {

    /**
     * Every constant uses category ALARM_ACTIVITY and an action equal to its own name, so reports
     * group under one category and tell events apart by action.
     */
    TURNOFF_MODE_MATH("ALARM_ACTIVITY", "TURNOFF_MODE_MATH", "Count of alarms rings with TURNOFF_MODE_MATH."),
    TURNOFF_MODE_MAZE("ALARM_ACTIVITY", "TURNOFF_MODE_MAZE", "Count of alarms rings with TURNOFF_MODE_MAZE."),
    TURNOFF_MODE_CAMERA("ALARM_ACTIVITY", "TURNOFF_MODE_CAMERA", "Count of alarms rings with TURNOFF_MODE_CAMERA."),
    TURNOFF_MODE_NO("ALARM_ACTIVITY", "TURNOFF_MODE_NO", "Count of alarms rings with TURNOFF_MODE_NO."),
    ALARM_MODE_CALM("ALARM_ACTIVITY", "ALARM_MODE_CALM", "Count of alarms rings with ALARM_MODE_CALM."),
    ALARM_MODE_EXTREME("ALARM_ACTIVITY", "ALARM_MODE_EXTREME", "Count of alarms rings with ALARM_MODE_EXTREME."),
    ALARM_MODE_INFO("ALARM_ACTIVITY", "ALARM_MODE_INFO", "Count of alarms rings with ALARM_MODE_INFO."),
    ALARM_MODE_CUSTOM("ALARM_ACTIVITY", "ALARM_MODE_CUSTOM", "Count of alarms rings with ALARM_MODE_CUSTOM."),
    SNOOZE_HIT("ALARM_ACTIVITY", "SNOOZE_HIT", "Total count of snoozes");

    private String category;
    private String action;
    private String label;

    /**
     * Values are fixed per constant, and the getters below hand them unchanged to sendHit.
     */
    AlarmHit(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;

    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }
}
