/*
 * Shows the screen that appears while an alarm is ringing, over the lock screen, and turns the
 * user's stop or snooze choice into commands for AlarmControlService. On creation it reads the
 * ringing alarm from the content provider, keeps its turn-off mode in disabler, and reports both
 * the turn-off mode and the alarm mode to analytics. It then puts SALAlarmFragment on the back
 * stack. Fragments call back through InterfaceDisableAlarm: showDisableFragment swaps in a
 * challenge chosen by disabler, onDisableAlarm stops the alarm and closes the screen, and snooze
 * asks the service to snooze. The static active flag marks whether this screen is in the
 * foreground, and the static snoozes_left holds the count that SALAlarmFragment reads and writes.
 */
package com.alvelix.testtimechooser.view.alarm;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.core.AlarmControlService;
import com.alvelix.testtimechooser.core.AlarmMessagesHandler;
import com.alvelix.solidalarmextcore.analytics.AlarmHit;
import com.alvelix.solidalarmextcore.analytics.AnalyticsApplication;
import com.alvelix.solidalarmextcore.util.AdsUtils;
import com.alvelix.testtimechooser.model.AlarmContract;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.disablers.InterfaceDisableAlarm;
import com.alvelix.testtimechooser.view.disablers.SALMathDisablerFragment;
import com.alvelix.testtimechooser.view.disablers.SALMazeDisablerFragment;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCameraDisablerFragment;

/**
 * Activity is shown, when alarm is ringing.
 */
