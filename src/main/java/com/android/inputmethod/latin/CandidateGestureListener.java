/*
 * Gesture callbacks for the candidate view that share its scroll fields. A down event clears
 * scrolledToTarget, and a scroll beyond the slop sets it and clamps scrollX into the content. A
 * long press finds the cached suggestion span under the finger.
 */
package com.android.inputmethod.latin;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Scrolls the suggestion strip with the finger, and offers a long-pressed suggestion for deletion. */
final class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final CandidateView view;
    /** A drag shorter than this does not scroll, so a slightly moving tap still picks. */
    private final int scrollSlopSquare;

    CandidateGestureListener(CandidateView view, int scrollSlop) {
        this.view = view;
        // Squared once here so onScroll compares squared drag length without a root; a slop of 10
        // gives 100.
        scrollSlopSquare = scrollSlop * scrollSlop;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        view.scrolledToTarget = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int x = (int) e.getX() + view.getScrollX();
        int index = -1;
        // The loop never stops early, so overlapping spans resolve to the last match, and index
        // stays -1 when x hits none.
        for (int i = 0; i < view.suggestions.size() && i < view.positionCache.length; i++) {
            if (x >= view.positionCache[i] && x < view.positionCache[i] + view.widthCache[i]) {
                index = i;
            }
        }
        CandidateView.showDeletePopup(view, index, e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!view.scrolledToTarget) {
            int dx = (int) (e2.getX() - e1.getX());
            int dy = (int) (e2.getY() - e1.getY());
            if (dx * dx + dy * dy < scrollSlopSquare) {
                return true;
            }
        }
        view.scrolledToTarget = true;
        int scrollX = view.getScrollX() + (int) distanceX;
        if (scrollX + view.getWidth() > view.contentWidth) {
            scrollX = view.contentWidth - view.getWidth();
        }
        // The right clamp runs first, so content narrower than the view ends at 0; content 300,
        // width 400 gives -100, then 0.
        if (scrollX < 0) {
            scrollX = 0;
        }
        view.scrollTargetX = scrollX;
        view.scrollTo(scrollX, view.getScrollY());
        view.invalidate();
        return true;
    }
}
