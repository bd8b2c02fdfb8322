/*
 * Hands each touch to the toolbar's static resize handler along with the toolbar it was built
 * with; the handler's outcome plays no part in the returned value.
 */
package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

/**
 * The resize button's handler; it always consumes the event.
 */
final class ToolbarTouchListener implements View.OnTouchListener {
    final SplitKeyboardToolbar toolbar;

    ToolbarTouchListener(SplitKeyboardToolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        SplitKeyboardToolbar.handleResizeTouch(toolbar, view, motionevent);
        return true;
    }
}
