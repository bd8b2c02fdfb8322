package com.solrefen.api.errors;

/** Stand-in for the prediction SDK's error for an engine with no word list (the SDK can't be had). */
public class EngineUnavailableException extends PredictionApiException {
    public EngineUnavailableException(String message) {
        super(message);
    }
}
