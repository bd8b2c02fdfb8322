package com.android.inputmethod.latin;

import android.view.View;

import java.util.Arrays;

/** "Delete ...": takes the offered suggestion off the strip, and the engine forgets it if the user taught it. */
final class DeleteSuggestionListener implements View.OnClickListener {
    private final CandidateView view;

    DeleteSuggestionListener(CandidateView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int index = view.activeIndex;
        view.dismissPopup();
        if (index >= 0 && index < view.suggestions.size()) {
            WordLearner.forget((CharSequence) view.suggestions.remove(index));
            // Cells after it move left, so every width is measured again.
            Arrays.fill(view.widthCache, 0);
            view.invalidate();
        }
    }
}
