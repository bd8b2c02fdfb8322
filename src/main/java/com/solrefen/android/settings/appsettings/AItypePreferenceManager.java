/*
 * Static access layer over one SharedPreferences file named after the package plus "_preferences",
 * holding keyboard settings, counters and flags. init must run before most methods, since they use
 * the preferences and resources fields directly, and release clears those fields so that a later
 * init opens them again. Getters read typed values whose defaults come from app resources, often
 * turning stored percentages or strings into factors, enums or arrays. Most setters write one key
 * through commitEditor, which uses apply where the platform has it and commit otherwise.
 * applyKeyboardSettings reads many of these getters in one pass and pushes the results into the
 * input method service and an optional keyboard config.
 */
package com.solrefen.android.settings.appsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.R;
import com.solrefen.api.ClientInfo;
import com.solrefen.tablet.KeyboardMode;
import com.solrefen.android.settings.preferences2.CapsMode;
import com.solrefen.android.settings.preferences2.HintsVisibility;
import com.solrefen.android.settings.preferences2.Orientation;
import com.solrefen.android.settings.preferences2.ReadWordsMode;
import com.solrefen.android.settings.preferences2.StatisticsKey;
import com.android.inputmethod.latin.LatinIME;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.KeyboardConfig;
import unnamed.InputLanguageSet;
import unnamed.SecureSettings;
import unnamed.SharedPreferenceListener;
import unnamed.VoiceInputSupport;

/**
 * The lint suppression covers the toLowerCase calls below that are made without an explicit
 * Locale, in the language and locale-list helpers.
 */
@SuppressLint({ "DefaultLocale" })
public final class AItypePreferenceManager
{
  // Used by nearly every method here. It is null until init and again after release, so most
  // methods throw NullPointerException outside that window. Only getKeyboardLayout,
  // getPreferenceValue, clearNonEssentialPreferences, handlePackageEvent and release check it for
  // null.
  private static SharedPreferences preferences;
  // Created by init together with preferences. setLatinIme hands it the service, and release
  // unregisters it from preferences before dropping it.
  private static SharedPreferenceListener listener;
  // Supplies the default values for most getters. It is set and cleared together with preferences.
  private static Resources resources;
  // Written only by setLatinIme and release. setLatinIme also copies it into listener.
  private static LatinIME latinIme;
  // These are resource ids, not stored values. getKeyHintVisibility and getReadWordsMode resolve
  // them to strings at call time and compare the stored string against those strings.
  public static final int showModeAutomatic = R.string.show_mode_auto;
  public static final int showModeAlwaysShow = R.string.show_mode_always_show;
  public static final int readWordsAutomatic = R.string.word_reader_auto;
  public static final int readWordsAlways = R.string.word_reader_always;
  public static final int readWordsCorrections = R.string.word_reader_corrections;
  // Looked up once when the class loads. It is null when Editor has no public no-argument apply,
  // and then commitEditor always uses commit.
  private static final Method applyMethod = findApplyMethod();
  // clearNonEssentialPreferences keeps these keys and removes every other key. Two of the names
  // come from ClientInfo.StoredParameter.
  private static final Set<String> preservedKeys = new HashSet(Arrays.asList(new String[] { "apply_color_mask", "pixeling_factor", "only_when_transparent", "always", "last_tutorial_launch", "first_launched", "is_dictionary_installed", "pixeling_factor", "next_expiration_reminder", "ServerManagedPolicy", ClientInfo.StoredParameter.CURRENT_AITYPE_VERSION.name, ClientInfo.StoredParameter.UNIQUE_ID.name }));

  public static int getCompatMode()
  {
    // Returns 2 when the key has never been written.
    return preferences.getInt("mshhygb", 2);
  }

  public static void init(Context paramContext)
  {
    // Later calls do nothing until release sets preferences back to null, so the Context passed
    // first decides the file and the resources.
    if (AItypePreferenceManager.preferences == null) {
      // Mode 0 is Context.MODE_PRIVATE.
      AItypePreferenceManager.preferences = paramContext.getSharedPreferences(paramContext.getPackageName() + "_preferences", 0);
      AItypePreferenceManager.listener = new SharedPreferenceListener(paramContext, AItypePreferenceManager.preferences);
      AItypePreferenceManager.resources = paramContext.getResources();
    }
  }

  public static SharedPreferences getPreferences() {
    return AItypePreferenceManager.preferences;
  }

  // Each save helper opens its own editor for a single key, so several saves in a row mean several
  // separate apply or commit calls rather than one batch.
  public static void saveLong(String paramString, long value) {
    commitEditor(preferences.edit().putLong(paramString, value));
  }

  private static void saveBoolean(String paramString, boolean paramBoolean) {
    commitEditor(preferences.edit().putBoolean(paramString, paramBoolean));
  }

  public static void saveInt(String paramString, int paramInt) {
    commitEditor(preferences.edit().putInt(paramString, paramInt));
  }

  public static void saveString(String paramString1, String paramString2) {
    commitEditor(preferences.edit().putString(paramString1, paramString2));
  }

  public static long getPixelingFactor() {
    return preferences.getLong("pixeling_factor", 0L);
  }

  public static boolean isNotificationDialogOn() {
    return preferences.getBoolean("notification_dialog", false);
  }

