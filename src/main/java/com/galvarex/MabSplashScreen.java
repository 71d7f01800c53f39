/*
 * Draws a decoded drawable stretched over the whole viewport with a textured two-triangle strip.
 * init uploads the bitmap to a linear-filtered, edge-clamped texture, links a two-shader program
 * and fills a direct buffer with the quad. renderTexture then clears to black and draws, and
 * tearDown releases the texture, program and bitmap. Every method issues GLES20 calls, so it must
 * run on the thread whose GL context is current, with init before any renderTexture.
 */
package com.galvarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// Draws a drawable resource over the whole view with GLES20 while the engine starts up
public class MabSplashScreen {
	/**
	 * Positions pass through with no matrix, so the quad's corners at -1 and 1 map to the
	 * viewport's edges.
	 */
	private static final String VERTEX_SHADER =
		"attribute vec2 a_position;\n" +
		"attribute vec2 a_texcoord;\n" +
		"varying vec2 v_texcoord;\n" +
		"void main() {\n" +
		"  v_texcoord = a_texcoord;\n" +
		"  gl_Position = vec4(a_position, 0.0, 1.0);\n" +
		"}\n";
	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"uniform sampler2D u_texture;\n" +
		"varying vec2 v_texcoord;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(u_texture, v_texcoord);\n" +
		"}\n";
	// x, y, u, v of a strip covering the view
	private static final float[] QUAD = {
		-1f, -1f, 0f, 1f,
		 1f, -1f, 1f, 1f,
		-1f,  1f, 0f, 0f,
		 1f,  1f, 1f, 0f,
	};

	/**
	 * The bitmap stays in memory after upload until tearDown recycles it, and is null when
	 * decoding failed.
	 */
	private Bitmap bitmap = null;
	/**
	 * 0 means no texture or program yet; tearDown sets both back to 0.
	 */
	private int texture = 0;
	private int program = 0;
	private FloatBuffer quad;

	public void init(Context context, int resId) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		texture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// If decoding failed, the texture keeps no image data and only an error is logged; drawing
		// still goes ahead.
		if (bitmap != null)
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		else
			MabLog.err("Splash screen resource " + resId + " could not be decoded");

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);

		// 16 floats of 4 bytes give 64 bytes. GL reads client-side arrays from a direct buffer in
		// native byte order.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end, so it is rewound to 0.
		quad.put(QUAD).position(0);
	}

	/**
	 * The quad is in clip space, so a 480 by 320 viewport stretches the bitmap to 480 by 320
	 * whatever its own proportions.
	 */
	public void updateViewSize(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	public void renderTexture() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);

		// Both attributes read the same buffer with a 16-byte stride of 4 floats per vertex.
		// Position 0 starts at x and y, and position 2 at u and v. For example, vertex 1 reads x
		// 1, y -1, then u 1, v 1.
		int position = GLES20.glGetAttribLocation(program, "a_position");
		int texcoord = GLES20.glGetAttribLocation(program, "a_texcoord");
		quad.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
		quad.position(2);
		GLES20.glVertexAttribPointer(texcoord, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glEnableVertexAttribArray(texcoord);

		// v is 1 at the bottom edge y -1, and texImage2D loads the bitmap's top row at v 0, so the
		// image appears upright.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// The sampler is pointed at unit 0, matching the unit made active above.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture"), 0);
		// Four strip vertices make two triangles that together cover the viewport.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// The attribute arrays are switched off again, so the quad buffer is not left enabled for
		// later draws on this context.
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texcoord);
	}

	public void tearDown() {
		// GL ignores the name 0, so this is harmless when init never ran.
		GLES20.glDeleteTextures(1, new int[] { texture }, 0);
		GLES20.glDeleteProgram(program);
		texture = 0;
		program = 0;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A failed compile is only logged; the shader handle is returned either way and still
		// attached.
		if (status[0] == 0)
			MabLog.err("Splash screen shader: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
}
