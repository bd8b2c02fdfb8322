package com.solrefen.tablet;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touches to onResizePressed with false; its result decides whether the event is
 * consumed.
 */
final class ToolbarReleaseListener implements View.OnTouchListener {
    final SplitKeyboardToolbar toolbar;

    ToolbarReleaseListener(SplitKeyboardToolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return toolbar.onResizePressed(view, motionevent, false);
    }
}
