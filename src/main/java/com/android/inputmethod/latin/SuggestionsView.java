package com.android.inputmethod.latin;

import android.content.Context;

import java.util.List;

/** A strip that shows suggestions: the docked candidate view or the floating panels' headers. */
public interface SuggestionsView {
    void setInputMethod(LatinIME inputMethod);

    void setSuggestions(List suggestions, boolean completions, boolean typedWordValid, boolean haveMinimalSuggestion);

    List getSuggestions();

    void reset();

    void clearSuggestions();

    void close();

    void applyKeyboardTheme(Context context, LatinKeyboardBaseView keyboardView, boolean swipeWithNoAutocompletion);

    void setRtl(boolean rtl);

    void setCandidateTextSize(int textSize);

    boolean isShown();
}
