package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import com.solrefen.android.settings.preferences2.HintsVisibility;
import com.solrefen.tablet.AItypeKey;

/**
 * Draws the small hints of the keys (the character a long press gives, the shifted character) in
 * a corner of the key: the top right unless the keyboard's label style gives another gravity.
 */
final class LabelRenderer
{
	private final Paint paint = new Paint();
	private final Rect hintBounds = new Rect();
	private final Rect keyBounds = new Rect();
	/** The theme's choice; the settings may override it. */
	private boolean hintsEnabled = true;
	private HintsVisibility hintsVisibility = HintsVisibility.AUTOMATIC;
	private int paddingLeft;
	private int paddingTop;
	private RectF keyPadding = new RectF();
	private int gravity = Gravity.TOP | Gravity.RIGHT;

	LabelRenderer(Context context)
	{
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	void setHintsEnabled(boolean enabled)
	{
		hintsEnabled = enabled;
	}

	void setHintsVisibility(HintsVisibility visibility)
	{
		hintsVisibility = visibility;
	}

	void setPaddingLeft(int left)
	{
		paddingLeft = left;
	}

	void setPaddingTop(int top)
	{
		paddingTop = top;
	}

	void setKeyPadding(RectF padding)
	{
		keyPadding = padding;
	}

	/** The label style of a keyboard is the gravity of the hints on its keys; 0 keeps the top right. */
	void setKeyPadding(RectF padding, int labelStyle)
	{
		keyPadding = padding;
		gravity = labelStyle != 0 ? labelStyle : Gravity.TOP | Gravity.RIGHT;
	}

	void setTypeface(Typeface typeface)
	{
		paint.setTypeface(typeface);
	}

	void drawHints(Canvas canvas, AItypeKey key, int hintColor, int switcherHintColor,
			float keyWidth, float keyHeight, int offsetX, int offsetY)
	{
		if (hintsVisibility == HintsVisibility.ALWAYS_HIDE
				|| !hintsEnabled && hintsVisibility != HintsVisibility.ALWAYS_SHOW)
			return;
		int left = key.x + paddingLeft + offsetX;
		int top = key.y + paddingTop + offsetY;
		keyBounds.set((int) (left + keyPadding.left), (int) (top + keyPadding.top),
				(int) (left + keyWidth - keyPadding.right), (int) (top + keyHeight - keyPadding.bottom));
		int size = (int) (keyHeight * 0.25f);
		if (key.hintIcon != null)
		{
			Gravity.apply(gravity, size, size, keyBounds, hintBounds);
			key.hintIcon.setBounds(hintBounds);
			key.hintIcon.draw(canvas);
			return;
		}
		CharSequence hint = !TextUtils.isEmpty(key.hintText) ? key.hintText
				: !TextUtils.isEmpty(key.keyHintText) ? key.keyHintText : key.displayLabel;
		if (TextUtils.isEmpty(hint))
			return;
		String text = hint.toString();
		paint.setColor(key.isSwitcher ? switcherHintColor : hintColor);
		paint.setTextSize(size);
		int width = (int) paint.measureText(text);
		Gravity.apply(gravity, width, size, keyBounds, hintBounds);
		canvas.drawText(text, hintBounds.left, hintBounds.bottom, paint);
	}
}
