package com.solrefen.android;

import com.android.inputmethod.latin.bs;

import java.util.List;

/**
 * Receives a finished suggestion list together with the bs buffer passed with it.
 */
public interface SuggestionListener
{
    public void onSuggestionsReady(List suggestions, bs exposedBuffer);
}
