/*
 * Bridges Chartboost interstitial ads to a native object identified by the thiz handle. Initialise
 * creates the shared Chartboost instance on the UI thread, starts a session, and subscribes this
 * object's lifecycle methods by name to the activity's start, stop and back-press events; Destroy
 * unsubscribes them and clears the handle. Cache and Show post SDK calls to the UI thread, and the
 * delegate callbacks post native notifications to the render thread. showing tracks an
 * interstitial requested by Show, so that a load failure during it also reports a close.
 */
package com.galvarex;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class SIFChartboostInterstitialProvider implements ChartboostDelegate
{
	/**
	 * Null until Initialise's UI-thread task runs; onStart, onStop, onBackPressed and IsReady
	 * check for this, while StartSession, Cache and Show do not.
	 */
	private Chartboost cb;

	private long thiz;
	private MabActivity activity;

	/**
	 * Set by Show and cleared by dismiss, failure, close and click callbacks.
	 */
	private boolean showing = false;

	public SIFChartboostInterstitialProvider(long thiz)
	{
		this.thiz = thiz;
		activity = MabActivity.getInstance();
	}

	public void Destroy()
	{
		// Render-thread tasks read thiz when they run, so any that are still queued pass 0 after
		// this.
		thiz = 0;

		MabActivity.OnStart.remove(this, "onStart");
		MabActivity.OnStop.remove(this, "onStop");
		MabActivity.OnBackPressed.remove(this, "onBackPressed");
	}

	public void Initialise(final String appID, final String appSignature)
	{
		MabLog.msg("SIFChartboostInterstitialProvider.Initialise");

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				cb = Chartboost.sharedChartboost();
				cb.onCreate(activity, appID, appSignature, SIFChartboostInterstitialProvider.this);
				StartSession();
			}
		});

		// Subscriptions are by method name and take effect at once, possibly before cb exists,
		// which is why the handlers check for null.
		MabActivity.OnStart.add(this, "onStart");
		MabActivity.OnStop.add(this, "onStop");
		MabActivity.OnBackPressed.add(this, "onBackPressed");
	}

	public void StartSession()
	{
		MabLog.msg("SIFChartboostInterstitialProvider.StartSession");

		// Needs cb to be set; Initialise calls it right after onCreate on the UI thread.
		cb.startSession();
	}

	public void onStart()
	{
		MabLog.msg("SIFChartboostInterstitialProvider.onStart");

		if(cb != null)
			cb.onStart(activity);
	}

	public void onStop()
	{
		MabLog.msg("SIFChartboostInterstitialProvider.onStop");

		if(cb != null)
			cb.onStop(activity);
	}

	public void onBackPressed(MabEventMessage<Void> msg)
	{
		MabLog.msg("SIFChartboostInterstitialProvider.onBackPressed");

		if(cb != null)
		{
			// The back press is absorbed only when the SDK reports that it handled it.
			if(cb.onBackPressed())
				msg.absorbMessage();
		}
	}

	public void Cache(final String slot)
	{
		MabLog.msg("SIFChartboostInterstitialProvider.Cache( " + slot + " )");

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				cb.cacheInterstitial(slot);
			}
		});
	}

	public boolean Show(final String slot)
	{
		// Returns false without posting anything when the slot has no cached interstitial; showing
		// is set before the UI task runs.
		if(IsReady(slot))
		{
			MabLog.msg("SIFChartboostInterstitialProvider.Show( " + slot + " )");
			showing = true;
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					cb.showInterstitial(slot);
				}
			});
			return true;
		}
		return false;
	}

	public boolean IsReady(final String slot)
	{
		boolean res = cb != null && cb.hasCachedInterstitial(slot);
		MabLog.msg("SIFChartboostInterstitialProvider.IsReady( " + slot + " ) = " + res);
		return res;
	}

	@Override
	public boolean shouldRequestInterstitial(String slot)
	{
		MabLog.msg("ChartboostDelegate.shouldRequestInterstitial");

		return true;
	}

	@Override public void didDismissInterstitial(String slot) 
	{
		MabLog.msg("ChartboostDelegate.didDismissInterstitial");

		showing = false;
	}

	@Override public void didFailToLoadInterstitial(String slot) 
	{
		MabLog.msg("ChartboostDelegate.didFailToLoadInterstitial");

		// A failure during a requested show reports closed before failed, both posted to the
		// render thread in that order.
		if(showing)
		{
			activity.runOnRenderThread(new Runnable() 
				{
					public void run() {
						nativeInterstitialClosed(thiz);
					}
				});
		}

		showing = false;

		activity.runOnRenderThread(new Runnable() 
			{
				public void run() {
					nativeInterstitialFailed(thiz);
				}
			});
	}

	@Override public void didCloseInterstitial(String slot) 
	{
		MabLog.msg("ChartboostDelegate.didCloseInterstitial");

		activity.runOnRenderThread(new Runnable() 
			{
				public void run() {
					nativeInterstitialClosed(thiz);
				}
			});

		showing = false;
	}

	@Override public void didClickInterstitial(String slot) 
	{
		MabLog.msg("ChartboostDelegate.didClickInterstitial");

		// A click reports only clicked to native and clears showing.
		activity.runOnRenderThread(new Runnable() 
			{
				public void run() {
					nativeInterstitialClicked(thiz);
				}
			});

		showing = false;
	}

	@Override public boolean shouldRequestInterstitialsInFirstSession() 
	{
		MabLog.msg("ChartboostDelegate.shouldRequestInterstitialsInFirstSession");

		// Allows interstitial requests even in the app's first session.
		return true;
	}

	@Override public void didCacheInterstitial(String slot) 
	{
		MabLog.msg("ChartboostDelegate.didCacheInterstitial");

		activity.runOnRenderThread(new Runnable() 
			{
				public void run() {
					nativeInterstitialCached(thiz);
				}
			});
	}

	@Override public void didShowInterstitial(String slot) 
	{
		MabLog.msg("ChartboostDelegate.didShowInterstitial");

		activity.runOnRenderThread(new Runnable() 
			{
				public void run() {
					nativeInterstitialShown(thiz);
				}
			});
	}

	@Override public boolean shouldDisplayInterstitial(String location) 
	{
		// Every cached interstitial is allowed to display, whatever the location.
		return true;
	}

	/**
	 * More Apps callbacks are ignored, and the should methods below return false for every More
	 * Apps request, display and loading view.
	 */
	@Override public void didCacheMoreApps() {}
	@Override public void didShowMoreApps() {}
	@Override public void didClickMoreApps() {}
	@Override public void didCloseMoreApps() {}
	@Override public void didDismissMoreApps() {}
	@Override public void didFailToLoadMoreApps() {}
	@Override public boolean shouldRequestMoreApps() { return false; }
	@Override public boolean shouldDisplayMoreApps() { return false; }
	@Override public boolean shouldDisplayLoadingViewForMoreApps() { return false; }

	private native void nativeInterstitialClosed(long pointer);
	private native void nativeInterstitialFailed(long pointer);
	private native void nativeInterstitialClicked(long pointer);
	private native void nativeInterstitialCached(long pointer);
	private native void nativeInterstitialShown(long pointer);
}
