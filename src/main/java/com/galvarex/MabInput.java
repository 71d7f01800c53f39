package com.galvarex;

import android.view.MotionEvent;

// Hands touches to the engine on the render thread, a call for each pointer
public class MabInput {
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A second finger going down or up acts on one pointer; the others only report where they are
		boolean one_pointer = (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP);

		for (int i = 0; i < event.getPointerCount(); i++) {
			final int pointer_action = (one_pointer && i != event.getActionIndex()) ? MotionEvent.ACTION_MOVE : action;
			final int id = event.getPointerId(i);
			final float x = event.getX(i);
			final float y = event.getY(i);
			MabActivity.getInstance().runOnRenderThread(new Runnable() {
				public void run() { nativeOnTouch(pointer_action, id, x, y); }
			});
		}
		return true;
	}

	private static native void nativeOnTouch(int action, int pointerId, float x, float y);
}
