package com.solrefen.tablet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window over the keyboard: key previews, popup keyboards, the suggestion strip's delete
 * offer.
 */
public class CandidatePopup extends PopupWindow
{
	public CandidatePopup(Context context)
	{
		super(context);
	}

	/** The content draws its own background. */
	public void clearBackground()
	{
		setBackgroundDrawable(null);
	}

	/** Touches go through to the keyboard below. */
	public void disableTouch()
	{
		setTouchable(false);
	}

	/** A window that may reach above the keyboard's window, without a background of its own. */
	public void setupWindow()
	{
		clearBackground();
		setClippingEnabled(false);
	}

	/** The window takes its content's size; a touch outside it closes it. */
	public void setupContent()
	{
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
	}

	/** Shows the window at x, y of the window that holds the given view. */
	public void showAtLocation(View parent, int x, int y)
	{
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}
}
