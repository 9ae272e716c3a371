/*
 * A fragment that disables the alarm once the user solves a maze. onAttach takes the host activity
 * as the InterfaceDisableAlarm listener, or throws if the host lacks it. onCreateView forces
 * portrait, inflates the maze layout and registers this fragment as the MazeOGLGameView observer.
 * When the maze view reports a win through onWin, the fragment passes it straight to the listener.
 * onCreate only reports the screen to the analytics application.
 */
package com.alvelix.testtimechooser.view.disablers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvelix.testtimechooser.R;
import com.alvelix.solidalarmextcore.analytics.AlarmScreen;
import com.alvelix.solidalarmextcore.analytics.AnalyticsApplication;
import com.alvelix.widgets.MazeGameObserver;
import com.alvelix.widgets.MazeOGLGameView;

public class SALMazeDisablerFragment extends SherlockFragment implements MazeGameObserver {
    public static final int TYPE = 1;

    private InterfaceDisableAlarm listener;

    /**
     * Created with the fragment and released in onDestroy.
     */
    ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	View view = inflater.inflate(R.layout.fragment_maze_disabler, container, false);
	MazeOGLGameView maze = (MazeOGLGameView) view.findViewById(R.id.maze);
	// Without this registration the maze view has no observer to report the win to, so the alarm
	// could not be disabled here.
	maze.setObserver(this);
	return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	FragmentActivity activity = getActivity();
	((AnalyticsApplication) activity.getApplication()).sendScreen(AlarmScreen.FRAGMENT_DISABLE_MODE_MAZE);
    }

    @Override
    public void onDestroy() {
	tg.release();
	super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);

	// This makes sure that the container activity has implemented
	// the callback interface. If not, it throws an exception.
	try {
	    listener = (InterfaceDisableAlarm) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString() + " must implement InterfaceDisableAlarm");
	}
    }

    /**
     * Called by the maze view through MazeGameObserver; it relies on onAttach having set the
     * listener.
     */
    @Override
    public void onWin() {
	listener.onDisableAlarm();
    }
}
