/*
 * Stand-in for the C++ engine's side of MabInput (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MabInput.class)
public class ShadowMabInput {
	@Implementation
	protected static void nativeOnTouch(int action, int pointerId, float x, float y) { MabEngine.call("nativeOnTouch", action, pointerId, x, y); }
}
