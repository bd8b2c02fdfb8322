/*
 * Robolectric tests for the AItypeMainWindow activity. Whether the activity starts
 * ActivationWizard depends on the default input method stored in the secure settings.
 * setDefaultKeyboard writes that setting, so a test must call it before buildActivity to count as
 * activated. button finds a menu button by its visible text, and each test reads what the activity
 * started, or the dialog it showed, through Robolectric's shadows.
 */
package com.solrefen.android.ui.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.ui.AItypeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /**
     * Stores id as the system's default input method. The tests pass the tablet package's LatinIME
     * component so the activity finds its keyboard chosen.
     */
    static void setDefaultKeyboard(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    /**
     * Depth-first search from root for the first Button whose text equals text exactly. It returns
     * null when none matches, so a renamed button fails later at performClick with a
     * NullPointerException.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText()))
            return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }

    @Test
    public void opensWizardWhileNotActivatedAndClosesOnInactiveResult() {
        // No default keyboard is set in this test, so running setup() through resume makes the
        // activity start the wizard for a result.
        AItypeMainWindow menu = Robolectric.buildActivity(AItypeMainWindow.class).setup().get();
        ShadowActivity.IntentForResult wizard = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivationWizard.class.getName(), wizard.intent.getComponent().getClassName());

        // Both results carry RESULT_CANCELED and differ only in the Active extra, so the activity
        // decides from that extra: true keeps it open, false finishes it.
        shadowOf(menu).receiveResult(wizard.intent, Activity.RESULT_CANCELED, new Intent().putExtra("Active", true));
        assertFalse(menu.isFinishing());
        shadowOf(menu).receiveResult(wizard.intent, Activity.RESULT_CANCELED, new Intent().putExtra("Active", false));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void activatedKeyboardOpensNoWizard() {
        setDefaultKeyboard("com.solrefen.android.tablet/com.android.inputmethod.latin.LatinIME");
        AItypeMainWindow menu = Robolectric.buildActivity(AItypeMainWindow.class).setup().get();
        // getNextStartedActivity is null when nothing was started, so no wizard was opened.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        setDefaultKeyboard("com.solrefen.android.tablet/com.android.inputmethod.latin.LatinIME");
        AItypeMainWindow menu = Robolectric.buildActivity(AItypeMainWindow.class).setup().get();
        View root = menu.findViewById(android.R.id.content);
        // Each row pairs a button's text with the class its click must start. The loop consumes
        // exactly one started intent per click, in row order.
        String[][] expected = { { "Languages", LanguageSelectionActivity.class.getName() },
                { "Settings", SettingsMain.class.getName() }, { "Help", AItypeDialog.class.getName() } };
        for (String[] row : expected) {
            button(root, row[0]).performClick();
            assertEquals(row[1], shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        button(root, "Send feedback").performClick();
        // Feedback is sent through a chooser, and the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());

        // auto-text is licensed only: the stand-in licence refuses, so the menu explains instead
        button(root, "Auto-text").performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Robolectric records dialogs as they are shown, so the latest one is the one this click
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Auto-text unavailable", shadowOf(dialog).getTitle().toString());
    }
}
