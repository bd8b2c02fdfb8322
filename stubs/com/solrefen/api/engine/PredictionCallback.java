package com.solrefen.api.engine;

import com.solrefen.api.data.PredictionResult;

/** Stand-in for the prediction SDK's result callback (the SDK can't be had). */
public interface PredictionCallback {
    void onPrimaryResult(PredictionEngine engine, long requestId, PredictionResult result);

    void onSecondaryResult(PredictionEngine engine, long requestId, PredictionResult result);

    void onPrimaryError(PredictionEngine engine, long requestId, Exception e);

    void onSecondaryError(PredictionEngine engine, long requestId, Exception e);
}
