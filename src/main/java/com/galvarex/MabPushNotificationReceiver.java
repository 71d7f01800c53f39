/*
 * Turns an incoming GCM message, or a local broadcast from MabLocalPushNotification, into a system
 * notification. Defaults for the target activity and the icons come from this receiver's manifest
 * meta-data, and fields in the "msg" JSON extra then override them. Title and message are
 * required. RESULT_OK is set only after notify has run; every failure path returns early without
 * setting it.
 */
package com.galvarex;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class MabPushNotificationReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	    String messageType = gcm.getMessageType(intent);
	    
	    // Local broadcasts carry no GCM message type, so the local_notification extra lets them
	    // through. Any other GCM message type is ignored.
	    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) || intent.hasExtra("local_notification")) {
			try {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
				// Read defaults from the meta data in the manifest
				ComponentName comp = new ComponentName(context, getClass().getCanonicalName());
				
				// Get receiver meta data.
				ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(comp, PackageManager.GET_META_DATA);
				Bundle receiverBundle = activityInfo.metaData;
				String activity = receiverBundle.getString("activity");
				String small_icon = null;
				String large_icon = null;
				
				if(receiverBundle.containsKey("small_icon")) {
					small_icon = receiverBundle.getString("small_icon");
				}
				if(receiverBundle.containsKey("large_icon")) {
					large_icon = receiverBundle.getString("large_icon");
				}
				// Defaults unless the JSON overrides them: lights only, cleared on tap, id 1, and
				// an empty content-info label.
				int packed_defaults = NotificationCompat.DEFAULT_LIGHTS;
				boolean auto_clear = true;
				int notification_id = NOTIFICATION_ID;
				String badge_label = "";
		
				JSONObject json = new JSONObject(intent.getExtras().getString("msg"));
		
				// Override defaults with media from json
				if(json.has("activity")) {
					activity = json.getString("activity");
				}
				// Order matters here: icon sets both icons first. For example,
				// {"icon":"a","large_icon":"b"} ends with small icon a and large icon b.
				if(json.has("icon")) {
					small_icon = json.getString("icon");
					large_icon = small_icon;
				}
				if(json.has("small_icon")) {
					small_icon = json.getString("small_icon");
				}
				if(json.has("large_icon")) {
					large_icon = json.getString("large_icon");
				}
				if(json.has("defaults")) {
					packed_defaults = json.getInt("defaults");
				}
				if(json.has("auto_clear")) {
					auto_clear = json.getBoolean("auto_clear");
				}
				if(json.has("notification_id")) {
					notification_id = json.getInt("notification_id");
				}
				if(json.has("badge_number")) {
					// getString coerces a numeric value, so a badge_number of 3 becomes the label
					// "3" shown as content info.
					badge_label = json.getString("badge_number");
				}
		
				// Required fields are the title and message.  Don't provide defaults
				String title = json.getString("title");
				String message = json.getString("message");
		
				// Clicking the notification will launch the specified activity
				Class<?> notification_activity_class = null;
				PendingIntent content_intent = null;
				Intent notification_activity_intent = null;
				
				try {
					// activity must be a fully qualified class name. If the class cannot be found,
					// the package's launch intent is used instead.
					notification_activity_class = Class.forName(activity);
					notification_activity_intent = new Intent(context, notification_activity_class);
				} catch (ClassNotFoundException e) {
					MabLog.msg("Failed to find class for activity: " + activity + ", using getLaunchIntentForPackage instead");
					notification_activity_intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				}
		
				// With request code 0 and flags 0, a matching PendingIntent that already exists is
				// reused as is.
				content_intent = PendingIntent.getActivity(context, 0, notification_activity_intent, 0);
				
				// Use the compat notification builder
				NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(context);
							
				notification_builder.
					setAutoCancel(auto_clear)
					.setDefaults(packed_defaults)
            		.setContentTitle(title)
            		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            		.setContentText(message)
            		.setContentInfo(badge_label)
            		.setContentIntent(content_intent);
				
				// Set the small icon
				if (small_icon != null && !small_icon.isEmpty()) {
					// Assumes the icon is already on the device
					int small_icon_resource_id = context.getResources().getIdentifier(small_icon, null, null);
					notification_builder.setSmallIcon(small_icon_resource_id);
				}
				else {
					// A small icon must be provided: 
					MabLog.msg("A small icon must be specified in the AndroidManifest.xml or the notification will not be sent!!!");
				}
				
				// Set the large icon
				if (large_icon != null && !large_icon.isEmpty()) {
					int large_icon_resource_id = context.getResources().getIdentifier(large_icon, null, null);
					
					// Only set it if it exists
					if (large_icon_resource_id != 0) {
						Bitmap large_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), large_icon_resource_id);					
						notification_builder.setLargeIcon(large_icon_bitmap);
					}
				}

				// Notification Sound
				if( json.has("sound") ) {
					// URIs take the form of FILE_URI = scheme ":" [ "//" authority ] [ absolute_path ] [ "?" query_string ] [ "#" fragment ].
                    Uri sound_uri = new Uri.Builder().path(json.getString("sound")).build();
                    notification_builder.setSound(sound_uri);
				}
		
				// Posting with an id that is already shown replaces that notification instead of
				// adding another.
				notificationManager.notify(notification_id, notification_builder.build());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				// Any other failure, such as a receiver with no meta-data bundle or an intent with
				// no extras, ends here with no log.
				return;
			}
			
		    // Reached only after notify, since every catch returns first.
		    setResultCode(Activity.RESULT_OK);			
	    }
	}
}
