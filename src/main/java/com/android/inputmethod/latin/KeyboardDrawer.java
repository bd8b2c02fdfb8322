package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.solrefen.tablet.AItypeKey;

/**
 * Draws the space bar: its background and, on it, the keyboard's language or the word the
 * keyboard view was given to show (a prediction).
 */
final class KeyboardDrawer
{
	private final Paint paint = new Paint();
	/** iphone style shows "space" on the bar instead of the language. */
	private final boolean iphoneStyle;
	private final List<AItypeKey> spaceKeys = new ArrayList<AItypeKey>();
	private CharSequence shownText;

	KeyboardDrawer(Context context, boolean iphoneStyle)
	{
		this.iphoneStyle = iphoneStyle;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	void setTypeface(Typeface typeface)
	{
		paint.setTypeface(typeface);
	}

	void setKeyboard(BaseKeyboard keyboard)
	{
		spaceKeys.clear();
		for (Object k : keyboard.getKeys())
		{
			AItypeKey key = (AItypeKey) k;
			if (key.codes != null && key.codes[0] == 32)
				spaceKeys.add(key);
		}
		shownText = null;
	}

	void onKeyboardRemoved(BaseKeyboard keyboard)
	{
		spaceKeys.clear();
	}

	/** The space keys, to be drawn again after updateSpaceBar changed what they show. */
	List<AItypeKey> getKeysToInvalidate()
	{
		return spaceKeys;
	}

	/** Shows the prediction on the space bar when induced, else the language; true if it changed. */
	boolean updateSpaceBar(boolean induce, CharSequence prediction)
	{
		CharSequence text = induce && !TextUtils.isEmpty(prediction) ? prediction : null;
		if (TextUtils.equals(text, shownText))
			return false;
		shownText = text;
		return true;
	}

	void drawSpaceBar(Canvas canvas, BaseKeyboard keyboard, int textColor,
			Drawable background, float keyWidth, float keyHeight)
	{
		background.draw(canvas);
		CharSequence text = shownText;
		if (text == null)
		{
			Locale locale = keyboard.getLocale();
			text = iphoneStyle ? "space" : locale == null ? null : locale
					.getDisplayLanguage(locale);
		}
		if (TextUtils.isEmpty(text) || textColor == 0)
			return;
		paint.setColor(textColor);
		paint.setTextSize(keyHeight * 0.35f);
		String label = text.toString();
		// shrink to fit the bar
		while (paint.measureText(label) > keyWidth * 0.9f && paint.getTextSize() > 1f)
			paint.setTextSize(paint.getTextSize() - 1f);
		canvas.drawText(label, keyWidth / 2,
				(keyHeight - paint.ascent() - paint.descent()) / 2, paint);
	}
}
