/*
 * A GLSurfaceView renderer that passes GL-thread callbacks to native code. Frames step through
 * app_state. The first frame draws a splash texture, the second redraws it and runs
 * nativeInitGraphics, and every later frame fires the OnDrawFrame listeners and then nativeRender.
 * The lifecycle methods are synchronized on the renderer, so they never run in the middle of a
 * frame.
 */
package com.galvarex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MabRenderer implements GLSurfaceView.Renderer {
	private boolean exited = false;
	private boolean is_paused = false;
	private boolean is_splash_valid = false;	
	private int splash_resource = 0;
	/**
	 * Placeholder size until onSurfaceChanged reports the real one. The splash and
	 * nativeInitGraphics use whatever size is stored when their frame runs.
	 */
	private int width = 320;
	private int height = 240;
	/**
	 * 0 means the splash is not yet drawn, 1 means the splash is shown and native init is pending,
	 * and 2 means running.
	 */
	private int app_state = 0;

	MabSplashScreen splash_renderer = null;
	static public MabEvent<EmptyMessageData> OnDrawFrame = new MabEvent<EmptyMessageData>();
	
	Context context;
	
	public MabRenderer(Context c) {
		context = c;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {	
		// Skipped while is_paused is set; onPause sets the flag and onResume clears it.
		if( !is_paused ) {
			MabLog.msg("onSurfaceCreated - calling context aquired");
			MabActivity.getInstance().displayLoadingWheel(true, 0.5f);
			nativeOnGraphicsContextAquired();
			MabActivity.getInstance().displayLoadingWheel(false, 0.5f);
		}
	}
	
	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;
		nativeResize(w, h);
	}
		
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if(!exited) {
			if (app_state == 2) {
				OnDrawFrame.trigger();
				nativeRender();
			} else if (app_state == 1) {
				// The splash drawn on the previous frame is already on screen, so it stays visible
				// while nativeInitGraphics runs.
				drawSplashScreenPostInit();
				nativeInitGraphics(width, height);	
				app_state = 2;
			} else if (app_state == 0) {
				drawSplashScreenPreInit();
				app_state = 1;
			}
		}
	}
	
	public synchronized void cleanUp() {
		MabLog.msg("Calling native done");
		nativeDone();
		// Once set, onDrawFrame draws nothing more.
		exited = true;
	}
	
	public synchronized void onBackPressed() {
		nativeOnBackButtonPressed();
	}
	
	public synchronized void onPause() {
		is_paused = true;
		nativeApplicationPaused();
		nativeOnGraphicsContextLost();
	}
	
	public synchronized void onResume() {
		is_paused = false;
		nativeApplicationResumed();
	}
	
	public synchronized void onStopped() {
		nativeApplicationStopped();
	}
	
	public synchronized void onRestarted() {
		nativeApplicationRestarted();
	}
	
	public synchronized void onWindowFocusChanged(boolean has_focus) {
		nativeApplicationFocusChanged(has_focus);		
	}
	
	public synchronized void genericMessage(String target, int type) {
		MabLog.msg("Generic message: " + target + " (" + type + ")");
		nativeGenericMessage(target, type);
	}

	/**
	 * Not synchronized; MabGLSurfaceView queues it on the GL thread. The splash is drawn only if
	 * this runs before the first frame.
	 */
	public void setSplashScreenResource(int id) {
		splash_resource = id;
		is_splash_valid = true;
	}
		
	private void drawSplashScreenPreInit() {
		if( !is_splash_valid ) {
			MabLog.msg("No Splash Screen resource set in your applications Activity");
			return;		
		}
			
		// Get a valid splash screen renderer
		splash_renderer = new MabSplashScreen();
		splash_renderer.init(context, splash_resource);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay();
		
		splash_renderer.updateViewSize(width, height);
		splash_renderer.renderTexture();
	}
	
	private void drawSplashScreenPostInit() {
		if( !is_splash_valid ) {
			MabLog.msg("No Splash Screen resource set in your applications Activity");
			return;
		}
		
		// tearDown after this second draw releases the splash renderer that
		// drawSplashScreenPreInit created.
		splash_renderer.renderTexture();
		splash_renderer.tearDown();
		splash_renderer = null;
	}
	
	public static float getContentScale() {
		// Density scale, for example 1.0 at 160 dpi and 2.0 at 320 dpi.
		return MabActivity.getInstance().getResources().getDisplayMetrics().density;
	}

	public synchronized void onNetworkStateChanged(boolean hasNetwork) {
		nativeNetworkStateChanged(hasNetwork);
	}

    public static native void nativeOnOFDashboardAppear();
    public static native void nativeOnOFDashboardDisappear();
    
	public static native void nativeOnBackButtonPressed();
	public static native void nativeGenericMessage(String target, int type);
	public static native void nativeNetworkStateChanged(boolean has_net);

	private static native void nativeOnGraphicsContextAquired();
	private static native void nativeOnGraphicsContextLost();
	private static native void nativeInitGraphics(int width, int height);
	private static native void nativeResize(int width, int height);
	private static native void nativeDone();
	private static native void nativeRender();
	
	public static native void nativeApplicationPaused();
	public static native void nativeApplicationResumed();
	public static native void nativeApplicationStopped();
	public static native void nativeApplicationRestarted();
	public static native void nativeApplicationFocusChanged(boolean hasFocus);
}
