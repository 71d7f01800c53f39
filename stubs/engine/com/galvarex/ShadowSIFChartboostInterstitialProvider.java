/*
 * Stand-in for the C++ engine's side of SIFChartboostInterstitialProvider (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback only logs its pointer, so a test can check the order of cached, shown, clicked and
 * closed in MabEngine.calls().
 */
@Implements(SIFChartboostInterstitialProvider.class)
public class ShadowSIFChartboostInterstitialProvider {
	@Implementation
	protected void nativeInterstitialClosed(long pointer) { MabEngine.call("nativeInterstitialClosed", pointer); }

	@Implementation
	protected void nativeInterstitialFailed(long pointer) { MabEngine.call("nativeInterstitialFailed", pointer); }

	@Implementation
	protected void nativeInterstitialClicked(long pointer) { MabEngine.call("nativeInterstitialClicked", pointer); }

	@Implementation
	protected void nativeInterstitialCached(long pointer) { MabEngine.call("nativeInterstitialCached", pointer); }

	@Implementation
	protected void nativeInterstitialShown(long pointer) { MabEngine.call("nativeInterstitialShown", pointer); }
}
