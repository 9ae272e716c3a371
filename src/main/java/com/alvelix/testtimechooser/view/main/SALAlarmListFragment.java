/*
 * Lists every alarm row, sorted by the time column, newest first. onCreateView builds the list
 * with an empty cursor adapter, and onActivityCreated then starts loader 0, whose callbacks swap
 * fresh cursors into that adapter. A tapped row passes its id to the host activity, and the menu's
 * add and settings items also go to the host.
 */
package com.alvelix.testtimechooser.view.main;

import android.app.Activity;
import android.app.Service;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmContract;

public class SALAlarmListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener{
	
	SherlockFragmentActivity context;
	
	private AlarmsListCursorAdapter adapter;
	
	private InterfaceMainActivity activityInterface;
	
	private MenuItem itemAdd;
	private MenuItem itemPref;
	
	Vibrator vibrator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getSherlockActivity();

		final  View view = inflater.inflate(R.layout.fragment_alarms_list, container, false);
		
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		adapter = new AlarmsListCursorAdapter(context);
		
		// Starts empty so the list can be shown before the loader delivers its first cursor.
		adapter.swapCursor(null);				
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		      
		
		return view;
	}	

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs the adapter from onCreateView, since onLoadFinished writes into it. An existing
        // loader with id 0 is reused, not rebuilt.
        context.getSupportLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);	
		vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection or selection, so every column of every alarm row is loaded.
		return new CursorLoader(getActivity(), AlarmContract.Alarms.CONTENT_URI, null, null, null, "time DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the list stops using a cursor the
		// loader is about to close.
		adapter.swapCursor(null);		
	}
	
	@Override
	public void onAttach(Activity activity) {		
		// Host must implement InterfaceMainActivity, or this cast throws.
		activityInterface = (InterfaceMainActivity)getActivity();		
		
		super.onAttach(activity);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long itemId) {
		// The alarm id comes from the row view's tag, not from the itemId argument, so the adapter
		// must tag each row with an Integer id.
		int id = (Integer) item.getTag();
		activityInterface.onAlarmSelected(id);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both items share id 0 and order 1, so onMenuItemClick compares the stored references.
		itemAdd = menu.add(0, 0, 1, isAdded() ? getString(R.string.addAlarm): "New alarm");		
		itemAdd.setIcon(R.drawable.icon_add_alarm);
		itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);		
		itemAdd.setOnMenuItemClickListener(this);
		
		itemPref = menu.add(0, 0, 1, isAdded() ? getString(R.string.menu_settings): "Settings");
		itemPref.setIcon(R.drawable.icon_settings);
		itemPref.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		
		itemPref.setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {		
		// Any item other than itemAdd, meaning itemPref, opens preferences.
		if (item == itemAdd) activityInterface.onNewAlarmClicked();
		else activityInterface.onPreferencesClicked();
		
		return true;
	}	

}
