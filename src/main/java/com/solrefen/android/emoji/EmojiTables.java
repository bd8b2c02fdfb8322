package com.solrefen.android.emoji;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji texts that are shown as images, with the emoji package's drawable for each, and the
 * code points whose drawables the package may name "u" + hex code point instead.
 */
final class EmojiTables {
    /** Text to drawable name; a longer text comes before a text it starts with. */
    static final Map<String, String> smileyDrawableNames = new LinkedHashMap<String, String>();

    /** Code points within the BMP, since their keys are one char each. */
    static final List<Integer> codePoints = Arrays.asList(0x263A, 0x2639, 0x2764, 0x2665, 0x2600,
            0x2601, 0x2602, 0x2603, 0x260E, 0x2615, 0x266A, 0x2708, 0x2744, 0x2B50, 0x270C);

    static {
        for (Integer codePoint : codePoints) {
            smileyDrawableNames.put(String.valueOf((char) codePoint.intValue()),
                    "u" + Integer.toHexString(codePoint));
        }
        smileyDrawableNames.put(":-)", "u263a");
        smileyDrawableNames.put(":)", "u263a");
        smileyDrawableNames.put(":-(", "u2639");
        smileyDrawableNames.put(":(", "u2639");
        smileyDrawableNames.put("<3", "u2764");
    }

    private EmojiTables() {
    }
}
