/*
 * Callbacks that an alarm-disabling fragment uses to reach its host activity; the fragments shown
 * here call only onDisableAlarm.
 */
package com.alvelix.testtimechooser.view.disablers;

/*
 * Listener for classes that disables alarm.
 */
public interface InterfaceDisableAlarm {
    public void onDisableAlarm();

    public void showDisableFragment();

    public void showAlternativeDisableFragment();

    public void popFragment();

    public void snooze(boolean snoozesLeft);
}
