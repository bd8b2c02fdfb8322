package com.solrefen.android.settings.preferences2;

// Constant order must match the stored digit indexes that SettingsPrefs.getKeyCapsMode reads, so
// reordering changes saved settings.
public enum CapsMode
{
  CAPS_MODE_AUTOMATIC("Automatic"), 
  CAPS_MODE_ALLWAYS_UPPER("Always upper-case"), 
  CAPS_MODE_ALLWAYS_LOWER("Always lower-case");

  private final String caption;

  CapsMode(String caption) { this.caption = caption; }

  public String getValue() {
    return caption;
  }
}
