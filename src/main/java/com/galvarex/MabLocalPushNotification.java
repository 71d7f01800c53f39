/*
 * Describes one local notification and schedules it with AlarmManager. At the set time,
 * MabPushNotificationReceiver receives a broadcast carrying the same JSON it gets from a remote
 * push. The setters fill the fields, and Submit reads them later on the UI thread when it arms a
 * one-shot RTC alarm.
 */
package com.galvarex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MabLocalPushNotification {
	/**
	 * Every local notification is posted under this id, so each one replaces the previous one
	 * still shown.
	 */
	final int NOTIFICATION_ID = 10000;
	long time;
	int badge_number;
	String title;
	String message;
	String sound_path;

	public MabLocalPushNotification() {
		time=0;
		badge_number=0;
		title=null;
		message=null;
		sound_path=null;
	}
	
	public void SetTime(long time) {
		// Takes a delay in milliseconds, not an absolute time: SetTime(60000) stores now plus one
		// minute.
		this.time = Calendar.getInstance().getTimeInMillis() + time;
	}
	
	public void SetBadgeNumber(int number) {
		badge_number = number;
	}
	
	public void SetSoundPath(String path) {
		sound_path = path;
	}
	
	public void SetContent( String title, String message ) {
		this.title = title;
		this.message = message;
	}
	
	public void Submit() {
		MabActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {	
			    try {
			    	Context context = MabActivity.getInstance().getApplication().getApplicationContext();
			    	Intent notification_receiver_intent = new Intent(context, MabPushNotificationReceiver.class);
			    	
			    	// Build the same JSON object as used by actual push notifications
					JSONObject json = new JSONObject();
					
					json.put("title", title);
					json.put("message", message);
					json.put("notification_id", NOTIFICATION_ID);
					json.put("badge_number", badge_number);
	
					if( sound_path != null && !sound_path.isEmpty() ){
						json.put("sound", sound_path);
					}
										
					// Simulate passing the json as message to the push notification processor
					notification_receiver_intent.putExtra("msg", json.toString());
					
					// Mark this as a local notification
					notification_receiver_intent.putExtra("local_notification", true);
					
					// The request code is the trigger time cast to int. Alarms at different times
					// get separate PendingIntents, while a repeat of the same time overwrites the
					// extras under FLAG_UPDATE_CURRENT.
					PendingIntent notification_intent = PendingIntent.getBroadcast(context, (int) time, notification_receiver_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					AlarmManager alarm_manager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
					alarm_manager.set(AlarmManager.RTC, time, notification_intent);
			
			        MabLog.msg("Creating alarm notification, title: " + title + ", message: " + message);
			        			
			    } catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
		});		
	}
}
