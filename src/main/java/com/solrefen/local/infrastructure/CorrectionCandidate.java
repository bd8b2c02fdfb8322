package com.solrefen.local.infrastructure;

import unnamed.Word;

/**
 * A candidate word for correction. This is a subclass of Word with the addition of
 * the original position in the string corresponding to the candidate.
 */
public final class CorrectionCandidate extends Word {
	public static enum Correction {
		/** The word is unchanged */
		NONE,
		/** The word is made by correcting keystrokes */
		TYPO,
		/** The word is made by deleting a character from keystroke list */
		DELETE,
		/** The word is made by inserting a character into keystroke list */
		INSERT,
		/** The word is made by altering a character in keystroke list */
		ALTER, 
		/** The word is made by swapping two characters in keystroke list */
		SWAP,
		/** The word is made  by substituting characters in a misspelling */
		MISSPELLING,
		/** The word is made from adding or removing an apostrophe from keystroke list */
		APOSTROPHE
	}
	
	public int position;
	/**
	 * Edit distance between string and this candidate, -1 means unknown
	 */
	private int distance;
	/**
	 * Extra fitness by predictor, -1 means unknown
	 */
	public int fitness;
	/**
	 * Correction characterization
	 */
	private Correction correction;
	/**
	 * Pass -1 for distance or fitness when unknown, and toString then leaves that field out.
	 */
	public CorrectionCandidate(int position, String word, Correction correction, int distance, int fitness)
	{
		super(word);
		this.position = position;
		this.correction = correction;
		this.distance = distance;
		this.fitness = fitness;
	}
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[" + getText());
		b.append(",");
		b.append(correction);
		// For example, "[cat,TYPO,distance=1]" when fitness is -1, or "[cat,NONE]" when both are
		// -1.
		if ( distance != -1 ) {
			b.append(",distance=");
			b.append(distance);
		}
		if ( fitness != -1 ) {
			b.append(",fitness=");
			b.append(fitness);
		}
		b.append("]");
		return(b.toString());
	}
}
