/*
 * Lists three top-row modes, each pairing a layout resource name with its XmlIds id; getModeName
 * returns that name.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.XmlIds;

/** The top row's mode: numbers, arrows or symbols. */
public enum KeyboardState {
    TOP_ROW_MODE_NUMBERS ("phone_numbers_row", XmlIds.phone_numbers_row),
    TOP_ROW_MODE_ARROWS ("phone_arrows_row", XmlIds.phone_arrows_row),
    TOP_ROW_MODE_SYMBOLS ("phone_punctuations_row", XmlIds.phone_punctuations_row);

    final int resourceId;
    public String resourceName;

    /**
     * Each constant passes the name first and the id second, in this constructor's parameter
     * order.
     */
    KeyboardState(String name, int id){
        this.resourceName = name;
        this.resourceId = id;
    }

    public String getModeName() {
        return resourceName;
    }
}
