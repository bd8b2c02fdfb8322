package com.solrefen.core.data;

import com.solrefen.api.engine.PredictionCallback;

import java.util.List;

/**
 * Stand-in for the prediction SDK's request (the SDK can't be had): the text around the cursor,
 * the keys of the typed word (each entry the typed key's code first, then the codes of the keys
 * near it), where to answer, and whether the answer should be capitalised at a sentence start.
 * The stand-in predicts no next word, so it does not read the text after the cursor.
 */
public final class PredictionRequest {
    private final CharSequence textBefore;
    private final List<int[]> keys;
    private final PredictionCallback callback;
    private final boolean autoCapitalize;

    public PredictionRequest(CharSequence textBefore, CharSequence textAfter, List<int[]> keys,
            PredictionCallback callback, boolean autoCapitalize) {
        this.textBefore = textBefore;
        this.keys = keys;
        this.callback = callback;
        this.autoCapitalize = autoCapitalize;
    }

    public CharSequence getTextBefore() {
        return textBefore;
    }

    public List<int[]> getKeys() {
        return keys;
    }

    public PredictionCallback getCallback() {
        return callback;
    }

    public boolean isAutoCapitalize() {
        return autoCapitalize;
    }
}
