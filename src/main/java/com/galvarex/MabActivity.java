/*
 * Builds the screen as a RelativeLayout holding a ViewFlipper, whose first child is the GL surface
 * view, with a centred ProgressBar above it that starts hidden. The activity stores itself in a
 * static field, so other code reaches it through getInstance and can add panels to the flipper or
 * layout. Lifecycle callbacks are passed to the view. Start and stop also fire the static OnStart
 * and OnStop events, and Back reaches the view only when no OnBackPressed handler absorbs it. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, reports whether a
 * network is connected.
 */
package com.galvarex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

/**
 * The activity that Android launches: the engine's view in a flipper that sliding panels join,
 * a loading wheel above it, and the lifecycle handed on to the engine and the events.
 */
public class MabActivity extends Activity {
	/**
	 * Only onCreate assigns this, so getInstance returns null before the first creation and
	 * afterwards the most recently created activity.
	 */
	private static MabActivity instance = null;

	/**
	 * The events are static, so their handlers stay registered across activity re-creation and are
	 * shared by every instance.
	 */
	static public MabEvent<EmptyMessageData> OnStart = new MabEvent<EmptyMessageData>();
	static public MabEvent<EmptyMessageData> OnStop = new MabEvent<EmptyMessageData>();
	static public MabEvent<Void> OnBackPressed = new MabEvent<Void>();

	private MabGLSurfaceView view;
	private RelativeLayout content_layout;
	private ViewFlipper view_flipper;
	private ProgressBar loading_wheel;
	private SIFFacebook facebook;
	private BroadcastReceiver network_receiver;

	public static MabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the views are built, so code run from the constructors below can
		// already reach this activity through getInstance.
		instance = this;

		view = new MabGLSurfaceView(this);
		view_flipper = new ViewFlipper(this);
		// The GL view is the flipper's child 0; panels added later sit after it.
		view_flipper.addView(view);

		content_layout = new RelativeLayout(this);
		content_layout.addView(view_flipper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// The wheel is added after the flipper, so it is layout child 1 and is drawn on top of it;
		// it starts GONE until displayLoadingWheel shows it.
		loading_wheel = new ProgressBar(this);
		loading_wheel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams wheel_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wheel_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		content_layout.addView(loading_wheel, wheel_layout_params);
		setContentView(content_layout);

		facebook = new SIFFacebook(this, savedInstanceState);

		network_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast queries the current active network instead of reading the intent.
				// No active network gives null, which is reported as false, the same as a network
				// that exists but is not connected.
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				view.onNetworkStateChanged(info != null && info.isConnected());
			}
		};
		registerReceiver(network_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onStart() {
		super.onStart();
		OnStart.trigger();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		view.onRestarted();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		OnStop.trigger();
		view.onStopped();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the view cleaned up before super.onDestroy, pairing
		// with the registration in onCreate.
		unregisterReceiver(network_receiver);
		view.CleanUp();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Each press gets a fresh message, and handlers run in the order they were added. Any one
		// of them calling absorbMessage keeps Back from the view. With no handlers the message
		// stays unabsorbed and the view gets it. super.onBackPressed is not called here.
		MabEventMessage<Void> msg = new MabEventMessage<Void>();
		OnBackPressed.trigger(msg);
		if (!msg.wasAbsorbed()) {
			view.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.onActivityResult(requestCode, resultCode, data);
	}

	public boolean runOnRenderThread(Runnable r) {
		return view.runOnRenderThread(r);
	}

	/**
	 * Callable from any thread: the change is posted to the UI thread, where Android views must be
	 * updated. The alpha is applied before the visibility changes.
	 */
	public void displayLoadingWheel(final boolean show, final float alpha) {
		runOnUiThread(new Runnable() {
			public void run() {
				loading_wheel.setAlpha(alpha);
				loading_wheel.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public ViewFlipper getViewFlipper() {
		return view_flipper;
	}

	public RelativeLayout getContentLayout() {
		return content_layout;
	}

	public SIFFacebook getFacebook() {
		return facebook;
	}

	public void setSplashScreenResource(int id) {
		view.setSplashScreenResource(id);
	}

	public void genericMessage(String target, int type) {
		view.genericMessage(target, type);
	}
}
