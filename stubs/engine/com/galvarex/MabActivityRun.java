/*
 * The host's part of the start (see MabEngine): Robolectric launches MabActivity as Android would,
 * then this plays the GL thread for a few frames, touches the view, presses Back, pauses, resumes,
 * stops and destroys the activity, and prints what the engine stand-in received.
 * Run it with: mvn -q test -Dtest=MabActivityRun
 */
package com.galvarex;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvarex.MabCore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MabActivityRun {
	@Test
	public void run() throws Exception {
		ActivityController<MabActivity> controller = Robolectric.buildActivity(MabActivity.class).setup();
		MabActivity activity = controller.windowFocusChanged(true).get();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		activity.setSplashScreenResource(R.drawable.icon);

		final MabRenderer renderer = ((MabGLSurfaceView) activity.getViewFlipper().getChildAt(0)).mRenderer;
		MabEngine.onRenderThread(activity, new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 480, 320);
				for (int frame = 0; frame < 4; frame++)
					renderer.onDrawFrame(null);
			}
		});

		long now = SystemClock.uptimeMillis();
		activity.getViewFlipper().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.getViewFlipper().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 110, 210, 0));
		activity.onBackPressed();
		controller.pause().resume();
		MabEngine.settle(activity);
		controller.pause().stop().destroy();

		for (String call : MabEngine.calls())
			System.out.println("engine: " + call);
	}
}
