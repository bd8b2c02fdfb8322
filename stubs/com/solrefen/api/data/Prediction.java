package com.solrefen.api.data;

/** Stand-in for the prediction SDK's predicted word (the SDK can't be had). */
public class Prediction {
    private final String word;

    public Prediction(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
