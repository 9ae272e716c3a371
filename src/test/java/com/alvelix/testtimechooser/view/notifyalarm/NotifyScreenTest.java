/*
 * Robolectric tests of the notify screen. The first runs the alarm notifier receiver, follows the
 * activity it starts, opens the time chooser, picks the hard mode and hour 6, saves, and checks
 * the stored alarm row. The second checks that recreating the activity leaves one child in the
 * fragment container rather than two.
 */
package com.alvelix.testtimechooser.view.notifyalarm;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.core.AlarmNotifierBroadcastReceiver;
import com.alvelix.testtimechooser.model.AlarmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static com.alvelix.testtimechooser.AppTestSupport.choose;
import static com.alvelix.testtimechooser.AppTestSupport.click;
import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static com.alvelix.testtimechooser.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notify screen and its time chooser. */
@RunWith(RobolectricTestRunner.class)
public class NotifyScreenTest {

    @Test
    public void notifyScreenOpensTheTimeChooserAndSavesANewAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Calm mode is set before the receiver runs, so the extreme mode asserted at the end must
        // come from the chooser.
        AlarmPreferences.setAlarmMode(AlarmPreferences.ALARM_MODE_CALM);
        // An empty intent is enough for the receiver to start NotifyAlarmActivity.
        new AlarmNotifierBroadcastReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyAlarmActivity.class.getName(), started.getComponent().getClassName());
        NotifyAlarmActivity activity = Robolectric.buildActivity(NotifyAlarmActivity.class, started).setup().get();

        activity.findViewById(R.id.btnSetAlarm).performClick();
        // The chooser appears later, so the test waits for its time picker before using it.
        idleUntil(() -> activity.findViewById(R.id.timeSelector) != null);
        // Choosing the hard button is saved as ALARM_MODE_EXTREME, as the prefId check below
        // shows.
        choose(activity, R.id.btn_mode, R.id.btn_mode_hard);
        ((TimePicker) activity.findViewById(R.id.timeSelector)).setCurrentHour(6);
        click(activity, "Save");

        // Waiting for btnSetAlarm again means the chooser has closed back to the notify view
        // before the row is read.
        idleUntil(() -> activity.findViewById(R.id.btnSetAlarm) != null);
        ContentValues saved = row(app, 1);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(saved.getAsLong("time"));
        // Only the hour is checked, read through a Calendar in the default time zone.
        assertEquals(6, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmPreferences.ALARM_MODE_EXTREME, (int) saved.getAsInteger("prefId"));
        assertEquals(1, (int) saved.getAsInteger("enabled"));
    }

    @Test
    public void recreatedNotifyScreenShowsOneNotificationFragment() {
        // recreate() destroys and rebuilds the activity; a fragment added again on restore would
        // leave two children in the container.
        NotifyAlarmActivity activity = Robolectric.buildActivity(NotifyAlarmActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.notify_alarm_fragment)).getChildCount());
    }
}
