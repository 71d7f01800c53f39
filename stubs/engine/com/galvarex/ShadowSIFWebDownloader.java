/*
 * Stand-in for the C++ engine's side of SIFWebDownloader (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFWebDownloader.class)
public class ShadowSIFWebDownloader {
	@Implementation
	protected static void OnConnectionSuccess(long thiz) { MabEngine.call("OnConnectionSuccess", thiz); }

	@Implementation
	protected static void OnDownloadError(long thiz) { MabEngine.call("OnDownloadError", thiz); }

	@Implementation
	protected static void OnDownloadComplete(long thiz, byte[] data) { MabEngine.call("OnDownloadComplete", thiz, data); }
}
