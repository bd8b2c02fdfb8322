package com.solrefen.api.data;

import java.util.List;

/** Stand-in for the prediction SDK's answer to a request (the SDK can't be had): its predictions, best first. */
public class PredictionResult {
    private final List<Prediction> predictions;

    public PredictionResult(List<Prediction> predictions) {
        this.predictions = predictions;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
