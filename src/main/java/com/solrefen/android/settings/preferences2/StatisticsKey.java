/*
 * Names eleven usage counters, each with a number and the preference key under which its count is
 * kept.
 */
package com.solrefen.android.settings.preferences2;

// preferenceKey is the persisted name, and renaming one loses the counts already stored under
// it.
public enum StatisticsKey
{
  /**
   * The ids run from 0 to 10 in declaration order, so each constant's id equals its ordinal.
   */
  TOTAL_CHARACTERS(0, "actual_chars"), 
  AUTO_CORRECTIONS_COUNT(1, "auto_correction_count"), 
  AUTO_CORRECTION_UNDO_COUNT(2, "auto_suggest_undone"), 
  BACKSPACE_COUNT(3, "backspace_count"), 
  USER_PICKED_SUGGESTION(4, "manual_suggest"), 
  KEYBOARD_SESSION_COUNT(5, "session_count"), 
  USER_TYPED_CHARACTERS(6, "typed_chars"), 
  WRONG_AUTOCORRECTION_OFFERD_AND_IGNORED_BY_USER(7, "not_in_dictionary"), 
  UNDO_COUNT(8, "undo_count"), 
  REDO_COUNT(9, "redo_count"), 
  TOTAL_WORDS(10, "typed_words_count");

  private final int id;
  final String preferenceKey;

  StatisticsKey(int id, String preferenceKey) {
    this.id = id;
    this.preferenceKey = preferenceKey;
  }

}
