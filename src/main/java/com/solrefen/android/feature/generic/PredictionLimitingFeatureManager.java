/*
 * Limits the prediction and emoji features to a trial window. The expiry time is worked out
 * lazily: when the superclass holds no expiry (-1), it is rebuilt from a stored preference. When
 * that preference is zero, a new expiry two weeks from now is written to it. The result is then
 * cached through setExpiryTime.
 */
package com.solrefen.android.feature.generic;

import android.text.format.DateUtils;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.api.feature.FeatureType;
import com.solrefen.api.feature.TimeSensitiveFeatureManager;

public abstract class PredictionLimitingFeatureManager extends TimeSensitiveFeatureManager {
    /**
     * Only PREDICTION and EMOJI are time-limited; every other feature type is reported inactive.
     */
    @Override
    protected final boolean isActive(FeatureType featureType) {
        return featureType == FeatureType.PREDICTION || featureType == FeatureType.EMOJI;
    }

    @Override
    public final long getExpiryTime() {
        if (super.getExpiryTime() == -1) {
            // the stored preference holds the expiry time minus a fixed offset
            long pixelingFactor = SettingsPrefs.getPixelingFactor();
            if (pixelingFactor == 0) {
                // A zero preference starts a fresh window: now plus 2 × 604,800,000 ms, i.e.
                // 1,209,600,000 ms ahead.
                pixelingFactor = System.currentTimeMillis() + (DateUtils.WEEK_IN_MILLIS * 2);
                SettingsPrefs.setLong("pixeling_factor", pixelingFactor - 1317804734L);
            } else {
                pixelingFactor += 1317804734L;
            }
            setExpiryTime(pixelingFactor);
        }
        return super.getExpiryTime();
    }

    /**
     * Clears only the cached expiry and then rebuilds it; the preference is left as it is, so a
     * nonzero stored value gives back the same expiry.
     */
    protected final void resetTrial() {
        setExpiryTime(-1);
        getExpiryTime();
    }
}
