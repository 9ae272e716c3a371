/*
 * A practice version of the camera challenge that never disables an alarm. It decodes the saved
 * picture through SALCameraDisablerFragment, computes the reference score and compares live
 * preview frames one at a time, sharing one canExecute gate between onPreviewFrame and
 * onImageCompared. Each result sets a status icon, ok above WIN_PROGRESS and not ok otherwise. The
 * bus image moves in proportion to the score, so the user can see how well a scene matches. The
 * skip button is hidden and the status icon is shown in its place.
 */
package com.alvelix.testtimechooser.view.disablers.cameradisabler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.disablers.InterfaceDisableAlarm;
import com.alvelix.widgets.CameraPreview;

/**
 * Camera challenge verification lock
 * @see InterfaceDisableAlarm
 */
public class SALCameraDisablerFragmentTest extends SherlockFragment implements Camera.PreviewCallback, ImageUtil.ImageCompareCallback
{
	/** tmp filename */
	public static final String PICTURE_FILENAME = "tmp.tmp";

	/**
	 * imgstuff
	 */
	private static int oldProgress = 0;
	/**
	 * Pixel range for the bus animation, layout height minus bus height, refreshed on each result.
	 */
	private int maxMargin = 0;

	private ProgressBar prgBar;
	private ImageView imgCompare, imgBus, imgStatus;
	private CameraPreview viewCameraPreview;
	private RelativeLayout layout;
	/** dummy interface */
	private InterfaceDisableAlarm listener;
	/**
	 * Reference score from the saved picture, passed unchanged to every comparison task.
	 */
	private byte[] imgCompareHash;
	private ImageButton btnMath;
	
	/** false while a comparison task is running */
	private boolean canExecute = true;
	
	/**
	 * constructor
	 */
	public SALCameraDisablerFragmentTest()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getSherlockActivity().getSupportActionBar().hide();
		View view = inflater.inflate(R.layout.fragment_camera_disabler, container, false);

		this.btnMath = (ImageButton) view.findViewById(R.id.btnMath);
		//remove button
		this.btnMath.setVisibility(View.GONE);
		// The status icon starts visible, and onImageCompared switches it between the ok and
		// not-ok images.
		this.imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
		this.imgStatus.setVisibility(View.VISIBLE);
		
		this.prgBar = (ProgressBar) view.findViewById(R.id.prgBar);
		prgBar.setProgress(0);
		this.imgBus = (ImageView) view.findViewById(R.id.imgBus);
		this.layout = (RelativeLayout) view.findViewById(R.id.layout);

		this.viewCameraPreview = (CameraPreview) view.findViewById(R.id.viewCameraPreview);
		this.viewCameraPreview.setPreviewCallback(this);

		this.imgCompare = (ImageView) view.findViewById(R.id.imgCompare);

		// Reuses the main fragment's decoder, so the same file name and downscaling apply here.
		Bitmap bmp = SALCameraDisablerFragment.verifyExistancePicture(this.getActivity());
		if (bmp != null)
		{
			this.imgCompare.setImageBitmap(bmp);
			
			this.imgCompareHash = ImageUtil.calculateScore(ImageUtil.processImage(bmp));
		} else
			this.listener.showAlternativeDisableFragment();

		return view;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView()
	{
		getSherlockActivity().getSupportActionBar().show();
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Only the superclass attach runs; the host activity is not cast to any interface.
		super.onAttach(activity);
	}
	
	/* (non-Javadoc)
	 * @see android.hardware.Camera.PreviewCallback#onPreviewFrame(byte[], android.hardware.Camera)
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if(this.canExecute)
		{
			// The gate stays closed until onImageCompared, so only one comparison task runs at a
			// time.
			this.canExecute = false;
			ImageUtil.ImageComparerTask converter = new ImageUtil.ImageComparerTask(camera, this.prgBar, this.imgCompareHash, this);
			converter.execute(data);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onResume()
	 */
	@Override
	public void onResume()
	{
		// Landscape is requested again on each resume.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see com.alvelix.testtimechooser.view.disablers.cameradisabler.ImageUtil.ImageCompareCallback#onImageCompared(int)
	 */
	@Override
	public void onImageCompared(int compare)
	{
		// The gate opens first, so later frames start new comparisons even when this result is
		// dropped because the fragment is not resumed.
		this.canExecute = true;
		if(isResumed())
		{
			//if compared correct
			if(compare > SALCameraDisablerFragment.WIN_PROGRESS)
			{
				// Clamped so a match always moves the bus the same distance: 75 with maxMargin
				// 400 gives -428, a little past the full margin.
				compare = 75;
				this.imgStatus.setImageResource(R.drawable.icon_ok);
			}
			else
			{
				this.imgStatus.setImageResource(R.drawable.icon_notok);
			}
			
			// Heights are read now, after layout, because they are zero before the views are
			// measured.
			maxMargin = this.layout.getHeight() - this.imgBus.getHeight();
			
			// Example: compare 35 with maxMargin 400 gives -200, halfway up the travel.
			int progress = ((-compare * maxMargin) / SALCameraDisablerFragment.WIN_PROGRESS);
			
			// oldProgress is static, so each animation starts from the last offset reached by any
			// instance of this class.
			ObjectAnimator anim = ObjectAnimator.ofFloat(this.imgBus, "translationY",oldProgress, progress);
			anim.setDuration(500);
			anim.start();
			oldProgress = progress;
			
		}
	}

}
