/*
 * Checks SIFFacebook against the Facebook Session and Request classes here, where logging in signs
 * in Ann (id 100) with friends Bob (200) and Cy (300), and checks which callbacks reach the engine
 * log. signedOut sets that account and calls Logout before each test.
 */
package com.galvarex;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SIFFacebookTest extends EngineTest {
	private SIFFacebook facebook;

	@Before
	public void signedOut() {
		Session.signInAs(new GraphUser("100", "Ann"), new GraphUser("200", "Bob"), new GraphUser("300", "Cy"));
		facebook = activity.getFacebook();
		facebook.Logout();
	}

	@Test
	public void authenticateLogsInOnlyWithUiOrACachedSession() throws Exception {
		// With no cached token and no UI, Session.openActiveSession here returns null, so nothing
		// may log in.
		facebook.Authenticate(false);
		MabEngine.settle(activity);
		assertFalse(facebook.IsAuthenticated());
		assertFalse(MabEngine.calls().contains("nativeOnFacebookLogIn()"));

		facebook.Authenticate(true);
		assertTrue(engineGets("nativeOnFacebookLogIn()"));
		assertTrue(facebook.IsAuthenticated());
		String token = facebook.GetAuthenticationToken();

		// The token is cached: a later start logs in without UI
		facebook.Authenticate(false);
		MabEngine.settle(activity);
		// Two log-ins in all, the UI one and this cached one, and the token is the same because
		// the Session constructor here loads the cached token.
		assertEquals(2, Collections.frequency(MabEngine.calls(), "nativeOnFacebookLogIn()"));
		assertEquals(token, facebook.GetAuthenticationToken());

		facebook.Logout();
		assertFalse(facebook.IsAuthenticated());
		// After Logout there is no token, so GetAuthenticationToken gives null.
		assertNull(facebook.GetAuthenticationToken());
	}

	@Test
	public void friendsUserAndDialogsReachTheEngine() throws Exception {
		facebook.PostToFeed("http://game.invalid", "pic", "name", "caption", "description");
		// Posting while logged out still completes the dialog, reported as false.
		assertTrue(engineGets("nativeOnFacebookDialogComplete(false)"));
		facebook.GetFriendsList();
		MabEngine.settle(activity);
		// While logged out the friends request gets a null list here, and nothing may reach the
		// engine.
		assertFalse(MabEngine.calls().toString().contains("nativeOnFacebookFriendsListRecieved"));

		facebook.Authenticate(true);
		assertTrue(engineGets("nativeOnFacebookLogIn()"));
		facebook.GetFriendsList();
		// Friends arrive as two matching arrays, ids then names, printed by the log as lists.
		assertTrue(engineGets("nativeOnFacebookFriendsListRecieved([200, 300], [Bob, Cy])"));
		facebook.GetUserDetail();
		// The user detail pairs Ann's id 100 with the current token.
		assertTrue(engineGets("nativeOnFacebookUserDetailRecieved(100, " + facebook.GetAuthenticationToken() + ")"));

		facebook.SendPlayAppRequest("200", "Play", "Join me");
		facebook.SendPlayAppRequests("Play", "Join me");
		facebook.PostToFeed("http://game.invalid", "pic", "name", "caption", "description");
		MabEngine.settle(activity);
		// Once logged in, the request, the requests and the post each complete with true.
		assertEquals(3, Collections.frequency(MabEngine.calls(), "nativeOnFacebookDialogComplete(true)"));
	}
}
