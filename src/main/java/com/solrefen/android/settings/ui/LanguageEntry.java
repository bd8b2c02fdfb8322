package com.solrefen.android.settings.ui;

import com.solrefen.android.ui.installation.LocaleItem;

import java.util.Locale;

/** One row of the Languages tab, taken from the language list of the installer. */
public final class LanguageEntry {
  public Locale locale;
  public boolean enabled;
  public boolean installed;
  public boolean availableInMarket;
  public boolean upcoming;
  public boolean fullySupported;

  LanguageEntry(LocaleItem item) {
    locale = item.locale;
    enabled = item.isPreferred;
    installed = item.hasVersion;
    availableInMarket = item.needsDownload;
    fullySupported = !item.isExcluded;
  }
}
