/*
 * Stand-in for the C++ engine's side of MabPushNotifications (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MabPushNotifications.class)
public class ShadowMabPushNotifications {
	@Implementation
	protected void nativeOnDeviceRegistration(long inActor, String reg_id) { MabEngine.call("nativeOnDeviceRegistration", inActor, reg_id); }
}
