package com.solrefen.core.data;

import com.solrefen.api.data.ScoredPrediction;

/**
 * Stand-in for the prediction SDK's candidate word (the SDK can't be had): a scored prediction
 * that says whether it corrects or completes the typed word and whether the engine capitalised its
 * first letter for the request.
 */
public final class Candidate extends ScoredPrediction {
    private final boolean correction;
    private final boolean completion;
    private final boolean capitalizeFirst;

    public Candidate(String text, int confidence, boolean correction, boolean completion,
            boolean capitalizeFirst) {
        super(text, confidence);
        this.correction = correction;
        this.completion = completion;
        this.capitalizeFirst = capitalizeFirst;
    }

    public boolean isCorrection() {
        return correction;
    }

    public boolean isCompletion() {
        return completion;
    }

    public boolean shouldCapitalizeFirst() {
        return capitalizeFirst;
    }
}
