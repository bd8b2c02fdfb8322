/*
 * Builds one settings row for a language from a LanguageEntry. The constructor derives the native
 * display name, a label and a status summary, inflates the row once, and onCreateView hands back
 * that same view. If the language pack is offered in the store but not installed, it prepares a
 * store intent and wires the action button to a click listener; otherwise the button is hidden.
 * The checkbox starts from the entry's enabled flag, and isChecked reads the live checkbox rather
 * than that flag.
 */
package com.solrefen.android.settings.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.settings.ui.LanguageEntry;
import com.solrefen.android.settings.ui.AItypeInputLanguageSelection;
import com.solrefen.language.LanguageManager;

public class LanguagePreference extends Preference {

    /**
     * Enabled flag copied from the entry; it only seeds the checkbox.
     */
    private final boolean checked;

    private LinearLayout rootLayout;

    CheckBox checkBox;
    private TextView labelView;
    private TextView nameView;
    private TextView summaryView;
    private Button actionButton;
    private final String languageLabel;
    private final String languageName;
    private final StringBuilder summaryBuilder;

    /**
     * Store intent for installing the pack; null means no install action and a hidden action
     * button.
     */
    Intent marketIntent;

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public LanguagePreference(Context context, LanguageEntry entry) {
        super(context);

        checked = entry.enabled;
        // Uses the locale to name itself, so a German locale yields "Deutsch" rather than the
        // device language's word.
        languageName = entry.locale.getDisplayLanguage(entry.locale);
        languageLabel = AItypeInputLanguageSelection.getLanguageLabel(entry);
        summaryBuilder = new StringBuilder();

        // Exactly one status text is chosen, in priority order: English always gets its own text,
        // even if other flags are set; then installed, available in store, upcoming, and otherwise
        // unavailable.
        if ("en".equals(entry.locale.getLanguage())) {
            summaryBuilder.append(context.getResources().getString(StringIds.englishLanguageSummary));
        } else if (entry.installed) {
            // Produces, for example, "<installed text> (version: 3)", with the version looked up
            // from the installed pack.
            summaryBuilder.append(
                    new StringBuilder().append(context.getResources().getString(StringIds.languageInstalledSummary))
                            .append(" (version: ")
                            .append(InstalledPackages.getLanguagePackVersion(context, entry.locale.getLanguage()))
                            .append(")").toString());

        } else if (entry.availableInMarket) {
            summaryBuilder.append(context.getResources().getString(StringIds.languageAvailableSummary));
        } else if (entry.upcoming) {
            summaryBuilder.append(context.getResources().getString(StringIds.languageUpcomingSummary));
        } else {
            summaryBuilder.append(context.getResources().getString(StringIds.languageUnavailableSummary));
        }
        // Appended after whichever status was chosen, separated by a space.
        if (!entry.fullySupported) {
            summaryBuilder.append(" " + context.getResources().getString(StringIds.languageNotFullySupportedSuffix));
        }

        String packageSuffix = null;
        // The normalized language code becomes the suffix of the pack's package name used in both
        // intent URIs.
        if (entry.availableInMarket && !entry.installed) {
            packageSuffix = LanguageManager.normalizeLanguage(entry.locale.getLanguage());
            try {
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solrefen.android.lang."
                        + packageSuffix));
            } catch (Exception ex) {
                marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
                        .parse("http://play.google.com/store/apps/details?id=com.solrefen.android.lang." + packageSuffix));
            }
            // NEW_TASK lets the intent be started from a context that is not an Activity.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            marketIntent = null;
        }

        // Inflated without a parent, since onCreateView returns this view directly.
        rootLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                LayoutIds.inputselectionrowwithlang, null);
        checkBox = (CheckBox) rootLayout.findViewById(ViewIds.inputApplicableCheckBox);
        actionButton = (Button) rootLayout.findViewById(ViewIds.actionButton);
        nameView = (TextView) rootLayout.findViewById(ViewIds.langName);
        labelView = (TextView) rootLayout.findViewById(ViewIds.langLabel);
        summaryView = (TextView) rootLayout.findViewById(ViewIds.langSummary);
        checkBox.setChecked(checked);
        if (marketIntent != null) {
            actionButton.setOnClickListener(new LanguagePackClickListener(this, packageSuffix));
        } else {
            actionButton.setVisibility(View.GONE);
        }

        nameView.setText(languageName);
        labelView.setText(languageLabel);
        summaryView.setText(summaryBuilder);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Returns the single row built in the constructor instead of inflating a new one, so
        // checkbox state lives on this view.
        return rootLayout;
    }
}
