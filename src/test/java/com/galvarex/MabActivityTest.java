/*
 * Tests the activity's view tree, the order of lifecycle, focus and network calls reaching the
 * engine, Back handling with sliding panels, and MabEvent dispatch by handler name.
 */
package com.galvarex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MabActivityTest extends EngineTest {
	@Test
	public void startLaysOutTheEngineViewAndHandsOnLifecycleFocusAndNetwork() throws Exception {
		// Layout child 0 is the flipper holding the GL view at its index 0, and child 1 is the
		// wheel, hidden at start.
		assertSame(activity, MabActivity.getInstance());
		assertSame(activity.getViewFlipper(), activity.getContentLayout().getChildAt(0));
		assertTrue(activity.getViewFlipper().getChildAt(0) instanceof MabGLSurfaceView);
		assertEquals(View.GONE, activity.getContentLayout().getChildAt(1).getVisibility());

		controller.windowFocusChanged(true);
		// With no active network the receiver sees null, so the engine should get
		// nativeNetworkStateChanged(false).
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MabEngine.settle(activity);
		controller.pause().stop().restart().resume();

		// The wait lets the restart call arrive before settling and comparing the whole list. The
		// list starts with the resume from setup and expects a lost graphics context between pause
		// and stop.
		assertTrue(engineGets("nativeApplicationRestarted()"));
		MabEngine.settle(activity);
		assertEquals(Arrays.asList("nativeApplicationResumed()", "nativeApplicationFocusChanged(true)", "nativeNetworkStateChanged(false)",
				"nativeApplicationPaused()", "nativeOnGraphicsContextLost()", "nativeApplicationStopped()",
				"nativeApplicationRestarted()", "nativeApplicationResumed()"), MabEngine.calls());
	}

	@Test
	public void messagesAndUnabsorbedBackReachTheEngine() throws Exception {
		activity.genericMessage("store", 3);
		activity.onBackPressed();

		assertTrue(engineGets("nativeOnBackButtonPressed()"));
		assertTrue(MabEngine.calls().contains("nativeGenericMessage(store, 3)"));
	}

	/**
	 * After two panels are shown, the second is current. Back removes it from the flipper, leaving
	 * the first at index 1 after the GL view, and absorbs the press, so the engine gets no Back
	 * call.
	 */
	@Test
	public void backHidesOnlyTheVisiblePanelAndIsAbsorbed() throws Exception {
		ViewFlipper flipper = activity.getViewFlipper();
		MabSlidingView first = new MabSlidingView();
		MabSlidingView second = new MabSlidingView();
		first.show();
		second.show();
		assertSame(second, flipper.getCurrentView());
		assertSame(second, MabSlidingView.getVisibleView());

		activity.onBackPressed();
		assertEquals(-1, flipper.indexOfChild(second));
		assertEquals(1, flipper.indexOfChild(first));
		assertFalse(second.isShowing());
		MabEngine.settle(activity);
		assertFalse(MabEngine.calls().contains("nativeOnBackButtonPressed()"));

		// Hidden now, the panel no longer takes Back from the engine
		activity.onBackPressed();
		assertTrue(engineGets("nativeOnBackButtonPressed()"));
		// Hiding the first panel leaves only the GL view, one child.
		first.hide();
		assertEquals(1, flipper.getChildCount());
	}

	/**
	 * The class and its methods are public so MabEvent's getMethods lookup finds them and can
	 * invoke them.
	 */
	public static class Handlers {
		final List<String> got = new ArrayList<String>();

		public void plain() {
			got.add("plain");
		}

		public void absorbing(MabEventMessage<Void> msg) {
			got.add("absorbing");
			msg.absorbMessage();
		}

		public void checking(MabEventMessage<Void> msg) {
			got.add(msg.wasAbsorbed() ? "absorbed" : "open");
		}
	}

	/**
	 * In the first trigger, plain runs, absorbing sets the flag, and checking then sees it,
	 * recording absorbed. After absorbing is removed, trigger creates a fresh message, so checking
	 * records open.
	 */
	@Test
	public void eventsCallHandlersByNameInOrderWithOrWithoutTheMessage() {
		MabEvent<Void> event = new MabEvent<Void>();
		Handlers handlers = new Handlers();
		event.add(handlers, "plain");
		event.add(handlers, "absorbing");
		event.add(handlers, "checking");

		MabEventMessage<Void> msg = new MabEventMessage<Void>();
		event.trigger(msg);
		assertTrue(msg.wasAbsorbed());
		assertEquals(Arrays.asList("plain", "absorbing", "absorbed"), handlers.got);

		handlers.got.clear();
		event.remove(handlers, "absorbing");
		event.trigger();
		assertEquals(Arrays.asList("plain", "open"), handlers.got);
	}
}
