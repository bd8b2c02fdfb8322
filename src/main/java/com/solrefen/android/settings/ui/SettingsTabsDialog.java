/*
 * Dialog listing one button per settings tab plus a close button, with labels read in the
 * requested locale. onCreate temporarily switches the context's resource configuration to that
 * locale while the labels are read, then restores the previous locale. Each button listener is
 * given this dialog. openTab dismisses the dialog and starts the tabbed settings activity, passing
 * the chosen tab name as the "select_tab" extra. cancel records the cancellation so that
 * isCancelled can report it.
 */
package com.solrefen.android.settings.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;

import com.solrefen.android.LayoutIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;

import java.util.Locale;

/**
 * Dialog with buttons that open the AItype settings tabs, shown in the given
 * locale.
 */
public final class SettingsTabsDialog extends Dialog {

  /**
   * Locale for the button labels; null keeps whatever locale the resources already use.
   */
  private Locale locale;
  /**
   * Set only in cancel, so a dialog closed through dismiss alone reports false.
   */
  private boolean cancelled;

  public SettingsTabsDialog(Context context, int theme, Locale locale) {
    super(context, theme);
    this.locale = locale;
  }

  @Override
  public final void cancel() {
    cancelled = true;
    super.cancel();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    ScrollView tabsView = (ScrollView) getLayoutInflater().inflate(LayoutIds.tabsDialog, null);
    Resources r = getContext().getResources();
    Configuration configuration = r.getConfiguration();
    // The original locale is saved so the shared resources can be switched back once every label
    // has been read. Otherwise the override would stay in effect for other users of the same
    // resources.
    Locale oldLocale = configuration.locale;
    if (locale != null) {
      configuration.locale = locale;
      r.updateConfiguration(configuration, r.getDisplayMetrics());
    }
    Button button = (Button) tabsView.findViewById(ViewIds.predictionButton);
    button.setText(r.getString(StringIds.predictionLabel));
    button.setOnClickListener(new PredictionTabClickListener(this));

    button = (Button) tabsView.findViewById(ViewIds.appearanceButton);
    button.setText(r.getString(StringIds.appearanceLabel));

    button.setOnClickListener(new AppearanceTabClickListener(this));

    button = (Button) tabsView.findViewById(ViewIds.funFactoryButton);
    button.setText(r.getString(StringIds.funFactoryLabel));
    button.setOnClickListener(new FunFactoryTabClickListener(this));

    button = (Button) tabsView.findViewById(ViewIds.languagesButton);
    button.setText(r.getString(StringIds.languagesLabel));
    button.setOnClickListener(new LanguagesTabClickListener(this));

    button = (Button) tabsView.findViewById(ViewIds.closeButton);
    button.setText(r.getString(StringIds.closeLabel));
    button.setOnClickListener(new CloseClickListener(this));
    setContentView(tabsView);
    // Restores the locale only when it was replaced, and only after every getString call above has
    // run.
    if (locale != null) {
      configuration.locale = oldLocale;
      r.updateConfiguration(configuration, r.getDisplayMetrics());
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is required because the dialog's context may not be an activity.
   * tabName should equal a tag given in SettingsMain.addTab, for example "Languages", for the tab
   * switch to take effect.
   */
  protected final void openTab(String tabName) {
    dismiss();
    Intent intent = new Intent();
    intent.setClass(getContext(), SettingsMain.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("select_tab", tabName);
    getContext().startActivity(intent);
  }

  public final boolean isCancelled() {
    return cancelled;
  }

}
