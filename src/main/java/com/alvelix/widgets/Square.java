/*
 * Fills a direct float buffer once with the four corners, then draws them as a two-triangle strip
 * with texturing switched off for the draw.
 */
package com.alvelix.widgets;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A flat unit square from (0,0) to (1,-1), drawn untextured; the caller scales and places it.
 */
public class Square {
	/**
	 * The corners in strip order are (0,-1), (1,-1), (0,0) and (1,0), with three coordinates each.
	 */
	private float[] vertices = { 0.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, };

	private FloatBuffer vertexBuffer;

	public Square() {
		// Each float takes four bytes, in native order, because GL reads the direct buffer as raw
		// memory.
		final ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	public void draw(final GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
