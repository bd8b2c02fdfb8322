package com.solrefen.tablet;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.BaseKeyboard;

public final class KeyboardResizeListener implements View.OnTouchListener {
	private LatinIME ime;

	private final DisplayMetrics metrics;

	private final ImageButton handle;

	private int hideAttempts;

	// Key height limits in pixels
	private final int minHeight;

	private final int maxHeight;

	private final Drawable normalIcon;

	private final Drawable pressedIcon;

	private boolean resized;

	private int[] lastTouch = new int[2];

	public KeyboardResizeListener(LatinIME ime, ImageButton handle) {
		this.ime = ime;
		metrics = GraphicKeyboardUtils.getDisplayMetrics(ime);
		
		// The tablet portrait floor is heightPixels * 0.15 / 4.5, otherwise heightPixels * 0.2 /
		// 4. For 1920 px these give 64 and 96, with maxHeight 288.
		if(GraphicKeyboardUtils.isTablet() && !GraphicKeyboardUtils.isLandscape(ime))
			minHeight = (int) (metrics.heightPixels * 0.15 / 4.5f);
		else
			minHeight = (int) (metrics.heightPixels * 0.2) / 4;
		
		maxHeight = (int) (metrics.heightPixels * 0.6) / 4;
		this.handle = handle;
		this.pressedIcon = ime.getResources().getDrawable(DrawableIds.RESIZE_HANDLE_PRESSED);
		this.normalIcon = ime.getResources().getDrawable(DrawableIds.RESIZE_HANDLE);
		// adjust size
		this.pressedIcon.setBounds(0, 0, pressedIcon.getIntrinsicWidth(),
				pressedIcon.getIntrinsicHeight());
		normalIcon.setBounds(0, 0, normalIcon.getIntrinsicWidth(),
				normalIcon.getIntrinsicHeight());
	}

	/**
	 * On touch implementation that resizes.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// resized is reset on every down event, before the null check, so usage is logged at most
		// once per release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resized = false;
		}
		
		LatinKeyboardBaseView keyboard = ime.getKeyboardHost() == null ? null : ime.getKeyboardHost().getKeyboardView();
		if (keyboard == null) {
			return false;
		}

		// Handling edge cases - Swiping to the bottom edge dismisses the keyboard
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& (event.getEdgeFlags() == MotionEvent.EDGE_BOTTOM || event
						.getRawY() > (metrics.heightPixels * 0.97))) {
			// This triggers on the bottom edge flag or below 97% of the display height, e.g. past
			// 1862 px on a 1920 px display.
			hideAttempts = 0;
			keyboard.setVisibility(View.GONE);
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			keyboard.setVisibility(View.VISIBLE);
			
			if(resized) {
				UsageReporter.getInstance(ime);
				UsageReporter.logEventName(ime, "UserResized");
			}
		}

		if (keyboard.getKeyboard() == null) {
			// we don't have a keyboard to resize
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouch = new int[] { (int) event.getRawX(),
					(int) event.getRawY() };
			handle.setImageDrawable(pressedIcon);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int[] cur = new int[] { (int) event.getRawX(),
					(int) event.getRawY() };
			// This is positive when dragging upward, which makes keys taller.
			int delta = lastTouch[1] - cur[1];

			// lastTouch is kept on small moves, so drift accumulates until it passes 10 px.
			if (Math.abs(delta) < 10) {
				// swipe is too small don't do anything
				return false;
			}

			lastTouch = cur;

			// Integer division truncates toward zero: a delta of 23 adds 4, and a delta of -12
			// subtracts 2.
			BaseKeyboard baseKeyboard = keyboard
					.getKeyboard();

			// The key height moves by a fifth of the drag distance
			int newHeight = baseKeyboard.getKeyHeight() + (delta / 5);

			// The keyboard is hidden instead of applying a height at or below the floor.
			if (newHeight <= minHeight) {
				// key height is at or below the minimum - hide keyboard
				keyboard.setVisibility(View.GONE);
				hideAttempts = 0;
				return true;
			}

			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}

			if (newHeight != baseKeyboard.getKeyHeight()) {
				// we actually did resize the keyboard
				resized = true;
			}
			// While the keyboard is hidden, the first four moves are counted and ignored without
			// resizing; the fifth shows it again.
			if (keyboard.getVisibility() == View.GONE) {
				if (hideAttempts++ <= 3) {
					// keep the hidden keyboard hidden
					return false;
				}
				keyboard.setVisibility(View.VISIBLE);
			}
			baseKeyboard.setKeyHeight(newHeight);
			keyboard.updateKeys();
			SettingsPrefs.setKeyHeightValue(
					GraphicKeyboardUtils.isLandscape(ime), newHeight);
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			keyboard.setVisibility(View.VISIBLE);
			handle.setImageDrawable(normalIcon);
			SettingsPrefs.setKeyHeight(GraphicKeyboardUtils
					.isLandscape(ime), keyboard.getKeyboard().getKeyHeight());
		}
		return false;
	}
}
