/*
 * Handles the rating prompt's rate button by opening the store listing for packageName. It tries
 * the market URI scheme first, then the store's web page if that fails, and shows a toast if both
 * fail. Afterwards, whatever the outcome, the dialog is dismissed, dontshowagain is stored as true
 * and the choice is logged.
 */
package com.solrefen.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

final class RateClickListener implements View.OnClickListener {
    private final String packageName;
    private final Context context;
    private final Dialog dialog;
    private final SharedPreferences preferences;

    RateClickListener(String packageName, Context context, Dialog dialog, SharedPreferences preferences) {
        this.packageName = packageName;
        this.context = context;
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") View v) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK is needed because context may not be an Activity, and the platform requires
            // this flag when starting an activity from any other context.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        }
        catch (Exception firstException) {
            try {
                // Reached only when the first startActivity threw, for example when no activity
                // handles the market scheme.
                Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            }
            catch (Exception finalException) {
                Toast.makeText(context, "Google play is not available", Toast.LENGTH_LONG).show();
            }
        }
        // Runs after every branch, so the flag is stored even when no store could be opened.
        dialog.dismiss();
        Editor editor = preferences.edit();
        editor.putBoolean("dontshowagain", true);
        SettingsPrefs.applyEditor(editor);
        UsageReporter.getInstance(context);
        UsageReporter.logRatingDialog(context, "Rate");
    }
}
