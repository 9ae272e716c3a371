/*
 * Runs the camera challenge that stops an alarm. The picture saved by the capture screen is
 * decoded, shown and reduced to a reference score, and live preview frames are then compared
 * against it one at a time. onPreviewFrame starts an ImageUtil.ImageComparerTask only while
 * canExecute is true, and onImageCompared opens that gate again. A score above WIN_PROGRESS calls
 * the activity's onDisableAlarm, and a lower score moves the bus image up in proportion. The host
 * activity must implement InterfaceDisableAlarm, which onAttach checks, and it is asked for
 * another challenge when no picture exists or the button is pressed.
 */
package com.alvelix.testtimechooser.view.disablers.cameradisabler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Camera challenge verification lock
 * @see InterfaceDisableAlarm
 */
public class SALCameraDisablerFragment extends SherlockFragment implements View.OnClickListener, Camera.PreviewCallback, ImageUtil.ImageCompareCallback
{
	/** tmp filename */
	public static final String PICTURE_FILENAME = "tmp.tmp";
	
	/** image max size */
	private static final int IMAGE_MAX_SIZE = 256;
	
	/** if the comparison exceeds this value, the alarm is disabled */
	public static final int WIN_PROGRESS = 70;

	/**
	 * imgstuff
	 */
	private static int oldProgress = 0;
	/**
	 * Distance in pixels the bus can travel, recomputed on each result as layout height minus bus
	 * height.
	 */
	private int maxMargin = 0;

	private ProgressBar prgBar;
	private ImageView imgCompare, imgBus;
	private CameraPreview viewCameraPreview;
	private RelativeLayout layout;
	private InterfaceDisableAlarm listener;
	/**
	 * Reference score, computed once from the saved picture in onCreateView and handed to every
	 * comparison task; it stays null when no picture could be decoded.
	 */
	private byte[] imgCompareHash;
	private ImageButton btnMath;
	
	/** false while a comparison task is running */
	private boolean canExecute = true;
	
	/**
	 * constructor
	 */
	public SALCameraDisablerFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The action bar is hidden for the full-screen challenge and shown again in onDestroyView.
		getSherlockActivity().getSupportActionBar().hide();
		View view = inflater.inflate(R.layout.fragment_camera_disabler, container, false);

		this.btnMath = (ImageButton) view.findViewById(R.id.btnMath);
		this.btnMath.setOnClickListener(this);
		
		this.prgBar = (ProgressBar) view.findViewById(R.id.prgBar);
		prgBar.setProgress(0);
		this.imgBus = (ImageView) view.findViewById(R.id.imgBus);
		this.layout = (RelativeLayout) view.findViewById(R.id.layout);

		this.viewCameraPreview = (CameraPreview) view.findViewById(R.id.viewCameraPreview);
		// Registering this fragment as the preview callback is what feeds frames to onPreviewFrame
		// and so starts the comparisons.
		this.viewCameraPreview.setPreviewCallback(this);

		this.imgCompare = (ImageView) view.findViewById(R.id.imgCompare);

		// A null bitmap means the picture file is missing or unreadable, so the challenge cannot
		// run and the activity is asked for another disabler.
		Bitmap bmp = verifyExistancePicture(this.getActivity());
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
		super.onAttach(activity);
		try
		{
			// The cast fails at attach time with a readable message when the host does not
			// implement InterfaceDisableAlarm, not on the first callback.
			listener = (InterfaceDisableAlarm) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement InterfaceDisableAlarm");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onResume()
	 */
	@Override
	public void onResume()
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}

	/**
	 * decodes the saved picture, or returns null if it can't be read
	 * @param context
	 * @return
	 */
	public static Bitmap verifyExistancePicture(Context context)
	{
		// Both exception paths are logged and swallowed, so callers see only a null result for any
		// read or decode failure.
		Bitmap bmp = null;
		try
		{
			bmp = SALCameraDisablerFragment.decodeFile(context);

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * decode file
	 * 
	 * @param context
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static Bitmap decodeFile(Context context) throws FileNotFoundException, IOException
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels, so the sample size can be chosen before the real decode.
		o.inJustDecodeBounds = true;
		FileInputStream fis = context.openFileInput(PICTURE_FILENAME);
		BitmapFactory.decodeStream(fis, null, o);
		fis.close();

		int scale = 1;
		if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE)
		{
			// Picks the power of two nearest, on a log scale, to the needed shrink. Example:
			// 1024x768 gives 256/1024 = 0.25, log ratio 2, scale 4, decoded to 256x192. 600x400
			// gives about 1.23, rounded to 1, scale 2, decoded to 300x200, slightly above
			// IMAGE_MAX_SIZE.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// The file is opened again because the bounds pass consumed the first stream.
		fis = context.openFileInput(PICTURE_FILENAME);
		Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
		fis.close();

		return b;

	}

	/**
	 * clicks
	 */
	@Override
	public void onClick(View view)
	{
		// The button skips the camera challenge and lets the activity switch to another disabler.
		this.listener.showAlternativeDisableFragment();
	}
	
	/* (non-Javadoc)
	 * @see android.hardware.Camera.PreviewCallback#onPreviewFrame(byte[], android.hardware.Camera)
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if(this.canExecute)
		{
			// Closing the gate before starting the task drops every later frame until
			// onImageCompared opens it again.
			this.canExecute = false;
			ImageUtil.ImageComparerTask converter = new ImageUtil.ImageComparerTask(camera, this.prgBar, this.imgCompareHash, this);
			converter.execute(data);
		}
	}

	/* (non-Javadoc)
	 * @see com.alvelix.testtimechooser.view.disablers.cameradisabler.ImageUtil.ImageCompareCallback#onImageCompared(int)
	 */
	@Override
	public void onImageCompared(int compare)
	{
		// The gate opens before the resume check, so later frames can start new comparisons even
		// when this result is ignored.
		this.canExecute = true;
		if(isResumed())
		{
			//if compared correct
			if(compare>WIN_PROGRESS)
			{
				this.listener.onDisableAlarm();
			}
			else
			{
				// Heights are read here, after layout, because views report zero height before
				// they are measured.
				maxMargin = this.layout.getHeight() - this.imgBus.getHeight();
				
				// Negative offset moves the bus up in proportion to the score. Example: compare
				// 35, maxMargin 400 gives -200; compare 70 gives the full -400.
				int progress = ((-compare * maxMargin) / WIN_PROGRESS);
				
				// Animates from the previous offset to the new one over half a second. oldProgress
				// is static, so the starting point carries over to later instances of this
				// fragment.
				ObjectAnimator anim = ObjectAnimator.ofFloat(this.imgBus, "translationY",oldProgress, progress);
				anim.setDuration(500);
				anim.start();
				oldProgress = progress;
			}
		}
	}

}
