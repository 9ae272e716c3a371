/*
 * Picks the alarm mode. Four buttons carry alarm mode constants as tags, and a click stores the
 * tag in AlarmPreferences and calls the host's onAlarmSaved, the same callback the edit fragment
 * uses after saving. A settings menu item sends the user to the host's mode preferences. Both
 * actions vibrate for 50 ms first when vibration is enabled and a vibrator exists. The stored mode
 * then sets the edit fragment's mode background and whether its turn-off button shows.
 */
package com.alvelix.testtimechooser.view.main;

import android.app.Activity;
import android.app.Service;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.model.CommonAlarmPreferences;

public class SALModesChooserFragment extends SherlockFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener{


	private InterfaceMainActivity activityInterface;
	
	private Button btnModeSoft;
	private Button btnModeHard;
	private Button btnModeNotification;
	private Button btnModeCustom;
	
	private MenuItem itemSettings;
	
	private CommonAlarmPreferences prefs;
	
	private Vibrator vibrator;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		final  View view = inflater.inflate(R.layout.fragment_mode_chooser, container, false);
						
		btnModeSoft = (Button) view.findViewById(R.id.btn_mode_soft);
		btnModeHard = (Button) view.findViewById(R.id.btn_mode_hard);		
		btnModeNotification = (Button) view.findViewById(R.id.btn_mode_notification);
		btnModeCustom = (Button) view.findViewById(R.id.btn_mode_custom);
		
		// One font object from assets is shared by all four buttons.
		Typeface tf=Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Regular.ttf");
		
		btnModeSoft.setTypeface(tf); 			
		btnModeHard.setTypeface(tf); 	
		btnModeNotification.setTypeface(tf);	
		btnModeCustom.setTypeface(tf);	
		
		// These tags are the values stored as alarm mode. SALAlarmEditFragment hides its turn-off
		// mode button for the notification mode.
		btnModeSoft.setTag(AlarmPreferences.ALARM_MODE_CALM);
		// Hard button stores ALARM_MODE_EXTREME, and the notification button stores
		// ALARM_MODE_INFO.
		btnModeHard.setTag(AlarmPreferences.ALARM_MODE_EXTREME);
		btnModeNotification.setTag(AlarmPreferences.ALARM_MODE_INFO);
		btnModeCustom.setTag(AlarmPreferences.ALARM_MODE_CUSTOM);
						
		// One handler serves every button, so each button's tag is its only distinguishing input.
		btnModeSoft.setOnClickListener(this);
		btnModeHard.setOnClickListener(this);
		btnModeNotification.setOnClickListener(this);
		btnModeCustom.setOnClickListener(this);
					
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Needed so onCreateOptionsMenu is called and the settings item appears.
		setHasOptionsMenu(true);	
		
		prefs = new CommonAlarmPreferences(this.getActivity());
		
		vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {		
		// Host must implement InterfaceMainActivity, or this cast throws.
		activityInterface = (InterfaceMainActivity)getActivity();
		
		super.onAttach(activity);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// Only one item is added, so onMenuItemClick does not check which item was clicked.
		itemSettings = menu.add(0, 0, 1, isAdded() ? getString(R.string.menu_settings): "Settings");
		itemSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);		
		itemSettings.setOnMenuItemClickListener(this);
				
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {		
		if (vibrator != null) {
			if (prefs.isVibroEnabled()) vibrator.vibrate(50);
		}
		
		activityInterface.onModesPreferencesClicked();
		return true;
	}

	@Override
	public void onClick(View btn) {
		if (vibrator != null) {
			if (prefs.isVibroEnabled()) vibrator.vibrate(50);
		}
		
		// Any tagged button works here. A view without an Integer tag would throw on this cast.
		int alarmMode = (Integer)btn.getTag(); 
		// The mode is only stored in AlarmPreferences here; it reaches the database when the edit
		// fragment saves.
		AlarmPreferences.setAlarmMode(alarmMode);		
		activityInterface.onAlarmSaved();
	}
	
	
}
