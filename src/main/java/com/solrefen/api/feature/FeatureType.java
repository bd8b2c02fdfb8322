/*
 * Two feature kinds, prediction and emoji, with no fields or methods.
 */
package com.solrefen.api.feature;

public enum FeatureType {
	PREDICTION,
	EMOJI
}