  public static String getKeyboardBackgroundDrawable()
  {
    return preferences.getString("keyboard_background_drawable", null);
  }

  // Example: a stored "EN,Fr" gives {"en","fr"}, lowercased in place in the split array.
  // readStringArray never returns null, so an unset or empty key gives an empty array that passes
  // straight through.
  public static String[] getSelectedLanguagesLowerCase() {
    String[] arrayOfString = readStringArray("selected_languages");
    if (arrayOfString != null) {
      for (int i = 0; i < arrayOfString.length; i++) {
        String str = arrayOfString[i];
        arrayOfString[i] = str.toLowerCase();
      }
    }
    return arrayOfString;
  }

  public static int getKeyboardLayout() {
    // resources is unset whenever preferences is, so this returns 0, the default layout.
    if (preferences == null) {
      return 0;
    }
    // The layout id is stored as a decimal string, the form setKeyboardLayout writes. The resource
    // default is a string too and is parsed the same way.
    return Integer.valueOf(preferences.getString("pref_keyboard_layout_20100902", resources.getString(R.string.config_default_layout_id)));
  }

  public static int getCandidatesCharSizeFactor()
  {
    return preferences.getInt("candidates_char_size_factor", resources.getInteger(R.integer.config_candidates_text_size));
  }

  public static String getSelectedLanguages()
  {
    return preferences.getString("selected_languages", null);
  }

  public static String getInputLanguage()
  {
    return preferences.getString("input_language", null);
  }

  public static double getTopRowHeightFactor()
  {
    // The value is stored as a whole percentage. For example, 85 gives 0.85.
    return preferences.getInt("top_row_height", resources.getInteger(R.integer.config_top_row_resize_factor)) * 1.0D / 100.0D;
  }

  public static CapsMode getCapitalizationMode()
  {
    String str = preferences.getString("key_caps_mode", resources.getString(R.string.config_key_caps_mode));
    // The stored value is an ordinal of CapsMode written as a decimal string. A
    // non-digit start or an out-of-range index falls back to automatic: "1" gives
    // CAPS_MODE_ALLWAYS_UPPER, and "7" gives CAPS_MODE_AUTOMATIC.
    if ((str == null) || (!Character.isDigit(str.charAt(0)))) {
      return CapsMode.CAPS_MODE_AUTOMATIC;
    }
    int i = Integer.valueOf(str).intValue();
    return i < CapsMode.values().length ? CapsMode.values()[i] : CapsMode.CAPS_MODE_AUTOMATIC;
  }

  public static float getKeyCharSizeFactor() {
    return preferences.getInt("key_char_size_factor", resources.getInteger(R.integer.config_key_character_size_factor)) * 1.0F / 100.0F;
  }

  public static boolean isCustomAllLayouts() {
    return preferences.getBoolean("custom_all_layouts", resources.getBoolean(R.bool.config_always_use_custom_colors));
  }

  // Each map key equals its preference key. Defaults come from the Resources passed in, not the
  // shared resources field, so the caller chooses where the fallback colors come from. Both
  // hint-text entries share one default color.
  public static HashMap<String, Integer> getCustomColors(Resources paramResources) { HashMap localHashMap = new HashMap();
    localHashMap.put("keyboard_background_color", Integer.valueOf(preferences.getInt("keyboard_background_color", paramResources.getColor(R.color.defualt_keyboard_background_color))));
    localHashMap.put("key_background_color", Integer.valueOf(preferences.getInt("key_background_color", paramResources.getColor(R.color.defualt_key_background_color))));
    localHashMap.put("modifier_key_background_color", Integer.valueOf(preferences.getInt("modifier_key_background_color", paramResources.getColor(R.color.defualt_modifier_background_color))));
    localHashMap.put("spacebar_background_color", Integer.valueOf(preferences.getInt("spacebar_background_color", paramResources.getColor(R.color.defualt_spacebar_background_color))));
    localHashMap.put("shift_on_background_color", Integer.valueOf(preferences.getInt("shift_on_background_color", paramResources.getColor(R.color.defualt_shift_on_background_color))));
    localHashMap.put("spacebar_correction_color", Integer.valueOf(preferences.getInt("spacebar_correction_color", paramResources.getColor(R.color.defualt_correction_led_color))));
    localHashMap.put("switcher_background_color", Integer.valueOf(preferences.getInt("switcher_background_color", paramResources.getColor(R.color.defualt_switcher_background_color))));
    localHashMap.put("key_text_color", Integer.valueOf(preferences.getInt("key_text_color", paramResources.getColor(R.color.defualt_key_text_color))));
    localHashMap.put("key_hint_text_color", Integer.valueOf(preferences.getInt("key_hint_text_color", paramResources.getColor(R.color.defualt_hint_text_color))));
    localHashMap.put("switcher_key_hint_text_color", Integer.valueOf(preferences.getInt("switcher_key_hint_text_color", paramResources.getColor(R.color.defualt_hint_text_color))));
    localHashMap.put("candidate_normal_color", Integer.valueOf(preferences.getInt("candidate_normal_color", paramResources.getColor(R.color.defualt_candidate_normal_color))));
    localHashMap.put("candidate_recommended_color", Integer.valueOf(preferences.getInt("candidate_recommended_color", paramResources.getColor(R.color.defualt_candidate_recommended_color))));
    localHashMap.put("candidate_other_color", Integer.valueOf(preferences.getInt("candidate_other_color", paramResources.getColor(R.color.defualt_candidate_other_color))));
    return localHashMap; }

