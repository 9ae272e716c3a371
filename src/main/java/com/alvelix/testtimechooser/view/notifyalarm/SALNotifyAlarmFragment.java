/*
 * A notice screen whose single button hands control to the hosting activity. The host must
 * implement NotifyAlarmListener; it is captured when the fragment attaches and called on each tap.
 */
package com.alvelix.testtimechooser.view.notifyalarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvelix.testtimechooser.R;

/**
 * Notice screen with one button that asks the host to open the time chooser.
 */
public class SALNotifyAlarmFragment extends SherlockFragment implements View.OnClickListener {

    private NotifyAlarmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_alarm, container, false);
        Button btnSetAlarm = (Button) view.findViewById(R.id.btnSetAlarm);
        btnSetAlarm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The exception is rethrown with the activity named, so a host without the interface
            // fails at attach time rather than on the first tap.
            listener = (NotifyAlarmListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NotifyAlarmListener");
        }
    }

    @Override
    public void onClick(View v) {
        // The host decides what showing the set-alarm screen means.
        listener.showSetAlarmFragment();
    }
}
