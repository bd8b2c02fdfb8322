package com.solrefen.language;

import java.util.HashSet;

/**
 * Language codes kept out of the language lists. This edition keeps none out.
 */
final class OtherLanguageSet
	extends HashSet {
}