  public static int getLongClickDuration(Resources paramResources) {
    // Returns the stored value, or the long-press timeout integer from the passed Resources when
    // the key is unset.
    return Integer.valueOf(preferences.getInt("custom_long_click_duration", paramResources.getInteger(R.integer.config_long_press_key_timeout))).intValue();
  }

  public static HashMap<StatisticsKey, Integer> getKeyboardStatistics()
  {
    // Holds one entry per StatisticsKey, each defaulting to 0, so the map always has a full set of
    // keys.
    HashMap localHashMap = new HashMap(StatisticsKey.values().length);
    for (StatisticsKey localKeyboardStatistics : StatisticsKey.values()) {
      localHashMap.put(localKeyboardStatistics, Integer.valueOf(preferences.getInt(localKeyboardStatistics.preferenceKey, 0)));
    }
    return localHashMap;
  }

  public static void saveKeyboardStatistics(HashMap<StatisticsKey, Integer> paramHashMap)
  {
    // Writes only the keys present in the map, all through one editor and one commitEditor call. A
    // null value in the map throws at intValue.
    SharedPreferences.Editor localEditor = preferences.edit();
    for (StatisticsKey localKeyboardStatistics : paramHashMap.keySet()) {
      Integer localInteger = (Integer)paramHashMap.get(localKeyboardStatistics);
      localEditor = localEditor.putInt(localKeyboardStatistics.preferenceKey, localInteger.intValue());
    }
    commitEditor(localEditor);
  }

  public static HintsVisibility getKeyHintVisibility(Resources paramResources) {
    // An unset key falls back to the automatic string and so yields AUTOMATIC. Any stored string
    // that matches neither resolved string yields ALWAYS_HIDE.
    String str = preferences.getString("key_hint_visibility", paramResources.getString(showModeAutomatic));
    if (str.equals(paramResources.getString(showModeAutomatic))) {
      return HintsVisibility.AUTOMATIC;
    }
    if (str.equals(paramResources.getString(showModeAlwaysShow))) {
      return HintsVisibility.ALWAYS_SHOW;
    }
    return HintsVisibility.ALWAYS_HIDE;
  }

  // Returns "" for an unset key. By contrast, getPreferenceValue returns null and also tolerates
  // an uninitialised store.
  public static String getPreference(String paramString) {
    return preferences.getString(paramString, "");
  }

  public static long getNextExpirationReminder()
  {
    return preferences.getLong("next_expiration_reminder", 0L);
  }

  public static int getCurrentCenterKeyboard() {
    return preferences.getInt("current_center_keyboard", 0);
  }

  public static String[] getStringArray(String paramString) {
    return readStringArray(paramString);
  }

  public static int getFloatingBackgroundOpacity() {
    return preferences.getInt("floating_background_opacity", resources.getInteger(R.integer.config_floating_background_opacity));
  }

  public static HashMap<String, Boolean> getKeyVisibilityFlags() {
    HashMap localHashMap = new HashMap();
    localHashMap.put("show_mic", Boolean.valueOf(isShowMicEnabled()));
    localHashMap.put("show_punctioation", Boolean.valueOf(preferences.getBoolean("show_punctioation", resources.getBoolean(R.bool.config_show_punctuation_key))));
    localHashMap.put("show_editing_utils", Boolean.valueOf(preferences.getBoolean("show_editing_utils", resources.getBoolean(R.bool.config_show_editing_utils_key))));
    localHashMap.put("show_settings", Boolean.valueOf(preferences.getBoolean("show_settings", resources.getBoolean(R.bool.config_show_settings_key))));
    localHashMap.put("show_shortcuts", Boolean.valueOf(preferences.getBoolean("show_shortcuts", resources.getBoolean(R.bool.config_show_comma_key))));
    localHashMap.put("show_smiley", Boolean.valueOf(preferences.getBoolean("show_smiley", resources.getBoolean(R.bool.config_show_smiley_key))));
    return localHashMap;
  }

  public static float getSplitKeyLandscapeWidth() {
    // Both the stored value and the dimension-resource default, read with getDimensionPixelSize,
    // are treated as percentages. For example, 90 gives 0.9. getSplitKeyPortraitWidth works the
    // same way.
    return preferences.getInt("custom_split_key_landscape_width", resources.getDimensionPixelSize(R.dimen.config_split_landscape_key_width_scale)) * 1.0F / 100.0F;
  }

  public static float getSplitKeyPortraitWidth() {
    return preferences.getInt("custom_split_key_portrait_width", resources.getDimensionPixelSize(R.dimen.config_split_portrait_key_width_scale)) * 1.0F / 100.0F;
  }

  public static boolean isFirstLaunched()
  {
    // Returns true until recordLaunch stores false.
    return preferences.getBoolean("first_launched", true);
  }

  // Makes three separate writes: it clears the first-launch flag, stores the current time as the
  // last tutorial launch, and saves a marker under a key built from the ClientInfo's string form
  // between "m" and "q".
  public static void recordLaunch(ClientInfo paramClientInfo) {
    saveBoolean("first_launched", false);
    saveLong("last_tutorial_launch", System.currentTimeMillis());
    saveString("m" + paramClientInfo + "q", "rezerved");
  }

