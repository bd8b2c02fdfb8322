package com.solrefen.api.data;

import java.util.List;

/**
 * Stand-in for the prediction SDK's scored answer (the SDK can't be had): the predictions, the
 * best correction and completion of the typed word (null if none) and the typed word's confidence.
 */
public class ScoredPredictionResult extends PredictionResult {
    private final String correction;
    private final String completion;
    private final int typedWordConfidence;

    public ScoredPredictionResult(List<Prediction> predictions, String correction, String completion,
            int typedWordConfidence) {
        super(predictions);
        this.correction = correction;
        this.completion = completion;
        this.typedWordConfidence = typedWordConfidence;
    }

    public String getCorrection() {
        return correction;
    }

    public String getCompletion() {
        return completion;
    }

    public int getTypedWordConfidence() {
        return typedWordConfidence;
    }
}
