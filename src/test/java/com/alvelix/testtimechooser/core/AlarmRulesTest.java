/*
 * Checks with Robolectric the rules that scheduling and ringing rest on.
 * BootService.nextOccurrence is fed fixed 2026 instants. AlarmMessagesHandler is driven by hand
 * with start and stop messages over database rows flagged as ringing. AlarmControlService is
 * started with no ringing row, and AlarmPreferences is built per mode over edited default
 * preferences. The tests share the application's database and preferences through the
 * AppTestSupport helpers.
 */
package com.alvelix.testtimechooser.core;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.alvelix.testtimechooser.model.AlarmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import static com.alvelix.testtimechooser.AppTestSupport.insertAlarm;
import static com.alvelix.testtimechooser.AppTestSupport.quitSoundThreads;
import static com.alvelix.testtimechooser.AppTestSupport.timeAt;
import static com.alvelix.testtimechooser.AppTestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules scheduling and ringing rest on: next occurrence, mode priority, per-mode settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clearing first zeroes the milliseconds and every unset field, so two calls with the same
     * arguments give equal millis and assertEquals can compare instants exactly. The month takes a
     * zero-based Calendar constant.
     */
    private static long at(int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, month, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    @Test
    public void nextOccurrenceTakesHourAndMinuteOnTheNextAllowedDay() {
        // Wednesday 16 December 2026, 10:00.
        long now = at(Calendar.DECEMBER, 16, 10, 0, 0);
        // Only the hour and minute of the stored time count. With no day set in the mask, 9:00 has
        // already passed at 10:00 today, so the result is 9:00 tomorrow.
        long storedLongAgo = at(Calendar.MARCH, 2, 9, 0, 0);
        assertEquals(at(Calendar.DECEMBER, 17, 9, 0, 0), BootService.nextOccurrence(storedLongAgo, "0000000", now));
        // The stored seconds are dropped, so 11:30:45 gives 11:30:00 today, which is still ahead
        // of now.
        assertEquals(at(Calendar.DECEMBER, 16, 11, 30, 0),
                BootService.nextOccurrence(at(Calendar.MARCH, 2, 11, 30, 45), "0000000", now));
        // A time equal to now, 10:00 here, counts as passed and moves to the next day.
        assertEquals(at(Calendar.DECEMBER, 17, 10, 0, 0),
                BootService.nextOccurrence(at(Calendar.MARCH, 2, 10, 0, 0), "0000000", now));
        // Index 0 is Sunday; index 3, Wednesday, has passed today, so it is next week's.
        assertEquals(at(Calendar.DECEMBER, 20, 9, 0, 0), BootService.nextOccurrence(storedLongAgo, "1000000", now));
        assertEquals(at(Calendar.DECEMBER, 23, 9, 0, 0), BootService.nextOccurrence(storedLongAgo, "0001000", now));
        // With Sunday and Saturday set, Saturday 19 December comes before Sunday 20, so the
        // nearest set day wins.
        assertEquals(at(Calendar.DECEMBER, 19, 9, 0, 0), BootService.nextOccurrence(storedLongAgo, "1000001", now));
    }

    /**
     * Inserts one enabled every-day row per given mode and flags each one as ringing. Rows are
     * never removed, so each call adds to the rows already in the database.
     */
    private void ringing(int... modes) {
        for (int mode : modes) {
            long id = insertAlarm(app, timeAt(7, 0), "1111111", 1, mode, 0);
            update(app, id, "isringing", 1);
        }
    }

    @Test
    public void theHighestPriorityModeOfTheRingingAlarmsRings() {
        // Every media source reports a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare the alarm sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmMessagesHandler handler = new AlarmMessagesHandler(app, Looper.getMainLooper());
        // The two arrays pair by index: the modes set ringing, then the mode expected to ring.
        // Together they show 0 over 2 and 3, 3 over 2, and 1 over 0 and 2. Each round adds rows on
        // top of the last, so round two can expect 3 only if the previous stop left the earlier
        // rows no longer ringing.
        int[][] rows = {{2, 0, 3}, {3, 2}, {2, 0, 1}, {2}};
        int[] rings = {0, 3, 1, 2};
        for (int i = 0; i < rows.length; i++) {
            ringing(rows[i]);
            handler.handleMessage(Message.obtain(handler, AlarmMessagesHandler.MSG_START_ALARM));
            // The started ringing screen carries the chosen mode as its prefId extra, matching the
            // global mode just set.
            assertEquals(rings[i], AlarmPreferences.getAlarmMode());
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(rings[i], screen.getIntExtra("prefId", -1));
            handler.handleMessage(Message.obtain(handler, AlarmMessagesHandler.MSG_STOP_ALARM));
        }
        quitSoundThreads();
    }

    @Test
    public void serviceStartedWithNothingRingingStopsAtOnce() {
        insertAlarm(app, timeAt(7, 0), "1111111", 1, 0, 0);
        // The command carries flags 0 and start id 1. The enabled row is not ringing, so the
        // service stops itself, leaves the foreground and opens no screen.
        ServiceController<AlarmControlService> control = Robolectric.buildService(AlarmControlService.class)
                .create().startCommand(0, 1);
        assertTrue(shadowOf(control.get()).isStoppedBySelf());
        assertTrue(shadowOf(control.get()).isForegroundStopped());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachModeReadsItsOwnSettingsAndFixesTheRest() {
        // commit writes before returning, so the AlarmPreferences objects built below see these
        // values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_ewu_enabled3", false).putBoolean("pref_swu_enabled3", false)
                .putString("pref_we_limit2", "6").putString("pref_sl_limit2", "5").commit();
        AlarmPreferences custom = new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_CUSTOM);
        // At least one wake-up phase stays: both come back on.
        assertTrue(custom.isEasyWakeUpEnabled() && custom.isHardWakeUpEnabled());

        // The information mode gives the snooze limit of 5 written above, no disablers, and both
        // the disabler and the hard wake-up off.
        AlarmPreferences info = new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_INFO);
        assertEquals(0, info.getDisablersCount());
        assertEquals(5, info.getSnoozesLimit());
        assertFalse(info.isDisablerEnabled() || info.isHardWakeUpEnabled());

        // The extreme mode gives fixed values here: no easy wake-up, four disablers and three
        // snoozes.
        AlarmPreferences extreme = new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_EXTREME);
        assertFalse(extreme.isEasyWakeUpEnabled());
        assertEquals(4, extreme.getDisablersCount());
        assertEquals(3, extreme.getSnoozesLimit());
    }
}
