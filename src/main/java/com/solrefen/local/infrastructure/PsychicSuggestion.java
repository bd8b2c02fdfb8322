/*
 * A Suggestion tagged with the predictor type that produced it, plus flags for auto-commit, server
 * origin and pinning. Its text can be set only once through setText, which trims it and requires 1
 * to 255 characters. toString gives the text and score, and toSerializedForm adds the predictor
 * name in lowercase.
 */
package com.solrefen.local.infrastructure;

import java.util.Locale;

import unnamed.Suggestion;

public final class PsychicSuggestion extends Suggestion {
	public static enum PredictorType {
		MUX,
		/** Correction lm */
		CORRECTOR_LM,
		/** Predictor lm */
		PREDICTOR_LM,
		/** Correction ulm */
		CORRECTOR_ULM,
		/** Predictor ulm */
		PREDICTOR_ULM,
		/** Autotext */
		PREDICTOR_AUTOTEXT,
		/** Server predictor */
		PREDICTOR_SERVER,
		CROSS_TRANSLATOR
	}
	public PredictorType predictorType;
	public boolean autoCommit;
	public boolean fromServer;
	public boolean pinned;
	
	public PsychicSuggestion(String word, int score, PredictorType predictorType) {
		super(word, score);
		this.predictorType = predictorType;
	}

	/**
	 * Replace suggestion text, works only once.
	 */
	@Override
	public final void setText(String text) {
		// Any text already present blocks a later set, so the first accepted value stays.
		if ( getText() != null ) {
			throw(new IllegalStateException("PsychicSuggestion is immutable. Changes cannot be made to its image once set"));
		}
		if ( text == null ) {
			throw(new IllegalArgumentException("PsychicSuggestion text cannot be null"));
		}
		
		// The checks apply after trimming, so "  a  " is stored as "a" and whitespace-only text is
		// rejected as empty.
		text = text.trim();
		if ( text.equals("") ) {
			throw(new IllegalArgumentException("PsychicSuggestion text cannot be empty"));
		} else if ( text.length() > 255 ) {
			throw(new IllegalArgumentException("PsychicSuggestion text is limited to 255 characters: [" + text + "]"));
		}
		
		this.text = text;
	}
	
	public final String toString() {
		return(  getText() + "," + score );
	}
	
	/**
	 * Serialized form including word confidence and predictor type.
	 */
	public final String toSerializedForm() {
		// Locale.ROOT keeps the lowercase name the same on every device locale; for example,
		// PREDICTOR_SERVER becomes predictor_server.
		return(  getText() + "," + score + ","+ predictorType.toString().toLowerCase(Locale.ROOT) );
	}
	

}
