package com.solrefen.android.effect;

/** Where a particle enters the canvas when it starts or restarts. */
public enum SpawnEdge {
    /** Just above the top edge, so it falls into view. */
    ABOVE
}
