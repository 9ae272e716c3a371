package com.alvelix.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on its surface while the surface exists, and hands every preview frame
 * to the callback it was given.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";

	private Camera camera;
	private Camera.PreviewCallback previewCallback;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		previewCallback = callback;
		if (camera != null) {
			camera.setPreviewCallback(callback);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
		} catch (IOException e) {
			Log.w(TAG, e);
		} catch (RuntimeException e) {
			// The camera is missing or held by another app.
			Log.w(TAG, e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreviewAndFreeCamera();
	}

	public void stopPreviewAndFreeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
}
