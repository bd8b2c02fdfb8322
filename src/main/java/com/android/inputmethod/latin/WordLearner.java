package com.android.inputmethod.latin;

import com.solrefen.api.AItypeSdk;

/** Teaches the prediction engine the words the user picks on the suggestion strip. */
final class WordLearner {
    private WordLearner() {
    }

    /**
     * @param typed the typed word the pick replaces (the strip's first entry)
     * @param picked the word picked
     */
    static void learnSelection(CharSequence typed, CharSequence picked) {
        if (AItypeSdk.isInitialized() && picked != null && picked.length() > 0) {
            AItypeSdk.getPredictionEngine().learnWord(picked.toString());
        }
    }

    /** The strip's "Delete": the engine forgets the word if the user taught it. */
    static void forget(CharSequence word) {
        if (AItypeSdk.isInitialized()) {
            AItypeSdk.getPredictionEngine().forgetWord(word.toString());
        }
    }
}
