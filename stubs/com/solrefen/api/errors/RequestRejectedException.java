package com.solrefen.api.errors;

/** Stand-in for the prediction SDK's error for a request it can't take (the SDK can't be had). */
public class RequestRejectedException extends PredictionApiException {
    public RequestRejectedException(String message) {
        super(message);
    }
}
