/*
 * Keeps one undo stack per text context in a lazily created singleton, records ExtractedText
 * snapshots, and replays them through an InputConnection on undo and redo. pushTextForContext
 * selects or creates the stack for a context key, and it must run before pushText, undo or redo,
 * which throw IllegalStateException until a stack has been selected. Only the five most recently
 * used contexts keep their stacks.
 */
package com.solrefen.android.undo;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.solrefen.android.TypingStatistics;

import java.util.LinkedHashMap;

/**
 * Tracks and manages the text state of the current input connection.
 * 
 */
public final class TextHistory {

    private static TextHistory instance;

    /**
     * The get in pushTextForContext counts as an access, so switching back to a context keeps its
     * stack from being evicted.
     */
    private final LinkedHashMap stacksByContext = new ContextLruMap(this);

    private UndoStack currentStack;

    protected TextHistory() {
        // Exists only to defeat instantiation
    }

    public static TextHistory getInstance() {
        if (instance == null) {
            instance = new TextHistory();
        }
        return instance;
    }

    public final void pushText(ExtractedText original) {
        if (currentStack == null) {
            throw new IllegalStateException(
                    "Text context not established yet. Call onTextContextChange before text activity.");
        }
        TextSnapshot state = new TextSnapshot(original);
        currentStack.push(state);
    }

    /**
     * The lookup and the push happen together, so the stack chosen here also becomes the target of
     * later pushText, undo and redo calls.
     */
    public final void pushTextForContext(String context, ExtractedText original) {
        currentStack = (UndoStack) stacksByContext.get(context);
        if (currentStack == null) {
            currentStack = new UndoStack();
            stacksByContext.put(context, currentStack);
        }

        currentStack.push(new TextSnapshot(original));
    }

    public final void undo(InputConnection connection) {
        if (currentStack == null) {
            throw new IllegalStateException(
                    "Text context not established yet. Call onTextContextChange before text activity.");
        }

        TextSnapshot state = (TextSnapshot) currentStack.undo();

        // A null state means the stack had nothing to step back to, and statistics are recorded
        // only when text was actually applied.
        if (connection != null && state != null) {
            applyState(connection, state);
            TypingStatistics.recordUndo();
        }
    }

    private static void applyState(InputConnection connection, TextSnapshot state) {
        // Deletes up to 100000 characters on each side of the cursor to empty the field before the
        // snapshot text goes in.
        connection.deleteSurroundingText(100000, 100000);
        connection.commitText(state.extracted.text, state.extracted.selectionEnd);
        // Wherever commitText left the cursor, this restores the selection the snapshot recorded.
        connection.setSelection(state.extracted.selectionStart,
                state.extracted.selectionEnd);
    }

    public final void redo(InputConnection connection) {
        if (currentStack == null) {
            throw new IllegalStateException(
                    "Text context not established yet. Call onTextContextChange before text activity.");
        }
        TextSnapshot state = (TextSnapshot) currentStack.redo();

        if (connection != null && state != null) {
            applyState(connection, state);
            TypingStatistics.recordRedo();
        }
    }
}
