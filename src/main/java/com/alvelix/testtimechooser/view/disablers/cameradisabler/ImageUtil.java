/*
 * Turns a camera preview frame into a small color-coded signature and compares it with a stored
 * one. ImageComparerTask runs off the UI thread. It encodes the NV21 frame as JPEG and decodes it
 * to a Bitmap, then processImage scales it to 256x256 and maskBitmap reduces each pixel to one of
 * five fixed colors. calculateScore then maps each pixel to a code from 0 to 4.
 * calculateProbability compares those codes with the stored array position by position. The task
 * shows its progress on a ProgressBar and hands the percentage to an ImageCompareCallback on the
 * UI thread.
 */
package com.alvelix.testtimechooser.view.disablers.cameradisabler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;

public class ImageUtil {

    /**
     * Side length of the square working image, so a score array has 256*256 = 65536 entries.
     */
    public static final int IMAGE_WIDTH = 256;

    /**
     * Stretches the whole source onto a new mutable 256x256 ARGB bitmap, whatever the source's
     * aspect ratio.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
	Bitmap bmpGrayscale = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_WIDTH, Bitmap.Config.ARGB_8888);
	Canvas c = new Canvas(bmpGrayscale);
	Paint paint = new Paint();
	ColorMatrix cm = new ColorMatrix();
	cm.setSaturation(0);
	c.drawBitmap(bmpOriginal, new Rect(0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight()), new Rect(0, 0,
		bmpGrayscale.getWidth(), bmpGrayscale.getHeight()), paint);
	return bmpGrayscale;
    }

    /**
     * The order matters: maskBitmap writes with setPixels, which needs the mutable bitmap that
     * toGrayscale creates.
     */
    public static Bitmap processImage(Bitmap bmp) {
	Bitmap ret = toGrayscale(bmp);
	maskBitmap(ret);
	return ret;
    }

    /**
     * Returns one byte per pixel in buffer order, with a code from 0 to 4 for each of the five
     * colors maskBitmap writes.
     */
    public static byte[] calculateScore(Bitmap bmp) {
	IntBuffer buff = IntBuffer.allocate(bmp.getWidth() * bmp.getHeight());
	bmp.copyPixelsToBuffer(buff);
	int[] arr = buff.array();
	byte[] ret = new byte[arr.length];
	for (int i = 0; i < arr.length; i++) {
	    switch (arr[i]) {
	    case 0xFF000000:
		ret[i] = 0;
		break;
	    case 0xFFFFFFFF:
		ret[i] = 1;
		break;
	    case 0xFFFF0000:
		ret[i] = 2;
		break;
	    case 0xFF00FF00:
		ret[i] = 3;
		break;
	    case 0xFF0000FF:
		ret[i] = 4;
		break;
	    // Any color maskBitmap does not produce counts the same as code 0.
	    default:
		ret[i] = 0;
		break;
	    }
	}
	return ret;
    }

