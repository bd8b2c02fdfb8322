/*
 * Supplies feature tasks: every feature counts as enabled, and createImplementation returns a task
 * per implementation kind only for types that can hold a FeatureTask. Preferences are fetched once
 * and kept. The time read while building the create task is later checked by the start-input task.
 */
package com.solrefen.android.tablet.p.feature;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.solrefen.android.settings.appsettings.AItypePreferenceManager;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureImplementation;

import java.util.Properties;

import unnamed.CompositeFeatureTask;
import unnamed.FeatureManagerBase;
import unnamed.FeatureTask;
import unnamed.PackageFeatureTask;

public class FeatureManager extends FeatureManagerBase {

	private SharedPreferences prefs;

	private FeatureTask defaultFeature = FeatureTask.EMPTY;

	private long lastShownTime;
	
	@Override
	protected final void initialize() {

	}

	@Override
	protected final boolean isEnabled(Feature feature) {
		return true;
	}

	@Override
	protected final Object createImplementation(FeatureImplementation impl, Class<?> type, Properties p) {
		// Holds when type is FeatureTask or one of its supertypes, such as Object; any other type
		// gets null.
		if (type.isAssignableFrom(FeatureTask.class)) {
			if (prefs == null) {
				
				prefs = AItypePreferenceManager.getPreferences();
			}
			// the value is read again where it is needed
			prefs.getString("apply_color_mask", null);
			
			switch (impl) {
				case ON_CREATE_TASK:
					lastShownTime = AItypePreferenceManager.getPixelingTime();
					return new CompositeFeatureTask(new FeatureTask[] {
							new PackageFeatureTask("com.solrefen.android.tablet"), defaultFeature
					});
				case ON_START_INPUT_TASK:
					// lastShownTime is 0 until ON_CREATE_TASK runs, so the first clause then
					// fails, since now minus 0 is far over the window of 3 * 86,400,000 =
					// 259,200,000 ms; one day after the recorded time the gap of 86,400,000 ms
					// falls inside it and null is returned.
					if ((lastShownTime <= System.currentTimeMillis()
							&& System.currentTimeMillis() - lastShownTime <= 3 * DateUtils.DAY_IN_MILLIS)
							|| (AItypePreferenceManager.getPixelingFactor() <= System.currentTimeMillis())
					)
					return null;
					else
					return FeatureTask.EMPTY;
				case ON_FINISH_INPUT_TASK:
					// A missing value counts as not "always", so it also yields the default task.
					if (!"always".equals(prefs.getString("apply_color_mask", null)))
						return defaultFeature;
					else
						return null;
				default:
					break;
			}
		}
		return null;
	}

}
