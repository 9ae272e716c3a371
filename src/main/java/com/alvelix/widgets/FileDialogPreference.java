/*
 * Preference whose dialog offers a choice between a default sound and a custom audio item picked
 * from the media store. currentValue holds the choice: null means default, and otherwise it is the
 * picked item's URI string. The custom pick runs through the hosting CommonSettingsActivity, which
 * must pass its result back through onActivityResult. The value is stored only when the dialog
 * closes positively.
 */
package com.alvelix.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.DialogPreference;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.dialogs.ReadStoragePermissionDialog;
import com.alvelix.testtimechooser.view.main.CommonSettingsActivity;
import com.alvelix.testtimechooser.view.main.OnActivityResultListener;

public class FileDialogPreference extends DialogPreference implements OnActivityResultListener {

	private static final String DEFAULT_VALUE = null;
	private static final String TAG = FileDialogPreference.class
			.getSimpleName();
	/**
	 * Request code checked in onActivityResult so results of other requests are ignored.
	 */
	private static final int CODE_FILE_REQUEST = 0x63;
	
	String currentValue = DEFAULT_VALUE;

	ToggleButton btnDefault;
	ToggleButton btnCustom;

	DashboardLayout dashboard;

	public FileDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setButtonsStyle(ToggleButton btnDefault,
			ToggleButton btnCustom) {
		// This compares references against null, so any non-null value, even an empty string,
		// counts as custom.
		if (currentValue == DEFAULT_VALUE) {
			btnDefault.setChecked(true);
			btnCustom.setChecked(false);
		} else {
			btnDefault.setChecked(false);
			btnCustom.setChecked(true);
		}
	}

	@Override
	protected View onCreateDialogView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The cast needs an Activity context. On API 23 and later, read-storage permission is
			// requested before the layout is built.
			new ReadStoragePermissionDialog().requestPermission((Activity) getContext(),null,null);
		}


		// The stored value is reloaded each time the dialog opens, so choices from an earlier
		// cancelled dialog are dropped.
		currentValue = getPersistedString(DEFAULT_VALUE);		

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogLayout = inflater.inflate(R.layout.sound_chooser_dialog, null);

		btnDefault = (ToggleButton) dialogLayout
				.findViewById(R.id.btn_default);
		btnCustom = (ToggleButton) dialogLayout
				.findViewById(R.id.btn_custom);

		// capture the result on click of default toggle.
		btnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// empty the value
				currentValue = DEFAULT_VALUE;
				setButtonsStyle(btnDefault, btnCustom);
			}
		});

		/*
		 * capture the sound file by intent on click of custom toggle.
		 */

		btnCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// go to media and get the file path
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				
				
				((CommonSettingsActivity)getContext()).setActivityResultListener(FileDialogPreference.this);
				((CommonSettingsActivity)getContext()).startActivityForResult(intent, CODE_FILE_REQUEST);
				
				// currentValue has not changed yet, so the toggles return to the previous choice
				// until onActivityResult sets the new one.
				setButtonsStyle(btnDefault, btnCustom);
			}
		});

		setButtonsStyle(btnDefault, btnCustom);

		return dialogLayout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// On cancel the stored value is left as it was, and the pick stays only in memory.
		if (positiveResult && shouldPersist()) {
			persistString(currentValue);
		}
		notifyChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A pick that returns no data keeps the previous selection.
		if (requestCode != CODE_FILE_REQUEST || data == null)
			return;
		
		currentValue = data.getDataString();
		
		setButtonsStyle(btnDefault, btnCustom);
	}
}
