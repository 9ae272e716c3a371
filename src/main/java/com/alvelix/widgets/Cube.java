package com.alvelix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class implements our custom cube. All the work related to th cube will
 * be done here. Note: we need to have a context, so we can access the assets
 * folder. That's needed in order to read the images and use them as textures.
 */
public class Cube {
	// The vertices of one cube face - an array of float values.
	// The same face is rotated to draw all six sides.
	private float[] vertices = {
			// FRONT
			-1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f,
			1.0f, 0.0f, };

	// float textures
	float texCoords[] = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	/**
	 * Three ids are generated, but only the first is bound, filled and drawn.
	 */
	int[] textureIDs = new int[3];

	// Our floatbuffer holding the vertices
	private FloatBuffer vertexBuffer;
	// Our float buffer holding the texture coordinates
	private FloatBuffer texBuffer;
	// asset path of the texture image
	private String assetName;

	public Cube(final String assetName) {
		this.assetName = assetName;
		// The buffer holding the vertices
		final ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		// Native byte order is needed so GL reads the floats as this platform stores them.
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		// put() leaves the position at the end; rewind so GL starts at the first vertex.
		vertexBuffer.position(0);
		// The buffer holding the texture coordinates. Its same for all
		// sides so we only need one.
		final ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		texBuffer = tbb.asFloatBuffer();
		texBuffer.put(texCoords);
		texBuffer.position(0);
	}

	/**
	 * The object own drawing function. Called from the renderer to redraw this
	 * instance with possible changes in values.
	 * 
	 * @param gl
	 *            - The GL Context
	 */
	public void draw(final GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);

		// The face winds counter-clockwise toward the viewer, so back-face culling skips the sides
		// facing away.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		// Point to our buffers
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

		// FRONT
		gl.glPushMatrix();
		// The face spans -1..1 at z=0. Moving it to z=1 puts it on the surface of a 2-unit cube,
		// and any rotation before this turns it to another side.
		gl.glTranslatef(0.0f, 0.0f, 1.0f);
		// Four vertices as a strip give two triangles covering the square.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		// LEFT
		gl.glPushMatrix();
		gl.glRotatef(270, 0, 1.f, 0);
		gl.glTranslatef(0.0f, 0.0f, 1.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		// BACK
		gl.glPushMatrix();
		gl.glRotatef(180, 0, 1.f, 0);
		gl.glTranslatef(0.0f, 0.0f, 1.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();

		// RIGHT
		gl.glPushMatrix();
		gl.glRotatef(90, 0, 1.f, 0);
		gl.glTranslatef(0.0f, 0.0f, 1.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		// TOP
		gl.glPushMatrix();
		gl.glRotatef(270, 1, 0.f, 0);
		gl.glTranslatef(0.0f, 0.0f, 1.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		// BOTTOM
		gl.glPushMatrix();
		gl.glRotatef(90, 1.0f, 0, 0);
		gl.glTranslatef(0.0f, 0.0f, 1.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		// Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDisable(GL10.GL_CULL_FACE);
	}

	private Bitmap getBitmap(Context context, String assetName) {

		// Drawing into a fixed 256x256 bitmap gives a power-of-two texture whatever the asset's
		// size.
		Bitmap rendered = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);

		Canvas renderCanvas = new Canvas(rendered);
		// Cleared to transparent so areas the drawable leaves uncovered stay clear.
		rendered.eraseColor(Color.TRANSPARENT);

		InputStream is;

		try {
			is = context.getAssets().open(assetName);
			final Drawable dr = Drawable.createFromStream(is, null);

			is.close();
			dr.setBounds(0, 0, 256, 256);
			dr.draw(renderCanvas);

		} catch (IOException e) {
			// If the asset cannot be opened, the blank bitmap is returned and becomes the texture.
			e.printStackTrace();
		}

		return rendered;
	}

	/**
	 * Load the textures
	 * 
	 * @param gl
	 *            - The GL Context
	 * @param context
	 *            - The Activity context
	 */
	public void loadTexture(final GL10 gl, final Context context) {

		gl.glGenTextures(3, textureIDs, 0); // Generate texture-ID array for 3
											// IDs

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		Bitmap bmp = getBitmap(context, assetName);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// texImage2D has copied the pixels to GL, so the bitmap is no longer needed.
		bmp.recycle();
	}
}