  public static boolean isAutoCompleteEnabled()
  {
    // Short-circuits: it returns false whenever suggestions are hidden, whatever the stored
    // auto_complete flag holds.
    return (isSuggestionsShown()) && (preferences.getBoolean("auto_complete", resources.getBoolean(R.bool.config_autocorrection_enabled)));
  }

  public static String[] getUnsupportedLocalesShown() {
    return readStringArray("unsupported_local_shown");
  }

  public static String[] getSupportedLocalesShown() {
    return readStringArray("supported_local_shown");
  }

  private static String[] readStringArray(String paramString) {
    // Example: "en,fr" gives {"en","fr"}. String.split drops trailing empty strings, so "en,fr,"
    // gives the same two items, and null or "" gives an empty array.
    String str = preferences.getString(paramString, null);
    if ((str != null) && (str.length() > 0)) {
      return str.split(",");
    }
    return new String[0];
  }

  // Rewrites the comma-joined list under paramString. Existing entries are lowercased first, then
  // the first element of the new array is appended unless it is already present. Both callers pass
  // a one-element array holding a lowercased locale.
  private static void updateLocaleList(String paramString, String[] paramArrayOfString1, String[] paramArrayOfString2) {
    List<String> localList = new LinkedList<String>();
    if ((paramArrayOfString2 != null) && (paramArrayOfString2.length > 0)) {
      for (int i = 0; i < paramArrayOfString2.length; i++) {
        localList.add(paramArrayOfString2[i].toLowerCase());
      }
    }
    for (int i = 0; i <= 0; i++) { String str1 = paramArrayOfString1[i];
      // Hebrew has two codes (iw and he); skip adding one when the other is already listed
      boolean bool1 = (str1.toLowerCase().equalsIgnoreCase("iw")) || (str1.toLowerCase().equalsIgnoreCase("he"));
      boolean bool2 = (localList.contains("iw")) || (localList.contains("he"));
      boolean bool3 = (bool1) && (bool2);
      // Example: existing "EN,iw" plus new "he" saves "en,iw", while new "de" saves "en,iw,de".
      if ((!localList.contains(str1)) && (!bool3))
        localList.add(str1);
    }
    StringBuilder localStringBuilder = new StringBuilder();
    for (String str2 : localList)
      localStringBuilder.append(str2).append(",");
    // Removes the separator left after the last entry.
    if (localStringBuilder.toString().endsWith(",")) {
      localStringBuilder.deleteCharAt(localStringBuilder.lastIndexOf(","));
    }
    saveString(paramString, localStringBuilder.toString());
  }

  public static boolean isPredictionOnHardKeys()
  {
    return preferences.getBoolean("prediction_on_hardkeys", resources.getBoolean(R.bool.config_enable_prediction_on_hard_keyboard));
  }

  public static boolean isAutoCapEnabled() {
    return preferences.getBoolean("auto_cap", resources.getBoolean(R.bool.config_auto_capitalize));
  }

  public static long getVibrationLength()
  {
    return readLongPreference("vibration_length");
  }

  private static long readLongPreference(String paramString) {
    // The value is stored as a string, not a long. A missing key gives 0, a value starting with a
    // non-digit such as "-5" gives 0, and "40" gives 40.
    String str = preferences.getString(paramString, "noValue");
    return (str.equals("noValue")) || (!Character.isDigit(str.charAt(0))) ? 0L : Long.parseLong(str);
  }

  public static boolean isCorrectionSoundOn()
  {
    return preferences.getBoolean("correction_sound_on", resources.getBoolean(R.bool.config_auto_correction_sound_enabled));
  }

  public static boolean isRtlPredictionReversed()
  {
    return preferences.getBoolean("revese_rtl_prediction", resources.getBoolean(R.bool.config_reverse_rtl_enabled));
  }

  public static boolean isServerPredictionUsed()
  {
    return preferences.getBoolean("use_server", resources.getBoolean(R.bool.config_server_prediction_enabled));
  }

  public static boolean isEncryptionUsed()
  {
    return preferences.getBoolean("use_encryption", resources.getBoolean(R.bool.config_server_encryption_enabled));
  }

  public static float getKeyPressVolume() {
    // The volume is stored as a float fraction. The default converts a resource percentage, so 80
    // gives 0.8.
    return preferences.getFloat("volume_preference", resources.getInteger(R.integer.config_key_press_volume) * 1.0F / 100.0F);
  }

  public static float getCorrectionVolume() {
    return preferences.getFloat("correction_volume_preference", resources.getInteger(R.integer.config_correction_sound_volume) * 1.0F / 100.0F);
  }

  public static boolean isAutoPunctuate()
  {
    return preferences.getBoolean("auto_puncuate", resources.getBoolean(R.bool.config_auto_punctuation));
  }

  public static boolean isFullscreenAlways() {
    return preferences.getBoolean("allways_fullscreen", resources.getBoolean(R.bool.config_allow_full_screen_mode));
  }

