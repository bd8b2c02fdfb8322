package com.android.inputmethod.latin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * The timed steps of a keyboard view's touches: the key preview (shown after a delay, dismissed
 * after a delay), the key repeat and the long press that opens a popup keyboard.
 */
final class TouchTimer extends Handler
{
	private static final int MSG_SHOW_PREVIEW = 1;
	private static final int MSG_DISMISS_PREVIEW = 2;
	private static final int MSG_REPEAT_KEY = 3;
	private static final int MSG_LONGPRESS_KEY = 4;

	/** The view whose key previews are shown. */
	private final LatinKeyboardBaseView previewView;
	/** The view whose popup keyboards a long press opens. */
	private final LatinKeyboardBaseView popupView;

	TouchTimer(LatinKeyboardBaseView previewView, LatinKeyboardBaseView popupView)
	{
		super(Looper.getMainLooper());
		this.previewView = previewView;
		this.popupView = popupView;
	}

	@Override
	public void handleMessage(Message msg)
	{
		KeyHandler tracker = (KeyHandler) msg.obj;
		switch (msg.what)
		{
		case MSG_SHOW_PREVIEW:
			LatinKeyboardBaseView.showKey(previewView, msg.arg1, tracker);
			break;
		case MSG_DISMISS_PREVIEW:
			if (previewView.previewText != null)
				previewView.previewText.setVisibility(View.INVISIBLE);
			break;
		case MSG_REPEAT_KEY:
			tracker.repeatKey(msg.arg1);
			startKeyRepeatTimer(popupView.keyRepeatInterval, msg.arg1, tracker);
			break;
		case MSG_LONGPRESS_KEY:
			LatinKeyboardBaseView.openPopupIfRequired(popupView, msg.arg1, tracker);
			break;
		default:
			break;
		}
	}

	/** A preview already up follows the finger at once; otherwise it shows after the delay. */
	void showPreview(int delay, int keyIndex, KeyHandler tracker)
	{
		removeMessages(MSG_SHOW_PREVIEW);
		if (previewView.previewPopup != null && previewView.previewPopup.isShowing()
				&& previewView.previewText.getVisibility() == View.VISIBLE)
			LatinKeyboardBaseView.showKey(previewView, keyIndex, tracker);
		else
			sendMessageDelayed(obtainMessage(MSG_SHOW_PREVIEW, keyIndex, 0, tracker), delay);
	}

	void cancelPopupPreview()
	{
		removeMessages(MSG_SHOW_PREVIEW);
	}

	void dismissPreview(int delay)
	{
		if (previewView.previewPopup != null && previewView.previewPopup.isShowing())
			sendMessageDelayed(obtainMessage(MSG_DISMISS_PREVIEW), delay);
	}

	void cancelDismissPreview()
	{
		removeMessages(MSG_DISMISS_PREVIEW);
	}

	void startKeyRepeatTimer(long delay, int keyIndex, KeyHandler tracker)
	{
		sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, keyIndex, 0, tracker), delay);
	}

	void cancelKeyRepeatTimer()
	{
		removeMessages(MSG_REPEAT_KEY);
	}

	boolean isInKeyRepeat()
	{
		return hasMessages(MSG_REPEAT_KEY);
	}

	void startLongPressTimer(long delay, int keyIndex, KeyHandler tracker)
	{
		removeMessages(MSG_LONGPRESS_KEY);
		sendMessageDelayed(obtainMessage(MSG_LONGPRESS_KEY, keyIndex, 0, tracker), delay);
	}

	void cancelLongPressTimer()
	{
		removeMessages(MSG_LONGPRESS_KEY);
	}

	void cancelKeyTimers()
	{
		cancelKeyRepeatTimer();
		cancelLongPressTimer();
	}

	void cancelAllMessages()
	{
		cancelKeyTimers();
		cancelPopupPreview();
		cancelDismissPreview();
	}
}
