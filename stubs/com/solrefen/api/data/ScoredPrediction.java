package com.solrefen.api.data;

/** Stand-in for the prediction SDK's predicted word with its confidence, 0-100 (the SDK can't be had). */
public class ScoredPrediction extends Prediction {
    private final int confidence;

    public ScoredPrediction(String word, int confidence) {
        super(word);
        this.confidence = confidence;
    }

    public String getText() {
        return getWord();
    }

    public int getConfidence() {
        return confidence;
    }
}
