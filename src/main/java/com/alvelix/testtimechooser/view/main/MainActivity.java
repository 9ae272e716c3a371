/*
 * Hosts one fragment container, starting with the alarm list, and answers the navigation callbacks
 * by replacing the container's fragment and pushing the change on the back stack, so popFragment,
 * onAlarmSaved and Back return to the previous screen. On every resume it may offer a Do Not
 * Disturb permission dialog (Android N and up) and sends broadcasts to BootReceiver and
 * AlarmBroadcastReceiver. Dialogs are tracked in openedDialogs and dismissed on pause. Analytics
 * get activity start and stop plus a screen name on some transitions.
 */
package com.alvelix.testtimechooser.view.main;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.core.AlarmBroadcastReceiver;
import com.alvelix.testtimechooser.core.BootReceiver;
import com.alvelix.solidalarmextcore.analytics.AlarmScreen;
import com.alvelix.solidalarmextcore.analytics.AnalyticsApplication;
import com.alvelix.solidalarmextcore.analytics.IAnalyticsClient;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.dialogs.NotDisturbPermissionDialog;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCameraDisablerFragmentTest;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCapturePictureFragment;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALSelectPictureFragment;

import java.util.ArrayList;

public class MainActivity extends SherlockFragmentActivity implements
		InterfaceMainActivity, IAnalyticsClient {

	private static final String SET_ALARM_MODE_FRAGMENT = "SET_ALARM_MODE_FRAGMENT";
	private static final String SET_ALARM_FRAGMENT = "SET_ALARM_FRAGMENT";
	/**
	 * Static, so it holds for the whole process across activity instances; once onDialogAnswered
	 * sets it, the dialog is not offered again until the process restarts.
	 */
	private static boolean permissionsAnswered = false;
	protected FragmentManager fragmentManager;
	protected Tracker tracker;

	/**
	 * Handed to the permission dialog; whatever it holds is dismissed and cleared in onPause.
	 */
	private ArrayList<DialogFragment> openedDialogs = new ArrayList<DialogFragment>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();

		// Only on first creation; after recreation the fragment manager restores the list fragment
		// itself, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			SALAlarmListFragment fragment = new SALAlarmListFragment();
			fragmentTransaction.add(R.id.time_fragment, fragment);
			fragmentTransaction.commit();
		}
		getAnalyticsApplication().getCustomTracker();
	}

	private void verifyPermissions() {
		if (!permissionsAnswered) {
			// The permission dialog is only used on API 24 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				NotDisturbPermissionDialog dialog = new NotDisturbPermissionDialog();
				dialog.requestPermission(this, this, openedDialogs);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the dialog can come back each time until it is answered.
		verifyPermissions();

		// Explicit broadcasts to this app's receivers, sent on every resume.
		Intent rebootRestoreIntent = new Intent(this, BootReceiver.class);
		sendBroadcast(rebootRestoreIntent);

		Intent serviceIntent = new Intent(this, AlarmBroadcastReceiver.class);
		sendBroadcast(serviceIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		for (DialogFragment dialog : openedDialogs) {
			dialog.dismiss();
		}
		// Cleared so already dismissed dialogs are not dismissed again on the next pause.
		openedDialogs.clear();
	}

	@Override
	public void onDialogAnswered() {
		permissionsAnswered = true;
	}

	@Override
	public void onAlarmModeChange() {

		FragmentTransaction tr = fragmentManager.beginTransaction();
        // Custom animations are applied only from API 16; the four animators cover enter, exit,
        // and the reverse pair used when the entry is popped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }
		tr.replace(R.id.time_fragment, new SALModesChooserFragment());
		// Both mode choosers share this back stack name; every pop in this class is unnamed, so
		// the names serve only as labels.
		tr.addToBackStack(SET_ALARM_MODE_FRAGMENT);
		tr.commit();
		getAnalyticsApplication().sendScreen(AlarmScreen.FRAGMENT_ALARM_MODE_CHOOSER);
	}

	@Override
	public void onTurnOffModeChange() {
		FragmentTransaction tr = fragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }
		tr.replace(R.id.time_fragment, new SALDisModesChooserFragment());
		tr.addToBackStack(SET_ALARM_MODE_FRAGMENT);
		tr.commit();
		getAnalyticsApplication().sendScreen(AlarmScreen.FRAGMENT_DISABLE_MODE_CHOOSER);
	}

	@Override
	public void onAlarmSelected(int alarmId) {
		FragmentTransaction tr = fragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }

		tr.replace(R.id.time_fragment,
				SALAlarmEditFragment.newInstance(alarmId));
		tr.addToBackStack(SET_ALARM_FRAGMENT);
		tr.commit();
		getAnalyticsApplication().sendScreen(AlarmScreen.FRAGMENT_EDIT_ALARM);
	}

	@Override
	public void onAlarmSaved() {
		// Pops one entry, returning to the screen that was shown before the editor or time chooser
		// was pushed.
		fragmentManager.popBackStack();
	}

	@Override
	public void onNewAlarmClicked() {
		FragmentTransaction tr = fragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }

		tr.replace(R.id.time_fragment, new SALTimeChooserFragment());
		tr.addToBackStack(SET_ALARM_FRAGMENT);
		tr.commit();
		getAnalyticsApplication().sendScreen(AlarmScreen.FRAGMENT_NEW_ALARM);
	}

	@Override
	public void onPreferencesClicked() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	@Override
	public void onModesPreferencesClicked() {
		startActivity(new Intent(this, ModesSettingsActivity.class));
	}

	@Override
	public void popFragment() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onCameraPictureNeeded() {
		FragmentTransaction tr = fragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }
		// Unlike the mode choosers, the camera screens send no analytics screen name.
		tr.replace(R.id.time_fragment, new SALCapturePictureFragment());
		tr.addToBackStack(SET_ALARM_FRAGMENT);
		tr.commit();
	}

	@Override
	public void onCameraPictureSelected() {
		// Stores the camera turn-off mode, then pops two back stack entries, so the two most recently
		// pushed screens close together.
		AlarmPreferences.setDisableMode(AlarmPreferences.TURNOFF_MODE_CAMERA);
		fragmentManager.popBackStack();
		fragmentManager.popBackStack();
	}

	@Override
	public void onCameraModeSelected() {
		FragmentTransaction tr = fragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }

		tr.replace(R.id.time_fragment, new SALSelectPictureFragment());
		tr.addToBackStack(SET_ALARM_FRAGMENT);
		tr.commit();

	}

	@Override
	public void onCameraTestSelected() {
		FragmentTransaction tr = fragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tr.setCustomAnimations(R.animator.card_flip_right_in,
				R.animator.card_flip_right_out, R.animator.card_flip_left_in,
				R.animator.card_flip_left_out);
        }

		tr.replace(R.id.time_fragment, new SALCameraDisablerFragmentTest());
		tr.addToBackStack(SET_ALARM_FRAGMENT);
		tr.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		// Stop is reported before super.onStop, mirroring onStart, which reports after
		// super.onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public AnalyticsApplication getAnalyticsApplication() {
		// The cast requires the application class to be AnalyticsApplication; otherwise it throws
		// ClassCastException.
		return (AnalyticsApplication) getApplication();
	}
}
