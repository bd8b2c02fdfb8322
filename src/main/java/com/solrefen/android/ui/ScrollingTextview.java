package com.solrefen.android.ui;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Single-line text that scrolls from right to left through the view, over and over, while
 * scrolling is on.
 */
public class ScrollingTextview extends TextView {
    /** Scrolling speed in pixels per second. */
    private int speed = 100;
    private boolean scrolling;
    private Scroller scroller;

    public ScrollingTextview(Context context) {
        super(context);
    }

    public void setSlowSpeed() {
        speed = 50;
    }

    public void startScrolling() {
        scrolling = true;
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);
        // From just past the right edge until the text's end has left the left edge.
        final int distance = getWidth() + (int) getPaint().measureText(getText().toString());
        if (distance <= 0) {
            return;
        }
        scroller.startScroll(-getWidth(), 0, distance, 0, distance * 1000 / speed);
        invalidate();
    }

    public void stopScrolling() {
        scrolling = false;
        if (scroller != null) {
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scrolling && scroller != null && scroller.isFinished()) {
            startScrolling();
        }
    }
}
