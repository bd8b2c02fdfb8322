package com.solrefen.android;

import com.android.inputmethod.latin.WordComposer;

import java.util.List;

/**
 * Receives a finished suggestion list together with the WordComposer passed with it.
 */
public interface SuggestionListener
{
    public void onSuggestionsReady(List suggestions, WordComposer typedWord);
}
