/*
 * Names the screens reported as view hits; sendScreen sets the constant's screen name on the
 * custom tracker before sending, and each name matches its constant.
 */
package com.alvelix.solidalarmextcore.analytics;

public enum AlarmScreen {
    FRAGMENT_ALARM_MODE_CHOOSER("FRAGMENT_ALARM_MODE_CHOOSER"),
    FRAGMENT_DISABLE_MODE_CHOOSER("FRAGMENT_DISABLE_MODE_CHOOSER"),
    FRAGMENT_EDIT_ALARM("FRAGMENT_EDIT_ALARM"),
    FRAGMENT_NEW_ALARM("FRAGMENT_NEW_ALARM"),
    FRAGMENT_ALARM_RINGING("FRAGMENT_ALARM_RINGING"),
    FRAGMENT_DISABLE_MODE_MATH("FRAGMENT_DISABLE_MODE_MATH"),
    FRAGMENT_DISABLE_MODE_MAZE("FRAGMENT_DISABLE_MODE_MAZE"),
    FRAGMENT_DISABLE_MODE_CAMERA("FRAGMENT_DISABLE_MODE_CAMERA");

    private String name;

    /**
     * The given string becomes the name returned by getScreenName.
     */
    AlarmScreen(String screenName) {
        this.name = screenName;
    }

    public String getScreenName() {
        return name;
    }
}
