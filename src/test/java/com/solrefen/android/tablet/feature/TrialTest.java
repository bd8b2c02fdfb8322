package com.solrefen.android.tablet.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.solrefen.android.BoolRes;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.UpgradeDialog;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.api.feature.FeatureType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Properties;

/** The trial rules: expiry from the stored first use, the reminder schedule, the feature tasks. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    static final long DAY = 24 * 60 * 60 * 1000L;
    /** The stored first-use value is the trial's end minus this. */
    static final long OFFSET = 1317804734L;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SettingsPrefs.release();
        SettingsPrefs.init(context);
    }

    /** Stores the trial clock so that the trial ends at trialEnd; then loads the manager. */
    static void setTrialEnd(long trialEnd) {
        SettingsPrefs.setLong("pixeling_factor", trialEnd - OFFSET);
        FeatureManager.initialize("com.solrefen.android.tablet", new ClientLogger() {
            public boolean isDebugEnabled() { return false; }
            public void debug(String message) { }
            public void info(String message) { }
            public void error(String message, Throwable error) { throw new AssertionError(message, error); }
        });
    }

    @Test
    public void trialEndsFourteenDaysAfterFirstUse() {
        long before = System.currentTimeMillis();
        setTrialEnd(OFFSET); // nothing stored yet: the first query starts the trial
        assertTrue(FeatureManager.isEnabled(FeatureType.PREDICTION));
        long end = SettingsPrefs.getPixelingFactor() + OFFSET;
        assertTrue(end >= before + 14 * DAY && end <= System.currentTimeMillis() + 14 * DAY);

        setTrialEnd(System.currentTimeMillis() + DAY);
        assertTrue(FeatureManager.isEnabled(FeatureType.PREDICTION));
        assertTrue(FeatureManager.isEnabled(FeatureType.EMOJI));
        setTrialEnd(System.currentTimeMillis() - 1);
        assertFalse(FeatureManager.isEnabled(FeatureType.PREDICTION));
        assertFalse(FeatureManager.isEnabled(FeatureType.EMOJI));
        // the special offer's setting starts off
        assertFalse(context.getResources().getBoolean(BoolRes.m));
    }

    @Test
    public void remindersComeEveryFourDaysButNotPastTheEnd() {
        long now = System.currentTimeMillis();
        setTrialEnd(now - DAY);
        new TrialExpiryFeature(now + 10 * DAY);
        assertEquals(now + 4 * DAY, SettingsPrefs.getNextExpirationReminder(), 1000);
        SettingsPrefs.setLong("next_expiration_reminder", 0);
        new TrialExpiryFeature(now + DAY);
        assertEquals(now + DAY, SettingsPrefs.getNextExpirationReminder());
        SettingsPrefs.setLong("next_expiration_reminder", 0);
        TrialExpiryFeature expired = new TrialExpiryFeature(now - DAY);
        assertEquals(now + 4 * DAY, SettingsPrefs.getNextExpirationReminder(), 1000);

        Properties input = new Properties();
        input.put("Context", context);
        input.put("Container", new FrameLayout(context));
        expired.getValue(input); // not due yet
        assertNull(ShadowDialog.getLatestDialog());
        SettingsPrefs.setLong("next_expiration_reminder", now - 1);
        new TrialExpiryFeature(now - DAY).getValue(input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        dialog.dismiss(); // the next reminder in 4 days
        ShadowLooper.idleMainLooper();
        assertEquals(System.currentTimeMillis() + 4 * DAY, SettingsPrefs.getNextExpirationReminder(), 1000);
    }

    @Test
    public void featureTasksAnswer() {
        setTrialEnd(System.currentTimeMillis() + DAY);
        Properties strip = new Properties();
        strip.put("Container", new FrameLayout(context));
        assertTrue(FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureProvider.class, strip)
                instanceof TrialExpiryFeature);
        Object decoration = FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, strip);
        assertTrue(decoration instanceof PerspexedCandidateFeature);
        assertSame(decoration, FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, strip));
        assertNull(FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, new Properties()));
        assertNull(FeatureManager.getFeature(FeatureTask.ON_FIRST_LAUNCH_TASK, FeatureProvider.class, strip));
        assertNull(FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, String.class, strip));
        SettingsPrefs.enableSearch(); // the accepted special offer: no reminders
        assertSame(FeatureProvider.NONE, FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureProvider.class, strip));
    }
}
