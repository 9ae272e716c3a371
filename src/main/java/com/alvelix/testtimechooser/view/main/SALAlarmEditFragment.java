/*
 * Edits one stored alarm, picked by id. onCreate loads that row from the alarms content provider,
 * keeps its week mask and time in fields, and copies its alarm and turn-off mode ids into
 * AlarmPreferences. onCreateView then builds the editor from those fields, so onCreate must run
 * first. The mode buttons only notify the host activity, and the mode chooser fragments write new
 * mode ids back through AlarmPreferences. The save menu item updates the row from the picker, the
 * day toggles and the current AlarmPreferences modes, the delete item removes the row, and both
 * then report onAlarmSaved to the host.
 */
package com.alvelix.testtimechooser.view.main;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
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

/**
 * @see TimePicker
 * @see TimePicker.OnTimeChangedListener
 * @see SherlockFragment
 */

public class SALAlarmEditFragment extends SherlockFragment implements TimePicker.OnTimeChangedListener , MenuItem.OnMenuItemClickListener {
	
	/**
	 * Key for the alarm id in the fragment's arguments bundle, written by newInstance and read in
	 * onCreate.
	 */
	private static final String BUNDLE_ALARM_ID = "BUNDLE_ALARM_ID";
	
	/**
	 * Row id used as the only selection argument in the query, update and delete.
	 */
	private int alarmId;
	
	/**
	 * Passes the id through the arguments bundle rather than a field, so onCreate reads it from
	 * getArguments() and not from construction.
	 */
	public static SALAlarmEditFragment newInstance(int id) {
		SALAlarmEditFragment f = new SALAlarmEditFragment();

        // Supply id input as an argument.
        Bundle args = new Bundle();
        args.putInt(BUNDLE_ALARM_ID, id);
        f.setArguments(args);

        return f;
    }
	
	public SALAlarmEditFragment(){
		// Placeholder only; onCreate overwrites it from the arguments, so a fragment built without
		// newInstance fails there on null arguments.
		this.alarmId = 0;
	}
	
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
	
	/**
	 * Seven '0'/'1' characters, one per day toggle in order btnDay1 to btnDay7; "0000000" is read
	 * as a one-time alarm.
	 */
	private String mask;
	
	/**
	 * Only the hour and minute of this value reach the picker; saving builds a fresh Calendar
	 * instead.
	 */
	private Calendar time;
	
	private MenuItem itemDelete;
	private MenuItem itemSet;
	
	TimePicker picker;
		
	ContentResolver resolver;
	
	Vibrator vibrator;
	
	private CommonAlarmPreferences prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		
		final  View view = inflater.inflate(R.layout.fragment_alarm_edit, container, false);
						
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
		
		Typeface tf=Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Regular.ttf");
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
		
