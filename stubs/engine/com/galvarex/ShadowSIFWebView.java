/*
 * Stand-in for the C++ engine's side of SIFWebView (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFWebView.class)
public class ShadowSIFWebView {
	@Implementation
	protected void nativeWebViewOnLoaded(long thiz) { MabEngine.call("nativeWebViewOnLoaded", thiz); }

	@Implementation
	protected void nativeWebViewOnError(long thiz) { MabEngine.call("nativeWebViewOnError", thiz); }

	@Implementation
	protected void nativeWebViewOnClicked(long thiz) { MabEngine.call("nativeWebViewOnClicked", thiz); }

	@Implementation
	protected void nativeWebViewOnClosed(long thiz) { MabEngine.call("nativeWebViewOnClosed", thiz); }
}
