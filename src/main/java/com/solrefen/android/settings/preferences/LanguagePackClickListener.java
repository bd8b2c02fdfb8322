package com.solrefen.android.settings.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of a language pack. Without a store app the web store page of the same
 * package is opened.
 */
final class LanguagePackClickListener implements View.OnClickListener {
    final LanguagePreference preference;
    private final String packageSuffix;

    LanguagePackClickListener(LanguagePreference preference, String packageSuffix) {
        this.preference = preference;
        this.packageSuffix = packageSuffix;
    }

    public final void onClick(View v) {
        try {
            preference.getContext().startActivity(preference.marketIntent);
        } catch (ActivityNotFoundException e) {
            preference.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=com.solrefen.android.lang." + packageSuffix))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
