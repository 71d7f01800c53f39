/*
 * Stand-in for the C++ engine, which is not part of this project: the shadows beside this file
 * take the place of the classes' native methods and log each call here as name(arguments), under
 * the tag MabEngine. It also plays the GL thread's part, which no surface drives under Robolectric.
 */
package com.galvarex;

import android.os.Looper;
import android.util.Log;

import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class MabEngine {
	public static final String TAG = "MabEngine";

	static void call(String name, Object... args) {
		StringBuilder text = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0)
				text.append(", ");
			Object arg = args[i];
			if (arg instanceof byte[])
				text.append(((byte[]) arg).length).append(" bytes \"").append(new String((byte[]) arg, StandardCharsets.UTF_8)).append('"');
			else if (arg instanceof Object[])
				text.append(Arrays.toString((Object[]) arg));
			else
				text.append(arg);
		}
		Log.i(TAG, text.append(')').toString());
	}

	// What the engine has received, oldest first
	public static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG))
			calls.add(item.msg);
		return calls;
	}

	// Runs r on the render thread, as the GL thread would, and waits for it
	public static boolean onRenderThread(MabActivity activity, final Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnRenderThread(new Runnable() {
			public void run() {
				r.run();
				done.countDown();
			}
		});
		try {
			return done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	// Lets the UI thread and the render thread run what they were handed, twice over
	public static void settle(MabActivity activity) {
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			onRenderThread(activity, new Runnable() { public void run() {} });
		}
	}

	// Settles until the engine has received a call that starts with the given text, for up to five seconds
	public static boolean await(MabActivity activity, String call) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			settle(activity);
			for (String received : calls())
				if (received.startsWith(call))
					return true;
			Thread.sleep(10);
		}
		return false;
	}
}