  public static boolean isAutoWordCompletion()
  {
    // Like isAutoCompleteEnabled, this returns false whenever suggestions are hidden.
    return (isSuggestionsShown()) && (preferences.getBoolean("auto_word_completion", resources.getBoolean(R.bool.config_autocompletion_enabled)));
  }

  public static boolean isShowTopRow()
  {
    return preferences.getBoolean("show_top_row", resources.getBoolean(R.bool.config_show_top_row));
  }

  public static long getAutocorrectionVibrationLength() {
    return readLongPreference("autocorrection_vibration_length");
  }

  public static boolean isShowResizeButton()
  {
    return preferences.getBoolean("show_resize_button", resources.getBoolean(R.bool.config_show_resize_button_on_keyboard));
  }

  // Runs in this order: the one-time key-height migration, reading the voice-input locale list,
  // pushing settings into the service, filling the optional config, then hint visibility and voice
  // availability, and finally reloading the language set. paramInputLanguageSet must be non-null,
  // while paramKeyboardConfig may be null.
  public static void applyKeyboardSettings(LatinIME paramLatinIME, InputLanguageSet paramInputLanguageSet, KeyboardConfig paramKeyboardConfig) {
    // Migrate the old single key height into the per-orientation values
    int i = preferences.getInt("custom_key_height", -1);
    // Resetting the old key to -1 makes the migration run only once. For example, an old 120
    // becomes 120 for both landscape and portrait.
    if (i != -1) {
      saveInt("custom_key_height", -1);
      saveInt("custom_key_height_landscape", i);
      saveInt("custom_key_height_portrait", i);
    }

    // The secure setting is a whitespace-separated list, and the built-in English list is used
    // when it is absent. Splitting on \\s+ handles runs of spaces, and the trailing space adds no
    // empty token.
    String str = SecureSettings.getString(paramLatinIME.getContentResolver(), "latin_ime_voice_input_supported_locales", "en en_US en_GB en_AU en_CA en_IE en_IN en_NZ en_SG en_ZA ");
    String[] arrayOfString = str.split("\\s+");
    ArrayList localArrayList = toArrayList(arrayOfString);
    paramLatinIME.setReverseRtlPrediction(isRtlPredictionReversed());
    paramLatinIME.setAutoCapitalize(isAutoCapEnabled());

    boolean bool3 = preferences.getBoolean("has_used_voice_input", false);
    boolean bool4 = preferences.getBoolean("has_used_voice_input_unsupported_locale", false);
    paramLatinIME.hasUsedVoiceInput = bool3;
    paramLatinIME.hasUsedVoiceInputUnsupportedLocale = bool4;
    paramLatinIME.setShowSuggestions(isSuggestionsShown());
    paramLatinIME.setUseServerPrediction(isServerPredictionUsed());
    paramLatinIME.setUseEncryption(isEncryptionUsed());
    // ArrayList.contains compares inputLocale by equals against the split tokens.
    paramLatinIME.voiceInputSupportedForLocale = localArrayList.contains(paramLatinIME.inputLocale);
    paramLatinIME.setAutoComplete(isAutoCompleteEnabled());
    paramLatinIME.setAutoWordCompletion(isAutoWordCompletion());
    paramLatinIME.autoPunctuate = isAutoPunctuate();
    paramLatinIME.predictionOnHardKeys = isPredictionOnHardKeys();
    paramLatinIME.alwaysFullscreen = isFullscreenAlways();
    paramLatinIME.setShowResizeButton(isShowResizeButton());
    paramLatinIME.setKeyPopupOn(isKeyPopupOn());
    paramLatinIME.searchEnabled = isSearchEnabled();
    paramLatinIME.autoSpace = isAutoSpaceEnabled();

    // When the config is null, only the service receives settings.
    if (paramKeyboardConfig != null) {
      paramKeyboardConfig.correctionSoundOn = isCorrectionSoundOn();
      paramKeyboardConfig.keyPressSoundOn = isSoundOn();
      paramKeyboardConfig.keyPressVolume = getKeyPressVolume();
      paramKeyboardConfig.correctionVolume = getCorrectionVolume();
      paramKeyboardConfig.vibrationLength = readLongPreference("vibration_length");
      paramKeyboardConfig.correctionSoundOn = isCorrectionSoundOn();
      // Read-words mode compares the stored value against strings resolved from the service's own
      // Resources.
      paramKeyboardConfig.setReadWordsMode(getReadWordsMode(paramLatinIME.getResources()));
    }

    paramLatinIME.setKeyHintVisibility(getKeyHintVisibility(paramLatinIME.getResources()));

    // The service's voice flag is updated only when VoiceInputSupport reports voice input
    // available; otherwise it keeps its earlier value.
    if (VoiceInputSupport.isAvailable(paramLatinIME)) {
      isShowMicEnabled();
      paramLatinIME.setVoiceInputAvailable(VoiceInputSupport.isAvailable(paramLatinIME));
    }

    // Reloading happens last, after every preference above has been read and applied.
    paramInputLanguageSet.reload();
  }

  public static boolean isSearchEnabled() {
    return preferences.getBoolean("enable_search", resources.getBoolean(R.bool.config_search_helper_enabled));
  }

  public static boolean isAutoSpaceEnabled()
  {
    return preferences.getBoolean("auto_space", true);
  }

  private static boolean isShowMicEnabled() {
    return preferences.getBoolean("show_mic", resources.getBoolean(R.bool.config_show_voice_input_key));
  }