		// INVISIBLE rather than GONE keeps the day panel's space, so the layout does not shift
		// when the toggle changes.
		btnOneTimeAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {				
				panel.setVisibility(isChecked?View.INVISIBLE:View.VISIBLE);
			}});
		
		// The turn-off mode button is hidden whenever the alarm mode is the notification mode.
		btnTurnOffMode.setVisibility(AlarmPreferences.getAlarmMode() == AlarmPreferences.ALARM_MODE_INFO ? View.INVISIBLE : View.VISIBLE);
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
		
		picker = (TimePicker) view.findViewById(R.id.timeSelector);
		// Set as listener before the hour and minute are set, so the initial values may already
		// call onTimeChanged and vibrate.
		picker.setSaveFromParentEnabled(true);
		picker.setOnTimeChangedListener(this);		
		
		picker.setIs24HourView(true);
		picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(time.get(Calendar.MINUTE));
		
		// Both mode backgrounds come from AlarmPreferences, which onCreate filled from this
		// alarm's row.
		SALTimeChooserFragment.setAlarmModeBackground(getResources(), btnAlarmMode, AlarmPreferences.getAlarmMode());
		SALTimeChooserFragment.setDisModeBackground(getResources(), btnTurnOffMode, AlarmPreferences.getDisableMode());
		
		// Must run after the toggles and panel are found, since decodeMask sets them directly.
		decodeMask(mask);
					
		return view;
	}
	
	/**
	 * Example: "1010000" leaves the one-time toggle off, shows the panel and checks btnDay1 and
	 * btnDay3. The mask must have at least seven characters or charAt throws.
	 */
	private void decodeMask(String mask) {
		if (mask.equals("0000000")) {
			btnOneTimeAlarm.setChecked(true);
			panel.setVisibility(View.INVISIBLE);
			
		} else {
			btnOneTimeAlarm.setChecked(false);
			panel.setVisibility(View.VISIBLE);
		}
		
		btnDay1.setChecked(mask.charAt(0) == '1');
		btnDay2.setChecked(mask.charAt(1) == '1');
		btnDay3.setChecked(mask.charAt(2) == '1');
		btnDay4.setChecked(mask.charAt(3) == '1');
		btnDay5.setChecked(mask.charAt(4) == '1');
		btnDay6.setChecked(mask.charAt(5) == '1');
		btnDay7.setChecked(mask.charAt(6) == '1');
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		alarmId = getArguments().getInt(BUNDLE_ALARM_ID);
		
		setHasOptionsMenu(true);
		
		prefs = new CommonAlarmPreferences(this.getActivity());
		
		vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);		
		resolver = getActivity().getContentResolver();
		
		String selection = "_id= ?";
		String[] selectionArgs = {String.valueOf(alarmId)};
		// Null projection returns all columns, so the getColumnIndex lookups below find dayOfWeek,
		// time, prefId and turnoffId by name.
		Cursor cur = resolver.query(AlarmContract.Alarms.CONTENT_URI, null, selection, selectionArgs, null);
		
		// Only the first matching row is read; with no match, mask and time keep their earlier
		// values.
		if (cur.moveToFirst()) {
			mask = cur.getString(cur.getColumnIndex("dayOfWeek"));
			long timeMS = cur.getLong(cur.getColumnIndex("time"));		
			
			time = Calendar.getInstance();
			time.setTimeInMillis(timeMS);
			
			int prefId = cur.getInt(cur.getColumnIndex("prefId"));		
			// Pushing the stored modes into AlarmPreferences makes the mode buttons show them and
			// makes a later save write them back unchanged unless a chooser changes them.
			AlarmPreferences.setAlarmMode(prefId);
			
			int turnoffId = cur.getInt(cur.getColumnIndex("turnoffId"));
			AlarmPreferences.setDisableMode(turnoffId);
		}    		
			
		cur.close();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		// getSystemService can return null, so each vibration first checks for a vibrator.
		if (vibrator != null) {
			if (prefs.isVibroEnabled()) vibrator.vibrate(50);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {		
		// Casts the host activity, so every host must implement InterfaceMainActivity or attaching
		// throws ClassCastException.
		activityInterface = (InterfaceMainActivity)getActivity();		
		super.onAttach(activity);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		
		// Both items get id 0, so onMenuItemClick tells them apart by comparing the stored
		// MenuItem references. The fallback text is only used when the fragment is not added.
		itemSet = menu.add(0, 0, 1, isAdded() ? getString(R.string.ok) : "Save");	
		itemSet.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);		
		itemSet.setOnMenuItemClickListener(this);
		
		itemDelete = menu.add(0, 0, 2, isAdded() ? getString(R.string.delete) : "Delete");	
		itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);		
		itemDelete.setOnMenuItemClickListener(this);
				
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (vibrator != null) {
			// Element 0 is the start delay and the rest alternate off and on times in ms: save
			// gives 2, 4, …, 38 and delete gives 38, 36, …, 2. A repeat index of -1 plays it once.
			long[] pattern = new long[20];
			pattern[0] = 0;
			
			for (int i = 1; i < 20; i++){
				pattern[i] = (item == itemSet) ? i * 2 : 40 - i * 2;
			}
			
			if (prefs.isVibroEnabled()) vibrator.vibrate(pattern, -1);
		}
				
		if (item == itemSet) {								
			// Keeps today's date and the current seconds and milliseconds, and replaces only the
			// hour and minute with the picker's.
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(System.currentTimeMillis());			
			time.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
			time.set(Calendar.MINUTE, picker.getCurrentMinute());			
										
			long timeMs = time.getTimeInMillis();
		
			String selection = "_id= ?";
			String[] selectionArgs = {String.valueOf(alarmId)};
	
			ContentValues values = new ContentValues();
			values.put("description", "");
			values.put("time", timeMs);
			values.put("dayOfWeek", getWeekMask());
			// A saved alarm is always re-enabled, whatever its earlier state.
			values.put("enabled", 1);
			values.put("prefId", AlarmPreferences.getAlarmMode());
			values.put("turnoffId", AlarmPreferences.getDisableMode());
			resolver.update(AlarmContract.Alarms.CONTENT_URI, values, selection, selectionArgs);	
		} else {
			String selection = "_id= ?";
			String[] selectionArgs = {String.valueOf(alarmId)};		
			
			resolver.delete(AlarmContract.Alarms.CONTENT_URI, selection, selectionArgs);			
		}
		
		// Runs after both save and delete, so the host gets the same callback for either action.
		activityInterface.onAlarmSaved();								
		return true;
	}	
		
	/**
	 * Inverse of decodeMask. With the one-time toggle on, the result is "0000000" whatever the
	 * days show. Otherwise btnDay1 and btnDay3 checked give "1010000". No day checked also gives
	 * "0000000", which decodeMask then shows as one-time.
	 */
	private String getWeekMask() {	

		String weekMask = "";

		if (btnOneTimeAlarm.isChecked())
			weekMask = "0000000";
		if (!btnOneTimeAlarm.isChecked()) {			
			weekMask += (btnDay1.isChecked()?"1":"0");
			weekMask += (btnDay2.isChecked()?"1":"0");
			weekMask += (btnDay3.isChecked()?"1":"0");
			weekMask += (btnDay4.isChecked()?"1":"0");
			weekMask += (btnDay5.isChecked()?"1":"0");
			weekMask += (btnDay6.isChecked()?"1":"0");
			weekMask += (btnDay7.isChecked()?"1":"0");									
		}

		return weekMask;			
	}
}
