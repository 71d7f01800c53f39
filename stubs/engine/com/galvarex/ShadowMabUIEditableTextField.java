/*
 * Stand-in for the C++ engine's side of MabUIEditableTextField (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback only logs its pointer and texts through MabEngine.call and does nothing else with
 * them.
 */
@Implements(MabUIEditableTextField.class)
public class ShadowMabUIEditableTextField {
	@Implementation
	protected void nativeTextChanged(long pointer, String before, String text) { MabEngine.call("nativeTextChanged", pointer, before, text); }

	@Implementation
	protected void nativeTextDone(long pointer) { MabEngine.call("nativeTextDone", pointer); }

	@Implementation
	protected void nativeTextGotoNext(long pointer) { MabEngine.call("nativeTextGotoNext", pointer); }

	@Implementation
	protected void nativeTextGotoPrevious(long pointer) { MabEngine.call("nativeTextGotoPrevious", pointer); }
}
