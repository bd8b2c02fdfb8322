/*
 * Click handler that closes the candidate view's popup by calling dismissPopup on the view it was
 * built with.
 */
package com.android.inputmethod.latin;

import android.view.View;

/** "cancel": closes the delete offer. */
final class CancelDeleteListener implements View.OnClickListener {
    private final CandidateView view;

    CancelDeleteListener(CandidateView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.dismissPopup();
    }
}
