/*
 * Stand-in for the Chartboost ad service (an ad service is not rebuilt here): no network and no
 * UI. Interstitials are "cached" and "shown" as the delegate allows; Back closes the one showing.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost shared = null;

	private ChartboostDelegate delegate = null;
	private final Set<String> cached = new HashSet<String>();
	private String showing = null;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null)
			shared = new Chartboost();
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		Log.i(TAG, "onCreate(" + appId + ")");
		this.delegate = delegate;
		cached.clear();
		showing = null;
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public boolean onBackPressed() {
		if (showing == null)
			return false;
		String location = showing;
		showing = null;
		delegate.didDismissInterstitial(location);
		delegate.didCloseInterstitial(location);
		return true;
	}

	/**
	 * The cache completes inside this call, so didCacheInterstitial runs before cacheInterstitial
	 * returns, whereas Chartboost's SDK reports it later, once the ad has downloaded.
	 */
	public void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) {
			cached.add(location);
			delegate.didCacheInterstitial(location);
		}
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	public void showInterstitial(String location) {
		if (!cached.contains(location)) {
			delegate.didFailToLoadInterstitial(location);
		} else if (delegate.shouldDisplayInterstitial(location)) {
			cached.remove(location);
			showing = location;
			delegate.didShowInterstitial(location);
		}
	}
}
