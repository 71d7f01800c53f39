/*
 * Shows a sliding panel with a web page, a close button and a loading spinner, and falls back to
 * an offline URL when the online one fails to load. The constructor builds the views and starts
 * the online load. MabWebViewClient keeps navigation to the two given URLs inside the view and
 * sends every other link to an external app. It switches to the offline URL when the online one
 * errors, and it marks the view ready when a page finishes. load() reloads only when needed, and
 * hide() records that the panel was shown; the listener hears of loads, errors, link clicks and
 * closes.
 */
package com.galvarex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvarex.MabCore.R;

public class MabWebView extends MabSlidingView {
	private String online_url = null;
	private String offline_url = null;
	private WebView webview = null;
	private ProgressBar loading = null;
	private MabWebViewListener listener = null;
	/**
	 * Set when the online load failed and the offline URL was substituted; cleared by reload().
	 */
	private boolean is_offline = false;
	/**
	 * Set to true only in onPageFinished and never cleared here, so it stays true after the first
	 * finished page, including an offline one.
	 */
	private boolean is_ready = false;
	/**
	 * Set on hide and cleared by load(), so wasShown() reports a show that has finished since the
	 * last load.
	 */
	private boolean was_shown = false;

	public interface MabWebViewListener {
		void OnLoaded();
		void OnError();
		void OnClicked();
		void OnClosed();
	}

	public MabWebView(String onlineUrl, String offlineUrl, MabWebViewListener clickedListener) {
		MabActivity activity = MabActivity.getInstance();

		MabLog.msg("Create new WebView");
		listener = clickedListener;

		webview = new WebView(activity);
		webview.setWebViewClient(new MabWebViewClient());
		webview.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams webview_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addView(webview, webview_layout_params);

		// Add close-button
		Button button = new Button(activity);
		button.setBackgroundResource(R.drawable.closeicon);
		button.setText("Close");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MabLog.msg("MabWebView(" + online_url + ") close button clicked");
				hide();
			}
		});
		button.setPadding(2, 2, 2, 2);
		float scale = activity.getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding; at density 2.0 that gives 100.5, which truncates
		// to 100.
		int size = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams button_layout_params = new RelativeLayout.LayoutParams(size, size);
		button_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		button_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(button, button_layout_params);

		// Add loading indicator
		loading = new ProgressBar(activity);
		RelativeLayout.LayoutParams loading_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loading_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loading, loading_layout_params);

		// Prepare webview
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");

		// Load URL
		online_url = onlineUrl;
		offline_url = offlineUrl;
		reload();
	}

	public void reload() {
		is_offline = false;
		webview.loadUrl(online_url);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the online page when no page has finished yet or the last load fell back to offline;
	 * otherwise it keeps the loaded page.
	 */
	public void load() {
		was_shown = false;
		if (!is_ready || is_offline) {
			reload();
		}
	}

	public void stopLoading() {
		webview.stopLoading();
	}

	public boolean isReady() {
		return is_ready;
	}

	public boolean isOffline() {
		return is_offline;
	}

	public boolean wasShown() {
		// True only after a hide and while the panel is not showing again.
		return was_shown == true && !isShowing();
	}

	@Override
	public void hide() {
		MabLog.msg("MabWeView close");
		// Marked before the listener runs, and the listener is notified before the slide-out
		// starts.
		was_shown = true;
		listener.OnClosed();
		super.hide();
	}

	private class MabWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MabLog.msg("Load " + url);
			// Returning false keeps loads of the panel's own URLs in this WebView. Any other URL
			// fires OnClicked, opens through ACTION_VIEW, and is cancelled here by returning true,
			// even when no app can open it.
			if (url.equals(online_url) || url.equals(offline_url))
				return false;
			MabLog.msg("Following link");
			listener.OnClicked();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				MabActivity.getInstance().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MabLog.err("No app to open " + url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MabLog.msg("Error loading " + failingUrl);

			// Only a failure of the online URL, with an offline URL given, falls back. A failure
			// of the offline page or of any other URL calls OnError and shows the description as a
			// toast.
			if (offline_url != null && failingUrl.equals(online_url)) {
				is_offline = true;
				view.loadUrl(offline_url);
			} else {
				MabLog.msg("Error loading " + failingUrl);
				listener.OnError();

				// Display error
				if ((MabActivity.getInstance() != null) && (description != null)) {
					Toast toast = Toast.makeText(MabActivity.getInstance(), description, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			MabLog.msg("SIFWebView(" + online_url + ") page loaded");
			// Also fires for the offline page, which is why load() checks is_offline as well as
			// is_ready.
			is_ready = true;
			loading.setVisibility(View.GONE);
			listener.OnLoaded();
		}
	}
}
