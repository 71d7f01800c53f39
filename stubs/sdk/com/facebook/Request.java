/*
 * Stand-in for the Facebook SDK's graph requests (a sign-in service is not rebuilt here): no
 * network; "me" and "my friends" are answered on the main thread from the account that
 * Session.signInAs gave, and only for an open session; for any other, as for a failed request,
 * the user or list is null.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback user_callback;
	private final GraphUserListCallback list_callback;

	private Request(Session session, GraphUserCallback user_callback, GraphUserListCallback list_callback) {
		this.session = session;
		this.user_callback = user_callback;
		this.list_callback = list_callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				boolean open = session != null && session.isOpened();
				if (user_callback != null)
					user_callback.onCompleted(open ? Session.getAccount() : null, new Response());
				if (list_callback != null)
					list_callback.onCompleted(open ? Session.getAccountFriends() : null, new Response());
			}
		});
	}
}