  public static boolean isSuggestionsShown() {
    return preferences.getBoolean("show_suggestions", resources.getBoolean(R.bool.config_show_prediction));
  }

  public static boolean isKeyPopupOn()
  {
    return preferences.getBoolean("popup_on", resources.getBoolean(R.bool.config_show_key_popup_on_press));
  }

  public static boolean isSoundOn() {
    return preferences.getBoolean("sound_on", resources.getBoolean(R.bool.config_key_press_sound_enabled));
  }

  public static <E> ArrayList<E> toArrayList(E... paramArrayOfE)
  {
    // Capacity is 5 plus 110 percent of the input length, so 10 elements give 5 + 11 = 16.
    ArrayList localArrayList = new ArrayList(5 + paramArrayOfE.length * 110 / 100);
    Collections.addAll(localArrayList, paramArrayOfE);
    return localArrayList;
  }

  private static Method findApplyMethod()
  {
    try
    {
      // Looked up reflectively so the class still loads on platforms whose Editor lacks apply.
      return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
    }
    catch (NoSuchMethodException localNoSuchMethodException) {
    }
    return null;
  }

  // Uses apply() where the platform has it, otherwise falls back to commit()
  public static void commitEditor(SharedPreferences.Editor paramEditor)
  {
    if (applyMethod != null)
      try {
        // apply updates memory at once and writes to disk asynchronously, while the commit below
        // blocks until written. If the reflective call throws either caught exception, control
        // falls through to commit, so the edit is still saved.
        applyMethod.invoke(paramEditor, new Object[0]);
        return;
      } catch (InvocationTargetException localInvocationTargetException) {
      }
      catch (IllegalAccessException localIllegalAccessException) {
      }
    paramEditor.commit();
  }

  public static void setKeyboardLayout(int paramInt)
  {
    // Stored as a string, matching what getKeyboardLayout parses.
    saveString("pref_keyboard_layout_20100902", String.valueOf(paramInt));
  }

  public static void setShowTopRow(boolean paramBoolean) {
    saveBoolean("show_top_row", paramBoolean);
  }

  // true selects the landscape key and false the portrait key. getCustomKeyHeight reads these
  // keys.
  public static void setCustomKeyHeight(boolean paramBoolean, int paramInt) {
    if (paramBoolean) {
      saveInt("custom_key_height_landscape", paramInt);
    } else {
      saveInt("custom_key_height_portrait", paramInt);
    }
  }

  // Writes separate "_value" keys. getKeyHeight reads them when its flag is true, and
  // getKeyHeightOrDefault tries them first.
  public static void setCustomKeyHeightValue(boolean paramBoolean, int paramInt) { if (paramBoolean) {
      saveInt("custom_key_height_l_value", paramInt);
    } else {
      saveInt("custom_key_height_p_value", paramInt);
    }
  }

  public static void setHasUsedVoiceInput() {
    saveBoolean("has_used_voice_input", true);
  }

  public static void setHasUsedVoiceInputUnsupportedLocale() {
    saveBoolean("has_used_voice_input_unsupported_locale", true);
  }

  public static void setSelectedLanguages(String paramString) {
    // Null or empty input leaves the stored list untouched.
    if (!TextUtils.isEmpty(paramString)) {
      String str = paramString;
      ArrayList<String> localArrayList1 = new ArrayList<String>(Arrays.asList(str.split(",")));
      // Sorts case-insensitively. The comparator puts empty items after non-empty ones, and those
      // empty items are then skipped when joining.
      Collections.sort(localArrayList1, new Comparator<String>()
      {
        public int compare(String paramAnonymousString1, String paramAnonymousString2) {
          if (TextUtils.isEmpty(paramAnonymousString2))
            return -1;
          if (TextUtils.isEmpty(paramAnonymousString1)) {
            return 1;
          }
          return paramAnonymousString1.compareToIgnoreCase(paramAnonymousString2);
        }
      });
      StringBuilder localStringBuilder = new StringBuilder();
      for (String str1 : localArrayList1) {
        if (!TextUtils.isEmpty(str1)) {
          localStringBuilder.append(str1).append(",");
        }
      }
      // If every item was empty, nothing is saved.
      if (TextUtils.isEmpty(localStringBuilder))
        return;
      // Drops the trailing comma. For example, "fr,,EN,de" becomes "de,EN,fr", keeping each item's
      // case.
      str = localStringBuilder.substring(0, localStringBuilder.lastIndexOf(",")).toString();
      if (!TextUtils.isEmpty(getSelectedLanguages())) {
        final ArrayList<String> localArrayList2 = new ArrayList<String>(Arrays.asList(getSelectedLanguages().split(",")));
        Collections.sort(localArrayList2, new Comparator<String>()
        {
          public int compare(String paramAnonymousString1, String paramAnonymousString2) {
            if (TextUtils.isEmpty(paramAnonymousString2))
              return -1;
            if (TextUtils.isEmpty(paramAnonymousString1)) {
              return 1;
            }
            return paramAnonymousString1.compareToIgnoreCase(paramAnonymousString2);
          }
        });

        StringBuilder localStringBuilder1 = new StringBuilder();
        for (String str2 : localArrayList1) {
          if ((!TextUtils.isEmpty(str2)) && (!localArrayList2.contains(str2)))
            localStringBuilder1.append(str2);
        }
      }
      // The saved value is built from the new input alone and replaces the stored list.
      saveString("selected_languages", str.toString());
    }
  }

