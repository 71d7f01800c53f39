/*
 * Stand-in for the C++ engine's side of SIFFacebook (see MabEngine): logs each native call.
 */
package com.galvarex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFFacebook.class)
public class ShadowSIFFacebook {
	@Implementation
	protected void nativeOnFacebookLogIn() { MabEngine.call("nativeOnFacebookLogIn"); }

	/**
	 * This only logs the call, and MabEngine.call prints each String[] with Arrays.toString as a
	 * bracketed list.
	 */
	@Implementation
	protected void nativeOnFacebookFriendsListRecieved(String[] friendIds, String[] friendNames) { MabEngine.call("nativeOnFacebookFriendsListRecieved", friendIds, friendNames); }

	@Implementation
	protected void nativeOnFacebookUserDetailRecieved(String userId, String sessionToken) { MabEngine.call("nativeOnFacebookUserDetailRecieved", userId, sessionToken); }

	@Implementation
	protected void nativeOnFacebookDialogComplete(boolean completed) { MabEngine.call("nativeOnFacebookDialogComplete", completed); }
}
