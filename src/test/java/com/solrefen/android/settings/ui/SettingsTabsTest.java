/*
 * Drives the settings screens under Robolectric along the path a user takes. A button in
 * SettingsTabsDialog records a start of SettingsMain, whose current tab spec holds the intent for
 * the tab's preference activity, and the test then builds that activity and clicks through it.
 * Each test checks that a click lands in the static SettingsPrefs store (suggestions, sound,
 * layout, key colours, chosen languages) or raises the expected dialog or activity. setUp
 * re-creates that store before every test so no value carries over. The helpers click rows by
 * preference key or confirm the latest alert, idling the main looper so posted work finishes
 * before the assertions.
 */
package com.solrefen.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences.ColorPickerPanelView;
import com.solrefen.android.settings.preferences.LanguagePreference;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.installation.AItypeMainWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {
    /**
     * The application's shadow records each started activity, and getNextStartedActivity hands
     * them out one at a time in start order; openTab and several tests rely on that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Releasing first drops whatever an earlier test stored; init then binds the store to this
        // test's application.
        SettingsPrefs.release();
        SettingsPrefs.init(app);
    }

    /** Opens the tab as the keyboard's settings dialog does: button, SettingsMain, the tab's activity. */
    private <T extends Activity> ActivityController<T> openTab(int button, Class<T> type) {
        // The click on the button does not run SettingsMain; it only records its intent on the
        // application's shadow, so the next line builds SettingsMain from that intent.
        SettingsTabsDialog dialog = new SettingsTabsDialog(app, 0, Locale.US);
        dialog.show();
        dialog.findViewById(button).performClick();
        // setup runs the whole create-start-resume sequence, so the TabHost already holds its tab
        // specs when it is read.
        SettingsMain main = Robolectric.buildActivity(SettingsMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // A tab's content is an intent, not a view, so the assert checks the intended activity
        // class before that activity is built from the same intent with the same extras.
        Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(type.getName(), tab.getComponent().getClassName());
        return Robolectric.buildActivity(type, tab).setup();
    }

    /**
     * Matches by identity: the adapter item must be the very Preference object that findPreference
     * returns for the key. It clicks that position and idles the looper so work posted by the
     * click runs. A key with no row fails the test, with the key as its message.
     */
    private static void click(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key)) {
                // No row view is passed; the position is given as both the position and the id.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(key);
    }

    /**
     * Presses the positive button of the most recent alert dialog and idles the looper so its
     * handler and anything it posts finish; with no alert shown, the call throws instead.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String title(AlertDialog dialog) {
        // The title is read through the shadow, since AlertDialog has no public getter for it.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void mainMenuOpensTheFourTabs() {
        // openSettings(null) only records a SettingsMain start, which the next line turns into a
        // running activity.
        Robolectric.buildActivity(AItypeMainWindow.class).create().get().openSettings(null);
        SettingsMain main = Robolectric.buildActivity(SettingsMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The order is the tab order: entry i must be the activity behind tab i, since each pass
        // selects tab i before reading the current spec.
        Class<?>[] screens = {PredictionSettings.class, AppearenceSettings.class, FunFactorySettings.class,
                AItypeInputLanguageSelection.class};
        for (int i = 0; i < screens.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(screens[i].getName(),
                    shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void predictionTabTurnsSuggestionsOffAndRefusesAutoText() {
        PredictionSettings tab = openTab(ViewIds.predictionButton, PredictionSettings.class).get();
        // One click turns suggestions off, and the second assert shows auto-complete goes off with
        // them.
        click(tab, "show_suggestions");
        assertFalse(SettingsPrefs.isShowSuggestions());
        assertFalse(SettingsPrefs.isAutoCompleteEnabled());
        click(tab, "auto_text");
        // The auto text row answers with a dialog titled autoTextTitle, and the null check shows
        // it started no activity.
        assertEquals(app.getString(StringIds.autoTextTitle), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // a word learned in an earlier run is forgotten, with no keyboard running
        app.getSharedPreferences("sdk_user_model", 0).edit().putInt("zorblax", 2).commit();
        click(tab, "reset_prediction");
        // Confirming the reset leaves a second dialog titled resetPredictionTitle and an empty
        // store.
        confirm();
        assertEquals(app.getString(StringIds.resetPredictionTitle), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(app.getSharedPreferences("sdk_user_model", 0).getAll().isEmpty());
    }

    @Test
    public void appearanceTabTurnsSoundOffAndPicksTheTheme() {
        AppearenceSettings tab = openTab(ViewIds.appearanceButton, AppearenceSettings.class).get();
        click(tab, "sound_on");
        assertFalse(SettingsPrefs.isSoundOn());
        // The layout row starts ThemeGallery instead of opening a dialog, so the gallery is built
        // from the recorded intent.
        click(tab, "pref_keyboard_layout_20100902");
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeGallery.class.getName(), gallery.getComponent().getClassName());
        ThemeGallery themes = Robolectric.buildActivity(ThemeGallery.class, gallery).setup().get();
        // Choosing position 1 stores layout 1 and makes the gallery finish itself.
        themes.onItemClick(themes.galleryView, null, 1, 1);
        assertEquals(1, SettingsPrefs.getKeyboardLayout());
        assertTrue(themes.isFinishing());
    }

    /** Opens the colour picker of the key, touches its lower left corner and returns the dialog. */
    private static Dialog pickColour(FunFactorySettings tab, String key) {
        click(tab, key);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Down time and event time are both now, so the event reads as a fresh press;
        // dispatchTouchEvent sends it through the view's normal touch handling at x 0, y 1000.
        long now = SystemClock.uptimeMillis();
        picker.findViewById(ViewIds.colorPickerView)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        return picker;
    }

    private int keyTextColour() {
        // Reads the current key text colour from the map built over SettingsPrefs and the app's
        // resources; the cast unboxes, so a map without this key would throw NullPointerException.
        return (Integer) SettingsPrefs.getColorMap(app.getResources()).get("key_text_color");
    }

    @Test
    public void funFactoryTabPicksAColourAndResetRestoresIt() {
        FunFactorySettings tab = openTab(ViewIds.funFactoryButton, FunFactorySettings.class).get();
        int defaultColour = keyTextColour();
        Dialog picker = pickColour(tab, "key_text_color");
        int picked = ((ColorPickerPanelView) picker.findViewById(ViewIds.colorPanel)).getColor();
        // The touch must give a colour other than the default, or the later asserts could not tell
        // a pick from a reset.
        assertNotEquals(defaultColour, picked);
        // The pick is stored while the dialog is still open, which is why Cancel must put the
        // default back, as the next assert checks.
        assertEquals(picked, keyTextColour());
        picker.findViewById(ViewIds.cancelButton).performClick();
        assertEquals(defaultColour, keyTextColour());

        // The same touch followed by OK keeps the colour; then reset_colors, once confirmed,
        // brings the default back.
        pickColour(tab, "key_text_color").findViewById(ViewIds.okButton).performClick();
        assertEquals(picked, keyTextColour());
        click(tab, "reset_colors");
        confirm();
        assertEquals(defaultColour, keyTextColour());
    }

    @Test
    public void languagesTabSavesTheCheckedLanguages() {
        // The controller is kept, not just the activity, so the test can pause it after checking
        // the boxes.
        ActivityController<AItypeInputLanguageSelection> controller =
                openTab(ViewIds.languagesButton, AItypeInputLanguageSelection.class);
        AItypeInputLanguageSelection tab = controller.get();
        ListView list = tab.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only LanguagePreference rows have the checkbox; every other row is skipped.
            if (row instanceof LanguagePreference) {
                ((CheckBox) ((LanguagePreference) row).getView(null, list).findViewById(ViewIds.inputApplicableCheckBox))
                        .setChecked(true);
            }
        }
        // The checked languages are saved on pause, so the assert on "fr" relies on this call
        // coming first.
        controller.pause();
        assertTrue(SettingsPrefs.getSelectedLanguages().contains("fr"));
    }
}
