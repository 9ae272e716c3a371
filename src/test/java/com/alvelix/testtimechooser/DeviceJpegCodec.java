/*
 * Converts between NV21 frames and bitmaps for tests. The shadowed compressToJpeg decodes every
 * pixel of the frame, crops the result to the requested rectangle and lets Bitmap.compress write
 * the JPEG; toNv21 builds such a frame from a picture. Both use a full luma plane followed by
 * interleaved V and U bytes, one pair for each 2x2 block.
 */
package com.alvelix.testtimechooser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Test-only stand-in for the device's NV21 JPEG encoder, which Robolectric lacks: NV21 to ARGB,
 * then Bitmap.compress. Also turns a test picture into the NV21 frame a camera would deliver.
 */
@Implements(YuvImage.class)
public class DeviceJpegCodec {

    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] nv21 = image.getYuvData();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = nv21[y * w + x] & 0xff;
                // Each chroma row serves two pixel rows and holds w bytes. For w=4 and h=2, pixel
                // (3,1) reads V at 8 + 0 + 2 = 10 and U at 11.
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                argb[y * w + x] = Color.rgb(clamp(lum + 1.402 * v), clamp(lum - 0.344 * u - 0.714 * v),
                        clamp(lum + 1.772 * u));
            }
        }
        Bitmap bmp = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        // The crop takes rect's left, top, width and height, so rect has to lie inside the w by h
        // frame.
        bmp = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.width(), rect.height());
        return bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        // The value is limited to 0..255 and then truncated, so 255.9 gives 255 and -3.2 gives 0.
        return (int) Math.max(0, Math.min(255, value));
    }

    /** The picture as the NV21 bytes of a preview frame. */
    public static byte[] toNv21(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        // One luma byte per pixel plus one V,U pair per 2x2 block: a 4x2 picture needs 8 + 4 = 12
        // bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = picture.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                nv21[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                // Only the top-left pixel of each 2x2 block writes that block's chroma. Because x
                // is even there, w*h + (y/2)*w + x is the same offset the decoder computes.
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    nv21[uv + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return nv21;
    }
}
