package com.solrefen.android.undo;

/**
 * UndoStack adds these sizes up to stay within its byte limit.
 */
public interface Sized {
    /**
     * Get the size of this object in bytes.
     * 
     * @return the size of this object in bytes.
     */
    int size();
}
