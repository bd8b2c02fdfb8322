package com.android.inputmethod.latin;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a swipe over the keyboard from typing: a fling faster than the view's swipe threshold
 * across half the keyboard, still fast at its end. It is told to the listener as a gesture, and
 * the view types no key for it.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	private final LatinKeyboardBaseView view;

	GestureListener(LatinKeyboardBaseView view)
	{
		this.view = view;
	}

	@Override
	public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
	{
		if (me1 == null)
			return false;
		float absX = Math.abs(velocityX);
		float absY = Math.abs(velocityY);
		float travelX = Math.abs(me2.getX() - me1.getX());
		float travelY = Math.abs(me2.getY() - me1.getY());
		boolean swipe;
		if (absX > absY)
			swipe = absX > view.swipeThreshold && travelX > view.getWidth() / 2
					&& Math.abs(view.touchTracker.getXVelocity()) >= absX / 4;
		else
			swipe = absY > view.swipeThreshold && travelY > view.getHeight() / 2
					&& Math.abs(view.touchTracker.getYVelocity()) >= absY / 4;
		if (swipe)
		{
			view.notifyGestureStart();
			view.notifyGestureEnd();
		}
		return swipe;
	}
}
