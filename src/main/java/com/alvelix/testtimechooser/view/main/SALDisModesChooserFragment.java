/*
 * Picks how the alarm is turned off. Four buttons each carry a turn-off mode constant as their tag
 * and share one click handler. Each click vibrates briefly when vibration is enabled, then either
 * hands the camera mode to the host or stores the chosen mode in AlarmPreferences and asks the
 * host to pop this fragment. The edit fragment then saves whatever mode AlarmPreferences holds.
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
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.model.CommonAlarmPreferences;

public class SALDisModesChooserFragment extends SherlockFragment implements View.OnClickListener{


	private InterfaceMainActivity activityInterface;
	
	private Button btnModeMath;
	private Button btnModeMaze;
	private Button btnModeCamera;
	private Button btnModeNo;
	
	private CommonAlarmPreferences prefs;
	
	private Vibrator vibrator;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		final  View view = inflater.inflate(R.layout.fragment_dis_mode_chooser, container, false);
						
		btnModeMath = (Button) view.findViewById(R.id.btn_mode_math);
		
		// Loads the asset font once and gives it to all four buttons.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Regular.ttf");
		
		btnModeMath.setTypeface(tf); 		
		// Tags are the stored mode values. They do not follow the button order.
		btnModeMath.setTag(AlarmPreferences.TURNOFF_MODE_MATH);
		// All four buttons share this fragment's onClick, which tells them apart only by tag.
		btnModeMath.setOnClickListener(this);
		
		btnModeMaze = (Button) view.findViewById(R.id.btn_mode_maze);
		btnModeMaze.setTypeface(tf); 		
		btnModeMaze.setTag(AlarmPreferences.TURNOFF_MODE_MAZE);
		btnModeMaze.setOnClickListener(this);
		
		btnModeCamera = (Button) view.findViewById(R.id.btn_mode_camera);
		btnModeCamera.setTypeface(tf); 		
		btnModeCamera.setTag(AlarmPreferences.TURNOFF_MODE_CAMERA);
		btnModeCamera.setOnClickListener(this);
		
		btnModeNo = (Button)view.findViewById(R.id.btn_mode_no);
		btnModeNo.setTypeface(tf);
		btnModeNo.setTag(AlarmPreferences.TURNOFF_MODE_NO);
		btnModeNo.setOnClickListener(this);		
					
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read on each click to decide whether to vibrate.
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
	public void onClick(View btn) {
		// The vibrator service may be missing, so it is null-checked before the setting is read.
		if (vibrator != null) {
			if (prefs.isVibroEnabled()) vibrator.vibrate(50);
		}
		
		// Works only for the four buttons tagged in onCreateView; an untagged view would fail this
		// cast.
		int mode = (Integer)btn.getTag();
		// Camera is neither stored nor popped here. The host takes over. Every other mode is
		// stored and the chooser closes.
		if(mode == AlarmPreferences.TURNOFF_MODE_CAMERA){
			activityInterface.onCameraModeSelected();
		}
		else{
			AlarmPreferences.setDisableMode(mode);		
			activityInterface.popFragment();
		}
	}
	
	
}
