/*
 * Callbacks MainActivity implements: each asks it to open a screen, close one, or record that a
 * dialog was answered.
 */
package com.alvelix.testtimechooser.view.main;

public interface InterfaceMainActivity {
	public void onDialogAnswered();

	public void onAlarmModeChange();

	public void onTurnOffModeChange();

	public void onAlarmSelected(int alarmId);

	public void onAlarmSaved();

	public void onNewAlarmClicked();

	public void onPreferencesClicked();

	public void onModesPreferencesClicked();

	public void popFragment();

	public void onCameraPictureNeeded();

	public void onCameraPictureSelected();

	public void onCameraModeSelected();

	public void onCameraTestSelected();

}
