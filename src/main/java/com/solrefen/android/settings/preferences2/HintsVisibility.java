/*
 * Three choices for showing key hints, each carrying the caption that getValue returns.
 */
package com.solrefen.android.settings.preferences2;

public enum HintsVisibility
{
  AUTOMATIC("Automatic"), ALWAYS_SHOW("Always show"), ALWAYS_HIDE("Always hide");

  private final String caption;

  HintsVisibility(String caption) { this.caption = caption; }

  public String getValue() {
    return caption;
  }
}
