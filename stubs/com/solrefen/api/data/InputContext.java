package com.solrefen.api.data;

/** Stand-in for the prediction SDK's editor context (the SDK can't be had): the text around the cursor. */
public final class InputContext {
    private final CharSequence textBefore;
    private final CharSequence textAfter;

    public InputContext(CharSequence textBefore, CharSequence textAfter) {
        this.textBefore = textBefore;
        this.textAfter = textAfter;
    }

    public CharSequence getTextBefore() {
        return textBefore;
    }

    public CharSequence getTextAfter() {
        return textAfter;
    }
}
