package com.solrefen.tablet;

/** The touch preferences a keyboard view keeps; the view holds one and hands it out. */
public final class KeyboardConfig {
}
