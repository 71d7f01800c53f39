/*
 * A full-screen panel that slides in through the activity's ViewFlipper and closes on the back
 * button. The static visible_view records the most recently shown panel, and only that panel
 * answers back presses.
 */
package com.galvarex;

import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public class MabSlidingView extends RelativeLayout {
	private static MabSlidingView visible_view = null;
	private boolean is_showing = true;

	public MabSlidingView() {		
		super(MabActivity.getInstance());
		// The handler is registered by its name, so this string must match the onBackPressed
		// method below.
		MabActivity.OnBackPressed.add(this, "onBackPressed");
	}
	
	public static MabSlidingView getVisibleView() {
		return visible_view;
	}
	
	public boolean isShowing() {
		return is_showing;
	}
	
	public void show() {
		MabLog.msg("SlidingView.show");
		final MabActivity activity = MabActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ViewFlipper vf = activity.getViewFlipper();
				
				// Add the child now to update the view hierarchy
				if(vf.indexOfChild(MabSlidingView.this)==-1) {
					vf.addView(MabSlidingView.this);
				}
				
				visible_view = MabSlidingView.this;
				is_showing = true;
				
				// Then trigger the animation
				vf.showNext();				
			}			
		});
	}
	
	public void hide() {
		MabLog.msg("SlidingView.hide");
		final MabActivity activity = MabActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MabLog.msg("SlidingView remove");
				ViewFlipper vf = activity.getViewFlipper();
				
				vf.removeView(MabSlidingView.this);
				is_showing = false;				
			}				
		});
	}
		
	public void onBackPressed(MabEventMessage<Void> msg) {
		// Absorbing marks the message so that later handlers see it as already taken.
		if (visible_view == this && isShowing() && !msg.wasAbsorbed()) {
			msg.absorbMessage();
			this.hide();
		}
	}
}
