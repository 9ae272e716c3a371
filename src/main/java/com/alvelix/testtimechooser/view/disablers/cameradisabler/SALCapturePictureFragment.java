/*
 * Captures the reference picture for the camera challenge. Every preview frame is kept in lastData
 * and lastCamera and enables the capture button. A click hands the latest frame to
 * YuvImageConverterTask, which converts it to JPEG in the background and writes the private file
 * that SALCameraDisablerFragment later reads. When the task finishes, it shows a toast if saving
 * failed, frees the camera and asks the activity to pop this fragment. The screen is locked to
 * landscape while resumed and released to the full sensor when its view is destroyed.
 */
package com.alvelix.testtimechooser.view.disablers.cameradisabler;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.view.main.InterfaceMainActivity;
import com.alvelix.widgets.CameraPreview;

import java.io.FileOutputStream;

/**
 * fragment allows to take photo from camera
 */
public class SALCapturePictureFragment extends SherlockFragment implements
		View.OnClickListener, Camera.PreviewCallback
{
	/**
	 * Host activity callbacks, used to pop this fragment once saving finishes.
	 */
	private InterfaceMainActivity activityInterface;
	private CameraPreview viewCameraPreview;
	private ImageButton btnCapture;
	private ProgressBar progressBar;

	// last yuv
	private Camera lastCamera = null;
	/**
	 * Latest preview buffer and the camera that produced it, replaced on every frame; a click
	 * saves whichever pair arrived last.
	 */
	private byte[] lastData = null;

	/** constructor */
	public SALCapturePictureFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		getSherlockActivity().getSupportActionBar().hide();
		View view = inflater.inflate(R.layout.fragment_camera_picturetaker,
				container, false);

		this.btnCapture = (ImageButton) view.findViewById(R.id.btnSave);
		// Disabled until the first preview frame arrives, so a click has a frame to save.
		this.btnCapture.setEnabled(false);
		this.btnCapture.setOnClickListener(this);
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		this.viewCameraPreview = (CameraPreview) view
				.findViewById(R.id.viewCameraPreview);
		// Without this callback no frame would be stored and the button would stay disabled.
		this.viewCameraPreview.setPreviewCallback(this);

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
		getSherlockActivity().getSupportActionBar().show();
		// Undoes the landscape lock set in onResume.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onResume()
	 */
	@Override
	public void onResume()
	{
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		this.activityInterface = (InterfaceMainActivity) getActivity();
		super.onAttach(activity);
	}

	/**
	 * click
	 */
	@Override
	public void onClick(View btn)
	{
		// The button is hidden and the progress bar shown, so a second save cannot start while one
		// runs.
		btnCapture.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// The camera is passed along so the task can read the preview format and size from its
		// parameters.
		YuvImageConverterTask converter = new YuvImageConverterTask(lastCamera);
		converter.execute(lastData);
	}

	/**
	 * preview callback - remember the last frame and enable capturing
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		lastCamera = camera;
		lastData = data;

		this.btnCapture.setEnabled(true);
	}

	/**
	 * task that saves a preview frame as JPEG
	 */
	public class YuvImageConverterTask extends AsyncTask<byte[], Integer, Boolean>
	{
		private Camera camera;

		/**
		 * constructor
		 * 
		 * @param camera
		 */
		public YuvImageConverterTask(Camera camera)
		{
			this.camera = camera;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(byte[]... params)
		{
			// The frame bytes are the same array the preview delivered.
			byte[] data = params[0];

			Boolean ret = false;
			final Camera.Parameters parameters = camera.getParameters();
			int previewFormat = parameters.getPreviewFormat();
			// Only NV21 frames are converted; any other preview format returns false and leads to
			// the error toast.
			if (previewFormat == ImageFormat.NV21)
			{
				// The crop rectangle covers the whole preview size, so the full frame is saved at
				// JPEG quality 100.
				Rect rect = new Rect(0, 0, parameters.getPreviewSize().width,
						parameters.getPreviewSize().height);
				YuvImage img = new YuvImage(data, ImageFormat.NV21,
						parameters.getPreviewSize().width,
						parameters.getPreviewSize().height, null);
				try
				{
					// MODE_PRIVATE overwrites any earlier picture; this is the file the disabler
					// fragments read.
					FileOutputStream outStream = getActivity().openFileOutput(
							SALCameraDisablerFragment.PICTURE_FILENAME, Context.MODE_PRIVATE);
					img.compressToJpeg(rect, 100, outStream);
					outStream.flush();
					outStream.close();
					ret = true;
				} catch (Exception e)
				{
					// Any open, compress or close failure leaves ret false, and onPostExecute
					// reports it.
					e.printStackTrace();
				}
			}
			return ret;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			// A failure only adds the toast; the camera is freed and the fragment popped in both
			// cases.
			if(!result)
			{
				Toast.makeText(SALCapturePictureFragment.this.getActivity(), SALCapturePictureFragment.this.getText(R.string.str_cant_take_pic), Toast.LENGTH_LONG).show();
			}
			
			//free camera
			SALCapturePictureFragment.this.viewCameraPreview
					.stopPreviewAndFreeCamera();

			// The capture screen closes after every attempt, whether the picture was saved or not.
			activityInterface.popFragment();
		}
	}
}
