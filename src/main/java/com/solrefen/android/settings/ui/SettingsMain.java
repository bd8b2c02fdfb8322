/*
 * Tabbed settings screen that hosts four settings activities, one per tab, and reports settings
 * entry and exit to the usage reporter as the activity starts and stops. onCreate builds the tabs
 * in a fixed order. Then, if the launching intent carries a "select_tab" extra, it switches to the
 * tab with that tag. The tags are the English titles passed to addTab, such as "Fun Factory", so a
 * caller must send one of those exact strings.
 */
package com.solrefen.android.settings.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.UsageReporter;

public class SettingsMain extends TabActivity {

  private TabHost tabHost;

  @Override
  protected void onStart() {
    super.onStart();
    UsageReporter.getInstance(this).logSettingsEntry(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    UsageReporter.getInstance(this);
    // The end of the settings visit is logged through a static call.
    UsageReporter.logSettingsEntryAndEnd(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.settingsMain);
    tabHost = (TabHost) findViewById(android.R.id.tabhost);
    tabHost.getTabWidget().setDividerDrawable(DrawableIds.tabDivider);
    addTab(new TextView(this), "Prediction and completion",
        DrawableIds.predictionIcon, PredictionSettings.class, getResources()
            .getString(StringIds.predictionSummary));
    addTab(new TextView(this), "Appearance and sound",
        DrawableIds.appearanceIcon, AppearenceSettings.class, getResources()
            .getString(StringIds.appearanceSummary));
    addTab(new TextView(this), "Fun Factory", DrawableIds.funFactoryIcon,
        FunFactorySettings.class, getResources().getString(
            StringIds.funFactorySummary));
    addTab(new TextView(this), "Languages", DrawableIds.languagesIcon,
        AItypeInputLanguageSelection.class, getResources().getString(
            StringIds.languagesSummary));
    // Selection runs only after all four tabs exist, since lookup by tag searches the tabs already
    // added. A tag that matches no tab leaves the current tab unchanged.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      String selectTag = extras.getString("select_tab");
      if (selectTag != null)
        tabHost.setCurrentTabByTag(selectTag);
    }

  }

  /**
   * Builds one tab from the shared indicator layout: an optional icon, a label set to the
   * localized description, and tabTag as the key used for selection. Each tab's content is a
   * separate activity launched from an intent for class c.
   */
  private void addTab(View tabView, String tabTag, int tabIcon, Class c,
      String tabDescription) {
    final View tabWithIndicator = LayoutInflater.from(tabHost.getContext())
        .inflate(LayoutIds.tabIndicator, null);
    final TextView tv = (TextView) tabWithIndicator
        .findViewById(ViewIds.tabLabel);
    // A zero icon id means no icon, so the layout's default image is left in place.
    if (tabIcon != 0) {
      ((ImageView) tabWithIndicator.findViewById(ViewIds.tabIcon))
          .setImageResource(tabIcon);
    }
    tv.setText(tabDescription);

    // The tab shows activity class c started by intent.
    TabHost.TabSpec spec = tabHost.newTabSpec(tabTag)
        .setIndicator(tabWithIndicator)
        .setContent(new Intent(this, c));
    tabHost.addTab(spec);
  }

}
