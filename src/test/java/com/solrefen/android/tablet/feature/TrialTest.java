/*
 * Runs the keyboard in an ImeHost over a fresh SettingsPrefs and steers the trial by writing
 * "pixeling_factor" and "next_expiration_reminder" straight into the store, placing the end a day
 * past, ten days ahead or a day ahead. install fakes packages that share the app's uid,
 * installEmojiPackage adds resources from a test apk for the emoji package, and find searches the
 * window's view tree for the overlay. setTrialEnd stores the clock and then initialises
 * FeatureManager with a logger that turns any logged error into a failure. Emoji state is static,
 * so tearDown resets it after every test.
 */
package com.solrefen.android.tablet.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.preference.CheckBoxPreference;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.ImeHost;

import com.solrefen.android.BoolRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.settings.ui.PredictionSettings;
import com.solrefen.android.tablet.R;
import com.solrefen.android.ui.UpgradeDialog;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.api.feature.FeatureType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Properties;

/**
 * The trial as the keyboard runs it (overlay and emoji fallback after the end, reminders before),
 * emoji keyboards from an emoji package, and the trial's rules: expiry from the stored first use,
 * the reminder schedule, the feature tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    /**
     * 86,400,000 ms; tests add or subtract multiples of it from the current time.
     */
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

    @After
    public void tearDown() {
        // the emoji state is static, as in a process kept alive
        InstalledPackages.clearEmojiState();
        // The clear runs first, so the new switcher starts from empty static state.
        new EmojiKeyboardSwitcher(context);
    }

    /** Installs a package beside the app, under its uid. */
    private void install(String name) {
        // A bare ApplicationInfo carrying the name is enough for the shadow to register the
        // package.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        PackageManager packageManager = context.getPackageManager();
        shadowOf(packageManager).installPackage(info);
        // setPackagesForUid replaces the uid's list, so each call leaves only the app and this one
        // package under the uid.
        shadowOf(packageManager).setPackagesForUid(context.getApplicationInfo().uid, context.getPackageName(), name);
    }

    /** Installs the test's emoji package (src/test/emoji) beside the app, under its uid. */
    private void installEmojiPackage() {
        String name = "com.solrefen.android.emoji";
        install(name);
        // A fresh AssetManager pointed at the test apk, wrapped in Resources with the app's
        // metrics and configuration, is put in the shadow's static map under the emoji package
        // name, so resource lookups for that package read the apk.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(getClass().getResource("/emoji.apk").getPath());
        Resources own = context.getResources();
        ShadowPackageManager.resources.put(name, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: returns the view itself if it matches, otherwise the first match among its
        // children in order, or null. A view that is not a ViewGroup fails the loop test at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void afterTheEndSuggestionsAreCoveredAndTheEmojiKeyShowsItsFallback() {
        installEmojiPackage();
        // Stores the clock so that the trial ended one day ago.
        SettingsPrefs.setLong("pixeling_factor", System.currentTimeMillis() - DAY - OFFSET);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        // The key with code -150 must carry an icon built from the EMOJI_FALLBACK resource, read
        // through the drawable's shadow.
        assertEquals(DrawableIds.EMOJI_FALLBACK, shadowOf(host.key(-150).icon).getCreatedFromResId());
        host.tap(-150);
        // After the end, a tap on that key opens an UpgradeDialog instead of an emoji keyboard.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(host.key(-150) != null); // still the letters

        // a touch on the overlay shows its message and Upgrade button (after the taps: its fade-in
        // animation, run by the idling looper, would turn a tap into a long press)
        PerspexedCandidateView overlay = find(host.activity.getWindow().getDecorView(), PerspexedCandidateView.class);
        // onTouchEvent is called directly rather than dispatched, so only the overlay's own
        // handler sees the press.
        overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, overlay.candidateText.getVisibility());
        assertEquals(View.VISIBLE, overlay.upgradeButton.getVisibility());
    }

    @Test
    public void afterTheEndNoPredictionSettingBringsSuggestionsBack() {
        // Ends the trial a day ago, then turns every prediction checkbox on before starting the
        // keyboard.
        SettingsPrefs.setLong("pixeling_factor", System.currentTimeMillis() - DAY - OFFSET);
        ListView rows = Robolectric.buildActivity(PredictionSettings.class).setup().get().getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            // Only unchecked rows are clicked, because a click toggles and would turn a checked
            // row off.
            if (row instanceof CheckBoxPreference && !((CheckBoxPreference) row).isChecked()) {
                rows.performItemClick(null, i, i);
            }
        }
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        // Even with every prediction setting on, the started keyboard still holds the overlay.
        assertTrue(find(host.activity.getWindow().getDecorView(), PerspexedCandidateView.class) != null);
    }

    @Test
    public void thePaidEditionBesideThisOneIsToldOnceAtTheKeyboardsStart() {
        // This package shares the app's uid, so a lookup for the uid returns both names.
        install("com.solrefen.android.tablet.p");
        new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(StringIds.X), shadowOf(message).getMessage().toString());
        // After the dismissal a second keyboard start shows no new alert; the latest alert is
        // still the same object.
        message.dismiss();
        new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void beforeTheEndTheReminderShowsAtTheStartOfInputOnceInFourDays() {
        // Puts the end ten days ahead and makes the reminder due one millisecond ago.
        SettingsPrefs.setLong("pixeling_factor", System.currentTimeMillis() + 10 * DAY - OFFSET);
        SettingsPrefs.setLong("next_expiration_reminder", System.currentTimeMillis() - 1);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof ExpiryWarningDialog && reminder.isShowing());
        // The end was set ten days ahead, but the header must read 9 days.
        assertEquals("Your trial version will expire in 9 days.",
                ((TextView) reminder.findViewById(R.id.aitype_popup_header)).getText().toString());
        reminder.findViewById(R.id.aitype_popup_btn_a).performClick();
        // Idling after the button press lets the dismissal and the work it posts run before input
        // starts again.
        ShadowLooper.idleMainLooper();
        host.ime.onStartInputView(host.editorInfo, false);
        // A second start of input shows no new dialog, and the overlay is absent while the trial
        // runs.
        assertSame(reminder, ShadowDialog.getLatestDialog());
        assertNull(find(host.activity.getWindow().getDecorView(), PerspexedCandidateView.class));
    }

    @Test
    public void theEmojiKeyOpensTheEmojiKeyboardWhoseKeysTypeEmoji() {
        installEmojiPackage();
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        host.tap(-150);
        // The first tap opens the emoji keyboard; tapping its key with code 0x263A types that one
        // character.
        host.tap(0x263A);
        assertEquals("\u263A", host.text());
        host.ime.onKey(-104, null, 0, 0); // a swipe: the next emoji keyboard
        // A keyboard without the 0x263A key must be showing after the swipe.
        assertTrue(host.key(0x263A) == null);
        host.ime.onKey(-104, null, 0, 0); // past the last one the package lists: its first
        assertTrue(host.key(0x263A) != null);
        host.ime.onKey(-105, null, 0, 0); // and before the first: its last
        assertTrue(host.key(0x263A) == null);
        // KEYCODE_MODE_CHANGE switches back, and the 'a' key shows the letters are up again.
        host.tap(Keyboard.KEYCODE_MODE_CHANGE); // ABC: back to the letters
        assertTrue(host.key('a') != null);
        host.tap(-150); // the emoji key opens the last one shown
        // The 0x2603 key shows the emoji key reopened the keyboard reached by the last swipe, not
        // the first one.
        assertTrue(host.key(0x2603) != null);
    }

    @Test
    public void theEmojiKeyOpensAListedKeyboardWhenTheLastOneShownIsNotListed() {
        installEmojiPackage();
        // The stored layout name is not one the installed package lists, yet the emoji key still
        // opens a keyboard holding 0x263A.
        SettingsPrefs.setEmojiLastLayout("kbd_nature_a"); // shown from an earlier package
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, 0);
        host.tap(-150);
        assertTrue(host.key(0x263A) != null);
    }

    /** Stores the trial clock so that the trial ends at trialEnd; then loads the manager. */
    static void setTrialEnd(long trialEnd) {
        SettingsPrefs.setLong("pixeling_factor", trialEnd - OFFSET);
        // The manager is initialised after the store; its logger drops debug and info, and error
        // throws AssertionError, so any error the manager logs fails the test.
        FeatureManager.initialize("com.solrefen.android.tablet", new ClientLogger() {
            public boolean isDebugEnabled() { return false; }
            public void debug(String message) { }
            public void info(String message) { }
            public void error(String message, Throwable error) { throw new AssertionError(message, error); }
        });
    }

    @Test
    public void trialEndsFourteenDaysAfterFirstUse() {
        // before and the later time read bound the end, because the first query stamps the trial
        // while the test runs.
        long before = System.currentTimeMillis();
        setTrialEnd(OFFSET); // nothing stored yet: the first query starts the trial
        assertTrue(FeatureManager.isEnabled(FeatureType.PREDICTION));
        // Adding OFFSET back to the stored value gives the end, reversing the sum in setTrialEnd.
        long end = SettingsPrefs.getPixelingFactor() + OFFSET;
        assertTrue(end >= before + 14 * DAY && end <= System.currentTimeMillis() + 14 * DAY);

        // With the end one day ahead both features are on; one millisecond in the past both are
        // off.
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
        // The trial end is put a day past, then each TrialExpiryFeature built with an end time
        // schedules the next reminder.
        setTrialEnd(now - DAY);
        new TrialExpiryFeature(now + 10 * DAY);
        // End ten days ahead: next reminder at now + 4 days, with 1000 ms of tolerance for the
        // time the calls take.
        assertEquals(now + 4 * DAY, SettingsPrefs.getNextExpirationReminder(), 1000);
        // Cleared to 0 before each construction, so each assert reads the value that constructor
        // stored.
        SettingsPrefs.setLong("next_expiration_reminder", 0);
        new TrialExpiryFeature(now + DAY);
        // End one day ahead: the reminder lands on the end itself, not 4 days out.
        assertEquals(now + DAY, SettingsPrefs.getNextExpirationReminder());
        SettingsPrefs.setLong("next_expiration_reminder", 0);
        TrialExpiryFeature expired = new TrialExpiryFeature(now - DAY);
        // End already passed: again now + 4 days.
        assertEquals(now + 4 * DAY, SettingsPrefs.getNextExpirationReminder(), 1000);

        // getValue reads its Context and Container from this Properties object.
        Properties input = new Properties();
        input.put("Context", context);
        input.put("Container", new FrameLayout(context));
        expired.getValue(input); // not due yet
        assertNull(ShadowDialog.getLatestDialog());
        // Made due one millisecond ago, so getValue on a new feature now shows the UpgradeDialog.
        SettingsPrefs.setLong("next_expiration_reminder", now - 1);
        new TrialExpiryFeature(now - DAY).getValue(input);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        dialog.dismiss(); // the next reminder in 4 days
        ShadowLooper.idleMainLooper();
        // Measured from the clock after the dismissal, which is why the current time is read again
        // instead of using now.
        assertEquals(System.currentTimeMillis() + 4 * DAY, SettingsPrefs.getNextExpirationReminder(), 1000);
    }

    @Test
    public void featureTasksAnswer() {
        // With the trial running for a day, the feature queries below answer.
        setTrialEnd(System.currentTimeMillis() + DAY);
        Properties strip = new Properties();
        strip.put("Container", new FrameLayout(context));
        // ON_START_INPUT_TASK yields a TrialExpiryFeature.
        assertTrue(FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureProvider.class, strip)
                instanceof TrialExpiryFeature);
        Object decoration = FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, strip);
        assertTrue(decoration instanceof PerspexedCandidateFeature);
        // A second query returns the same decoration object, not a new one.
        assertSame(decoration, FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, strip));
        // Without a "Container" entry the decoration query answers null.
        assertNull(FeatureManager.getFeature(FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, new Properties()));
        assertNull(FeatureManager.getFeature(FeatureTask.ON_FIRST_LAUNCH_TASK, FeatureProvider.class, strip));
        // Asking for String.class instead of FeatureProvider.class answers null.
        assertNull(FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, String.class, strip));
        SettingsPrefs.enableSearch(); // the accepted special offer: no reminders
        // After enableSearch the start-of-input query answers the shared FeatureProvider.NONE
        // instead of a reminder feature.
        assertSame(FeatureProvider.NONE, FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureProvider.class, strip));
    }
}
