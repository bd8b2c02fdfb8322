/*
 * Keyboard view that forwards touches straying outside it to a companion view, turns horizontal
 * swipes into language switches, and sends some function keys straight to the listener instead of
 * opening a popup. In compact mode it hosts an animated background child, which is rebuilt when
 * the style, background or drawing cache changes and is given the draw buffer and this view's
 * measured size. Drawing trims caches first and retries after running out of memory.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.effect.AnimationView;
import com.solrefen.tablet.AItypeKey;

public class LatinKeyboardView extends LatinKeyboardBaseView {
    private LatinKeyboardView companionView;
    private Keyboard phoneKeyboard;
    private AnimationView liveBackground;
    /**
     * Square of a seventh of the keyboard's minimum width, set in setKeyboard.
     */
    private int minSwipeDistanceSquared = Integer.MAX_VALUE;
    private final float displayDensity = getResources().getDisplayMetrics().density;

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @Override
    public final void applyStyle(int styleId) {
        super.applyStyle(styleId);
        updateLiveBackground(true);
    }

    /**
     * The animated background copies the view background when it is created, so it is removed and
     * recreated to pick up the new drawable.
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        updateLiveBackground(false);
        updateLiveBackground(true);
    }

    /**
     * The live background draws into the same buffer, so it receives the new buffer each time the
     * buffer is rebuilt.
     */
    @Override
    protected final void createBuffer() {
        super.createBuffer();
        if (liveBackground != null) {
            liveBackground.setBitmap(getDrawBuffer());
        }
    }

    @Override
    public final void releaseResources() {
        if (liveBackground != null) {
            liveBackground.releaseResources();
        }
        super.releaseResources();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getKeyboard() != null && liveBackground != null) {
            liveBackground.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                    MeasureSpec.EXACTLY));
        }
    }

    public final void setPhoneKeyboard(Keyboard keyboard) {
        phoneKeyboard = keyboard;
    }

    /**
     * Key previews are always off on the phone keyboard.
     */
    @Override
    public final void setPreviewEnabled(boolean previewEnabled) {
        if (phoneKeyboard != null && getKeyboard() == phoneKeyboard) {
            super.setPreviewEnabled(false);
        } else {
            super.setPreviewEnabled(previewEnabled);
        }
    }

    /**
     * The old keyboard's swipe is reset before switching; a minimum width of 700 gives 100,
     * squared to 10000.
     */
    @Override
    public final void setKeyboard(BaseKeyboard keyboard) {
        BaseKeyboard oldKeyboard = getKeyboard();
        if (oldKeyboard != null && (oldKeyboard instanceof BaseKeyboard)) {
            oldKeyboard.resetSwipe();
        }
        super.setKeyboard(keyboard);
        minSwipeDistanceSquared = keyboard.getMinWidth() / 7;
        minSwipeDistanceSquared *= minSwipeDistanceSquared;
    }

    /**
     * Codes listed here are sent as key events through dispatchKey, which returns the result, so
     * no popup opens. -462 is sent this way only on phones; on tablets it falls through to the
     * usual popup. On the phone keyboard, a key whose first code is 48 sends 43 instead.
     */
    @Override
    protected final boolean showPopup(AItypeKey key, KeyHandler keyHandler) {
        int id = key.codes[0];
        if (id == 48 && getKeyboard() == phoneKeyboard) {
            return dispatchKey(43);
        }
        switch (key.functionCode) {
            case -450:
                return dispatchKey(-450);
            case -452:
                return dispatchKey(-452);
            case -454:
                return dispatchKey(-454);
            case -456:
                return dispatchKey(-456);
            case -462:
                if (!GraphicKeyboardUtils.isTablet()) {
                    return dispatchKey(-462);
                }
                break;
            case LatinIME.KEYCODE_LANGUAGES:
                return dispatchKey(LatinIME.KEYCODE_LANGUAGES);
            case -499:
                return dispatchKey(-499);
            case -464:
                return dispatchKey(-464);
            case -150:
                return dispatchKey(-150);
            case -149:
                return dispatchKey(-149);
            case -463:
                return dispatchKey(-463);
            case -465:
                return dispatchKey(-465);
            case LatinIME.KEYCODE_OPTIONS:
                return dispatchKey(LatinIME.KEYCODE_OPTIONS);
            case -467:
                return dispatchKey(-467);
            case LatinIME.KEYCODE_ACTIONS:
                return dispatchKey(LatinIME.KEYCODE_ACTIONS);
            default:
                break;
        }
        return super.showPopup(key, keyHandler);
    }

    /**
     * Reports the key as handled only when a listener exists; the position arguments are -1.
     */
    private boolean dispatchKey(int functionCode) {
        boolean handled = false;
        if (getKeyboardActionListener() != null) {
            getKeyboardActionListener().onKey(functionCode, null, -1, -1);
            handled = true;
        }
        return handled;
    }

    /**
     * When no mini keyboard is open and a companion is set, a pointer far outside this view is
     * tested against the companion's screen rectangle. Far means beyond 110% of width or height,
     * or more than 80 dp to the left or above; with width 1000 and density 2, x above 1100 or
     * below -160 qualifies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	BaseKeyboard keyboard = getKeyboard();
        if (miniKeyboardView == null && companionView != null) {
            int pointerIndex = getActionPointerIndex(me);
            me.getPointerId(pointerIndex);
            int x = (int) me.getX(pointerIndex);
            int y = (int) me.getY(pointerIndex);
            // Touches that leave this view are forwarded to the companion view when they land on it
            if (x > getWidth() * 1.1 || y > getHeight() * 1.1 || x < displayDensity * -80.0f
                    || y < displayDensity * -80.0f) {
                int[] topLeft = new int[2];
                getLocationOnScreen(topLeft);
                LatinKeyboardView rightBox = this.companionView;
                // Local coordinates become screen coordinates, and a hit is then rebased onto the
                // companion's own origin.
                int screenX = x + topLeft[0];
                int screenY = y + topLeft[1];

                int[] rightBoxLocation = new int[2];
                rightBox.getLocationOnScreen(rightBoxLocation);

                boolean grabbedEvent;
                if (screenX >= rightBoxLocation[0] && screenX <= rightBoxLocation[0] + rightBox.getWidth()
                        && screenY >= rightBoxLocation[1] && screenY <= rightBoxLocation[1] + rightBox.getHeight()) {
                    MotionEvent rightEvent = MotionEvent.obtain(me.getEventTime(), me.getEventTime(), me.getAction(), screenX - rightBoxLocation[0], screenY - rightBoxLocation[1], me.getMetaState());
                    int rightX = (int) rightEvent.getX(0);
                    int rightY = (int) rightEvent.getY(0);
                    if (rightX <= rightBox.getWidth() && rightY <= rightBox.getHeight()) {
                        int actionCode = getActionMasked(rightEvent);
                        long idTime = rightEvent.getEventTime();
                        // The event goes straight to the companion's first pointer state, and the
                        // rebuilt event is recycled on both paths; returning false leaves this
                        // view out of the touch.
                        rightBox.getPointerState(0).onTouchEvent(actionCode, rightX, rightY, idTime);
                        rightEvent.recycle();
                        grabbedEvent = true;
                    } else {
                        rightEvent.recycle();
                        grabbedEvent = false;
                    }
                } else {
                    grabbedEvent = false;
                }
                if (!grabbedEvent) {
                    // A touch that misses the companion cancels
                    // the gesture here and clears the swipe.
                    me.setAction(MotionEvent.ACTION_CANCEL);
                    if (keyboard != null) {
                        keyboard.resetSwipe();
                    }
                    return super.onTouchEvent(me);
                }
                return false;
            }
        }
        if (keyboard != null) {
            // ACTION_DOWN starts a fresh swipe.
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                keyboard.resetSwipe();
            }
            // On ACTION_UP, a swipe in direction 1 sends the next language, in the other the previous one.
            // The touch is then cancelled so no key is also typed.
            if (me.getAction() == MotionEvent.ACTION_UP) {
                int direction = keyboard.swipeDirection();
                if (direction != 0) {
                    getKeyboardActionListener().onKey(direction == 1 ? LatinIME.KEYCODE_NEXT_LANGUAGE : LatinIME.KEYCODE_PREV_LANGUAGE, null, 0, 0);
                    me.setAction(MotionEvent.ACTION_CANCEL);
                    keyboard.resetSwipe();
                    return super.onTouchEvent(me);
                }
            }
        }
        return super.onTouchEvent(me);
    }

    /**
     * Only compact mode has a live background. Enabling adds it once as a child; disabling stops
     * its threads, logging any failure, before removing it.
     */
    public final void updateLiveBackground(boolean enabled) {
        if (isCompactMode()) {
            if (enabled) {
                if (liveBackground == null) {
                    liveBackground = new AnimationView(getContext(), getKeyboardStyle(), getBackground());
                    liveBackground.setId(52343);
                    addView(liveBackground);
                }
            } else if (liveBackground != null) {
                try {
                    liveBackground.stopThreads();
                } catch (Exception e) {
                    Log.e("A.I.type", "Error killing liveBackground", e);//$NON-NLS-1$
                }
                removeView(liveBackground);
                liveBackground = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Caches are trimmed first. An OutOfMemoryError is retried up to 5 times while
        // MemoryMonitor allows it; otherwise the frame is dropped without rethrowing.
        final int RETRYLIMIT = 5;

        MemoryMonitor.getInstance().trimCaches();
        boolean outofmemory = true;
        for (int limit = 0; limit < RETRYLIMIT && outofmemory; limit++) {
            try {
                super.draw(canvas);
                outofmemory = false;
            } catch (OutOfMemoryError e) {
                outofmemory = MemoryMonitor.getInstance().canRetry();
            }
        }
    }

    /**
     * The live background runs only while the drawing cache is off.
     */
    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        updateLiveBackground(!enabled);
        super.setDrawingCacheEnabled(enabled);
    }

    /**
     * The companion receives touches that leave this view; see onTouchEvent.
     */
    public final void setCompanionView(LatinKeyboardView latinKeyboardView) {
        companionView = latinKeyboardView;
    }
}
