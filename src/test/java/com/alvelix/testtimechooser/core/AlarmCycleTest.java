/*
 * Runs whole alarm cycles under Robolectric, with the test acting for the system at each hand-off.
 * It inserts rows through the provider, builds BootService and AlarmControlService from the
 * intents the app started, fires the shadow AlarmManager's alarms, and feeds the app's service
 * messages back one at a time. Scheduled alarms are matched to rows by PendingIntent request code,
 * which BootService sets to the row id. The @After step destroys whatever services a test built
 * and quits leftover sound threads.
 */
package com.alvelix.testtimechooser.core;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.alarm.AlarmActivity;
import com.alvelix.testtimechooser.view.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static com.alvelix.testtimechooser.AppTestSupport.insertAlarm;
import static com.alvelix.testtimechooser.AppTestSupport.quitSoundThreads;
import static com.alvelix.testtimechooser.AppTestSupport.row;
import static com.alvelix.testtimechooser.AppTestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduling, ringing, snoozing and turning an alarm off, the test playing the system. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCycleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * boot is set only by resumeMainActivity and control only by ring; stopServices skips
     * whichever one is still null.
     */
    private ServiceController<BootService> boot;
    private ServiceController<AlarmControlService> control;

    @Before
    public void mediaStack() {
        // Every media source reports a 1000 ms duration and prepares with no delay, so the sound
        // code can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServices() {
        // The control service is destroyed before the boot service, and sound threads are quit
        // last so the next test's media set-up starts without them.
        if (control != null) {
            control.destroy();
        }
        if (boot != null) {
            boot.destroy();
        }
        quitSoundThreads();
    }

    /** MainActivity resumes: BootReceiver starts BootService, which the test creates as the system does. */
    private void resumeMainActivity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        // Drains every service start that the activity set-up queued. Only the BootService start
        // is built, with create and then startCommand using startId 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(BootService.class.getName())) {
                boot = Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);
            }
        }
        assertNotNull(boot);
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(long id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the request code, which is the int cast of the row id that BootService
            // passes to PendingIntent.getBroadcast; null means nothing is scheduled for that id.
            if (shadowOf(alarm.operation).getRequestCode() == (int) id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Seconds and milliseconds are zeroed, as nextOccurrence does, so equality with triggerAtTime
     * is exact. For example, at(1, 7, 0) is tomorrow at 07:00:00.000.
     */
    private static long at(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Allows only the weekday daysAhead from today, at index DAY_OF_WEEK - 1 as BootService reads
     * it. If that day is a Wednesday, Calendar's 4, the mask is "0001000".
     */
    private static String maskFor(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        char[] mask = "0000000".toCharArray();
        mask[c.get(Calendar.DAY_OF_WEEK) - 1] = '1';
        return new String(mask);
    }

    @Test
    public void enabledAlarmsAreSetAtTheirNextOccurrenceAndDisabledOnesCancelled() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -5);
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // Five minutes ago today: a one-time alarm rings tomorrow, a repeating one on its next day.
        long oneTime = insertAlarm(app, now.getTimeInMillis(), "0000000", 1, 1, 0);
        long repeating = insertAlarm(app, now.getTimeInMillis(), maskFor(3), 1, 3, 0);
        long disabled = insertAlarm(app, now.getTimeInMillis(), "1111111", 0, 0, 0);
        resumeMainActivity();

        ShadowAlarmManager.ScheduledAlarm first = scheduled(oneTime);
        assertEquals(at(1, hour, minute), first.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        Intent fired = shadowOf(first.operation).getSavedIntent();
        assertEquals(AlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(oneTime, fired.getLongExtra("_id", 0));
        assertEquals(1, fired.getIntExtra("prefId", -1));
        assertEquals(at(3, hour, minute), scheduled(repeating).triggerAtTime);
        assertEquals(3, shadowOf(scheduled(repeating).operation).getSavedIntent().getIntExtra("prefId", -1));
        // The disabled row only gets a cancel, which leaves nothing scheduled under its id.
        assertNull(scheduled(disabled));

        // A change in the table reschedules: a later time, and a switched-off alarm is cancelled.
        update(app, oneTime, "time", at(0, 23, 59));
        update(app, repeating, "enabled", 0);
        // The updates reach BootService through its content observer on the main looper, so the
        // test waits for the cancel instead of checking at once.
        idleUntil(() -> scheduled(repeating) == null);
        // This mirrors nextOccurrence's strict after-now rule: once 23:59 today has passed, the
        // alarm moves to tomorrow at 23:59.
        long expected = at(0, 23, 59) > System.currentTimeMillis() ? at(0, 23, 59) : at(1, 23, 59);
        assertEquals(expected, scheduled(oneTime).triggerAtTime);
    }

    /** Fires the alarm the manager holds for this id and creates the service it starts. */
    private AlarmActivity ring(long id) {
        alarms.fireAlarm(scheduled(id));
        // Firing only delivers the broadcast, so the test waits until the row shows the alarm as
        // ringing.
        idleUntil(() -> row(app, id).getAsInteger("isringing") == 1);
        // The receiver keeps the device awake until the service has handled the start.
        PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(awake.isHeld());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmControlService.class.getName(), started.getComponent().getClassName());
        // The captured start intent is replayed into a newly built service with startId 1;
        // deliverToService later uses 2.
        control = Robolectric.buildService(AlarmControlService.class, started).create().startCommand(0, 1);
        idleUntil(() -> !awake.isHeld());
        // The next activity started must be the alarm screen; its intent builds the activity this
        // method returns.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
    }

    private AlarmSoundManagerThread soundThread() {
        // Private fields are read by reflection: first the service's handler, then that handler's
        // sound thread. This only works after ring has built the service.
        AlarmMessagesHandler handler = ReflectionHelpers.getField(control.get(), "handler");
        return ReflectionHelpers.getField(handler, "soundManager");
    }

    /** The service gets what AlarmActivity sent it, as the system would deliver it. */
    private int deliverToService() {
        // Consumes the oldest unread service start, so each call reads one message in order. Tests
        // clear the queue first wherever older starts would otherwise be read.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(AlarmControlService.class.getName(), sent.getComponent().getClassName());
        // startId 2 follows the 1 that ring used.
        control.withIntent(sent).startCommand(0, 2);
        return sent.getIntExtra(AlarmControlService.EXTRA_MSG, -1);
    }

    @Test
    public void firedAlarmRingsInTheForegroundAndOpensTheAlarmScreen() {
        long id = insertAlarm(app, at(0, 7, 0), "1111111", 1, 1, 0);
        resumeMainActivity();
        long firedAt = System.currentTimeMillis();
        AlarmActivity activity = ring(id);

        assertEquals(1, (int) row(app, id).getAsInteger("isringing"));
        assertEquals(app.getString(R.string.alarm_ringing),
                shadowOf(shadowOf(control.get()).getLastForegroundNotification()).getContentTitle());
        assertTrue(soundThread().isAlive());
        assertEquals(1, soundThread().getAlarmMode());
        assertTrue(activity.findViewById(R.id.btnStopAlarm).isShown());
        assertTrue(activity.findViewById(R.id.btnDelayAlarm).isShown());
        // The re-broadcast 10 s ahead, under the same request code.
        long again = scheduled(id).triggerAtTime - firedAt;
        assertTrue(again >= 10000 && again < 11000);
    }

    @Test
    public void snoozeCountsDownThenReportsSnoozesFinished() {
        // Without the warning beep the calm mode's easy sound starts at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_wb_enabled0", false).commit();
        long id = insertAlarm(app, at(0, 7, 0), "1111111", 1, 0, 0);
        resumeMainActivity();
        AlarmActivity activity = ring(id);
        Handler sound = ReflectionHelpers.getField(soundThread(), "postSoundHandler");
        Runnable easySound = ReflectionHelpers.getField(soundThread(), "startEasySoundRunnable");
        // Waits until the easy-sound runnable is no longer pending, meaning it has already run.
        idleUntil(() -> !sound.hasCallbacks(easySound));
        Button snooze = (Button) activity.findViewById(R.id.btnDelayAlarm);
        assertEquals("Snooze\n(3 left)", snooze.getText().toString());

        // The label drops at once on the tap, before the service has received any message.
        snooze.performClick();
        assertEquals("Snooze\n(2 left)", snooze.getText().toString());
        assertEquals(AlarmMessagesHandler.MSG_START_SNOOZE, deliverToService());
        // The easy sound now waits for the snooze delay.
        idleUntil(() -> sound.hasCallbacks(easySound));

        snooze.performClick();
        snooze.performClick();
        assertEquals("No snoozes left", snooze.getText().toString());
        // Drops the unread starts from the second and third taps, so deliverToService reads the
        // fourth tap's message.
        shadowOf(app).clearStartedServices();
        snooze.performClick();
        assertEquals(AlarmMessagesHandler.MSG_SNOOZES_FINISHED, deliverToService());
    }

    private void answerRight(AlarmActivity activity) {
        for (int b : new int[]{R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3}) {
            // The tag holds true on the button showing the correct answer.
            if ((Boolean) activity.findViewById(b).getTag()) {
                activity.findViewById(b).performClick();
                return;
            }
        }
    }

    private void answerWrong(AlarmActivity activity) {
        for (int b : new int[]{R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3}) {
            if (!(Boolean) activity.findViewById(b).getTag()) {
                activity.findViewById(b).performClick();
                return;
            }
        }
    }

    @Test
    public void mathTurnsOffAOneTimeAlarmForGood() {
        long id = insertAlarm(app, at(0, 7, 0), "0000000", 1, 0, 0);
        resumeMainActivity();
        AlarmActivity activity = ring(id);
        AlarmSoundManagerThread sound = soundThread();
        activity.findViewById(R.id.btnStopAlarm).performClick();
        idleUntil(() -> activity.findViewById(R.id.txtQuestionsLeft) != null);
        android.widget.TextView left = (android.widget.TextView) activity.findViewById(R.id.txtQuestionsLeft);
        // The count starts at four; two right answers leave two, and one wrong answer resets it to
        // four.
        assertEquals("Solve 4 exercises", left.getText().toString());

        answerRight(activity);
        answerRight(activity);
        assertEquals("Solve 2 exercises", left.getText().toString());
        answerWrong(activity);
        assertEquals("Solve 4 exercises", left.getText().toString());
        shadowOf(app).clearStartedServices();
        // Three right answers leave one to go and start no service, so the alarm keeps ringing
        // until the fourth.
        for (int i = 0; i < 3; i++) {
            answerRight(activity);
        }
        assertNull(shadowOf(app).peekNextStartedService());
        answerRight(activity);
        assertTrue(activity.isFinishing());

        assertEquals(AlarmMessagesHandler.MSG_STOP_ALARM, deliverToService());
        idleUntil(() -> shadowOf(control.get()).isStoppedBySelf());
        assertFalse(sound.isWorking());
        ContentValues after = row(app, id);
        assertEquals(0, (int) after.getAsInteger("isringing"));
        // A one-time alarm ends disabled, and BootService, seeing the row change, cancels its
        // schedule.
        assertEquals(0, (int) after.getAsInteger("enabled"));
        idleUntil(() -> scheduled(id) == null);
        // The sound thread ends once its loop has seen the stop.
        idleUntil(() -> !sound.isAlive());
    }

    @Test
    public void noDisablerTurnsOffAtOnceAndARepeatingAlarmIsSetForItsNextDay() {
        Calendar now = Calendar.getInstance();
        // With turnoffId 2, a single tap on stop finishes the screen, as the assertion below
        // checks.
        long id = insertAlarm(app, now.getTimeInMillis(), "1111111", 1, 0, 2);
        resumeMainActivity();
        AlarmActivity activity = ring(id);
        activity.findViewById(R.id.btnStopAlarm).performClick();
        assertTrue(activity.isFinishing());

        assertEquals(AlarmMessagesHandler.MSG_STOP_ALARM, deliverToService());
        idleUntil(() -> shadowOf(control.get()).isStoppedBySelf());
        ContentValues after = row(app, id);
        assertEquals(0, (int) after.getAsInteger("isringing"));
        assertEquals(1, (int) after.getAsInteger("enabled"));
        // The stored time is now, and nextOccurrence zeroes the seconds, so today's hh:mm:00 is
        // not after now. The every-day mask then moves the alarm to the same minute tomorrow.
        long tomorrow = at(1, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        idleUntil(() -> scheduled(id) != null && scheduled(id).triggerAtTime == tomorrow);
    }
}
