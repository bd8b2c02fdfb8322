package com.solrefen.tablet;

/**
 * The part of the floating keyboard a panel shows. prefName is the base of the preference key,
 * and _L or _P is appended to it. Changing a string means previously saved layouts are no longer
 * found.
 */
public enum PanelPosition {
    LEFT("left_d"),
    RIGHT("right_d"),
    FULL("full_d");

    String prefName;
    private PanelPosition(String prefName){
        this.prefName = prefName;
    }

    public final String getKeyPrefix() {
        return prefName;
    }
}
