package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

/**
 * The move button's handler: its drags move this panel alone. The result decides whether the
 * event is consumed.
 */
final class ToolbarReleaseListener implements View.OnTouchListener {
    final SplitKeyboardToolbar toolbar;

    ToolbarReleaseListener(SplitKeyboardToolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return SplitKeyboardToolbar.handleDragTouch(toolbar, view, motionevent, false);
    }
}