    /**
     * Rewrites the bitmap in place so each pixel holds one of five colors. A pixel whose chosen
     * channel beats the other two and the scaled inverted luminance gets that channel's pure
     * color. It falls back to white when the channel is below 1.5 times the luminance. Otherwise
     * the pixel becomes white or black, depending on whether the unscaled inverted luminance is
     * below the luminance.
     */
    public static void maskBitmap(Bitmap bmp) {
	IntBuffer buff = IntBuffer.allocate(bmp.getWidth() * bmp.getHeight());
	bmp.copyPixelsToBuffer(buff);
	int[] arr = buff.array();
	double avgRed = 0;
	double avgGreen = 0;
	double avgBlue = 0;
	double avgGray = 0;

	// Calc average intensity of image
	for (int i = 0; i < arr.length; i++) {
	    avgRed += Color.red(arr[i]);
	    avgGreen += Color.green(arr[i]);
	    avgBlue += Color.blue(arr[i]);
	    avgGray += (255 - 0.299 * Color.red(arr[i]) + 0.587 * Color.green(arr[i]) + 0.114 * Color.blue(arr[i]));
	}

	avgRed /= arr.length;
	avgGreen /= (arr.length * 2);
	avgBlue /= (arr.length * 2);
	avgGray /= (arr.length * 2);

	// Calc multiply constant for gray
	double maxAvg = Math.max(Math.max(avgRed, avgBlue), avgGreen);

	// Ratio of the largest channel average to the gray average; it scales each pixel's inverted
	// luminance before the channel comparisons.
	double scaleGray = maxAvg / avgGray;

	for (int i = 0; i < arr.length; i++) {
	    int r = Color.blue(arr[i]);
	    int g = Color.green(arr[i]);
	    int b = Color.red(arr[i]);
	    // Inverted luminance of the pixel
	    int gray = 255 - (int) (0.299 * Color.blue(arr[i]) + 0.587 * Color.green(arr[i]) + 0.114 * Color.red(arr[i]));

	    int white = (int) (0.299 * Color.blue(arr[i]) + 0.587 * Color.green(arr[i]) + 0.114 * Color.red(arr[i]));
	    // Compound assignment on an int truncates the scaled value back to an integer.
	    gray *= scaleGray;
	    if ((r > g) && (r > b) && (r > gray))
		arr[i] = r < 1.5 * white ? 0xFFFFFFFF : 0xFFFF0000;
	    else if ((g > r) && (g > b) && (g > gray))
		arr[i] = g < 1.5 * white ? 0xFFFFFFFF : 0xFF00FF00;
	    else if ((b > r) && (b > g) && (b > gray))
		arr[i] = b < 1.5 * white ? 0xFFFFFFFF : 0xFF0000FF;
	    else
		arr[i] = (gray / scaleGray) < white ? 0xFFFFFFFF : 0xFF000000;

	}
	// Writes the whole array back in row order, using the width as the stride.
	bmp.setPixels(arr, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Receives the match percentage, from 0 to 100, on the UI thread.
     */
    public static interface ImageCompareCallback {
	public void onImageCompared(int probability);
    }

    /**
     * Takes the raw preview bytes as its single parameter; the camera is read only for the preview
     * format and size.
     */
    public static class ImageComparerTask extends AsyncTask<byte[], Integer, Integer> {

	private Camera camera;
	private ProgressBar prgBar;
	private byte[] imgCompareHash;
	private ImageCompareCallback callback;

	public ImageComparerTask(Camera camera, ProgressBar prgBar, byte[] imgCompareHash, ImageCompareCallback callback) {
	    super();
	    this.camera = camera;
	    this.prgBar = prgBar;
	    this.imgCompareHash = imgCompareHash;
	    this.callback = callback;
	}

	@Override
	protected Integer doInBackground(byte[]... params) {
	    byte[] data = params[0];
	    int prob = 0;
	    // Progress steps of 10, 20, 40, 60, 80 and 100 are shown on the bar as each stage
	    // finishes, and it returns to 0 at the end.
	    publishProgress(10);

	    Camera.Parameters parameters = camera.getParameters();
	    // Frames in any other format skip all work and the task reports 0.
	    if (parameters.getPreviewFormat() == ImageFormat.NV21) {
		Rect rect = new Rect(0, 0, parameters.getPreviewSize().width, parameters.getPreviewSize().height);
		YuvImage img = new YuvImage(data, ImageFormat.NV21, parameters.getPreviewSize().width,
			parameters.getPreviewSize().height, null);

		try {
		    publishProgress(20);
		    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		    // Quality 100 keeps as much detail as the JPEG round trip allows before the frame is
		    // decoded to a Bitmap.
		    img.compressToJpeg(rect, 100, outStream);

		    outStream.flush();
		    outStream.close();
		    publishProgress(40);
		    ByteArrayInputStream is = new ByteArrayInputStream(outStream.toByteArray());
		    Bitmap bmp = BitmapFactory.decodeStream(is);
		    is.close();

		    publishProgress(60);

		    bmp = processImage(bmp);

		    publishProgress(80);

		    byte[] score = calculateScore(bmp);

		    publishProgress(100);

		    // imgCompareHash must have at least 65536 entries, or the comparison throws and the
		    // catch below leaves prob at 0.
		    prob = calculateProbability(score, imgCompareHash);

		    publishProgress(0);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    // Stays 0 when the format is not NV21 or when any step throws.
	    return prob;
	}

	/**
	 * Runs on the UI thread, so touching the ProgressBar here is allowed.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	    prgBar.setProgress(values[0]);
	}

	/**
	 * Passes the result to the callback on the UI thread once doInBackground returns.
	 */
	@Override
	protected void onPostExecute(Integer result) {
	    super.onPostExecute(result);
	    callback.onImageCompared(result);
	}

    }

    /**
     * Percentage of equal positions, truncated. For example, with 4 entries and 1 mismatch it
     * gives (4-1)/4 = 0.75, so 75. An empty src1 gives 0/0, which is NaN and casts to 0.
     */
    public static int calculateProbability(byte[] src1, byte[] src2) {
	int d = calculateDistanceHamming(src1, src2);
	double prob = (double) (src1.length - d) / src1.length;
	return (int) (prob * 100);
    }

    /**
     * Counts mismatches over src1's length only, so src2 must be at least as long.
     */
    public static int calculateDistanceHamming(byte[] src1, byte[] src2) {
	int d = 0;
	for (int i = 0; i < src1.length; i++) {
	    if (src1[i] != src2[i])
		d++;
	}
	return d;
    }
}
