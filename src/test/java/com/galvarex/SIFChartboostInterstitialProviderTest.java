/*
 * Runs SIFChartboostInterstitialProvider against the Chartboost class here and checks which
 * callbacks reach the engine log, which records each call as a string. Each test builds its
 * provider with its own number (9, 4 or 5), and that number comes back as the argument of the
 * engine calls checked, so the calls stay apart in the log. chartboostCalls reads what Chartboost
 * logged under its own tag, so the order of lifecycle calls can be checked.
 */
package com.galvarex;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SIFChartboostInterstitialProviderTest extends EngineTest {
	/**
	 * Gives Chartboost's log messages oldest first; after Initialise they begin onCreate(app),
	 * then startSession.
	 */
	private static List<String> chartboostCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void cachesShowsAndClosesOnBackWhichTheEngineThenDoesNotGet() throws Exception {
		final SIFChartboostInterstitialProvider provider = new SIFChartboostInterstitialProvider(9);
		// The engine asks at once from its own thread, before the UI thread has set Chartboost up
		final List<Boolean> ready = new ArrayList<Boolean>();
		Thread renderThread = new Thread() {
			public void run() {
				provider.Initialise("app", "signature");
				ready.add(provider.IsReady("level"));
			}
		};
		renderThread.start();
		// join makes the list be read only after the thread has added its answer.
		renderThread.join();
		// The list must hold exactly one false, so IsReady answered without throwing while nothing
		// was cached; settle then lets the UI thread finish set-up before Cache.
		assertEquals(Arrays.asList(false), ready);
		MabEngine.settle(activity);
		provider.Cache("level");
		assertTrue(engineGets("nativeInterstitialCached(9)"));
		assertTrue(provider.IsReady("level"));

		// Only "level" was cached, so showing "menu" is refused; Chartboost here answers an
		// uncached location with didFailToLoadInterstitial.
		assertFalse(provider.Show("menu"));
		assertTrue(provider.Show("level"));
		assertTrue(engineGets("nativeInterstitialShown(9)"));
		// Chartboost's onBackPressed returns true and calls didDismiss then didClose, so the press
		// closes the ad and must not also reach the engine as nativeOnBackButtonPressed.
		activity.onBackPressed();
		assertTrue(engineGets("nativeInterstitialClosed(9)"));
		assertFalse(MabEngine.calls().contains("nativeOnBackButtonPressed()"));

		// The click callback is called by hand because Chartboost here never raises it.
		provider.didClickInterstitial("level");
		assertTrue(engineGets("nativeInterstitialClicked(9)"));
		provider.Destroy();
	}

	@Test
	public void aFailureDuringAShowClosesThenFails() throws Exception {
		SIFChartboostInterstitialProvider provider = new SIFChartboostInterstitialProvider(4);
		provider.Initialise("app", "signature");
		provider.Cache("level");
		provider.Show("level");
		// Two load failures arrive after the show; the expected tail after Shown is one Closed and
		// then one Failed per failure, so the close is reported once.
		provider.didFailToLoadInterstitial("level");
		provider.didFailToLoadInterstitial("level");
		assertTrue(engineGets("nativeInterstitialFailed(4)"));
		MabEngine.settle(activity);
		List<String> calls = MabEngine.calls();
		assertEquals(Arrays.asList("nativeInterstitialClosed(4)", "nativeInterstitialFailed(4)", "nativeInterstitialFailed(4)"),
				calls.subList(calls.indexOf("nativeInterstitialShown(4)") + 1, calls.size()));
		provider.Destroy();
	}

	@Test
	public void startAndStopReachChartboostUntilDestroyed() throws Exception {
		SIFChartboostInterstitialProvider provider = new SIFChartboostInterstitialProvider(5);
		provider.Initialise("app", "signature");
		// pause adds nothing to Chartboost's log, stop adds onStop and restart adds onStart,
		// giving four entries.
		controller.pause().stop().restart();
		assertEquals(Arrays.asList("onCreate(app)", "startSession", "onStop", "onStart"), chartboostCalls());

		provider.Destroy();
		// After Destroy a further stop and restart must add nothing, and Back, with no ad showing,
		// goes on to the engine.
		controller.stop().restart();
		assertEquals(4, chartboostCalls().size());
		activity.onBackPressed();
		assertTrue(engineGets("nativeOnBackButtonPressed()"));
	}
}
