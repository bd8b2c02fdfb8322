package com.solrefen.language;

import java.util.HashSet;

/**
 * Language codes marked excluded in the language lists although they need no download. This
 * edition marks none.
 */
final class ExtraLanguageSet
	extends HashSet {
}
