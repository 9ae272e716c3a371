/*
 * Checks MainActivity's alarm list and the screens it opens, through the same database rows and
 * AlarmPreferences globals the app uses. Rows are inserted with AppTestSupport, the activity is
 * built, and the test waits until the list shows them. It then clicks through the editor, the mode
 * and turn-off choosers and the save and delete buttons, and reads the stored row back. The
 * do-not-disturb dialog depends on a static flag of MainActivity, which two tests reset before
 * building the activity.
 */
package com.alvelix.testtimechooser.view.main;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALSelectPictureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static com.alvelix.testtimechooser.AppTestSupport.choose;
import static com.alvelix.testtimechooser.AppTestSupport.click;
import static com.alvelix.testtimechooser.AppTestSupport.count;
import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static com.alvelix.testtimechooser.AppTestSupport.insertAlarm;
import static com.alvelix.testtimechooser.AppTestSupport.row;
import static com.alvelix.testtimechooser.AppTestSupport.timeAt;
import static com.alvelix.testtimechooser.AppTestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm list and the screens MainActivity opens from it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void modes() {
        // Every test starts from the calm alarm mode and the math turn-off, since the choosers and
        // opened rows change these globals.
        AlarmPreferences.setAlarmMode(AlarmPreferences.ALARM_MODE_CALM);
        AlarmPreferences.setDisableMode(AlarmPreferences.TURNOFF_MODE_MATH);
    }

    /**
     * Waits for both the adapter count and the laid-out child count, because the rows arrive after
     * setup and getChildAt needs the children in place.
     */
    private ListView start(int rows) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * Reads the text of a TextView found by id inside one list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryRowNewestTimeFirst() {
        insertAlarm(context, timeAt(6, 5), "0000000", 1, 1, 0);
        // The arguments are time, day mask, enabled, alarm mode and turn-off mode. Adding a day
        // makes this row the later time, so it is listed first. Its mask sets Monday and Friday,
        // shown as "Mon Fri " with a trailing space.
        insertAlarm(context, timeAt(7, 30) + 86400000L, "0100010", 0, 0, 2);
        ListView list = start(2);

        View first = list.getChildAt(0);
        assertEquals("07:30", text(first, R.id.txtTime));
        assertEquals("Mon Fri ", text(first, R.id.txtStatus));
        assertFalse(((ToggleButton) first.findViewById(R.id.btnEnable)).isChecked());
        // The disabled row with alarm mode 0 shows soft_alarm_off, and the enabled mode-1 row
        // below it shows hard_alarm.
        assertEquals(R.drawable.soft_alarm_off,
                shadowOf(((ImageView) first.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());

        View second = list.getChildAt(1);
        assertEquals("06:05", text(second, R.id.txtTime));
        // A mask with no day set is shown as One time.
        assertEquals("One time", text(second, R.id.txtStatus));
        assertTrue(((ToggleButton) second.findViewById(R.id.btnEnable)).isChecked());
        assertEquals(R.drawable.hard_alarm,
                shadowOf(((ImageView) second.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newAlarmIsSavedAndListed() {
        ListView list = start(0);
        // Set before the editor opens; the saved row's turnoffId is checked below.
        AlarmPreferences.setDisableMode(AlarmPreferences.TURNOFF_MODE_MAZE);
        click(activity, "New alarm");
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timeSelector);
        picker.setCurrentHour(21);
        picker.setCurrentMinute(45);
        // The picked time outlives a visit to the mode chooser.
        choose(activity, R.id.btn_mode, R.id.btn_mode_hard);
        // Day buttons 1 and 7 set the first and last mask characters, giving "1000001", which is
        // shown as "Sun Sat ".
        activity.findViewById(R.id.btnDay1).performClick();
        activity.findViewById(R.id.btnDay7).performClick();
        click(activity, "Save");

        // The database is empty at start, so the new row gets id 1.
        ContentValues saved = row(activity, 1);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(saved.getAsLong("time"));
        assertEquals(21, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
        assertEquals("1000001", saved.getAsString("dayOfWeek"));
        assertEquals(1, (int) saved.getAsInteger("enabled"));
        // Choosing hard stored the extreme mode, saved here as prefId 1.
        assertEquals(1, (int) saved.getAsInteger("prefId"));
        assertEquals(1, (int) saved.getAsInteger("turnoffId"));

        ListView shown = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> shown.getChildCount() == 1);
        assertEquals("21:45", text(shown.getChildAt(0), R.id.txtTime));
        assertEquals("Sun Sat ", text(shown.getChildAt(0), R.id.txtStatus));
    }

    @Test
    public void oneTimeToggleSavesEmptyMaskWhateverTheDays() {
        start(0);
        click(activity, "New alarm");
        activity.findViewById(R.id.btnDay3).performClick();
        // Turning one-time on hides the day panel, and the save drops the Tuesday already picked.
        activity.findViewById(R.id.btnOneTime).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.panelDays).getVisibility());
        click(activity, "Save");
        assertEquals("0000000", row(activity, 1).getAsString("dayOfWeek"));
    }

    @Test
    public void editedRowIsUpdatedAndDeletedRowIsGone() {
        long id = insertAlarm(context, timeAt(8, 0), "0000000", 0, 3, 2);
        ListView list = start(1);
        // Clicking the row passes its database id, and the editor loads that row.
        list.performItemClick(list.getChildAt(0), 0, id);
        idleUntil(() -> activity.findViewById(R.id.timeSelector) != null);

        // The screen shows the row: one-time, its modes on the buttons.
        assertTrue(((ToggleButton) activity.findViewById(R.id.btnOneTime)).isChecked());
        // Opening the row copies its modes, 3 and 2, into the globals.
        assertEquals(3, AlarmPreferences.getAlarmMode());
        assertEquals(2, AlarmPreferences.getDisableMode());
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timeSelector);
        assertEquals(8, (int) picker.getCurrentHour());
        picker.setCurrentHour(9);
        picker.setCurrentMinute(25);
        choose(activity, R.id.btn_disabler, R.id.btn_mode_no);
        // Turning one-time off and picking day 2 gives "0100000". The row was disabled, and saving
        // sets enabled to 1.
        activity.findViewById(R.id.btnOneTime).performClick();
        activity.findViewById(R.id.btnDay2).performClick();
        click(activity, "Save");

        ContentValues saved = row(context, id);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(saved.getAsLong("time"));
        assertEquals(9, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(25, time.get(Calendar.MINUTE));
        assertEquals("0100000", saved.getAsString("dayOfWeek"));
        assertEquals(1, (int) saved.getAsInteger("enabled"));
        assertEquals(3, (int) saved.getAsInteger("prefId"));
        assertEquals(2, (int) saved.getAsInteger("turnoffId"));

        ListView back = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> back.getChildCount() == 1);
        back.performItemClick(back.getChildAt(0), 0, id);
        idleUntil(() -> activity.findViewById(R.id.timeSelector) != null);
        // Deleting from the reopened editor removes the row and leaves the table empty.
        click(activity, "Delete");
        assertNull(row(context, id));
        assertEquals(0, count(context));
    }

    @Test
    public void toggleSwitchesEnabledAndClearsRinging() {
        long id = insertAlarm(context, timeAt(8, 0), "1111111", 1, 0, 0);
        // The test starts from an enabled row that is already ringing.
        update(context, id, "isringing", 1);
        ListView list = start(1);

        // One click writes enabled 0 and clears isringing at once. The toggle itself is redrawn
        // later, hence the wait.
        list.getChildAt(0).findViewById(R.id.btnEnable).performClick();
        assertEquals(0, (int) row(context, id).getAsInteger("enabled"));
        assertEquals(0, (int) row(context, id).getAsInteger("isringing"));
        idleUntil(() -> !((ToggleButton) list.getChildAt(0).findViewById(R.id.btnEnable)).isChecked());

        // A second click turns the row back on.
        list.getChildAt(0).findViewById(R.id.btnEnable).performClick();
        assertEquals(1, (int) row(context, id).getAsInteger("enabled"));
    }

    @Test
    public void modeChooserStoresModeAndHidesTurnOffForNotification() {
        start(0);
        click(activity, "New alarm");
        // Choosing notification stores the info mode, hides the turn-off button and sets the mode
        // button's top drawable to notification_alarm. The top drawable is index 1 of
        // getCompoundDrawables.
        choose(activity, R.id.btn_mode, R.id.btn_mode_notification);

        assertEquals(AlarmPreferences.ALARM_MODE_INFO, AlarmPreferences.getAlarmMode());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_disabler).getVisibility());
        Button mode = (Button) activity.findViewById(R.id.btn_mode);
        assertEquals(R.drawable.notification_alarm, shadowOf(mode.getCompoundDrawables()[1]).getCreatedFromResId());

        // Picking hard brings the turn-off button back.
        choose(activity, R.id.btn_mode, R.id.btn_mode_hard);
        assertEquals(AlarmPreferences.ALARM_MODE_EXTREME, AlarmPreferences.getAlarmMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_disabler).getVisibility());
    }

    @Test
    public void turnOffChooserStoresModeAndCameraOpensPictureScreen() {
        start(0);
        click(activity, "New alarm");
        // The three arrays line up by index: button, stored mode, and top icon of the turn-off
        // button.
        int[] buttons = {R.id.btn_mode_maze, R.id.btn_mode_no, R.id.btn_mode_math};
        int[] modes = {AlarmPreferences.TURNOFF_MODE_MAZE, AlarmPreferences.TURNOFF_MODE_NO,
                AlarmPreferences.TURNOFF_MODE_MATH};
        int[] icons = {R.drawable.maze_disabler, R.drawable.no_disabler, R.drawable.math_disabler};
        for (int i = 0; i < buttons.length; i++) {
            choose(activity, R.id.btn_disabler, buttons[i]);
            assertEquals(modes[i], AlarmPreferences.getDisableMode());
            Button shown = (Button) activity.findViewById(R.id.btn_disabler);
            assertEquals(icons[i], shadowOf(shown.getCompoundDrawables()[1]).getCreatedFromResId());
        }

        activity.findViewById(R.id.btn_disabler).performClick();
        idleUntil(() -> activity.findViewById(R.id.btn_mode_camera) != null);
        // With no picture stored, choosing camera opens the picture screen in the time fragment.
        // The stored turn-off mode stays at math, the last one chosen.
        activity.findViewById(R.id.btn_mode_camera).performClick();
        idleUntil(() -> activity.findViewById(R.id.layoutHint) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.time_fragment)
                instanceof SALSelectPictureFragment);
        assertEquals(AlarmPreferences.TURNOFF_MODE_MATH, AlarmPreferences.getDisableMode());
    }

    private static AlertDialog permissionDialog(MainActivity activity) {
        // Idling the main looper first lets a pending dialog show. The lookup uses the platform
        // fragment manager, not the support one, and returns null when the fragment is absent or
        // its dialog is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_permission");
        return shown == null || !shown.getDialog().isShowing() ? null : (AlertDialog) shown.getDialog();
    }

    @Test
    public void doNotDisturbDialogShowsUntilAnswered() {
        // The flag is static, so it outlives activities; resetting it here lets the dialog appear.
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionsAnswered", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = permissionDialog(controller.get());
        assertTrue(dialog.findViewById(R.id.video_view) instanceof VideoView);
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_not_again)).isChecked());

        // The negative answer dismisses the dialog. It stays away after pause and resume, and also
        // in a newly built activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(permissionDialog(controller.get()));
        controller.pause().resume();
        assertNull(permissionDialog(controller.get()));
        assertNull(permissionDialog(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void doNotDisturbDialogStaysAwayWhenTicked() {
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionsAnswered", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((CheckBox) permissionDialog(controller.get()).findViewById(R.id.cb_not_again)).performClick();
        controller.pause().resume();
        assertNull(permissionDialog(controller.get()));
    }
}
