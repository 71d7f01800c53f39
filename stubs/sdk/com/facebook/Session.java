/*
 * Stand-in for the Facebook SDK's session (a sign-in service is not rebuilt here): no network and
 * no login UI. Logging in signs in the account that a try or a test gives through signInAs; the
 * access token is kept, as the SDK caches it, until closeAndClearTokenInformation.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	public static final String TOKEN_KEY = "com.facebook.Session.token";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback = null;

		/**
		 * The activity is ignored here; the Facebook SDK keeps it to start its login screen.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session active_session = null;
	private static String cached_token = null;
	private static GraphUser account = null;
	private static List<GraphUser> account_friends = new ArrayList<GraphUser>();

	private SessionState state;
	private String token;
	private StatusCallback callback = null;

	public Session(Context context) {
		token = cached_token;
		state = (token != null) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	// The account that logging in signs in, and its friends; null signs nobody in
	public static synchronized void signInAs(GraphUser user, GraphUser... friends) {
		account = user;
		account_friends = new ArrayList<GraphUser>(Arrays.asList(friends));
	}

	static synchronized GraphUser getAccount() {
		return account;
	}

	static synchronized List<GraphUser> getAccountFriends() {
		return new ArrayList<GraphUser>(account_friends);
	}

	public static synchronized Session getActiveSession() {
		return active_session;
	}

	public static synchronized void setActiveSession(Session session) {
		active_session = session;
	}

	/**
	 * The caching strategy is ignored and only a token string under TOKEN_KEY is read, whereas the
	 * Facebook SDK restores the session that saveSession wrote into the bundle and caches through
	 * the given strategy.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		String saved_token = bundle.getString(TOKEN_KEY);
		if (saved_token == null)
			return null;
		Session session = new Session(context);
		session.token = saved_token;
		session.state = SessionState.CREATED_TOKEN_LOADED;
		session.callback = callback;
		return session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI)
			return null;
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (request.callback != null)
			callback = request.callback;
		if (getAccount() == null) {
			state = SessionState.CLOSED_LOGIN_FAILED;
			token = null;
			notifyState(new FacebookException("Log in failed: no account"));
			return;
		}
		if (token == null)
			token = UUID.randomUUID().toString();
		synchronized (Session.class) {
			cached_token = token;
		}
		state = SessionState.OPENED;
		notifyState(null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// No login activity is ever started, so no result is this session's
		return false;
	}

	public void closeAndClearTokenInformation() {
		synchronized (Session.class) {
			cached_token = null;
		}
		token = null;
		state = SessionState.CLOSED;
		notifyState(null);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return token;
	}

	private void notifyState(Exception exception) {
		if (callback != null)
			callback.call(this, state, exception);
	}
}
