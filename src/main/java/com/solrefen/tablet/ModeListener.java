package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

/** A touch on a panel's candidate strip wakes the floating panels; the strip still handles it. */
final class ModeListener implements View.OnTouchListener {
    private final FloatingKeyboardManager manager;

    ModeListener(FloatingKeyboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        manager.stickyHandler.resetTimers();
        return false;
    }
}
