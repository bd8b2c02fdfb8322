package com.solrefen.api.feature;

import java.util.Properties;

/**
 * Supplies a feature's value, with or without extra properties; NONE stands for no feature.
 */
public interface FeatureProvider {

	/** Used to indicate no feature. Implementation is trivial. */ 
	public static final FeatureProvider NONE = new NullFeatureProvider();

	public Object getValue();

	public Object getValue(Properties properties);

}
