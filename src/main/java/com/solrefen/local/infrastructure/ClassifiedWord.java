/*
 * A Word tagged with a category and a detail string; toString renders them as
 * [category]text(detail).
 */
package com.solrefen.local.infrastructure;

import unnamed.Word;

public final class ClassifiedWord extends Word {
	public static enum classification {
		NUMBER,
		DATE,
		COMMA,
		EMAIL_ADDRESS,
		INTERNET_ADDRESS,
		BANNED_WORD
	};
	@Override
	public final String getText() { return super.getText(); }
	private String detail;
	private classification category;
	
	/**
	 * A null category or detail prints as the word null.
	 */
	public final String toString() {
		return("[" + category + "]" + super.getText()    + "(" + detail + ")");
	}
	
}
