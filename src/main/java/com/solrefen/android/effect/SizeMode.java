package com.solrefen.android.effect;

/** How a particle's size is derived from its image's size. */
public enum SizeMode {
    /** A random fraction, up to the given factor, of the image size. */
    RANDOM,
    /** The image size times the given factor. */
    INFLATE
}
