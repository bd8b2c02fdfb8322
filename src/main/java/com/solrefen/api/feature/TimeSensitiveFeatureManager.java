package com.solrefen.api.feature;

public abstract class TimeSensitiveFeatureManager extends FeatureManager {

	/**
	 * -1 means no expiry set yet, so every active feature reads as disabled until setExpiryTime is
	 * called.
	 */
	private long expiryTime = -1;
	
	/** Returns the current expiry time. */
	public long getExpiryTime() {
		return expiryTime;
	}
	
	protected final void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}
	
	@Override 
	protected boolean checkEnabled(final FeatureType feature) {
		// Inactive features are always enabled; active ones stay enabled up to and including
		// expiryTime, in epoch milliseconds.
		return !isActive(feature) || System.currentTimeMillis() <= expiryTime;
	}
	
	/**
	 * Implement this to indicate whether the feature is currently in effect.
	 * Return false if the feature is always enabled. If this method is false, 
	 * <code>checkEnabled</code> will always return true.
	 * 
	 * @param feature this is type of feature to check
	 * @return true if it is active
	 */
	protected abstract boolean isActive(FeatureType feature);
}
