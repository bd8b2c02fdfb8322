/*
 * Handles the rating prompt's decline button. It stores dontshowagain as true through
 * SettingsPrefs.applyEditor, dismisses the dialog and logs the choice with UsageReporter.
 */
package com.solrefen.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

final class NoThanksClickListener implements View.OnClickListener {
    private final SharedPreferences preferences;
    private final Dialog dialog;
    private final Context context;

    NoThanksClickListener(SharedPreferences preferences, Dialog dialog, Context context) {
        this.preferences = preferences;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") View v) {
        // This sets a lasting flag, unlike the remind-later handler, which only resets
        // launch_count.
        Editor editor = preferences.edit();
        editor.putBoolean("dontshowagain", true);
        SettingsPrefs.applyEditor(editor);
        dialog.dismiss();
        UsageReporter.getInstance(context);
        UsageReporter.logRatingDialog(context, "No, thanks");
    }
}
