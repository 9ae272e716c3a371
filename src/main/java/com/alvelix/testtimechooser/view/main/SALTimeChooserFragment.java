/*
 * Lets the user pick a time of day and weekdays for a new alarm, and stores it as a row through
 * the content resolver when the menu's save item is tapped. onCreate gathers the preferences,
 * vibrator and resolver that the later callbacks rely on. onCreateView wires up the 24-hour
 * picker, the one-time toggle that hides the day panel, and two buttons that hand off to the host
 * activity to pick an alarm mode or a turn-off mode. Saving reads the picker, the day toggles and
 * the current modes from AlarmPreferences, inserts the row, then tells the host through
 * onAlarmSaved. The two static helpers set a button's top icon for a given mode.
 */
package com.alvelix.testtimechooser.view.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmContract;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.model.CommonAlarmPreferences;

import java.util.Calendar;

public class SALTimeChooserFragment extends SherlockFragment implements TimePicker.OnTimeChangedListener, MenuItem.OnMenuItemClickListener {

    /**
     * Host callbacks, set in onAttach and used by the two mode buttons and after saving.
     */
    private InterfaceMainActivity activityInterface;

    private Button btnAlarmMode;
    private Button btnTurnOffMode;
    private ToggleButton btnOneTimeAlarm;
    private ToggleButton btnDay1;
    private ToggleButton btnDay2;
    private ToggleButton btnDay3;
    private ToggleButton btnDay4;
    private ToggleButton btnDay5;
    private ToggleButton btnDay6;
    private ToggleButton btnDay7;
    private LinearLayout panel;

    Vibrator vibrator;

    ContentResolver resolver;

    TimePicker picker;

    private MenuItem itemSave;

