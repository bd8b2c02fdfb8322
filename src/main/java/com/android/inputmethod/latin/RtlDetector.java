/*
 * Walks the text from its start and lets the first strongly directed character decide: a
 * right-to-left or Arabic letter gives true, a left-to-right letter gives false.
 */
package com.android.inputmethod.latin;

/** Tells right-to-left text (Hebrew, Arabic...) by its first strongly directed character. */
final class RtlDetector {
    private RtlDetector() {
    }

    static boolean isRtl(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            switch (Character.getDirectionality(text.charAt(i))) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return true;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return false;
                // Digits, spaces and other weak or neutral characters are passed over, so empty
                // text or text with no strong character gives false.
                default:
                    break;
            }
        }
        return false;
    }
}
