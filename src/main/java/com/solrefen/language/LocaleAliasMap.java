package com.solrefen.language;

import java.util.HashMap;

/**
 * Language code to the code it is known by. This edition has no aliases: "iw" and "he" are
 * both listed and are matched where they are read.
 */
final class LocaleAliasMap
	extends HashMap {
}
