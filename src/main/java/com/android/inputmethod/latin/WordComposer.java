package com.android.inputmethod.latin;

import java.util.ArrayList;
import java.util.List;

/**
 * The word being typed: its text, the keys typed for it (each the typed key's code first, then the
 * codes of the keys near it), and what the prediction engine made of it (the typed word's
 * confidence, the correction to commit instead of it, and whether the engine capitalised that
 * correction itself).
 */
public final class WordComposer {
    private final StringBuilder typed = new StringBuilder();
    private final ArrayList<int[]> keys = new ArrayList<int[]>();
    private int typedWordConfidence;
    private CharSequence correction;
    private boolean capitalizedByEngine;

    /** Adds a typed key and the codes of the keys near it (may be null). */
    public void add(int primaryCode, int[] keyCodes) {
        typed.appendCodePoint(primaryCode);
        if (keyCodes == null || keyCodes.length == 0) {
            keyCodes = new int[] { primaryCode };
        } else if (keyCodes[0] != primaryCode) {
            int[] codes = new int[keyCodes.length + 1];
            codes[0] = primaryCode;
            System.arraycopy(keyCodes, 0, codes, 1, keyCodes.length);
            keyCodes = codes;
        }
        keys.add(keyCodes);
    }

    /** Removes the last typed key. */
    public void deleteLast() {
        if (!keys.isEmpty()) {
            int[] last = keys.remove(keys.size() - 1);
            typed.setLength(typed.length() - Character.charCount(last[0]));
        }
    }

    /** Starts a new word. */
    public void reset() {
        typed.setLength(0);
        keys.clear();
        correction = null;
        capitalizedByEngine = false;
    }

    public int size() {
        return keys.size();
    }

    /** The typed text. */
    public CharSequence getTypedWord() {
        return typed;
    }

    /** The typed keys, as the prediction request takes them. */
    public List<int[]> getTypedKeys() {
        return keys;
    }

    /** Sets the typed word's confidence (Integer.MAX_VALUE: nothing to correct). */
    public void setTypedWordConfidence(int confidence) {
        typedWordConfidence = confidence;
    }

    public int getTypedWordConfidence() {
        return typedWordConfidence;
    }

    /** Sets the correction to commit instead of the typed word, or null for none. */
    public void setCorrection(CharSequence correction) {
        this.correction = correction;
    }

    public CharSequence getCorrection() {
        return correction;
    }

    /** Sets whether the engine capitalised the correction's first letter itself. */
    public void setCapitalizedByEngine(boolean capitalizedByEngine) {
        this.capitalizedByEngine = capitalizedByEngine;
    }

    /** The first letter was typed as a capital. */
    public boolean isFirstCharCapitalized() {
        return typed.length() > 0 && Character.isUpperCase(typed.codePointAt(0));
    }

    /** Every letter of a word of two or more was typed as a capital. */
    public boolean isAllUpperCase() {
        return typed.length() > 1 && typed.toString().equals(typed.toString().toUpperCase());
    }

    /** The engine capitalised the correction itself, so the typed capitals are not applied again. */
    public boolean isCapitalizedByEngine() {
        return capitalizedByEngine;
    }
}
