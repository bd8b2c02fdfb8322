package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

/**
 * The half button's handler: its drags move both halves to the screen edges (sticky). The
 * result decides whether the event is consumed.
 */
final class ToolbarPressListener implements View.OnTouchListener {
    final SplitKeyboardToolbar toolbar;

    ToolbarPressListener(SplitKeyboardToolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return SplitKeyboardToolbar.handleDragTouch(toolbar, view, motionevent, true);
    }
}
