package com.android.inputmethod.latin;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/** Follows the speed of the finger over the keyboard, for the swipe test of GestureListener. */
final class TouchTracker
{
	private VelocityTracker velocityTracker;

	void track(MotionEvent me)
	{
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		if (me.getActionMasked() == MotionEvent.ACTION_DOWN)
			velocityTracker.clear();
		velocityTracker.addMovement(me);
	}

	/** Pixels per second at the end of the movement so far. */
	float getXVelocity()
	{
		velocityTracker.computeCurrentVelocity(1000);
		return velocityTracker.getXVelocity();
	}

	float getYVelocity()
	{
		velocityTracker.computeCurrentVelocity(1000);
		return velocityTracker.getYVelocity();
	}
}
