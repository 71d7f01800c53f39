/*
 * Tests the renderer and GL view. It covers the splash, init and render order across frames, the
 * end of engine calls after destruction, and the loading wheel around surface creation. It also
 * covers the EGL config choice, checked against a fake EGL, and per-pointer touch delivery.
 * MabEngine.onRenderThread runs code on the render thread, and MabEngine.settle waits before
 * reading MabEngine.calls().
 */
package com.galvarex;

import android.os.Looper;
import android.os.SystemClock;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.galvarex.MabCore.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MabRendererTest extends EngineTest {
	/**
	 * Public class and method so MabEvent's reflective lookup can find onFrame.
	 */
	public static class FrameCounter {
		int frames = 0;

		public void onFrame() {
			frames++;
		}
	}

	private MabGLSurfaceView view() {
		return (MabGLSurfaceView) activity.getViewFlipper().getChildAt(0);
	}

	@Test
	public void renderLoopDrawsSplashThenInitialisesThenRendersUntilCleanUp() throws Exception {
		// With a splash resource, a resize and one frame expect only nativeResize(480, 320) after
		// the initial resume, plus a splash renderer. The first frame draws the splash and does
		// not start the engine.
		activity.setSplashScreenResource(R.drawable.icon);
		final MabRenderer renderer = view().mRenderer;
		MabEngine.onRenderThread(activity, new Runnable() {
			public void run() {
				renderer.onSurfaceChanged(null, 480, 320);
				renderer.onDrawFrame(null);
			}
		});
		assertNotNull(renderer.splash_renderer);
		assertEquals(Arrays.asList("nativeApplicationResumed()", "nativeResize(480, 320)"), MabEngine.calls());

		FrameCounter counter = new FrameCounter();
		MabRenderer.OnDrawFrame.add(counter, "onFrame");
		MabEngine.onRenderThread(activity, new Runnable() {
			public void run() {
				// Of three frames, the first expects nativeInitGraphics at the last size, 480 by
				// 320, and drops the splash renderer, and the other two expect nativeRender. The
				// counter reads 2, so OnDrawFrame fires only on rendering frames.
				renderer.onDrawFrame(null);
				renderer.onDrawFrame(null);
				renderer.onDrawFrame(null);
			}
		});
		MabRenderer.OnDrawFrame.remove(counter, "onFrame");
		assertNull(renderer.splash_renderer);
		assertEquals(2, counter.frames);
		assertEquals(Arrays.asList("nativeApplicationResumed()", "nativeResize(480, 320)", "nativeInitGraphics(480, 320)",
				"nativeRender()", "nativeRender()"), MabEngine.calls());

		// After destruction the engine should have nativeDone, and a further frame must add no
		// calls.
		controller.pause().stop().destroy();
		assertTrue(MabEngine.calls().contains("nativeDone()"));
		int calls = MabEngine.calls().size();
		renderer.onDrawFrame(null);
		assertEquals(calls, MabEngine.calls().size());
	}

	@Test
	public void framesGoOnWithoutASplashResource() {
		// A renderer built directly, with no splash resource and no resize: three frames expect
		// just one init at 320 by 240 and one render, so one of the three frames makes no engine
		// call. The resume call comes from the activity's own view.
		MabRenderer renderer = new MabRenderer(activity);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeApplicationResumed()", "nativeInitGraphics(320, 240)", "nativeRender()"), MabEngine.calls());
	}

	@Test
	public void surfaceCreatedShowsTheLoadingWheelAroundContextAquiredUnlessPaused() throws Exception {
		final MabRenderer renderer = view().mRenderer;
		View wheel = activity.getContentLayout().getChildAt(1);
		Runnable created = new Runnable() {
			public void run() { renderer.onSurfaceCreated(null, null); }
		};
		// Pending main-thread tasks are drained first, so the two tasks run one at a time below
		// are those posted by onSurfaceCreated.
		shadowOf(Looper.getMainLooper()).idle();
		MabEngine.onRenderThread(activity, created);
		assertTrue(MabEngine.calls().contains("nativeOnGraphicsContextAquired()"));
		// The first posted task shows the wheel at alpha 0.5, and the second hides it again.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, wheel.getVisibility());
		assertEquals(0.5f, wheel.getAlpha(), 0f);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.GONE, wheel.getVisibility());

		// While paused, surface creation must neither tell the engine again nor post anything, so
		// the count stays 1 and the looper stays idle.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		MabEngine.onRenderThread(activity, created);
		assertEquals(1, Collections.frequency(MabEngine.calls(), "nativeOnGraphicsContextAquired()"));
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * A config whose colour, alpha, depth and stencil sizes are fixed; any other attribute asked
	 * for returns nv.
	 */
	private static class FakeConfig extends EGLConfig {
		final int red, green, blue, alpha, depth, stencil, nv;

		FakeConfig(int red, int green, int blue, int alpha, int depth, int stencil, int nv) {
			this.red = red; this.green = green; this.blue = blue; this.alpha = alpha;
			this.depth = depth; this.stencil = stencil; this.nv = nv;
		}

		int get(int attribute) {
			switch (attribute) {
				case EGL10.EGL_RED_SIZE: return red;
				case EGL10.EGL_GREEN_SIZE: return green;
				case EGL10.EGL_BLUE_SIZE: return blue;
				case EGL10.EGL_ALPHA_SIZE: return alpha;
				case EGL10.EGL_DEPTH_SIZE: return depth;
				case EGL10.EGL_STENCIL_SIZE: return stencil;
				default: return nv;
			}
		}
	}

	// An EGL that offers the given configs; a class of its own, as a proxy would load EGL10's native statics
	private static class FakeEgl implements EGL10 {
		/**
		 * Every call to eglChooseConfig offers these in this order.
		 */
		final FakeConfig[] configs;

		FakeEgl(FakeConfig... configs) {
			this.configs = configs;
		}

		/**
		 * A null array answers a count query, and otherwise all configs are copied, so both forms
		 * of the call are served.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] found, int size, int[] count) {
			if (found != null)
				System.arraycopy(configs, 0, found, 0, configs.length);
			count[0] = configs.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			value[0] = ((FakeConfig) config).get(attribute);
			return true;
		}

		/**
		 * The remaining methods only satisfy the interface and return null, false or 0.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int which) { return null; }
		public EGLDisplay eglGetDisplay(Object native_display) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int name) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	}

	@Test
	public void eglConfigPrefersExact565WithNvidiaDepthThenFirstExactThenFirstDeepEnough() throws Exception {
		// The chooser the view installed is read from GLSurfaceView's private field by reflection.
		Field field = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
		field.setAccessible(true);
		GLSurfaceView.EGLConfigChooser chooser = (GLSurfaceView.EGLConfigChooser) field.get(view());

		FakeConfig deep8888 = new FakeConfig(8, 8, 8, 8, 24, 8, 0);
		FakeConfig exact = new FakeConfig(5, 6, 5, 0, 16, 8, 0);
		FakeConfig exactNv = new FakeConfig(5, 6, 5, 0, 16, 8, 0x30E3);
		FakeConfig shallow565 = new FakeConfig(5, 6, 5, 0, 0, 0, 0x30E3);
		// An exact 5-6-5 config with nv 0x30E3 is preferred to the same sizes without it and to a
		// deeper 8-8-8-8 config.
		assertSame(exactNv, chooser.chooseConfig(new FakeEgl(deep8888, exact, exactNv), null));
		// shallow565 has depth 0, so it is passed over despite its colours and nv, and the first
		// of the two 5-6-5 configs with depth wins.
		assertSame(exact, chooser.chooseConfig(new FakeEgl(shallow565, deep8888, exact, new FakeConfig(5, 6, 5, 0, 24, 8, 0)), null));
		// With no 5-6-5 config with depth, the first config deep enough is expected, deep8888, not
		// the later 8-8-8 one.
		assertSame(deep8888, chooser.chooseConfig(new FakeEgl(shallow565, deep8888, new FakeConfig(8, 8, 8, 0, 24, 8, 0)), null));
	}

	/**
	 * Two pointers with ids 3 and 4, at 10,20 and 110,120.
	 */
	private static MotionEvent twoFingers(int action) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i + 3;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + 100 * i;
			coords[i].y = 20 + 100 * i;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineForEachPointerOnlyWhileValidated() throws Exception {
		MabGLSurfaceView view = view();
		// Action 5, ACTION_POINTER_DOWN, with pointer index 1. MabInput sends pointer index 0 as a
		// move, action 2, for id 3, and index 1 as action 5 for id 4.
		assertTrue(view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))));
		MabEngine.settle(activity);
		assertEquals(Arrays.asList("nativeApplicationResumed()", "nativeOnTouch(2, 3, 10.0, 20.0)", "nativeOnTouch(5, 4, 110.0, 120.0)"), MabEngine.calls());

		// With validated false, dispatch returns false and no new engine calls appear, so the
		// count stays 3.
		view.validated = false;
		assertFalse(view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE)));
		MabEngine.settle(activity);
		assertEquals(3, MabEngine.calls().size());
	}
}
