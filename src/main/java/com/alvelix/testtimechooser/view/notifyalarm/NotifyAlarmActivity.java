/*
 * Activity that shows over the lock screen, turns the screen on, and hosts SALNotifyAlarmFragment
 * in a single container. It also implements InterfaceMainActivity, so the time chooser, mode
 * choosers and camera picture screens can run in that same container. Each of these screens is
 * opened through show, which pushes a back-stack entry, and the save, pop and picture-selected
 * callbacks pop those entries. The static active flag is true only between onResume and onPause.
 */
package com.alvelix.testtimechooser.view.notifyalarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCameraDisablerFragmentTest;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCapturePictureFragment;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALSelectPictureFragment;
import com.alvelix.testtimechooser.view.main.InterfaceMainActivity;
import com.alvelix.testtimechooser.view.main.ModesSettingsActivity;
import com.alvelix.testtimechooser.view.main.SALDisModesChooserFragment;
import com.alvelix.testtimechooser.view.main.SALModesChooserFragment;
import com.alvelix.testtimechooser.view.main.SALTimeChooserFragment;

public class NotifyAlarmActivity extends SherlockFragmentActivity implements NotifyAlarmListener,
        InterfaceMainActivity {

    /**
     * Back-stack name given to every entry pushed by show.
     */
    private static final String SET_ALARM_FRAGMENT = "SET_ALARM_FRAGMENT";
    FragmentManager fragmentManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set under the class lock on resume and cleared on pause; public and static, so it can be
     * read without an instance.
     */
    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_alarm);
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SALNotifyAlarmFragment fragment = new SALNotifyAlarmFragment();
            fragmentTransaction.add(R.id.notify_alarm_fragment, fragment);
            fragmentTransaction.commit();
        }
        // Mask and value are the same three flags, so all three are turned on and no other window
        // flag is touched.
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
        // ACQUIRE_CAUSES_WAKEUP makes the acquire turn the screen on; the lock is released at
        // once, so it does not keep the screen on afterwards.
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
        show(new SALTimeChooserFragment());
    }

    /**
     * Replaces whatever is in the container, with a fade, and records the step on the back stack,
     * so one popBackStack returns to the previous screen.
     */
    private void show(Fragment fragment) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        tr.replace(R.id.notify_alarm_fragment, fragment);
        tr.addToBackStack(SET_ALARM_FRAGMENT);
        tr.commit();
    }

    // The time chooser and the screens it opens call back here as they do on MainActivity. No
    // screen here shows the alarm list, settings or permission dialog, so those stay empty.
    @Override
    public void onDialogAnswered() {
    }

    @Override
    public void onAlarmSelected(int alarmId) {
    }

    @Override
    public void onNewAlarmClicked() {
    }

    @Override
    public void onPreferencesClicked() {
    }

    @Override
    public void onAlarmModeChange() {
        show(new SALModesChooserFragment());
    }

    @Override
    public void onTurnOffModeChange() {
        show(new SALDisModesChooserFragment());
    }

    @Override
    public void onAlarmSaved() {
        // Called by the time chooser after its insert; removes the chooser and brings back the
        // screen it replaced.
        fragmentManager.popBackStack();
    }

    @Override
    public void onModesPreferencesClicked() {
        // Mode settings open as a separate activity, not in the fragment container.
        startActivity(new Intent(this, ModesSettingsActivity.class));
    }

    @Override
    public void popFragment() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onCameraPictureNeeded() {
        show(new SALCapturePictureFragment());
    }

    @Override
    public void onCameraPictureSelected() {
        // Stores camera as the turn-off mode, then pops two entries, undoing the last two show
        // calls. For example, if the turn-off chooser and then the picture selector were shown,
        // both are removed and the screen under them returns.
        AlarmPreferences.setDisableMode(AlarmPreferences.TURNOFF_MODE_CAMERA);
        fragmentManager.popBackStack();
        fragmentManager.popBackStack();
    }

    @Override
    public void onCameraModeSelected() {
        show(new SALSelectPictureFragment());
    }

    @Override
    public void onCameraTestSelected() {
        show(new SALCameraDisablerFragmentTest());
    }
}
