/*
 * Shows the ringing screen, with a stop button and a snooze button whose caption gives the number
 * of snoozes left, and hands each press to the host activity through InterfaceDisableAlarm. The
 * count sits in snoozes_left, taken from AlarmActivity.snoozes_left in onCreate and written back
 * after every snooze, so a new instance starts from the current count. onAttach binds the listener
 * before onCreate runs, so it is set before any click arrives.
 */
package com.alvelix.testtimechooser.view.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvelix.testtimechooser.R;
import com.alvelix.solidalarmextcore.analytics.AlarmScreen;
import com.alvelix.solidalarmextcore.analytics.AnalyticsApplication;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.disablers.InterfaceDisableAlarm;

/**
 *         main fragment with alarm parameters clock time, snooze options and
 *         turnoff button
 */
public class SALAlarmFragment extends Fragment implements OnClickListener {

    /**
     * The host activity, cast in onAttach.
     */
    private InterfaceDisableAlarm listener;
    Button btnOff, btnSnooze;
    private AlarmPreferences prefs;
    public int snoozes_left = 0;
    public static final String SNOOZES_LEFT = "SNOOZES_LEFT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        // Preferences for the current alarm mode. onClick reads them again on every press.
        prefs = new AlarmPreferences(activity, AlarmPreferences.getAlarmMode());
        snoozes_left = prefs.getSnoozesLimit();
        // The count shown starts from the static value on AlarmActivity, which onClick keeps up to
        // date.
        snoozes_left = AlarmActivity.snoozes_left;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);

        btnOff = (Button) view.findViewById(R.id.btnStopAlarm);
        btnOff.setOnClickListener(this);
        btnSnooze = (Button) view.findViewById(R.id.btnDelayAlarm);
        btnSnooze.setOnClickListener(this);
        // Called after both buttons are found, because the caption method writes to btnSnooze.
        setSnoozeCaption();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AnalyticsApplication) getActivity().getApplication())
                .sendScreen(AlarmScreen.FRAGMENT_ALARM_RINGING);

    }

    /**
     * With 2 left the button shows the squeze text, a new line, then "(2 " plus the left text and
     * ")" at 30sp. With 0 left it shows no_snoozes_left at 20sp.
     */
    private void setSnoozeCaption() {
        if (snoozes_left > 0) {
            btnSnooze.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            btnSnooze.setText(getString(R.string.squeze) + '\n' + '('
                    + String.valueOf(snoozes_left) + ' ' + getString(R.string.left)
                    + ')');
        } else {
            btnSnooze.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            btnSnooze.setText(getString(R.string.no_snoozes_left));
        }
    }

    @Override
    public void onClick(View v) {
        // Rebuilt on each press, so the disabler setting is current when the choice is made.
        prefs = new AlarmPreferences(getActivity(), AlarmPreferences.getAlarmMode());
        setSnoozeCaption();
        if (v == btnOff) {
            // If the disabler is enabled, a challenge must be passed first; otherwise the alarm
            // stops at once.
            if (prefs.isDisablerEnabled()) {
                listener.showDisableFragment();
            } else {
                listener.onDisableAlarm();
            }
        } else {
            // With 1 left, a press calls snooze(true) and sets both counts to 0. The next press
            // calls snooze(false).
            if (snoozes_left > 0) {
                listener.snooze(true);
                snoozes_left = snoozes_left - 1;
                AlarmActivity.snoozes_left = snoozes_left;
            } else
                listener.snooze(false);

            setSnoozeCaption();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, this rethrows with a message naming
            // the interface.
            listener = (InterfaceDisableAlarm) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InterfaceDisableAlarm");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
