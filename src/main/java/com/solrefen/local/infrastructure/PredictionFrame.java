package com.solrefen.local.infrastructure;

import java.util.EnumSet;
import java.util.List;

import unnamed.ContextFrame;
import unnamed.PredictionContext;
import unnamed.Predictor;
import unnamed.PredictorConfig;
import unnamed.Word;

public final class PredictionFrame extends ContextFrame {
	public static enum Modifiers {
		/** <tt>true</tt> if the hint is short */
		SHORT_HINT,
		/** <tt>true</tt> if we should use the confidence values */
		USE_CONFIDENCE,
		/** <tt>true</tt> if we should use hint confidence values */
		HINT_CONFIDENCE,
		/** <tt>true</tt> if we should use auto correction on the current request */
		AUTO_CORRECTION,
		/** <tt>true</tt> if we should use auto completion on the current request */
		AUTO_COMPLETION,
		/** <tt>true</tt> when we should preserve the case of the original typed human text */
		PRESERVE_CASE,
		USE_SOUNDALIKE,
		FILTER_SINGLE_CHARACTERS
	}
	
	public Predictor predictor;
	public List<CorrectionCandidate> candidates;
	public int maxLength;
	public boolean autoCommit;
	public List<char[]> hintBuffers;
	public EnumSet<Modifiers> modifiers;
	
	/**
	 * The modifiers set is kept by reference and changed in place by the use* methods, so the
	 * caller's set changes too. It must be non-null and mutable.
	 */
	public PredictionFrame(PredictionContext context, Predictor predictor, Word hint, EnumSet<Modifiers> modifiers, boolean autoCommit) {
		super(context, hint);
		this.modifiers = modifiers;
		// Both start null, and readers must handle null until they are filled.
		hintBuffers = null;
		candidates = null;
		this.predictor = predictor;
		this.autoCommit = autoCommit;
		// Read once at construction, so a later config change does not affect an existing frame.
		this.maxLength = PredictorConfig.getInstance().maxLength;
	}
	//
	// useHintConfidence, hasHintConfidence
	//
	public final void useHintConfidence() {
		modifiers.add(Modifiers.HINT_CONFIDENCE);
		modifiers.remove(Modifiers.AUTO_CORRECTION);
		modifiers.remove(Modifiers.AUTO_COMPLETION);
	}
	public final boolean hasHintConfidence() {
		return(modifiers.contains(Modifiers.HINT_CONFIDENCE));
	}
	//
	// useAutoCorrection, isAutoCorrection
	//
	public final void useAutoCorrection() {
		modifiers.remove(Modifiers.HINT_CONFIDENCE);
		modifiers.add(Modifiers.AUTO_CORRECTION);
		modifiers.remove(Modifiers.AUTO_COMPLETION);
	}
	public final boolean isAutoCorrection() {
		return(modifiers.contains(Modifiers.AUTO_CORRECTION));
	}
	//
	// useAutoCompletion, isAutoCompletion
	//
	public final void useAutoCompletion() {
		modifiers.remove(Modifiers.HINT_CONFIDENCE);
		modifiers.remove(Modifiers.AUTO_CORRECTION);
		modifiers.add(Modifiers.AUTO_COMPLETION);
	}
	/**
	 * Check for single character suggestion filtering.
	 * @return true if we should filter single characters from the predictor results 
	 */
	public final boolean isFilterSingleCharacters()
	{
		return(modifiers.contains(Modifiers.FILTER_SINGLE_CHARACTERS));
	}
	public final boolean isAutoCompletion() {
		return(modifiers.contains(Modifiers.AUTO_COMPLETION));
	}
	
	/**
	 * Shows only the context, hint and modifiers. The predictor, candidates and buffers are left
	 * out.
	 */
	public final String toString() {
		StringBuffer b = new StringBuffer();
		b.append(context);
		b.append(" Hint: " + hint);
		b.append(" Modifiers: " + modifiers);
		return(b.toString());
	}
}
