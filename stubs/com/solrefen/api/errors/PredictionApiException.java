package com.solrefen.api.errors;

/** Stand-in for the prediction SDK's request error (the SDK can't be had). */
public class PredictionApiException extends Exception {
    public PredictionApiException(String message) {
        super(message);
    }
}
