/*
 * Gives each test a MabActivity built with Robolectric's full setup, and tears it down afterwards
 * unless the test already destroyed it. engineGets asks MabEngine.await whether the named engine
 * call arrives for this activity.
 */
package com.galvarex;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Launches MabActivity as Android does; the engine stand-in records what reaches the engine
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
	protected ActivityController<MabActivity> controller;
	protected MabActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MabActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		// Tests that destroy the activity themselves skip this, so the lifecycle is not driven
		// past destruction.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected boolean engineGets(String call) throws InterruptedException {
		return MabEngine.await(activity, call);
	}
}