public class AlarmActivity extends SherlockFragmentActivity implements
        InterfaceDisableAlarm {

    /**
     * Set in onCreate before any transaction. popFragment, showDisableFragment and onKeyDown all
     * go through it, so they act on the same back stack.
     */
    FragmentManager fragmentManager;
    /**
     * True only between onResume and onPause. Both writes hold the lock on the class object.
     */
    public static boolean active = false;
    /**
     * Static, so the snooze count outlives a single SALAlarmFragment. The fragment reads it in
     * onCreate and writes it back after each snooze.
     */
    public static int snoozes_left = 0;
    /**
     * Back stack entry names. onKeyDown compares the top entry's name with DISABLE_FRAGMENT to
     * tell whether a challenge is on screen.
     */
    private static final String ALARM_FRAGMENT = "ALARM_FRAGMENT";
    private static final String DISABLE_FRAGMENT = "DISABLE_FRAGMENT";
    /**
     * The ringing alarm's turnoffId, compared with the AlarmPreferences TURNOFF_MODE constants. It
     * keeps the int default 0 when no ringing row is found.
     */
    public int disabler;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_alarm);
        Window window = getWindow();
        // Lets the window show over the keyguard and dismiss it, so the alarm can be handled
        // without unlocking first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        ContentResolver resolver = getContentResolver();
        String selection = "isringing=?";
        String selectionArgs[] = {"1"};
        // Selects the alarm rows whose isringing column equals "1". Only the first matching row is
        // read below.
        Cursor cursor = resolver.query(AlarmContract.Alarms.CONTENT_URI, null,
                selection, selectionArgs, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            finish();
        } else {
            // Columns are looked up by name: turnoffId chooses the challenge and prefId is the
            // alarm mode.
            disabler = cursor.getInt(cursor
                    .getColumnIndex("turnoffId"));
            int alarmModeId = cursor.getInt(cursor
                    .getColumnIndex("prefId"));
            sendAnalytics(disabler, alarmModeId);
        }
        cursor.close();
        // Runs only on first creation. After recreation the fragment manager restores the back
        // stack itself, so adding again would stack a second ringing fragment.
        if (savedInstanceState == null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            SALAlarmFragment fragment = new SALAlarmFragment();
            fragmentTransaction.add(R.id.alarm_fragment, fragment);
            // With this entry the back stack size is 1 on the ringing screen. onKeyDown relies on
            // that count.
            fragmentTransaction.addToBackStack(ALARM_FRAGMENT);
            fragmentTransaction.commit();
        }
        /**
         * Wake up
         */
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Create the interstitial.
        interstitial = AdsUtils.getInterstitial(
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
        // Loads the ad in advance, because displayInterstitial shows it only once it reports
        // loaded.
        AdsUtils.loadInterstitial(interstitial);
        getAnalyticsApplication().getCustomTracker();

    }

    /**
     * Maps the stored ids to AlarmHit values. An id that matches no case leaves its hit null, and
     * nothing is sent for it. For example, a maze turn-off with an unlisted mode id sends only
     * TURNOFF_MODE_MAZE.
     */
    private void sendAnalytics(int disabler, int alarmModeId) {
        AlarmHit alarmModeHit = null;
        AlarmHit disablerModeHit = null;
        switch (disabler) {
            case AlarmPreferences.TURNOFF_MODE_MATH:
                disablerModeHit = AlarmHit.TURNOFF_MODE_MATH;
                break;
            case AlarmPreferences.TURNOFF_MODE_MAZE:
                disablerModeHit = AlarmHit.TURNOFF_MODE_MAZE;
                break;
            case AlarmPreferences.TURNOFF_MODE_NO:
                disablerModeHit = AlarmHit.TURNOFF_MODE_NO;
                break;
            case AlarmPreferences.TURNOFF_MODE_CAMERA:
                disablerModeHit = AlarmHit.TURNOFF_MODE_CAMERA;
                break;
        }
        switch (alarmModeId) {
            case AlarmPreferences.ALARM_MODE_CALM:
                alarmModeHit = AlarmHit.ALARM_MODE_CALM;
                break;
            case AlarmPreferences.ALARM_MODE_EXTREME:
                alarmModeHit = AlarmHit.ALARM_MODE_EXTREME;
                break;
            case AlarmPreferences.ALARM_MODE_INFO:
                alarmModeHit = AlarmHit.ALARM_MODE_INFO;
                break;
            case AlarmPreferences.ALARM_MODE_CUSTOM:
                alarmModeHit = AlarmHit.ALARM_MODE_CUSTOM;
                break;
        }
        // The alarm mode hit goes out before the turn-off mode hit.
        if (alarmModeHit != null) {
            getAnalyticsApplication().sendHit(alarmModeHit);
        }
        if (disablerModeHit != null) {
            getAnalyticsApplication().sendHit(disablerModeHit);
        }
    }

    @Override
    protected void onResume() {
        synchronized (AlarmActivity.class) {
            active = true;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        synchronized (AlarmActivity.class) {
            active = false;
        }
        super.onPause();
    }

    @Override
    public void onDisableAlarm() {
        // Commands sent to AlarmControlService from this activity: stop on disable, the two snooze
        // commands from snooze.
        Intent intent = new Intent(AlarmActivity.this, AlarmControlService.class);
        // The command travels in EXTRA_MSG, and the service acts on it after startService.
        intent.putExtra(AlarmControlService.EXTRA_MSG, AlarmMessagesHandler.MSG_STOP_ALARM);
        startService(intent);
        // Finishing closes the ringing screen once the stop command is queued.
        finish();
    }

    @Override
    public void popFragment() {
        // Removes the top back stack entry, for example returning from a challenge to the ringing
        // fragment.
        fragmentManager.popBackStack();
    }

    @Override
    public void showDisableFragment() {
        // The no turn-off mode has no challenge, so the alarm is turned off at once.
        if (disabler == AlarmPreferences.TURNOFF_MODE_NO) {
            onDisableAlarm();
        } else {
            Fragment fragment;
            // Math and maze challenges run in portrait and the camera challenge in landscape. Any
            // other mode that is not TURNOFF_MODE_NO falls through to maze.
            if (disabler == AlarmPreferences.TURNOFF_MODE_MATH) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fragment = new SALMathDisablerFragment();
            } else if (disabler == AlarmPreferences.TURNOFF_MODE_CAMERA) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fragment = new SALCameraDisablerFragment();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fragment = new SALMazeDisablerFragment();
            }
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Replaces the content of the same container. The entry named DISABLE_FRAGMENT lets a
            // pop bring the ringing fragment back.
            fragmentTransaction.replace(R.id.alarm_fragment, fragment);
            fragmentTransaction.addToBackStack(DISABLE_FRAGMENT);
            fragmentTransaction.commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the ringing screen the size is 1, so Back finishes. After a challenge is pushed
            // the size is 2 and the top is DISABLE_FRAGMENT, so Back also finishes. Neither path
            // sends a stop command. super.onKeyDown still runs in every case.
            int backStackSize = fragmentManager.getBackStackEntryCount();
            if (backStackSize > 1) {
                String top = fragmentManager
                        .getBackStackEntryAt(backStackSize - 1).getName();
                if (top.equals(DISABLE_FRAGMENT)) {
                    finish();
                }
            } else
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void snooze(boolean snoozesLeft) {
        // true sends MSG_START_SNOOZE and may show an interstitial; false sends
        // MSG_SNOOZES_FINISHED.
        Intent intent = new Intent(this, AlarmControlService.class);
        if (!snoozesLeft) {
            intent.putExtra(AlarmControlService.EXTRA_MSG, AlarmMessagesHandler.MSG_SNOOZES_FINISHED);
        } else {
            intent.putExtra(AlarmControlService.EXTRA_MSG, AlarmMessagesHandler.MSG_START_SNOOZE);
            // The interstitial is shown only when a snooze starts.
            displayInterstitial();
        }
        startService(intent);
    }

    @Override
    public void showAlternativeDisableFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Always a math challenge with fixed complexity arguments. The requested orientation is
        // left as it was.
        SALMathDisablerFragment fragment = new SALMathDisablerFragment();
        fragment.initComplexity(5, 2);
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.alarm_fragment, fragment);
        fragmentTransaction.addToBackStack(DISABLE_FRAGMENT);
        fragmentTransaction.commit();
    }

    public void displayInterstitial() {
        // Returns quietly when there is no ad or it has not loaded yet. After showing, it loads
        // the next ad for a later snooze.
        if (interstitial == null) {
            return;
        }
        if (interstitial.isLoaded()) {
            Log.i("GNA", "Show interstitial");
            interstitial.show();
            AdsUtils.loadInterstitial(interstitial);
        }
    }

    public AnalyticsApplication getAnalyticsApplication() {
        // The cast requires the application class to be an AnalyticsApplication, or a
        // ClassCastException is thrown.
        return (AnalyticsApplication) this.getApplication();
    }
}
