package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards every touch to the toolbar's onMove and always consumes the event.
 */
final class ToolbarTouchListener implements View.OnTouchListener {
    final SplitKeyboardToolbar toolbar;

    ToolbarTouchListener(SplitKeyboardToolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        toolbar.onMove(view, motionevent);
        return true;
    }
}
