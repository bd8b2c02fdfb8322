package com.solrefen.android.undo;

import android.view.inputmethod.ExtractedText;

/**
 * Text captured for undo and redo. Equality ignores leading and trailing whitespace.
 */
public final class TextSnapshot implements Sized {
    protected ExtractedText extracted;

    public TextSnapshot(ExtractedText extracted) {
        // Substitute an empty text when none is set
        if (extracted == null || extracted.text == null) {
            ExtractedText temp = new ExtractedText();
            temp.text = "";
            extracted = temp;
        }

        this.extracted = extracted;
    }

    @Override
    public final String toString() {
        return extracted.text.toString();
    }

    @Override
    public final int hashCode() {
        return 31 + extracted.text.toString().trim().hashCode();
    }

    @Override
    public final boolean equals(Object otherObject) {
        if (this == otherObject)
            return true;
        if (otherObject == null || getClass() != otherObject.getClass())
            return false;
        TextSnapshot other = (TextSnapshot) otherObject;
        // Compared after trimming, so "abc" and "abc " are one state, and UndoStack.push skips the
        // second.
        return extracted.text.toString().trim().equals(other.extracted.text.toString().trim());
    }

    /**
     * Get the size of this snapshot instance.
     * 
     * @return 28 bytes of fixed overhead + 2 bytes for each character in this text.
     */
    @Override
    public final int size() {
        // Example: 10 characters give 28 + 20 = 48.
        return 24 + 4 + extracted.text.length() * 2;
    }
}
