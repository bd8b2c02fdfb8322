/*
 * Builds three candidate strips from one layout and keeps them in step, so the same suggestions
 * appear in the top, middle and bottom panels. Every SuggestionsView call is passed on to the
 * three CandidateView instances held in candidateViews. A separate copy of the non-null words is
 * kept in suggestions under its own lock. Only the middle strip, also held alone as candidateView,
 * is scrolled after new words arrive. Decoration is requested from FeatureManager for each panel
 * at construction and again after a theme change. After release the forwarding loops reach no
 * strip and the group getters return null.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrefen.android.DimenRes;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.ViewIds;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.api.feature.FeatureType;
import com.android.inputmethod.latin.CandidateView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.SuggestionsView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class FloatingController implements SuggestionsView {
    /**
     * Copy of the non-null words from the last setSuggestions call; it is filled and cleared while
     * synchronized on itself.
     */
    private final ArrayList suggestions;
    private ViewGroup topGroup;
    private ViewGroup middleGroup;
    private ViewGroup bottomGroup;
    /**
     * The middle strip, which is also in candidateViews; it alone has its fading edge turned off
     * and is scrolled by setSuggestions.
     */
    private CandidateView candidateView;
    /**
     * Holds the strips in the order bottom, top, middle; every forwarding loop walks this list.
     */
    private final List candidateViews;

    public FloatingController(Context context, View.OnTouchListener touchListener) {
        super();
        this.suggestions = new ArrayList();
        this.candidateViews = new LinkedList();
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.topGroup = ((ViewGroup) inflater.inflate(LayoutIds.candidates_panel, null));
        this.middleGroup = ((ViewGroup) inflater.inflate(LayoutIds.candidates_panel, null));
        this.bottomGroup = ((ViewGroup) inflater.inflate(LayoutIds.candidates_panel, null));
        // All three panels come from the same layout, so each one is searched for the same
        // candidates id.
        this.candidateView = ((CandidateView) this.middleGroup.findViewById(ViewIds.candidates));
        this.candidateView.setFadingEdgeLength(0);
        this.candidateViews.add((CandidateView) this.bottomGroup.findViewById(ViewIds.candidates));
        this.candidateViews.add((CandidateView) this.topGroup.findViewById(ViewIds.candidates));
        this.candidateViews.add(candidateView);
        applyDimensions(context);
        // Must run after the three adds, because it only reaches views already in the list.
        attachTouchListener(touchListener);
    }

    private void attachTouchListener(View.OnTouchListener touchListener) {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.setOnTouchListener(touchListener);
        }

    }

    @Override
    public final void setInputMethod(LatinIME inputMethodService) {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.setInputMethod(inputMethodService);
        }

    }

    @Override
    public final void setSuggestions(List possibleWords, boolean completions, boolean typedWordValid, boolean haveMinimalSuggestion) {
        // Every strip is reset and the copy emptied first, so no word from an earlier call
        // remains, even when possibleWords is null.
        clearSuggestions();
        int scrollBy = 0;
        if (possibleWords != null) {
            int totalCharCount = 0;
            synchronized (suggestions) {
                int wordCount = 0;
                for (CharSequence charSequence: (List<CharSequence>) possibleWords) {
                    if (charSequence != null) {
                        suggestions.add(charSequence);
                        totalCharCount += charSequence.length();
                        // scrollBy takes the index of the word at which the running character
                        // count first reaches 15. For example, with "hello", "world" and "there"
                        // the total reaches 15 on the third word, so scrollBy is 2. When the first
                        // word alone reaches 15, scrollBy gets 0, which the check still treats as
                        // unset, so the next word's index 1 is taken.
                        if ((totalCharCount >= 15) && (scrollBy == 0)) scrollBy = wordCount;
                        wordCount++;
                    }
                }
                for (Iterator iterator = candidateViews.iterator(); iterator.hasNext(); ) {
                    CandidateView candidateView = (CandidateView) iterator.next();
                    // Each strip receives the caller's list as given, nulls included, not the
                    // filtered copy.
                    candidateView.setSuggestions(possibleWords, completions, typedWordValid, haveMinimalSuggestion);
                }
            }
            // No scroll happens when the total never reaches 15 characters.
            if (scrollBy > 0) {
                candidateView.scrollToCandidate(scrollBy);
            }
        }
    }

    @Override
    public final List getSuggestions() {
        // Returns the live list rather than a copy, so callers see later changes, and no lock is
        // taken here.
        return suggestions;
    }

    @Override
    public final void reset() {
        clearSuggestions();
    }

    @Override
    public final void applyKeyboardTheme(Context context, LatinKeyboardBaseView keyboardView, boolean userAttachedBackground) {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.applyKeyboardTheme(context, keyboardView, userAttachedBackground);
        }
        // Decoration is requested again so that each panel's height is reapplied after the strips
        // change theme.
        applyDimensions(context);
    }

    @Override
    public final void clearSuggestions() {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.reset();
        }
        synchronized (this.suggestions) {
            suggestions.clear();
        }
    }

    @Override
    public final void setRtl(boolean forceRtlFlag) {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.setRtl(forceRtlFlag);
        }
    }

    @Override
    public final boolean isShown() {
        // True as soon as any strip is shown; false when none is, including when the list has been
        // emptied by release.
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            if (candidateView.isShown())
                return true;
        }
        return false;
    }

    public final View getTopGroup() {
        return topGroup;
    }

    public final View getMiddleGroup() {
        return middleGroup;
    }

    public final View getBottomGroup() {
        return bottomGroup;
    }

    @Override
    public final void close() {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.close();
        }
    }

    @Override
    public final void setCandidateTextSize(int textSize) {
        for (Iterator iterator = this.candidateViews.iterator(); iterator.hasNext(); ) {
            CandidateView candidateView = (CandidateView) iterator.next();
            candidateView.setCandidateTextSize(textSize);
        }
    }

    /**
     * All three panels use the same default height, read from candidate_strip_height.
     */
    public final void applyDimensions(Context context) {
        applyDecoration(topGroup, context.getResources().getDimension(DimenRes.candidate_strip_height));
        applyDecoration(middleGroup, context.getResources().getDimension(DimenRes.candidate_strip_height));
        applyDecoration(bottomGroup, context.getResources().getDimension(DimenRes.candidate_strip_height));
    }

    /**
     * A listener bound to the panel is passed to the feature lookup. When a provider is found, the
     * height callback is only handed over while prediction is disabled. With no provider, nothing
     * is changed.
     */
    private void applyDecoration(ViewGroup viewGroup, float defaultHeight) {
        CandidateDecorationListener containerProperties = new CandidateDecorationListener(this, viewGroup);
        CandidateDecorationCallback heightProperties = new CandidateDecorationCallback(this, defaultHeight);
        FeatureProvider featureProvider = (FeatureProvider) FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, containerProperties);
        if (featureProvider != null)
            if (!FeatureManager.isEnabled(FeatureType.PREDICTION)) {
                featureProvider.getValue(heightProperties);
            } else {
                featureProvider.getValue();
            }
    }

    /**
     * Empties the strip list and drops every view reference; the strips themselves are not closed
     * here, which close does.
     */
    public final void release() {
        candidateViews.clear();
        topGroup = null;
        middleGroup = null;
        bottomGroup = null;
        candidateView = null;
    }
}
