/*
 * Decides whether features are enabled and hands out feature providers for input start and for
 * candidate-view decoration. With the search setting on, every feature counts as enabled and input
 * start gets FeatureProvider.NONE. Otherwise the superclass decides enablement, and input start
 * gets a trial-expiry feature built from the expiry time. Decorations are cached per container in
 * a static map, so repeated requests for one container return the same provider. dispose resets
 * the trial, then asks each cached decoration to detach its view.
 */
package com.solrefen.android.tablet.feature;

import android.view.ViewGroup;

import com.solrefen.android.feature.generic.PredictionLimitingFeatureManager;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.api.feature.FeatureType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class FeatureManager extends PredictionLimitingFeatureManager {

  /**
   * Static and keyed by container view, so it outlives any manager instance; nothing in this class
   * removes entries.
   */
  private static final HashMap containerMap = new HashMap();

  @Override
  protected final boolean checkEnabled(FeatureType paramFeatureType) {
    if (SettingsPrefs.isEnableSearch()) {
      return true;
    }

    getExpiryTime();
    if (super.checkEnabled(paramFeatureType)) {

      return true;
    }

    return false;
  }

  @Override
  protected final void dispose() {
    resetTrial();
    Iterator localIterator = containerMap.values().iterator();

    while (localIterator.hasNext()) {
      PerspexedCandidateFeature localPerspexedFeature = (PerspexedCandidateFeature) localIterator
          .next();
      // The check runs once per entry. When it is false, that decoration's view stays attached.
      if (checkEnabled(FeatureType.PREDICTION)) {
        localPerspexedFeature.getValue();
      }

    }
  }

  @Override
  protected final Object resolveFeature(FeatureTask paramFeatureProviderTask,
      Class paramClass, Properties paramObjectPair) {
    Object resolvedFeature = null;
    // True when paramClass is FeatureProvider or one of its supertypes, such as Object.class. Any
    // other class resolves to null.
    if (paramClass.isAssignableFrom(FeatureProvider.class))
      switch (paramFeatureProviderTask) {
      case ON_START_INPUT_TASK:
        if (SettingsPrefs.isEnableSearch())
          resolvedFeature = FeatureProvider.NONE;
        else {
          resolvedFeature = new TrialExpiryFeature(getExpiryTime());
        }
        break;
      case CANDIDATE_VIEW_DECORATION_TASK:
        ViewGroup container = (ViewGroup) paramObjectPair.get("Container");
        // A missing "Container" property leaves the result null.
        if (container == null) {
          break;
        }

        if (containerMap.containsKey(container)) {
          resolvedFeature = containerMap.get(container);
        } else {
          PerspexedCandidateFeature perspexedFeature = new PerspexedCandidateFeature(
              container);
          containerMap.put(container, perspexedFeature);
          resolvedFeature = perspexedFeature;
        }
        break;
      // First launch and every other task resolve to null.
      case ON_FIRST_LAUNCH_TASK:
      default:
        break;
      }
    return resolvedFeature;
  }

}
