package com.solrefen.android.undo;

import java.util.LinkedList;

/**
 * Undo and redo history limited by the total Sized.size() of all states held. currentSize is
 * always that sum across undoList, redoList and current.
 */
public final class UndoStack {
    private static final int MAX_UNDO_BYTES = 100000;

    private int currentSize;
    private int maxSize;
    private LinkedList undoList = new LinkedList();
    private LinkedList redoList = new LinkedList();

    private Sized current;

    public UndoStack() {
        this.maxSize = MAX_UNDO_BYTES;
    }

    public final void push(Sized item) {
        if (item == null) {
            throw new IllegalArgumentException("State cannot be null.");
        }

        // A state equal to the current one is not recorded.
        if (item.equals(current)) {
            return;
        }

        int itemSize = item.size();

        // An item over the limit is not stored either.
        if (itemSize > this.maxSize) {
            // An item larger than the limit clears the whole history
            this.undoList.clear();
            this.redoList.clear();
            this.current = null;
            this.currentSize = 0;
            return;
        }

        // Clear out any obsolete redo items
        while (!redoList.isEmpty()) {
            Sized off = (Sized) redoList.removeLast();
            currentSize -= off.size();
        }

        // Move the current state onto the undo list
        if (current != null) {
            this.undoList.addFirst(current);
        }

        // Drop the oldest undo items to make room for the new one
        while (currentSize + itemSize > maxSize) {
            Sized off = (Sized) undoList.removeLast();
            currentSize -= off.size();
        }

        current = item;

        currentSize += itemSize;
    }

    // Returns undo item or null if the undo queue is empty
    public final Sized undo() {
        Sized undo = null;
        if (undoList.size() > 0) {
            // Moving states between lists leaves currentSize unchanged.
            redoList.addFirst(current);
            current = (Sized) undoList.removeFirst();
            undo = current;
        }
        return undo;
    }

    // Returns redo item or null if the redo queue is empty
    public final Sized redo() {
        Sized redo = null;
        if (redoList.size() > 0) {
            undoList.addFirst(current);
            current = (Sized) redoList.removeFirst();
            redo = current;
        }

        return redo;
    }
}
