package com.solrefen.tablet;

import java.util.Properties;

/**
 * The properties a start-of-input feature gets from a floating panel: the service as "Context"
 * and the panel's content as "Container", whose window shows the feature's dialogs.
 */
final class ButtonSet extends Properties {

    ButtonSet(SplitKeyboardLayout panel) {
        put("Context", panel.ime);
        put("Container", panel.getContentView());
    }
}
