/*
 * Connects a native web-view object, identified by thiz, to a MabWebView page. Page creation,
 * loading, showing and hiding are posted to the UI thread, while the page's listener events are
 * forwarded to native code on the render thread. LoadPage creates the page on first use and later
 * loads or reloads it; Destroy hides the page and zeroes the handle.
 */
package com.galvarex;

@SuppressWarnings( "unused" )
public class SIFWebView implements MabWebView.MabWebViewListener
{
	public SIFWebView( long in_thiz )
	{
		thiz = in_thiz;
		activity = MabActivity.getInstance();
		page = null;
	}
	
	public void Destroy()
	{
		if ( page != null )
		{
			page.hide();
		}
		page = null;
		thiz = 0;
	}

	public void LoadPage( final String online_url, final String offline_url, final boolean load_cache)
	{
		MabLog.msg( "SIFWebView.LoadPage(" + online_url + ")" );
		// The check runs on the caller's thread while page is assigned on the UI thread, so the
		// creation branch can be taken twice; the check inside the Runnable guards that case.
		if ( page != null )
		{
			activity.runOnUiThread( new Runnable()
			{
				public void run()
				{
                    // load_cache true calls load, false calls reload on the existing page.
                    if ( load_cache )
                    {
                        page.load();
                    }
                    else
					{
                        page.reload();
                    }
				}
			} );
		}
		else
		{
			activity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// An earlier queued call may have made the page, or Destroy may have run since.
					if ( page == null && thiz != 0 )
						page = new MabWebView( online_url, offline_url, SIFWebView.this );
				}
			} );
		}
	}

	public void OnLoaded()
	{
		// Listener callbacks read thiz when the Runnable runs, so events arriving after Destroy
		// pass 0.
		activity.runOnRenderThread( new Runnable() {
            public void run() {
		        nativeWebViewOnLoaded( thiz );
		    }
		} );
	}

	public void OnError()
	{
		activity.runOnRenderThread( new Runnable() {
            public void run() {
		        nativeWebViewOnError( thiz );
		    }
		} );
	}

	public void OnClicked()
	{
		activity.runOnRenderThread( new Runnable() {
            public void run() {
		        nativeWebViewOnClicked( thiz );
		    }
		} );
	}

	public void OnClosed()
	{
		activity.runOnRenderThread( new Runnable() {
            public void run() {
		        nativeWebViewOnClosed( thiz );
		    }
		} );
	}
	
	public void ShowPage()
	{
		MabLog.msg( "SIFWebView.ShowPage" );
		activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Queued Runnables run in order, so a ShowPage after LoadPage finds the page
				// unless Destroy ran in between; otherwise it only logs.
				if ( page == null )
				{
					MabLog.err( "Page doesn't exist!" );
				}
				else
				{
					page.show();
				}
			}
		} );
	}
		
	public void ClosePage()
	{
		MabLog.msg( "SIFWebView.ClosePage" );
		MabActivity.getInstance().runOnUiThread( new Runnable()
		{
			public void run()
			{
				if ( page == null )
				{
					MabLog.err( "Page doesn't exist!" );
				}
				else
				{
					page.hide();
				}
			}
		} );
	}

	private native void nativeWebViewOnLoaded( long thiz );
	private native void nativeWebViewOnError( long thiz );
	private native void nativeWebViewOnClicked( long thiz );	
	private native void nativeWebViewOnClosed( long thiz );

	private MabActivity activity;
	private MabWebView page;
	private long thiz;
}
