/*
 * Null-object FeatureProvider behind FeatureProvider.NONE: both getValue overloads ignore their
 * input and return null.
 */
package com.solrefen.api.feature;

import java.util.Properties;

/** Implementation is trivial: always returns null. */
final class NullFeatureProvider implements FeatureProvider {

	@Override
	public final Object getValue(final Properties properties) {
		return null;
	}

	@Override
	public final Object getValue() {
		return null;
	}

}
