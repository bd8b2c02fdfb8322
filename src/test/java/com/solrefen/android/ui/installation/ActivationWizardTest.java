/*
 * Walks the activation wizard through its states by faking the input method manager and the
 * default keyboard setting, then sending windowFocusChanged(true) so the wizard shows the step for
 * the new state; the step shown is read as the id of the step animator's current view. The other
 * tests check the notification posted when the wizard is paused before finishing, and that the
 * tablet download screen starts a store page and closes.
 */
package com.solrefen.android.ui.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.solrefen.android.ViewIds;
import com.solrefen.tablet.TabletDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivationWizardTest {

    private static void enableKeyboard() {
        Context app = RuntimeEnvironment.getApplication();
        // Lists one enabled input method, the app's package with the LatinIME service class, so
        // the wizard sees the keyboard as enabled.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(app.getPackageName(),
                        "com.android.inputmethod.latin.LatinIME", "Keyboard", null)));
    }

    private static int currentStep(ActivationWizard wizard) {
        return wizard.getStepAnimator().getCurrentView().getId();
    }

    @Test
    public void stepsFollowTheActivationState() {
        ActivityController<ActivationWizard> controller = Robolectric.buildActivity(ActivationWizard.class).setup();
        ActivationWizard wizard = controller.get();
        // Each state change below is followed by a focus event, and the step is checked after it.
        controller.windowFocusChanged(true);
        assertEquals(ViewIds.enable_step, currentStep(wizard));
        // the tablet edition itself needs no tablet download step
        assertNull(wizard.findViewById(ViewIds.tablet_download_step));
        // A message containing WizardCreated must be logged under the tag checked here.
        assertTrue(ShadowLog.getLogsForTag("Flurry").stream().anyMatch(l -> l.msg.contains("WizardCreated")));

        wizard.findViewById(ViewIds.enable_button).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());

        enableKeyboard();
        controller.windowFocusChanged(true);
        assertEquals(ViewIds.select_step, currentStep(wizard));
        // The default passed is true, so this passes only if the Active extra is present and
        // false: enabled but not yet the default keyboard.
        assertEquals(false, shadowOf(wizard).getResultIntent().getBooleanExtra("Active", true));

        // Makes the app's LatinIME component the default input method.
        MainWindowTest.setDefaultKeyboard("com.solrefen.android.tablet/com.android.inputmethod.latin.LatinIME");
        controller.windowFocusChanged(true);
        assertEquals(ViewIds.finished_step, currentStep(wizard));
        // Here the default is false, so Active must be present and true.
        assertEquals(true, shadowOf(wizard).getResultIntent().getBooleanExtra("Active", false));

        // finish: the next button fades out, then the wizard closes
        View next = wizard.getNextButton();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // The test runs the fade itself: one transformation at time 0 starts it, and one a minute
        // later is past its end, which finishes the wizard.
        Animation fade = next.getAnimation();
        Transformation t = new Transformation();
        fade.getTransformation(0, t);
        fade.getTransformation(Duration.ofMinutes(1).toMillis(), t);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void leavingUnfinishedPostsAReminderThatOpensTheMenu() {
        ActivityController<ActivationWizard> controller = Robolectric.buildActivity(ActivationWizard.class).setup();
        // Pausing before the last step, then idling the main looper 10 seconds ahead, runs the
        // delayed posts that put up the reminder.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is posted under id 0.
        Notification reminder = shadowOf(manager).getNotification(0);
        assertEquals("A.I.type is not enabled yet", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(AItypeMainWindow.class.getName(), opens.getComponent().getClassName());
        // The content intent must be an immutable PendingIntent.
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
    }

    @Test
    public void tabletDownloadOffersTheStorePage() {
        TabletDownloadActivity screen = Robolectric.buildActivity(TabletDownloadActivity.class).setup().get();
        // The button is found by its text "Download now" through the helper in MainWindowTest.
        MainWindowTest.button(screen.findViewById(android.R.id.content), "Download now").performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The store intent names the package with the ".p" suffix, and the screen closes after
        // starting it.
        assertTrue(store.getDataString().startsWith("market://details?id=com.solrefen.android.tablet.p"));
        assertTrue(screen.isFinishing());
    }
}
