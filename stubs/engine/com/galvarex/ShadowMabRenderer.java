/*
 * Stand-in for the C++ engine's side of MabRenderer (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native method of MabRenderer is replaced here by one that only logs its name and arguments
 * through MabEngine.call and then returns, so a test reads them back in order from
 * MabEngine.calls().
 */
@Implements(MabRenderer.class)
public class ShadowMabRenderer {
	@Implementation
	protected static void nativeOnOFDashboardAppear() { MabEngine.call("nativeOnOFDashboardAppear"); }

	@Implementation
	protected static void nativeOnOFDashboardDisappear() { MabEngine.call("nativeOnOFDashboardDisappear"); }

	@Implementation
	protected static void nativeOnBackButtonPressed() { MabEngine.call("nativeOnBackButtonPressed"); }

	@Implementation
	protected static void nativeGenericMessage(String target, int type) { MabEngine.call("nativeGenericMessage", target, type); }

	@Implementation
	protected static void nativeNetworkStateChanged(boolean has_net) { MabEngine.call("nativeNetworkStateChanged", has_net); }

	@Implementation
	protected static void nativeOnGraphicsContextAquired() { MabEngine.call("nativeOnGraphicsContextAquired"); }

	@Implementation
	protected static void nativeOnGraphicsContextLost() { MabEngine.call("nativeOnGraphicsContextLost"); }

	@Implementation
	protected static void nativeInitGraphics(int width, int height) { MabEngine.call("nativeInitGraphics", width, height); }

	@Implementation
	protected static void nativeResize(int width, int height) { MabEngine.call("nativeResize", width, height); }

	@Implementation
	protected static void nativeDone() { MabEngine.call("nativeDone"); }

	@Implementation
	protected static void nativeRender() { MabEngine.call("nativeRender"); }

	@Implementation
	protected static void nativeApplicationPaused() { MabEngine.call("nativeApplicationPaused"); }

	@Implementation
	protected static void nativeApplicationResumed() { MabEngine.call("nativeApplicationResumed"); }

	@Implementation
	protected static void nativeApplicationStopped() { MabEngine.call("nativeApplicationStopped"); }

	@Implementation
	protected static void nativeApplicationRestarted() { MabEngine.call("nativeApplicationRestarted"); }

	@Implementation
	protected static void nativeApplicationFocusChanged(boolean hasFocus) { MabEngine.call("nativeApplicationFocusChanged", hasFocus); }
}
