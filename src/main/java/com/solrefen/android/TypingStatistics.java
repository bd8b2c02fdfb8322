/*
 * Keeps typing counters keyed by StatisticsKey in one static map, loaded from and saved to
 * SettingsPrefs. The record methods bump counters through increment, which expects every key to be
 * present, as after loadCounters.
 */
package com.solrefen.android;

import android.content.Context;

import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.settings.preferences2.StatisticsKey;

import java.util.HashMap;

public final class TypingStatistics
{
    
    private static HashMap counters = new HashMap(StatisticsKey.values().length);

    public static void loadCounters(Context context)
    {
        SettingsPrefs.init(context);
        // Clears the old map before replacing it, so a map taken earlier from getCounters ends up
        // empty and detached.
        counters.clear();
        counters = SettingsPrefs.getStatisticsMap();
    }

    public static void saveCounters(Context context)
    {
        // Re-initialize the preferences only when a context is available
        if (context != null)
            SettingsPrefs.init(context);
        SettingsPrefs.setStatisticsMap(counters);
    }

    public static HashMap getCounters()
    {
        // Returns the live map, not a copy; changes made through it are what saveCounters writes.
        return counters;
    }

    private static void increment(StatisticsKey key)
    {
        // A missing key makes get return null and the unboxing throw NullPointerException.
        final int val  = ((Integer)counters.get(key)).intValue();
        counters.put(key, val + 1);
    }
    

    public static void recordKeyboardSession()
    {
        increment(StatisticsKey.KEYBOARD_SESSION_COUNT);
    }

    public static void recordTyping()
    {
        increment(StatisticsKey.USER_TYPED_CHARACTERS);
        increment(StatisticsKey.TOTAL_CHARACTERS);
    }
    
    public static void recordBackspace()
    {
        increment(StatisticsKey.BACKSPACE_COUNT);
    }
    
    public static void recordAutoCorrection(CharSequence given, CharSequence picked)
    {
        // Counts only when the picked word differs; given must be non-null.
        if (!given.equals(picked))
            increment(StatisticsKey.AUTO_CORRECTIONS_COUNT);
    }

    public static void recordWordPick(CharSequence given, CharSequence picked)
    {
        // An unchanged pick counts as an ignored offer. Otherwise TOTAL_CHARACTERS changes by the
        // picked length minus the given length, with null or empty given counted as 0; e.g. "th"
        // to "there" adds 3 and "teh" to "the" adds 0.
        if(given != null && picked != null && given.equals(picked)){
            increment(StatisticsKey.WRONG_AUTOCORRECTION_OFFERD_AND_IGNORED_BY_USER);
        }else{
            increment(StatisticsKey.USER_PICKED_SUGGESTION);
            increment(StatisticsKey.TOTAL_WORDS);
            int len = 0;
            if(given != null && given.length() > 0) len = given.length();
            final int diff = picked.length() - len;
            final int val  = ((Integer)counters.get(StatisticsKey.TOTAL_CHARACTERS)).intValue();
            counters.put(StatisticsKey.TOTAL_CHARACTERS, val + diff);
        }
    }
    
    public static void recordAutoCorrectionUndo()
    {
        increment(StatisticsKey.AUTO_CORRECTION_UNDO_COUNT);
    }
    
    public static void recordWord()
    {
        increment(StatisticsKey.TOTAL_WORDS);
    }
    
    public static void recordUndo()
    {
        increment(StatisticsKey.UNDO_COUNT);
    }
    
    public static void recordRedo()
    {
        increment(StatisticsKey.REDO_COUNT);
    }
}
