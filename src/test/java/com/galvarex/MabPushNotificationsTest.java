/*
 * Tests push notifications through Robolectric shadows: device registration reaching the engine,
 * broadcasts whose JSON payload turns into posted notifications, and local notifications scheduled
 * with AlarmManager and posted when their alarm fires.
 */
package com.galvarex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MabPushNotificationsTest extends EngineTest {
	/**
	 * The activity's NotificationManager, whose shadow lists the posted notifications by id.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void constructingRegistersAndDeliversTheIdOnlyForASender() throws Exception {
		// The empty sender expects no registration call, and the sender 1234 expects one for 42.
		new MabPushNotifications(7, "");
		new MabPushNotifications(42, "1234");

		// Registrations run one after another, so the empty sender's would have come first
		assertTrue(engineGets("nativeOnDeviceRegistration(42, "));
		// The registration must carry an actual id, not null.
		assertFalse(MabEngine.calls().contains("nativeOnDeviceRegistration(42, null)"));
		assertFalse(MabEngine.calls().toString().contains("nativeOnDeviceRegistration(7, "));
	}

	@Test
	public void aMessagePostsItsNotificationAndOneWithoutATitlePostsNone() {
		// The payload is a JSON string in the msg extra. Its fields are title, message,
		// notification_id, badge_number and sound.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("msg", "{\"title\":\"Hi\",\"message\":\"Come back\",\"notification_id\":5,\"badge_number\":\"3\",\"sound\":\"ping.ogg\"}");
		activity.sendBroadcast(push);
		Intent untitled = new Intent("com.google.android.c2dm.intent.RECEIVE");
		untitled.putExtra("msg", "{\"message\":\"No title\",\"notification_id\":6}");
		activity.sendBroadcast(untitled);
		// Broadcasts are delivered on the main looper, so idling it runs both receivers before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(notifications()).getNotification(5);
		assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		// The badge number 3 is expected as the notification's info text, the sound as its URI
		// path, and the content intent as a launch of MabActivity.
		assertEquals("3", notification.extras.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals("ping.ogg", notification.sound.getPath());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(MabActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The untitled message, id 6, must not post anything.
		assertNull(shadowOf(notifications()).getNotification(6));
	}

	@Test
	public void aLocalNotificationIsPostedWhenItsAlarmFires() throws Exception {
		MabLocalPushNotification local = new MabLocalPushNotification();
		local.SetContent("Lives", "Your lives are full");
		local.SetBadgeNumber(2);
		local.SetSoundPath("chime");
		long before = Calendar.getInstance().getTimeInMillis();
		// Reading the clock before and after SetTime bounds the trigger time. For example, if
		// before is 1000 and after 1002, the alarm must fall between 61000 and 61002.
		local.SetTime(60000);
		long after = Calendar.getInstance().getTimeInMillis();
		local.Submit();
		MabLocalPushNotification later = new MabLocalPushNotification();
		later.SetContent("Bonus", "A gift waits");
		// The second alarm is 120000 ms ahead, so the next scheduled alarm must be the first one.
		later.SetTime(120000);
		later.Submit();

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// RTC is wall-clock time that does not wake the device.
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
		// Nothing is posted until the alarm fires; the test expects id 10000 for this
		// notification.
		assertNull(shadowOf(notifications()).getNotification(10000));

		// Sending the alarm's PendingIntent by hand acts as the alarm firing, and idling the
		// looper delivers it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications()).getNotification(10000);
		assertEquals("Lives", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("chime", notification.sound.getPath());
	}
}
