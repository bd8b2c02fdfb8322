/*
 * Four choices for reading words aloud, each carrying its display caption; the last limits reading
 * to auto-corrections.
 */
package com.solrefen.android.settings.preferences2;

public enum ReadWordsMode
{
  AUTOMATIC("Automatic"), ALWAYS_READ("Always read"), NEVER_READ("Never read"), CORRECTION_ONLY("Auto-corrections only");

  private final String caption;

  ReadWordsMode(String caption) { this.caption = caption; }

  public String getValue() {
    return caption;
  }
}
