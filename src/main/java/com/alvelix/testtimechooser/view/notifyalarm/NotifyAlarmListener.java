/*
 * Host callback used to open the screen for setting a new alarm.
 */
package com.alvelix.testtimechooser.view.notifyalarm;

public interface NotifyAlarmListener {
    void showSetAlarmFragment();
}
