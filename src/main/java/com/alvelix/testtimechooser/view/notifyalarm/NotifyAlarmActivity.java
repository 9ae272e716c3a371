package com.alvelix.testtimechooser.view.notifyalarm;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.main.SALTimeChooserFragment;

/**
 * Shows the alarm notification screen and can swap in the time chooser to set a new alarm.
 */
public class NotifyAlarmActivity extends SherlockFragmentActivity implements NotifyAlarmListener {

    private static final String SET_ALARM_FRAGMENT = "SET_ALARM_FRAGMENT";
    FragmentManager fragmentManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * True only while this activity is between onResume and onPause. Writes lock on the class
     * object.
     */
    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_alarm);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SALNotifyAlarmFragment fragment = new SALNotifyAlarmFragment();
        fragmentTransaction.add(R.id.notify_alarm_fragment, fragment);
        fragmentTransaction.commit();
        // The mask equals the value, so only these three bits change. They show the window over
        // the lock screen, dismiss the keyguard and turn the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        synchronized (NotifyAlarmActivity.class) {
            active = true;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock is released straight
        // after, so it is not held past this call.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        wakeLock.release();
        super.onResume();
    }

    @Override
    protected void onPause() {
        synchronized (NotifyAlarmActivity.class) {
            active = false;
        }
        super.onPause();
    }

    @Override
    public void showSetAlarmFragment() {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        tr.replace(R.id.notify_alarm_fragment, new SALTimeChooserFragment());
        // Added to the back stack so that Back returns to the notification fragment.
        tr.addToBackStack(SET_ALARM_FRAGMENT);
        tr.commit();
    }
}
