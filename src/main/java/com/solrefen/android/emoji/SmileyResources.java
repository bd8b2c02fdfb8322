/*
 * Holds the 18 drawable resource ids of the bundled smileys in a fixed order and returns the one
 * at a given index; SmileyReplacer reads them through the SMILEY_INDEX constants.
 */
package com.solrefen.android.emoji;

import com.solrefen.android.DrawableIds;

final class SmileyResources {
    private static final int[] drawableIds;
    /**
     * Each constant equals its own array position; they are public and not final, so an assignment
     * before SmileyReplacer loads changes which ids it collects.
     */
    public static int SMILEY_INDEX_0 = 0;
    public static int SMILEY_INDEX_1 = 1;
    public static int SMILEY_INDEX_2 = 2;
    public static int SMILEY_INDEX_3 = 3;
    public static int SMILEY_INDEX_4 = 4;
    public static int SMILEY_INDEX_5 = 5;
    public static int SMILEY_INDEX_6 = 6;
    public static int SMILEY_INDEX_7 = 7;
    public static int SMILEY_INDEX_8 = 8;
    public static int SMILEY_INDEX_9 = 9;
    public static int SMILEY_INDEX_10 = 10;
    public static int SMILEY_INDEX_11 = 11;
    public static int SMILEY_INDEX_12 = 12;
    public static int SMILEY_INDEX_13 = 13;
    public static int SMILEY_INDEX_14 = 14;
    public static int SMILEY_INDEX_15 = 15;
    public static int SMILEY_INDEX_16 = 16;
    public static int SMILEY_INDEX_17 = 17;

    static {
        drawableIds = new int[]{DrawableIds.smiley0, DrawableIds.smiley1, DrawableIds.smiley2, DrawableIds.smiley3, DrawableIds.smiley4, DrawableIds.smiley5, DrawableIds.smiley6, DrawableIds.smiley7, DrawableIds.smiley8, DrawableIds.smiley9, DrawableIds.smiley10, DrawableIds.smiley11, DrawableIds.smiley12, DrawableIds.smiley13, DrawableIds.smiley14, DrawableIds.smiley15, DrawableIds.smiley16, DrawableIds.smiley17};
    }

    /**
     * index must be 0 to 17; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int getDrawableId(int index) {
        return drawableIds[index];
    }
}
