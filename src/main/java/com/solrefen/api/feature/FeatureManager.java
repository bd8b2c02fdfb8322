package com.solrefen.api.feature;

import com.solrefen.api.ClientLogger;

import java.util.Properties;

/** Base class of the dynamically loaded feature manager. */
public abstract class FeatureManager { 

	
	/**
	 * The single shared instance, set only by initialize and read by every static query.
	 */
	private static FeatureManager instance;
	
	protected FeatureManager() { }
	
	/** Dynamically loads and initializes the Feature Manager instance. */
	public static void initialize(final String packageName, final ClientLogger logger) {
		// A second call only logs here; it still loads a new instance and replaces the old one.
		if (instance != null) {
			logger.info("Duplicate FeatureManager initialization.");
		}
		
		try {
			// For packageName "com.x" this loads "com.x.feature.FeatureManager", which needs an
			// accessible no-argument constructor.
			final String className = packageName + ".feature.FeatureManager";
			instance = (FeatureManager) Class.forName(className).newInstance();
			logger.info(className + " loaded."); 
		} catch (Exception ex) {
			// On failure instance keeps its previous value, null on the first call, so later
			// queries throw IllegalStateException.
			logger.error("Failed to load FeatureManager", ex); 
		}	
	}

	/**
	 * This method returns a boolean indicating if the 
	 * specified feature is currently enabled.
	 * 
	 * @param feature Type of feature being queried.
	 * @return True if currently enabled. False otherwise. 
	 */
	public static boolean isEnabled(final FeatureType feature) {
		if (instance == null) {
			throw new IllegalStateException("FeatureManager must be initialized before queried.");
		}
		
		return instance.checkEnabled(feature);
	}
	
	public static Object getFeature(final FeatureTask task,
			final Class clazz, final Properties properties) {
		
		if (instance == null) {
			throw new IllegalStateException("FeatureManager must be initialized before queried.");
		}
		
		return instance.resolveFeature(task, clazz, properties);
	}
	
	public static void shutdown() {
		if (instance != null) {
			instance.dispose();
		}
	}

	/** Resolves the object for the specified feature task. */
	protected abstract Object resolveFeature(FeatureTask task, Class clazz, Properties properties);
	
	protected abstract boolean checkEnabled(FeatureType feature);
	
	protected abstract void dispose();

}