  public static void setInputLanguage(String paramString) {
    saveString("input_language", paramString);
  }

  public static void setNotificationDialogShown() {
    saveBoolean("notification_dialog", true);
  }

  public static String getEmojiLastLayout(String paramString)
  {
    // Returns the caller-supplied default when the key is unset.
    return preferences.getString("emoji_last_layout", paramString);
  }

  public static void setEmojiLastLayout(String paramString) {
    saveString("emoji_last_layout", paramString);
  }

  public static boolean recordMessageShown(AItypeUserMessages paramMessage) {
    // Example with timesToShow 3: the first call stores 1 and returns true, the second stores 2
    // and returns true, and the third stores 3 and returns false. The result says whether the
    // message may be shown again.
    int i = getMessageCount(paramMessage) + 1;
    saveInt(paramMessage.preferenceName, i);
    return i < paramMessage.timesToShow;
  }

  public static boolean shouldShowMessage(AItypeUserMessages paramMessage) {
    // Reads the count without changing it, so it pairs with recordMessageShown, which does the
    // counting.
    return getMessageCount(paramMessage) < paramMessage.timesToShow;
  }

  private static int getMessageCount(AItypeUserMessages paramMessage) {
    return preferences.getInt(paramMessage.preferenceName, 0);
  }

  // Uses the long and short screen sides regardless of the current rotation. Portrait uses the
  // long side times 0.35 divided by 4.5, and landscape uses the short side times 0.4 divided by
  // 4.5, truncated. On a 1920x1080 screen, portrait gives 149 and landscape gives 96.
  private static int getDefaultKeyHeight(Context paramContext, Orientation paramScreenOrientation){
    DisplayMetrics localDisplayMetrics = GraphicKeyboardUtils.getDisplayMetrics(paramContext);
    int i = Math.max(localDisplayMetrics.heightPixels, localDisplayMetrics.widthPixels);
    int j = Math.min(localDisplayMetrics.heightPixels, localDisplayMetrics.widthPixels);

    double f1 = 0.35D;
    double f2 = 0.4D;
    double f3 = 4.5D;
    int k = (int)(j * f2 / f3);
    int m = (int)(i * f1 / f3);

    int n = Orientation.PORTRAIT == paramScreenOrientation ? m : k;
    return n;
  }

  // Returns -1 when unset, which getKeyHeight treats as no custom value.
  private static int getCustomKeyHeightValue(Orientation paramScreenOrientation) {
    if (Orientation.PORTRAIT == paramScreenOrientation) {
      return preferences.getInt("custom_key_height_p_value", -1);
    }
    return preferences.getInt("custom_key_height_l_value", -1);
  }

  private static int getCustomKeyHeight(Orientation paramScreenOrientation) {
    if (Orientation.PORTRAIT == paramScreenOrientation) {
      return preferences.getInt("custom_key_height_portrait", -1);
    }
    return preferences.getInt("custom_key_height_landscape", -1);
  }

  // A stored height of 5 or less, including the unset -1, falls back to the computed default.
  // paramBoolean chooses the "_value" keys over the plain per-orientation keys.
  public static int getKeyHeight(Context paramContext, Orientation paramScreenOrientation, boolean paramBoolean) {
    int i = paramBoolean ? getCustomKeyHeightValue(paramScreenOrientation) : getCustomKeyHeight(paramScreenOrientation);
    if (i > 5) {
      return i;
    }
    return getDefaultKeyHeight(paramContext, paramScreenOrientation);
  }

  // Tries the "_value" key, then the plain per-orientation key, then the computed default. Each
  // stored value must exceed 5 to be used.
  public static int getKeyHeightOrDefault(Context paramContext, Orientation paramScreenOrientation) {
    int i = getCustomKeyHeightValue(paramScreenOrientation);
    if (i > 5) {
      return i;
    }
    i = getCustomKeyHeight(paramScreenOrientation);
    if (i > 5) {
      return i;
    }
    return getDefaultKeyHeight(paramContext, paramScreenOrientation);
  }

  public static void addSupportedLocaleShown(String paramString) {
    // The locale is lowercased before merging, so "EN_us" and "en_US" are stored as the same
    // "en_us".
    String[]  arrayOfString = { paramString.toLowerCase() };
    updateLocaleList("supported_local_shown", arrayOfString, readStringArray("supported_local_shown"));
  }

  public static void addUnsupportedLocaleShown(String paramString) {
    String[]  arrayOfString = { paramString.toLowerCase() };
    updateLocaleList("unsupported_local_shown", arrayOfString, readStringArray("unsupported_local_shown"));
  }

  public static ReadWordsMode getReadWordsMode(Resources paramResources) {
    // Works like getKeyHintVisibility. An unset key gives AUTOMATIC, and any unmatched string
    // gives NEVER_READ.
    String str = preferences.getString("read_words", paramResources.getString(readWordsAutomatic));
    if (str.equals(paramResources.getString(readWordsAutomatic))) {
      return ReadWordsMode.AUTOMATIC;
    }
    if (str.equals(paramResources.getString(readWordsAlways))) {
      return ReadWordsMode.ALWAYS_READ;
    }
    if (str.equals(paramResources.getString(readWordsCorrections))) {
      return ReadWordsMode.CORRECTION_ONLY;
    }
    return ReadWordsMode.NEVER_READ;
  }

