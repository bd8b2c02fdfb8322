/*
 * Fixed HashSet of two-letter codes filled in its constructor; LanguageManager shares one
 * instance, and iteration order follows hashing rather than insertion.
 */
package com.solrefen.language;

import java.util.HashSet;

final class SupportedLanguageSet 
	extends HashSet {

	SupportedLanguageSet() {
		add("ar");
		add("bg");
		add("ca");
		add("da");
		add("de");
		add("el");
		add("es");
		add("fa");
		add("fi");
		add("fr");
		add("he");
		add("hr");
		add("hu");
		add("it");
		add("iw");
		add("ko");
		add("lv");
		add("nb");
		add("nl");
		add("pl");
		add("pt");
		add("ro");
		add("ru");
		add("sv");
		add("tr");
	}

}
