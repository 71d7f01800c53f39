/*
 * Registers the device with Google Cloud Messaging on a background thread and hands the
 * registration id to native code. thiz holds a native actor handle that is passed back on the
 * callback. Registration starts in the constructor, and Destroy only zeroes the handle.
 */
package com.galvarex;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class MabPushNotifications {
	private String registration_id = null;
	private GoogleCloudMessaging gcm = null;
	private String sender_id = null;
	private long thiz = 0;

	public MabPushNotifications(long inActor, String sender_id) {
		this.sender_id = sender_id;
		this.thiz = inActor;
		Register();
	}
	
	public void Destroy() {
		thiz = 0;
	}
	
	private void Register() {
		if( sender_id != null ) {		
			MabActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
					// The AsyncTask is created and executed from the UI thread, and register
					// blocks on the network inside doInBackground. A failed attempt yields null,
					// and onPostExecute then skips the callback.
					new AsyncTask<Void, String, String>() {
			            @Override
			            protected String doInBackground(Void... params) {
			           		String msg = null;
			                try {
			                    if (gcm == null) {
			                		gcm = GoogleCloudMessaging.getInstance(MabActivity.getInstance().getApplication().getApplicationContext());
			                    }
			                    
			                    // Attempt to register with our sender id
			                    msg = gcm.register(sender_id);
			                } catch (IOException ex) {
			                }
			                return msg;
			            }
	
			            @Override
			            protected void onPostExecute(String reg_id) {
		                	if(reg_id != null) {
								OnDeviceRegistration(reg_id);
			                }
			            }
					}.execute(null, null, null);				
			}});
		}		
	}
	
	public void OnDeviceRegistration(String reg_id) {
        registration_id = reg_id;
        MabLog.msg("Push Notification Registration: " + registration_id);
        
        // Run on the C++ thread
        MabActivity.getInstance().runOnRenderThread(new Runnable() {
    		// thiz is read when this Runnable runs, so a Destroy in between passes 0 instead of
    		// the actor.
    		public void run() { nativeOnDeviceRegistration(thiz, registration_id); }
    	});
	}
	
	private native void nativeOnDeviceRegistration( long inActor, String reg_id );	
}
