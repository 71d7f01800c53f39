/*
 * Downloads a URL's body into memory and reports the outcome to native code identified by the
 * handle thiz. Download moves to the UI thread and starts a DownloadTask there; its background
 * step reads the stream, and onPostExecute posts the native callbacks to the render thread.
 * Destroy zeroes the handle, so callbacks that run afterwards pass 0.
 */
package com.galvarex;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SIFWebDownloader
{
	/**
	 * in_thiz is a native handle passed back unchanged to every native callback.
	 */
	SIFWebDownloader( long in_thiz )
	{
		thiz = in_thiz;
	}

	void Destroy()
	{
		thiz = 0;
	}

	void Download( final String url_string )
	{
		MabActivity.getInstance().runOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The task is created and executed on the UI thread; each Download call
						// starts its own task and buffer.
						new DownloadTask().execute( new URL( url_string ) );
					}
					catch ( MalformedURLException mue )
					{
						MabActivity.getInstance().runOnRenderThread
						(
							new Runnable()
							{
								@Override
								public void run()
								{
									// A malformed URL reports an error without starting any task.
									OnDownloadError( thiz );
								}
							}
						);
					}
				}
			}
		);
	}

	private static native void OnConnectionSuccess( long thiz );
	private static native void OnDownloadError( long thiz );
	private static native void OnDownloadComplete( long thiz, byte [] data );

	private class DownloadTask extends AsyncTask< URL, Void, Boolean >
	{
		private ByteArrayOutputStream output = null;

		public DownloadTask()
		{
			output = new ByteArrayOutputStream();
		}

		protected Boolean doInBackground( URL ... urls )
		{
			Boolean success = true;
			URL url = urls[ 0 ];
			HttpURLConnection url_connection = null;

			try
			{
				url_connection = (HttpURLConnection)url.openConnection();

				InputStream in = new BufferedInputStream( url_connection.getInputStream() );

				try
				{
					// Read 1k at a time
					byte [] buffer = new byte[ 1024 ];
					int bytes_read;

					// Reads until read returns -1 at end of stream; any exception sets success to
					// false, discarding whatever was buffered.
					while ( ( bytes_read = in.read( buffer ) ) != -1 )
					{
						output.write( buffer, 0, bytes_read );
					}
				}
				finally
				{
					in.close();
				}
			}
			catch ( Exception e )
			{
				success = false;
			}
			finally
			{
				if ( url_connection != null )
				{
					url_connection.disconnect();
				}
			}

			return success;
		}

		protected void onPostExecute( final Boolean success )
		{
			MabActivity.getInstance().runOnRenderThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						if ( success )
						{
							// On success native code gets OnConnectionSuccess first, then the
							// whole body from the buffer.
							OnConnectionSuccess( thiz );
							OnDownloadComplete( thiz, output.toByteArray() );
						}
						else
						{
							OnDownloadError( thiz );
						}
					}
				}
			);
		}
	}

	/**
	 * Read when the render-thread Runnable runs, not when the download started.
	 */
	private long thiz = 0;
}