    private CommonAlarmPreferences prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_chooser, container, false);

        // The picker starts at the current hour and minute; these setters run after the listener
        // is attached, so they may fire onTimeChanged, which reads the prefs created in onCreate.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        Log.i("TIME", String.valueOf(time.getTimeInMillis()));
        picker = (TimePicker) view.findViewById(R.id.timeSelector);
        picker.setSaveFromParentEnabled(true);
        picker.setOnTimeChangedListener(this);
        picker.setIs24HourView(true);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));

        btnAlarmMode = (Button) view.findViewById(R.id.btn_mode);
        btnTurnOffMode = (Button) view.findViewById(R.id.btn_disabler);
        btnOneTimeAlarm = (ToggleButton) view.findViewById(R.id.btnOneTime);
        btnDay1 = (ToggleButton) view.findViewById(R.id.btnDay1);
        btnDay2 = (ToggleButton) view.findViewById(R.id.btnDay2);
        btnDay3 = (ToggleButton) view.findViewById(R.id.btnDay3);
        btnDay4 = (ToggleButton) view.findViewById(R.id.btnDay4);
        btnDay5 = (ToggleButton) view.findViewById(R.id.btnDay5);
        btnDay6 = (ToggleButton) view.findViewById(R.id.btnDay6);
        btnDay7 = (ToggleButton) view.findViewById(R.id.btnDay7);
        panel = (LinearLayout) view.findViewById(R.id.panelDays);

        // A new typeface is loaded from the asset each time the view is created and is applied to
        // all ten buttons found above.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");

        btnAlarmMode.setTypeface(tf);
        btnTurnOffMode.setTypeface(tf);
        btnOneTimeAlarm.setTypeface(tf);
        btnDay1.setTypeface(tf);
        btnDay2.setTypeface(tf);
        btnDay3.setTypeface(tf);
        btnDay4.setTypeface(tf);
        btnDay5.setTypeface(tf);
        btnDay6.setTypeface(tf);
        btnDay7.setTypeface(tf);

        btnOneTimeAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE keeps the day panel's space, so the layout does not
                // shift when one-time mode is toggled.
                panel.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // The turn-off mode button is hidden for the notification alarm mode
        btnTurnOffMode.setVisibility(AlarmPreferences.getAlarmMode() != AlarmPreferences.ALARM_MODE_INFO ? View.VISIBLE : View.INVISIBLE);
        btnTurnOffMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityInterface.onTurnOffModeChange();

            }
        });

        btnAlarmMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityInterface.onAlarmModeChange();

            }
        });
        // Icons show the modes held in AlarmPreferences when the view is built, so they are read
        // again each time this view is recreated.
        setAlarmModeBackground(getResources(), btnAlarmMode, AlarmPreferences.getAlarmMode());
        setDisModeBackground(getResources(), btnTurnOffMode, AlarmPreferences.getDisableMode());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so prefs, vibrator and resolver exist before the picker
        // listener or the save item can fire.
        setHasOptionsMenu(true);
        prefs = new CommonAlarmPreferences(getActivity());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        resolver = getActivity().getContentResolver();
        super.onCreate(savedInstanceState);
    }

    /**
     * Gives a 50 ms buzz on each picker change when vibration is enabled in prefs.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (vibrator != null && prefs.isVibroEnabled()) {
            vibrator.vibrate(50);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement InterfaceMainActivity, otherwise this cast throws
        // ClassCastException.
        activityInterface = (InterfaceMainActivity) getActivity();
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // One item with id 0 and order 1; its title falls back to the literal "Save" when the
        // fragment is not added and resources are not read.
        itemSave = menu.add(0, 0, 1, isAdded() ? getString(R.string.ok) : "Save");
        itemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        itemSave.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The whole save, not just the buzz, runs only when a vibrator service was obtained; the
        // method returns true either way, so the click counts as handled.
        if (vibrator != null) {
            // The pattern starts with a 0 ms delay, then alternates vibrate and pause lengths of
            // 2, 4, up to 38 ms; the -1 below plays it once without repeating.
            long pattern[] = new long[20];
            pattern[0] = 0;
            for (int i = 1; i < 20; i++) {
                pattern[i] = (i * 2);
            }

            if (prefs.isVibroEnabled()) {
                vibrator.vibrate(pattern, -1);
            }
            // Date and seconds come from now, and only hour and minute are replaced: at 14:30:15
            // with 07:05 picked, the stored time is today at 07:05:15, which is already past.
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(System.currentTimeMillis());
            time.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            time.set(Calendar.MINUTE, picker.getCurrentMinute());
            long timeMs = time.getTimeInMillis();

            int mode = AlarmPreferences.getAlarmMode();

            Log.i("TIME_SAVED", String.valueOf(time.getTimeInMillis()));
            // description is stored empty, alarmTimeSet and enabled are both 1, and prefId and
            // turnoffId take the alarm and turn-off modes current at save time.
            ContentValues values = new ContentValues();
            values.put("description", "");
            values.put("time", timeMs);
            values.put("dayOfWeek", getWeekMask());
            values.put("alarmTimeSet", 1);
            values.put("enabled", 1);
            values.put("prefId", mode);
            values.put("turnoffId", AlarmPreferences.getDisableMode());

            resolver.insert(AlarmContract.Alarms.CONTENT_URI, values);
            // The host is told only after the insert call returns; NotifyAlarmActivity handles
            // this by popping its back stack.
            activityInterface.onAlarmSaved();
        }
        return true;

    }

    /**
     * Builds a seven-character string of 1s and 0s, one per toggle from btnDay1 to btnDay7. A
     * one-time alarm gives "0000000" whatever the day toggles show; otherwise days 1 and 3 checked
     * give "1010000", and none checked also gives "0000000".
     */
    private String getWeekMask() {
        String mask = "";
        if (btnOneTimeAlarm.isChecked()) {
            mask = "0000000";
        }
        if (!btnOneTimeAlarm.isChecked()) {
            mask += btnDay1.isChecked() ? "1" : "0";
            mask += btnDay2.isChecked() ? "1" : "0";
            mask += btnDay3.isChecked() ? "1" : "0";
            mask += btnDay4.isChecked() ? "1" : "0";
            mask += btnDay5.isChecked() ? "1" : "0";
            mask += btnDay6.isChecked() ? "1" : "0";
            mask += btnDay7.isChecked() ? "1" : "0";
        }
        return mask;

    }


    /**
     * Sets the button's top compound drawable for an alarm mode; a value matching no case leaves
     * img null and so clears the top icon.
     */
    public static void setAlarmModeBackground(Resources res, Button btn, int mode) {
        Drawable img = null;

        switch (mode) {

            case AlarmPreferences.ALARM_MODE_CALM:
                img = res.getDrawable(R.drawable.soft_alarm);
                break;
            case AlarmPreferences.ALARM_MODE_EXTREME:
                img = res.getDrawable(R.drawable.hard_alarm);
                break;
            case AlarmPreferences.ALARM_MODE_INFO:
                img = res.getDrawable(R.drawable.notification_alarm);
                break;
            case AlarmPreferences.ALARM_MODE_CUSTOM:
                img = res.getDrawable(R.drawable.custom_alarm);
                break;
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

    }

    /**
     * Same scheme for turn-off modes: math, maze, none and camera each get their icon, and any
     * other value clears it.
     */
    public static void setDisModeBackground(Resources res, Button btn, int mode) {
        Drawable img = null;

        switch (mode) {

            case AlarmPreferences.TURNOFF_MODE_MATH:
                img = res.getDrawable(R.drawable.math_disabler);
                break;
            case AlarmPreferences.TURNOFF_MODE_MAZE:
                img = res.getDrawable(R.drawable.maze_disabler);
                break;
            case AlarmPreferences.TURNOFF_MODE_NO:
                img = res.getDrawable(R.drawable.no_disabler);
                break;

            case AlarmPreferences.TURNOFF_MODE_CAMERA:
                img = res.getDrawable(R.drawable.camera_disabler);
                break;
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }
}
