/*
 * Checks SIFWebView's panel through Robolectric's WebView shadow, calling the page client's
 * callbacks by hand because nothing really loads. loadAndShow loads an online page with an offline
 * fallback, shows it, and finds the panel at index 1 of the activity's flipper, after the GL view
 * at index 0. The panel's children are read by position: 0 is the web view, 1 the close button and
 * 2 the spinner.
 */
package com.galvarex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SIFWebViewTest extends EngineTest {
	private static final String ONLINE = "https://news.invalid/today";
	private static final String OFFLINE = "file:///android_asset/news.html";

	private SIFWebView web;
	private MabWebView page;
	private WebView webview;
	private ShadowWebView shadow;
	private WebViewClient client;

	@Before
	public void loadAndShow() {
		web = new SIFWebView(11);
		web.LoadPage(ONLINE, OFFLINE, true);
		web.ShowPage();
		page = (MabWebView) activity.getViewFlipper().getChildAt(1);
		webview = (WebView) page.getChildAt(0);
		shadow = shadowOf(webview);
		client = shadow.getWebViewClient();
	}

	@After
	public void destroy() {
		// Panels stay registered for Back, so none is left showing for the next test
		web.Destroy();
	}

	@Test
	public void loadsOnlineThenFallsBackOfflineThenReportsTheError() throws Exception {
		assertSame(page, activity.getViewFlipper().getCurrentView());
		assertEquals(ONLINE, shadow.getLastLoadedUrl());

		// An error on the online URL loads the offline asset instead of reporting, and the panel
		// then counts as offline.
		client.onReceivedError(webview, -2, "Host not found", ONLINE);
		assertEquals(OFFLINE, shadow.getLastLoadedUrl());
		assertTrue(page.isOffline());
		client.onPageFinished(webview, OFFLINE);
		// Finishing the offline page reports a load to the engine.
		assertTrue(engineGets("nativeWebViewOnLoaded(11)"));

		// A second error, now on the offline page, has nothing to fall back to, so it is reported
		// and its description shown as a toast.
		client.onReceivedError(webview, -1, "File missing", OFFLINE);
		assertTrue(engineGets("nativeWebViewOnError(11)"));
		assertEquals("File missing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenABrowserAndTheCloseButtonHidesThePanel() throws Exception {
		// The page's own URL stays in the web view (false); any other link is claimed, reported as
		// a click and sent out as ACTION_VIEW with that URI.
		assertFalse(client.shouldOverrideUrlLoading(webview, ONLINE));
		assertTrue(client.shouldOverrideUrlLoading(webview, "https://shop.invalid/"));
		assertTrue(engineGets("nativeWebViewOnClicked(11)"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://shop.invalid/"), browser.getData());
		// No app here handles this link, so it opens nothing
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an unresolvable activity throw, so this asserts the
		// link is still claimed and no exception escapes.
		assertTrue(client.shouldOverrideUrlLoading(webview, "https://shop.invalid/"));

		Button close = (Button) page.getChildAt(1);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertTrue(engineGets("nativeWebViewOnClosed(11)"));
		// Close reports to the engine and removes the panel from the flipper, while wasShown stays
		// true.
		assertEquals(-1, activity.getViewFlipper().indexOfChild(page));
		assertTrue(page.wasShown());
	}

	@Test
	public void loadingAgainKeepsALoadedPageOnlyFromCache() throws Exception {
		View spinner = page.getChildAt(2);
		client.onPageFinished(webview, ONLINE);
		// Finishing the load hides the spinner.
		assertEquals(View.GONE, spinner.getVisibility());
		// Loading the same page again with true keeps the finished page and its hidden spinner;
		// with false the spinner shows again.
		web.LoadPage(ONLINE, OFFLINE, true);
		assertEquals(View.GONE, spinner.getVisibility());
		web.LoadPage(ONLINE, OFFLINE, false);
		assertEquals(View.VISIBLE, spinner.getVisibility());

		web.Destroy();
		assertEquals(-1, activity.getViewFlipper().indexOfChild(page));
		// After Destroy a late onPageFinished still reports a load, but with 0 in place of 11.
		client.onPageFinished(webview, ONLINE);
		assertTrue(engineGets("nativeWebViewOnLoaded(0)"));
	}
}
