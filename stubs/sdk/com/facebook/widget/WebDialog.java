/*
 * Stand-in for the Facebook SDK's web dialogs (a sign-in service is not rebuilt here): no UI.
 * show() completes at once, with a new "request" or "post_id" when the session is open, else
 * with an error.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int last_id = 0;

	private final Session session;
	private final String result_key;
	private final OnCompleteListener listener;

	private WebDialog(Session session, String result_key, OnCompleteListener listener) {
		this.session = session;
		this.result_key = result_key;
		this.listener = listener;
	}

	public void show() {
		if (listener == null)
			return;
		if (session == null || !session.isOpened()) {
			listener.onComplete(null, new FacebookException("Session is not open"));
			return;
		}
		Bundle values = new Bundle();
		synchronized (WebDialog.class) {
			// The ids come from one counter that both dialog kinds share and that starts at 1,
			// whereas the SDK's ids come from the service.
			values.putString(result_key, String.valueOf(++last_id));
		}
		listener.onComplete(values, null);
	}

	private static class Builder<T extends Builder<T>> {
		private final Session session;
		private final String result_key;
		private OnCompleteListener listener = null;

		Builder(Session session, String result_key) {
			this.session = session;
			this.result_key = result_key;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(session, result_key, listener);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		/**
		 * This stub ignores the context and parameters; the SDK builds its dialog from the context
		 * and sends the parameters with the dialog's request.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "request");
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "post_id");
		}
	}
}
