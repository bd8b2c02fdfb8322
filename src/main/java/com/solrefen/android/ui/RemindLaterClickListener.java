/*
 * Handles the rating prompt's remind-later button. It resets launch_count to 0, dismisses the
 * dialog and logs the choice.
 */
package com.solrefen.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;

import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

final class RemindLaterClickListener implements View.OnClickListener {
    private final SharedPreferences preferences;
    private final Dialog dialog;
    private final Context context;

    RemindLaterClickListener(SharedPreferences preferences, Dialog dialog, Context context) {
        this.preferences = preferences;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") View v) {
        Editor editor = preferences.edit();
        // Only the counter is reset. dontshowagain is left untouched, unlike in the decline and
        // rate handlers.
        editor.putLong("launch_count", 0L);
        SettingsPrefs.applyEditor(editor);
        dialog.dismiss();
        UsageReporter.getInstance(context);
        UsageReporter.logRatingDialog(context, "Remind me later");
    }
}
