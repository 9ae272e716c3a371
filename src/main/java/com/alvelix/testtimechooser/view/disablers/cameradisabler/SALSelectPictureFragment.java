/*
 * Shows the picture setup screen for the camera challenge and routes its buttons to the host
 * activity. The ok, test and change buttons call onCameraPictureSelected, onCameraTestSelected and
 * onCameraPictureNeeded on InterfaceMainActivity, while the take-picture button opens
 * InstallProVersionDialog. When no saved picture can be decoded, only the hint is shown. When one
 * exists, the fragment pops itself and shows the same dialog. The action bar title is set when the
 * view is created and restored when it is destroyed.
 */
package com.alvelix.testtimechooser.view.disablers.cameradisabler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.main.InterfaceMainActivity;

public class SALSelectPictureFragment extends SherlockFragment implements
		View.OnClickListener
{
	private ImageView imgPicture;
	private Button btnOk, btnTest, btnChange;
	private ImageButton btnTakePicture;
	/**
	 * Host activity, taken in onAttach and used by the ok, test and change buttons and by the
	 * saved-picture check.
	 */
	private InterfaceMainActivity activityInterface;
	private LinearLayout layoutHint;
	private LinearLayout layoutBottom;

	public SALSelectPictureFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_camera_pictuselect,
				container, false);

		this.getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.str_select_place);

		// Loaded from assets each time the view is created and applied to the three text buttons.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"Roboto-Regular.ttf");

		this.btnOk = (Button) view.findViewById(R.id.btnOk);
		this.btnOk.setTypeface(tf);
		this.btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activityInterface.onCameraPictureSelected();
			}
		});
		
		this.btnTest = (Button) view.findViewById(R.id.btnTest);
		this.btnTest.setTypeface(tf);
		this.btnTest.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activityInterface.onCameraTestSelected();
			}
		});

		this.btnChange = (Button) view.findViewById(R.id.btnChange);
		this.btnChange.setTypeface(tf);
		this.btnChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activityInterface.onCameraPictureNeeded();
			}
		});
		
		this.btnTakePicture = (ImageButton) view
				.findViewById(R.id.btnTakePicture);
		// This button does not capture anything; it only shows the pro version dialog.
		this.btnTakePicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InstallProVersionDialog newFragment = InstallProVersionDialog.newInstance();
				newFragment.show(getFragmentManager(), "dialog");
			}
		});

		this.imgPicture = (ImageView) view.findViewById(R.id.imgPicture);

		this.layoutHint = (LinearLayout) view.findViewById(R.id.layoutHint);
		this.layoutBottom = (LinearLayout) view.findViewById(R.id.layoutBottom);

		// show the hint if there is no saved picture, otherwise offer the pro version
		Bitmap bmp = SALCameraDisablerFragment.verifyExistancePicture(this
				.getActivity());
		// The picture is decoded only to test whether the file exists and can be read; the bitmap
		// itself is never displayed.
		if (bmp == null)
		{
			this.layoutHint.setVisibility(View.VISIBLE);
			this.layoutBottom.setVisibility(View.GONE);
			this.imgPicture.setVisibility(View.GONE);
		} else
		{
			// With a picture already saved, this screen closes right away and the dialog is shown
			// in its place.
			activityInterface.popFragment();
			InstallProVersionDialog newFragment = InstallProVersionDialog.newInstance();
			newFragment.show(getFragmentManager(), "dialog");
		}

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView()
	{
		// Puts back the main title that onCreateView replaced.
		this.getSherlockActivity().getSupportActionBar()
				.setTitle(R.string.title_activity_main);
		super.onDestroyView();
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onResume()
	 */
	@Override
	public void onResume()
	{
		// Full sensor rotation releases the landscape lock that the camera screens request.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		this.activityInterface = (InterfaceMainActivity) getActivity();
		super.onAttach(activity);
	}

	/**
	 * on clicks (does nothing, the buttons use their own listeners)
	 */
	@Override
	public void onClick(View btn)
	{
	}
}