  public static String getPreferenceValue(String paramString)
  {
    // Returns null both when the store is uninitialised and when the key is unset.
    return preferences != null ? preferences.getString(paramString, null) : null;
  }

  public static boolean isNumpadInPhoneMode() {
    return preferences.getBoolean("show_numpad_in_phone_mode", false);
  }

  public static boolean isNumpadInSymbols() {
    return preferences.getBoolean("show_numpad_in_symbols", false);
  }

  // The time is stored as an offset from a fixed base value
  public static long getPixelingTime() {
    // The first call stores the current time minus the constant and returns the current time.
    // Later calls add the constant back, so they return that first timestamp. getPixelingFactor
    // returns the raw stored offset, and clearNonEssentialPreferences keeps this key.
    long l = preferences.getLong("pixeling_factor", 0L);
    if (l == 0L) {
      l = System.currentTimeMillis();
      saveLong("pixeling_factor", l - 1317804734L);
      return l;
    }
    return l + 1317804734L;
  }

  public static void clearNonEssentialPreferences() {
    if (preferences != null) {
      // All removals go into one editor and take effect only at the synchronous commit, so
      // iterating the getAll snapshot is unaffected by them.
      SharedPreferences.Editor localEditor = preferences.edit();
      for (Map.Entry localEntry : preferences.getAll().entrySet()) {
        String str = (String)localEntry.getKey();
        if (!preservedKeys.contains(str))
          localEditor = localEditor.remove(str);
      }
      localEditor.commit();
    }
  }

  public static void handlePackageEvent(String paramString1, String paramString2) {
    // Uses the key "I_" plus the second argument. The removal action deletes that key only when a
    // positive timestamp is stored. Any other action string records the current time through
    // commitEditor.
    if (preferences != null)
      if ("android.intent.action.PACKAGE_REMOVED".equals(paramString1)) {
        if (preferences.getLong("I_" + paramString2, 0L) > 0L)
          preferences.edit().remove("I_" + paramString2).commit();
      }
      else
        saveLong("I_" + paramString2, System.currentTimeMillis());
  }

  public static void release()
  {
    // Unregisters the listener before nulling it so it is not left attached to the old store.
    // latinIme is cleared even when init never ran.
    if (preferences != null) {
      if (listener != null)
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
      listener = null;
      preferences = null;
      resources = null;
    }
    latinIme = null;
  }

  public static void setLatinIme(LatinIME paramLatinIME) {
    // listener is dereferenced here, so this must be called between init and release.
    latinIme = paramLatinIME;
    listener.latinIme = latinIme;
  }

  public static void clearKeyboardBackgroundDrawable() {
    // Both keyboard-drawable methods use a synchronous commit, unlike the save helpers, which go
    // through commitEditor.
    if (preferences.contains("keyboard_background_drawable"))
      preferences.edit().remove("keyboard_background_drawable").commit();
  }

  public static void setKeyboardBackgroundDrawable(String paramString)
  {
    preferences.edit().putString("keyboard_background_drawable", paramString).commit();
  }

  // Stored by ordinal under a key like "PORTRAIT_split_mode", so reordering KeyboardMode
  // constants changes what saved values mean. A null mode is saved as DOCKED_FULL_KEYBOARD, and a
  // null orientation writes nothing.
  public static void setSplitMode(KeyboardMode paramKeyboardMode, Orientation paramScreenOrientation)
  {
    if (paramScreenOrientation != null)
      saveInt(paramScreenOrientation.name() + "_split_mode", paramKeyboardMode == null ? KeyboardMode.DOCKED_FULL_KEYBOARD.ordinal() : paramKeyboardMode.ordinal());
  }

  public static KeyboardMode getSplitMode(Orientation paramScreenOrientation)
  {
    if (paramScreenOrientation != null) {
      String str = paramScreenOrientation.name() + "_split_mode";
      // The default of 0 selects the first KeyboardMode constant when nothing has been stored for
      // this orientation.
      return KeyboardMode.values()[preferences.getInt(str, 0)];
    }
    return KeyboardMode.DOCKED_FULL_KEYBOARD;
  }

  public static void enableEmojiNotification()
  {
    saveBoolean("emoji_notification", true);
  }

  public static boolean isEmojiNotificationOn() {
    return preferences.getBoolean("emoji_notification", false);
  }

  public static boolean isEmojiUpdateNotificationOn()
  {
    return preferences.getBoolean("emoji_update_notification", false);
  }

  public static void enableEmojiUpdateNotification() {
    saveBoolean("emoji_update_notification", true);
  }

  public static int getFloatingModeFadeoutDelay() {
    // Returns 20 when the key is unset.
    return preferences.getInt("floating_mode_fadeout_delay", 20);
  }

  public static void disableBsNotification() {
    // Stores false. The two emoji flags default to false, and the methods here only ever set them
    // to true.
    saveBoolean("bs_notification", false);
  }

  public static void enableSearch() {
    saveBoolean("enable_search", true);
  }
}
