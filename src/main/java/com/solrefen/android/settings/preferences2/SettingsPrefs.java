/*
 * Static access layer over the SharedPreferences file named after the package plus "_preferences".
 * init must run first: it opens the file, creates a KeyboardSettingsListener bound to it, and
 * keeps the Resources that most getters use as defaults for absent keys. After release clears
 * those fields, methods that read prefs or resources without a null check throw
 * NullPointerException. Setters write through applyEditor, which uses apply when the platform has
 * it and commit otherwise. applySettingsToIme reads many of the getters and pushes their values
 * into a LatinIME and an optional FeedbackManager.
 */
package com.solrefen.android.settings.preferences2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solrefen.android.ColorRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.SpeechSupport;
import com.solrefen.android.StringIds;
import com.solrefen.android.BoolRes;
import com.solrefen.android.IntegerRes;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.api.AItypeVersionInfo;
import com.solrefen.api.ClientInfo;
import com.solrefen.tablet.KeyboardMode;
import com.android.inputmethod.latin.FeedbackManager;
import com.android.inputmethod.latin.KeyboardSubtype;
import com.android.inputmethod.latin.LatinIME;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SettingsPrefs {
    
    /**
     * Set by setIme, read only by markTutorialLaunched for usage reporting, and cleared by
     * release.
     */
    private static LatinIME latinIme;
    private static SharedPreferences prefs;
    private static Resources resources;
    /**
     * Resolved once at class load; null means applyEditor always falls back to commit.
     */
    private static final Method applyMethod = findApplyMethod();
    /**
     * Created by init; setIme forwards the IME to it, so setIme before init or after release
     * throws NullPointerException.
     */
    private static KeyboardSettingsListener prefListener;
    /**
     * String resource ids whose text getHintVisibility and getReadWordsMode compare against stored
     * preference strings.
     */
    public static final int hintAutoResId = StringIds.aW;
    public static final int hintAlwaysShowResId = StringIds.aV;
    public static final int readAutoResId = StringIds.bx;
    public static final int readAlwaysResId = StringIds.bw;
    public static final int readCorrectionResId = StringIds.by;
    /**
     * Keys that clearPreferencesExceptKept leaves in place; every other stored key is removed.
     */
    private static final Set<String> preservedKeys = new HashSet<String>(Arrays.asList(new String[]{
        "apply_color_mask",
        "pixeling_factor",
        "only_when_transparent",
        "always",
        "last_tutorial_launch",
        "first_launched",
        "is_dictionary_installed",
        "pixeling_factor",
        "next_expiration_reminder",
        "ServerManagedPolicy",
        ClientInfo.StoredParameter.CURRENT_AITYPE_VERSION.name,
        ClientInfo.StoredParameter.UNIQUE_ID.name
    }));

    public static void init(Context context)
    {
        // Only the first call after class load or after release opens the file. Later calls keep
        // the existing prefs, listener and resources even when given a different Context.
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
            prefListener = new KeyboardSettingsListener(context, prefs);
            resources = context.getResources();
        }
    }
    
    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each setter builds its own editor and write, so two consecutive setter calls are two
     * separate writes, not one batch.
     */
    public static void setLong(String key, long val)
    {
        applyEditor(prefs.edit().putLong(key, val));
    }

    public static void setBoolean(String key, boolean val)
    {
        applyEditor(prefs.edit().putBoolean(key, val));
    }

    public static void setInt(String key, int val)
    {
        applyEditor(prefs.edit().putInt(key, val));
    }

    public static void setString(String key, String val)
    {
        applyEditor(prefs.edit().putString(key, val));
    }

    public static long getPixelingFactor() {
        return prefs.getLong("pixeling_factor", 0);
    }
    
    public static boolean isNotificationDialogEnabled() {
        return prefs.getBoolean("notification_dialog", false);
    }
    
    /**
     * Returns null when no image path is stored. The set and clear methods below commit this key
     * synchronously.
     */
    public static String getKeyboardBackgroundDrawable() {
        return prefs.getString("keyboard_background_drawable", null);
    }

    /**
     * Lowercases each element into a new array. An absent or empty preference gives an empty
     * array, because getStringArrayPref substitutes one.
     */
    public static String[] getSelectedLanguagesLowerCase() {
        String[] selectedLanguages = getStringArrayPref("selected_languages");
        if(null!=selectedLanguages){
	    String[] result = new String[selectedLanguages.length];
	    for(int i=0;i<selectedLanguages.length;i++){
	            result[i] = selectedLanguages[i].toLowerCase();
	    }
	    return result;
        }
        return null;
    }

    public static int getKeyboardLayout(){
        // The layout is stored as a decimal string, so a non-numeric value throws
        // NumberFormatException. Before init, and after release, resources is unset as well, so
        // this returns 0, the value of the resource default StringIds.v.
        if(prefs == null){ return 0; }
        return Integer.valueOf(prefs.getString("pref_keyboard_layout_20100902", resources.getString(StringIds.v))); 
    }

    public static int getCandidatesCharSizeFactor(){
        return prefs.getInt("candidates_char_size_factor", resources.getInteger(IntegerRes.a));
    }

    /**
     * Raw comma-separated string, null when absent, unlike the empty array from
     * getStringArrayPref.
     */
    public static String getSelectedLanguages(){
        return prefs.getString("selected_languages", null);
    }

    public static String getInputLanguage(){
        return prefs.getString("input_language", null);
    }

    public static double getTopRowHeight(){
        // Stored as a whole percentage: 120 becomes 1.2.
        return prefs.getInt("top_row_height", resources.getInteger(IntegerRes.p))*1.0/100;
    }

    public static CapsMode getKeyCapsMode(){

        String modeString = prefs.getString("key_caps_mode", resources.getString(StringIds.w));
        CapsMode result = CapsMode.CAPS_MODE_AUTOMATIC;
        // Only a string starting with a digit is parsed as an ordinal. For example, "1" selects
        // CapsMode.values()[1]. An ordinal at or past the constant count, or a non-digit start,
        // keeps CAPS_MODE_AUTOMATIC, while "1a" still throws NumberFormatException.
        if (null!=modeString && Character.isDigit(modeString.charAt(0))) {
            int ordinal = Integer.valueOf(modeString);
            if(ordinal< CapsMode.values().length){
                result = CapsMode.values()[ordinal];
            }
        }
        return result;
    }

    public static float getKeyCharSizeFactor() {
        // Percentage to factor: 85 gives 0.85F.
        return prefs.getInt("key_char_size_factor", resources.getInteger(IntegerRes.j))*1.0F/100;
    }

    public static boolean  isCustomAllLayouts(){
        return prefs.getBoolean("custom_all_layouts", resources.getBoolean(BoolRes.b));
    }

    /**
     * Each of the 13 entries falls back to a color resource from res, so all keys are always
     * present; the two hint-text colors share one default.
     */
    public static HashMap getColorMap(Resources res){
    	HashMap<String,Integer> result = new HashMap<String, Integer>();
    	result.put("keyboard_background_color", prefs.getInt("keyboard_background_color", res.getColor(ColorRes.l)));
    	result.put("key_background_color", prefs.getInt("key_background_color", res.getColor(ColorRes.j)));
    	result.put("modifier_key_background_color", prefs.getInt("modifier_key_background_color", res.getColor(ColorRes.m)));
    	result.put("spacebar_background_color", prefs.getInt("spacebar_background_color", res.getColor(ColorRes.o)));
    	result.put("shift_on_background_color", prefs.getInt("shift_on_background_color", res.getColor(ColorRes.n)));
    	result.put("spacebar_correction_color", prefs.getInt("spacebar_correction_color", res.getColor(ColorRes.h)));
    	result.put("switcher_background_color", prefs.getInt("switcher_background_color", res.getColor(ColorRes.p)));
    	result.put("key_text_color", prefs.getInt("key_text_color", res.getColor(ColorRes.k)));
    	result.put("key_hint_text_color", prefs.getInt("key_hint_text_color", res.getColor(ColorRes.i)));
    	result.put("switcher_key_hint_text_color", prefs.getInt("switcher_key_hint_text_color", res.getColor(ColorRes.i)));
    	result.put("candidate_normal_color", prefs.getInt("candidate_normal_color", res.getColor(ColorRes.e)));
    	result.put("candidate_recommended_color", prefs.getInt("candidate_recommended_color", res.getColor(ColorRes.g)));
    	result.put("candidate_other_color", prefs.getInt("candidate_other_color", res.getColor(ColorRes.f)));
    	return result;
    }
    
    public static int getLongClickDuration (Resources res){
    	return prefs.getInt("custom_long_click_duration", res.getInteger(IntegerRes.m));
    }
    
    /**
     * One entry per StatisticsKey constant. A constant with no stored value reads as 0.
     */
    public static HashMap getStatisticsMap (){
    	HashMap<StatisticsKey,Integer> result = new HashMap<StatisticsKey, Integer>(StatisticsKey.values().length);
    	for (StatisticsKey statistic:StatisticsKey.values()){
    		result.put(statistic, prefs.getInt(statistic.preferenceKey, 0));
    	}
    	return result;
    }
    
    /**
     * All entries go through one editor and one write. Keys must be StatisticsKey and values
     * Integer, otherwise the casts throw ClassCastException.
     */
    public static void setStatisticsMap (HashMap statisticsMap){
    	SharedPreferences.Editor editor = prefs.edit();
    	for (Object statistic: statisticsMap.keySet()){
	        // A null value throws NullPointerException when unboxed.
	        int count = (Integer) statisticsMap.get(statistic);
            editor = editor.putInt(((StatisticsKey)statistic).preferenceKey, count);
    	}
    	applyEditor(editor);
    }

    /**
     * Any stored string matching neither the automatic nor the always-show text that res resolves
     * for those ids maps to ALWAYS_HIDE.
     */
    public static HintsVisibility getHintVisibility(Resources res){
        String resolution = prefs.getString("key_hint_visibility", res.getString(hintAutoResId));

        HintsVisibility result = HintsVisibility.AUTOMATIC;

        if (resolution.equals(res.getString(hintAutoResId))){
            result = HintsVisibility.AUTOMATIC;

        }else if (resolution.equals(res.getString(hintAlwaysShowResId))){
            result = HintsVisibility.ALWAYS_SHOW;

        }else{
            result = HintsVisibility.ALWAYS_HIDE;
        }
        return result;

    }

    /**
     * Absent keys read as an empty string rather than null.
     */
    public static String getString(String key){
        return prefs.getString(key, "");
    }
    
    public static long getNextExpirationReminder(){
    	return prefs.getLong("next_expiration_reminder", 0L);
    }
    
    public static int getCurrentCenterKeyboard (){
    	return prefs.getInt("current_center_keyboard", 0);
    }
    
    public static String[] getStringArray(String key){
    	return getStringArrayPref(key);
    }
    
    public static int getFloatingBackgroundOpacity (){
    	return prefs.getInt("floating_background_opacity", resources.getInteger(IntegerRes.i));
    }
    
    /**
     * Six visibility flags: show_mic goes through isShowMic, and the rest read with
     * boolean-resource defaults.
     */
    public static HashMap getShortcutVisibilityMap() {
        HashMap<String,Boolean> result = new HashMap<String,Boolean>();
        result.put("show_mic", isShowMic());
        result.put("show_punctioation", prefs.getBoolean("show_punctioation", resources.getBoolean(BoolRes.t)));
        result.put("show_editing_utils", prefs.getBoolean("show_editing_utils", resources.getBoolean(BoolRes.q)));
        result.put("show_settings", prefs.getBoolean("show_settings", resources.getBoolean(BoolRes.v)));
        result.put("show_shortcuts", prefs.getBoolean("show_shortcuts", resources.getBoolean(BoolRes.p)));
        result.put("show_smiley", prefs.getBoolean("show_smiley", resources.getBoolean(BoolRes.w)));
        return result;
    }
    
    /**
     * The int, whether stored or the pixel size of the dimension resource, is divided by 100: 250
     * yields 2.5F.
     */
    public static float getSplitKeyLandscapeWidth() {
        int width = prefs.getInt("custom_split_key_landscape_width", resources.getDimensionPixelSize(DimenRes.d));
        return width*1.0F/100;
    }
    
    public static float getSplitKeyPortraitWidth() {
        int width = prefs.getInt("custom_split_key_portrait_width", resources.getDimensionPixelSize(DimenRes.e));
        return width*1.0F/100;
    }
    
    /**
     * True until markTutorialLaunched writes false.
     */
    public static boolean isFirstLaunch() {
        return prefs.getBoolean("first_launched", true);
    }

    /**
     * Clears the first-launch flag, stamps the time that getLastTutorialLaunchAge later formats,
     * and writes a marker key built from info's string form. The usage report receives the IME
     * stored by setIme, which is null before setIme or after release.
     */
    public static void markTutorialLaunched(AItypeVersionInfo info) {
        setBoolean("first_launched", false);
        setLong("last_tutorial_launch", System.currentTimeMillis());
        setString("m" + info + "q", "rezerved");
        
        UsageReporter.getInstance(latinIme);
        UsageReporter.logFirstLaunch(latinIme);
    }

    public static boolean isAutoCompleteEnabled() {
        // Reported on only when suggestions are also shown; isAutoWordCompletion applies the same
        // gate.
        return  isShowSuggestions() &&  prefs.getBoolean("auto_complete", resources.getBoolean(BoolRes.g));
    }
    
	public static String[] getUnsupportedLocalShown()
	{
		return getStringArrayPref("unsupported_local_shown");
	}

	public static String[] getSupportedLocalShown()
	{
		return getStringArrayPref("supported_local_shown");
	}

	/**
	 * Splits on commas without trimming. Absent or empty values give an empty array, never null,
	 * and String.split drops trailing empty strings, so "en,fr," gives two elements.
	 */
	private static String[] getStringArrayPref(String preferenceName)
	{
		String listPref = prefs.getString(preferenceName, null);
		String[] result;
		if (listPref != null && listPref.length() > 0) {
			result = listPref.split(",");
		} else {
			result = new String[0];
		}
		return result;
	}
	
	/**
	 * Rebuilds the list from the existing entries lowercased, then appends each added locale not
	 * already present; the contains check is case-sensitive. The Hebrew codes iw and he count as
	 * one language: an added iw or he is skipped when either is listed. Example: existing "EN,iw"
	 * plus added "he" stores "en,iw".
	 */
	private static void updateLocaleList(String prefKey, String[] addedLocales, String[] existingLocales)
	{
		List<String> updatedLocaleList = new LinkedList<String>();
		if (existingLocales != null && existingLocales.length > 0) {
			int numOfLangs = existingLocales.length;
			for (int i = 0; i < numOfLangs; i++) {
				updatedLocaleList.add(existingLocales[i].toLowerCase());
			}
		}
		if (addedLocales.length > 0) {
			for(String locale : addedLocales){
				boolean addedIsHebrew = locale.toLowerCase().equalsIgnoreCase("iw") || locale.toLowerCase().equalsIgnoreCase("he");
				// Recomputed on each iteration, so a Hebrew code appended earlier in the same loop
				// blocks a later one.
				boolean hebrewListed = updatedLocaleList.contains("iw") || updatedLocaleList.contains("he");
				boolean differentHebrews = addedIsHebrew && hebrewListed;
				if(!updatedLocaleList.contains(locale) && !differentHebrews){
					updatedLocaleList.add(locale);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for(String locale : updatedLocaleList){
			sb.append(locale).append(",");
		}
		String listAsString = sb.toString();
		// Drops the single trailing comma; an empty list stores an empty string.
		if(listAsString.endsWith(",")){
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		listAsString = sb.toString();
		setString(prefKey,listAsString);
	}

    public static boolean isPredictionOnHardkeys() {
        return prefs.getBoolean("prediction_on_hardkeys", resources.getBoolean(BoolRes.h));
    }

    public static boolean isAutoCap() {
        return  prefs.getBoolean("auto_cap", resources.getBoolean(BoolRes.c));
    }
    
    public static long getVibrationLength() {
        return getLongPref("vibration_length");
    }

	/**
	 * Long values here are stored as strings. An absent key or a string not starting with a digit
	 * gives 0: "50" gives 50 and "off" gives 0, while "5x" throws NumberFormatException.
	 */
	private static long getLongPref(String prefName)
	{
		long result = 0;
        String valueAsString = prefs.getString(prefName, "noValue");
        if (!valueAsString.equals("noValue") && Character.isDigit(valueAsString.charAt(0))) {
        	result = Long.parseLong(valueAsString);
        }
		return result;
	}
    
    public static boolean isCorrectionSoundOn() {
        return prefs.getBoolean("correction_sound_on", resources.getBoolean(BoolRes.d));
    }
    
    public static boolean isReverseRtlPrediction() {
        return prefs.getBoolean("revese_rtl_prediction", resources.getBoolean(BoolRes.l));
    }
    
    public static boolean isUseServer() {
        return prefs.getBoolean("use_server", resources.getBoolean(BoolRes.o));
    }
    
    public static boolean isUseEncryption() {
        return prefs.getBoolean("use_encryption", resources.getBoolean(BoolRes.n));
    }

    public static float getVolumePreference() {
        // The stored value is a float fraction, but the default is an integer percentage resource
        // divided by 100, so 80 becomes 0.8F.
        return prefs.getFloat("volume_preference", resources.getInteger(IntegerRes.k)*1.0F/100);
    }

    public static float getCorrectionVolume() {
        return prefs.getFloat("correction_volume_preference", resources.getInteger(IntegerRes.b)*1.0F/100);
    }
    
    public static boolean isAutoPunctuate() {
        return prefs.getBoolean("auto_puncuate", resources.getBoolean(BoolRes.e));
    }

    public static boolean isAlwaysFullscreen() {
        return prefs.getBoolean("allways_fullscreen", resources.getBoolean(BoolRes.a));
    }

    public static boolean isAutoWordCompletion() {
        return isShowSuggestions() && prefs.getBoolean("auto_word_completion", resources.getBoolean(BoolRes.f));
    }

    public static boolean isShowTopRow() {
        return prefs.getBoolean("show_top_row", resources.getBoolean(BoolRes.x));
    }

    public static long getAutocorrectionVibrationLength(){
        return getLongPref("autocorrection_vibration_length");
    }

    public static boolean isShowResizeButton() {
        return prefs.getBoolean("show_resize_button", resources.getBoolean(BoolRes.u));
    }

    /**
     * Pushes the stored settings into the IME and, when given, the feedback manager, and calls
     * refresh on the subtype only after all setters have run.
     */
    public static void applySettingsToIme(LatinIME latinIME, KeyboardSubtype inputMethodSubtype, FeedbackManager feedBackManager){
    	// migrate the legacy single key height to the per-orientation values
    	int oldLandscapeKeyHeight = prefs.getInt("custom_key_height", -1);
    	// Writing -1 marks the legacy key as migrated, so the copy to both orientation keys
    	// happens once. Any stored value is copied, even one that getKeyHeight later rejects as 5
    	// or less.
    	if (oldLandscapeKeyHeight != -1) {
    		setInt("custom_key_height", -1);
    		setInt("custom_key_height_landscape", oldLandscapeKeyHeight);
    		setInt("custom_key_height_portrait", oldLandscapeKeyHeight);
    	}
    	
    	// Voice locales come from a system secure setting as a whitespace-separated list, with the
    	// built-in list used when the setting is absent.
    	String[] supportedVoiceLocales =getSecureString(latinIME.getContentResolver(), "latin_ime_voice_input_supported_locales", "en en_US en_GB en_AU en_CA en_IE en_IN en_NZ en_SG en_ZA ").split("\\s+");
    	ArrayList<String> voiceLocales = newArrayList(supportedVoiceLocales);
    	latinIME.setReverseRtlPrediction(isReverseRtlPrediction());
    	latinIME.setAutoCap(isAutoCap());
    	latinIME.setVoiceInputUsed(prefs.getBoolean("has_used_voice_input", false), prefs.getBoolean("has_used_voice_input_unsupported_locale", false));
    	latinIME.setShowSuggestions(isShowSuggestions());
    	latinIME.setUseServer(isUseServer());
    	latinIME.setUseEncryption(isUseEncryption());
    	latinIME.setVoiceLocales(voiceLocales);
    	latinIME.setAutoComplete(isAutoCompleteEnabled());
    	latinIME.setAutoWordCompletion(isAutoWordCompletion());
    	latinIME.setAutoPunctuate(isAutoPunctuate());
    	latinIME.setPredictionOnHardKeys(isPredictionOnHardkeys());
    	latinIME.setAlwaysFullscreen(isAlwaysFullscreen());
    	latinIME.setShowResizeButton(isShowResizeButton());
    	latinIME.setPopupOn(isPopupOn());
    	latinIME.setSearchEnabled(isEnableSearch());
    	latinIME.setAutoSpace(isAutoSpace());
    	// Feedback settings are skipped entirely when no manager is passed.
    	if (feedBackManager != null) {
    		feedBackManager.setCorrectionSoundOn(isCorrectionSoundOn());
    		feedBackManager.setSoundOn(isSoundOn());
    		feedBackManager.setVolume(getVolumePreference());
    		feedBackManager.setCorrectionVolume(getCorrectionVolume());
    		feedBackManager.setVibrationLength(getLongPref("vibration_length"));
    		feedBackManager.setCorrectionSoundOn(isCorrectionSoundOn());
    		feedBackManager.setReadWordsMode(getReadWordsMode(latinIME.getResources()));
    	}
    	latinIME.setHintsVisibility(getHintVisibility(latinIME.getResources()));
    	if (SpeechSupport.isSpeechRecognitionAvailable(latinIME)) {
    		boolean showMic = isShowMic();
    		// Inside this branch speech recognition is available, so tablets always enable the
    		// microphone and only phones follow show_mic. Without speech recognition,
    		// setMicrophoneEnabled is not called at all.
    		latinIME.setMicrophoneEnabled(GraphicKeyboardUtils.isTablet() ? SpeechSupport.isSpeechRecognitionAvailable(latinIME) : showMic);
    	}
    	
    	inputMethodSubtype.refresh();
    }

    /**
     * Falls back only when the setting is absent (null); an empty stored string is returned as is.
     */
    private static String getSecureString(ContentResolver resolver, String key, String defaultValue) {
        String value = Settings.Secure.getString(resolver, key);
        return value != null ? value : defaultValue;
    }

    public static boolean isEnableSearch() {
        return prefs.getBoolean("enable_search", resources.getBoolean(BoolRes.m));
    }

    /**
     * Package-private, and its default is a literal true rather than a resource.
     */
    static boolean  isAutoSpace() {
        return prefs.getBoolean("auto_space", true);
    }

    private static boolean  isShowMic() {
        return prefs.getBoolean("show_mic", resources.getBoolean(BoolRes.y));
    }
    
    public static boolean isShowSuggestions(){
        return prefs.getBoolean("show_suggestions", resources.getBoolean(BoolRes.s));
     }
    
    public static boolean isPopupOn() {
        return prefs.getBoolean("popup_on", resources.getBoolean(BoolRes.r));
    }
    
    public static boolean isSoundOn() {
        return prefs.getBoolean("sound_on", resources.getBoolean(BoolRes.j));
    }

    public static ArrayList newArrayList(Object ... elements) {
         // About 10% over the element count plus 5: 10 elements give 10*110/100+5 = 16.
         int capacity = (elements.length * 110) / 100 + 5;
         ArrayList list = new ArrayList(capacity);
         Collections.addAll(list, elements);
         return list;
    }

	/**
	 * Records the path of the {@code Editor.apply} method. If the current
	 * Android version does not support {@code apply}, this returns null.
	 */
    private static Method findApplyMethod() {
    	Method result = null;
    	try {
    		result = SharedPreferences.Editor.class.getMethod("apply");
    	} catch (NoSuchMethodException e) {
    	}

    	return result;
    }

	/**
	 * Call {@code Editor.apply} if its available, otherwise
	 * {@code Editor.commit}.
	 */
    public static void applyEditor(SharedPreferences.Editor editor) {
    	if (applyMethod != null) {
	    	try {
	    		applyMethod.invoke(editor);
	    		return;
	    	} catch (InvocationTargetException unused) {
	    		// The method exists but couldn't be invoked for some reason.
	    	} catch (IllegalAccessException unused) { }
    	}
    	// Reached when apply is missing or its reflective call throws; commit then writes
    	// synchronously.
    	editor.commit();
    }

    public static void setKeyboardLayout(int ordinal) {
        // Stored as a decimal string because getKeyboardLayout parses the string form.
        setString("pref_keyboard_layout_20100902", String.valueOf(ordinal));
    }

    public static void setShowTopRow(boolean show){
        setBoolean("show_top_row", show);
    }

    /**
     * landscape true writes the landscape key, and false writes the portrait key.
     */
    public static void setKeyHeight(boolean landscape, int height) {
        if(landscape)
            setInt("custom_key_height_landscape", height);
        else
        	setInt("custom_key_height_portrait", height);
    }

    /**
     * landscape true writes the landscape "_l_value" key, and false writes the portrait "_p_value"
     * key.
     */
    public static void setKeyHeightValue(boolean landscape, int height) {
    	if(landscape)
    		setInt("custom_key_height_l_value", height);
    	else
    		setInt("custom_key_height_p_value", height);
    }

    public static void markVoiceInputUsed() {
        setBoolean("has_used_voice_input", true);
    }
    
    public static void markVoiceInputUnsupportedLocaleUsed() {
        setBoolean("has_used_voice_input_unsupported_locale", true);
    }

    /**
     * Sorts the comma-separated codes with StringOrderComparator, drops empty entries, and stores
     * the joined result. Only codes absent from the stored list are reported as additions, and on
     * the first save the whole list is reported. Empty input, or input of only commas, leaves the
     * stored value untouched. Example: stored "en" and input "fr,en" stores both in comparator
     * order and reports "fr".
     */
    public static void saveSelectedLanguages(Context context, String selectedLanguages, boolean automatic) {
        if (!TextUtils.isEmpty(selectedLanguages)) {
            List<String> chosenLanguage = new ArrayList<String>(Arrays.asList(selectedLanguages.split(",")));
            Collections.sort(chosenLanguage, new StringOrderComparator());
            StringBuilder finalLanguage = new StringBuilder();
            for (String chosen : chosenLanguage) {
                if (!TextUtils.isEmpty(chosen)) {
                    finalLanguage.append(chosen).append(",");
                }
            }
            if (TextUtils.isEmpty(finalLanguage)) {
                return;
            }
            // Cuts the trailing comma appended by the loop.
            String languages = finalLanguage.substring(0, finalLanguage.lastIndexOf(","));
            if (!TextUtils.isEmpty(getSelectedLanguages())) {
                List<String> existing = new ArrayList<String>(Arrays.asList(getSelectedLanguages().split(",")));
                Collections.sort(existing, new StringOrderComparator());
                StringBuilder changed = new StringBuilder();
                for (String chosen : chosenLanguage) {
                    if (!TextUtils.isEmpty(chosen) && !existing.contains(chosen)) {
                        // Puts a separator only between items, so the report reads "fr,de", not
                        // ",fr,de".
                        changed.append(changed.length() > 0 ? "," : "").append(chosen);
                    }
                }
                if (!TextUtils.isEmpty(changed)) {
                    UsageReporter.getInstance(context);
                    UsageReporter.logLanguageAdd(context, changed.toString(), automatic);
                }
            } else {
                // first time
                UsageReporter.getInstance(context);
                UsageReporter.logLanguageAdd(context, languages, automatic);
            }
            setString("selected_languages", languages);
        }
    }

    public static void setInputLanguage(String selectedLanguage) {
        setString("input_language", selectedLanguage);
    }

    public static void enableNotificationDialog() {
        setBoolean("notification_dialog", true);
    }

    //Emoji
    public static String getEmojiLastLayout(String currentLayout) {
        return prefs.getString("emoji_last_layout", currentLayout);
    }

    public static void setEmojiLastLayout(String last) {
        setString("emoji_last_layout", last);
    }
    
    
    //Promo
    public static boolean recordPromoShown(PromoFlag flag) {
		int count = getPromoCount(flag);
		count++;
		setInt(flag.getKey(), count);
		return count < flag.getFrequency();
	}

	/**
	 * Read-only check: a never-shown flag has count 0 and shows whenever its frequency is
	 * positive.
	 */
	public static boolean shouldShowPromo(PromoFlag flag) {
		int count = getPromoCount(flag);
		return count < flag.getFrequency();
	}
	
	private static int getPromoCount(PromoFlag flag) {
		return prefs.getInt(flag.getKey(), 0);
	}

    //returns value in PIXELS
    private static int computeDefaultKeyHeight(Context context, Orientation orientation){
        DisplayMetrics metrics = GraphicKeyboardUtils.getDisplayMetrics(context);
        int height = Math.max(metrics.heightPixels, metrics.widthPixels);
        int width = Math.min(metrics.heightPixels, metrics.widthPixels);
        int landscapeHeight = (int) (0.4*width/4.5);
        int portraitHeight =  GraphicKeyboardUtils.isTabletPackage(context) ? (int) (0.35*height/4.5) : (int) (0.4*height/4.5);
        int keyHeight = orientation == Orientation.PORTRAIT ? portraitHeight : landscapeHeight;
        return keyHeight;
    }

    private static int getCustomKeyHeightValue(Orientation orientation) {
    	// -1 marks an unset value, both for these value keys and for the height keys below.
    	return orientation == Orientation.PORTRAIT ? prefs.getInt("custom_key_height_p_value", -1) : prefs.getInt("custom_key_height_l_value", -1);
    }

    private static int getCustomKeyHeight(Orientation orientation) {
    	return orientation == Orientation.PORTRAIT ? prefs.getInt("custom_key_height_portrait", -1) : prefs.getInt("custom_key_height_landscape", -1);
    }
    
    /**
     * isCustomHeightValue picks one stored source; a value of 5 or less, including the -1 marker,
     * falls back to the computed default.
     */
    public static int getKeyHeight(Context context, Orientation orientation, boolean isCustomHeightValue) {
        int customHeight = isCustomHeightValue ? getCustomKeyHeightValue(orientation) : getCustomKeyHeight(orientation);
        return customHeight > 5 ? customHeight : computeDefaultKeyHeight(context,orientation);
    }
    
    /**
     * Tries the value key, then the height key, then the computed default, rejecting each stored
     * value of 5 or less; value -1 with height 120 yields 120.
     */
    public static int resolveKeyHeight(Context context, Orientation orientation) {
    	int customHeight = getCustomKeyHeightValue(orientation); 
    	if (customHeight <= 5){
    		customHeight = getCustomKeyHeight(orientation);
    		if (customHeight <= 5){
    			customHeight = computeDefaultKeyHeight(context, orientation);
            }
        }
        return customHeight;
    }
    
    /**
     * The tag is lowercased before updateLocaleList, which handles duplicates and Hebrew codes;
     * addUnsupportedLocale does the same for its own key.
     */
    public static void addSupportedLocale(String localeTag) {
    	{
    		String[] added = new String[1];
    		added[0] = localeTag.toLowerCase();
    		String[] current = getStringArrayPref("supported_local_shown");
    		updateLocaleList("supported_local_shown", added, current);
    	}
    }

    public static void addUnsupportedLocale(String localeTag) {
		String[] added = new String[1];
		added[0] = localeTag.toLowerCase();
		String[] current = getStringArrayPref("unsupported_local_shown");
		updateLocaleList("unsupported_local_shown", added, current);
    }

    /**
     * Matches the stored string against resource text like getHintVisibility; any unmatched value
     * means NEVER_READ.
     */
    public static ReadWordsMode getReadWordsMode(Resources res){
        String resolution = prefs.getString("read_words", res.getString(readAutoResId));

        ReadWordsMode result = ReadWordsMode.AUTOMATIC;

        if (resolution.equals(res.getString(readAutoResId))){
            result = ReadWordsMode.AUTOMATIC;

        }else if (resolution.equals(res.getString(readAlwaysResId))){
            result = ReadWordsMode.ALWAYS_READ;
        }else if (resolution.equals(res.getString(readCorrectionResId)))
        {
        	result = ReadWordsMode.CORRECTION_ONLY;
        }
        else{
            result = ReadWordsMode.NEVER_READ;
        }
        return result;
    }

	public static boolean isShowNumpadInPhoneMode()
	{
		return prefs.getBoolean("show_numpad_in_phone_mode", false);
	}
	
	public static boolean isShowNumpadInSymbols()
	{
		return prefs.getBoolean("show_numpad_in_symbols", false);
	}
	
	/**
	 * Removes every key not in preservedKeys in one synchronous commit; does nothing before init
	 * or after release.
	 */
	public static void clearPreferencesExceptKept() {
		if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            Map<String, ?> allPrefs = prefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            	String key = entry.getKey();
				if (!preservedKeys.contains(key)) {
                    editor.remove(key);
                }
            }

			editor.commit();
        }
	}
	
	public static String getLastTutorialLaunchAge() {
        // Unknown when prefs is unset; a never-stored time reads as 0, which formatAge reports as
        // a new installation.
        return null != prefs ? formatAge(prefs.getLong("last_tutorial_launch", 0)) : "Unknown";
	}

	/**
	 * @param millisecondsFromNow should typically be in the past
	 */
	private static String formatAge(long millisecondsFromNow)
	{
		int millisInDay = 24 * 60 * 60 * 1000; // millisInDay equals 86400000
		String countString;
		if (millisecondsFromNow == 0) {
			countString = "new installation";
		} else {
			long daysFromNow = (long) ((System.currentTimeMillis() - millisecondsFromNow) * 1. / millisInDay); 
			if (daysFromNow < 7) {
				countString = daysFromNow + " days";
			} else if (daysFromNow < 30) {
				long weeksFromNow = Math.round(daysFromNow * 1. / 7);
				countString = weeksFromNow + " weeks";
			} else {
				long monthsFromNow =  Math.round(daysFromNow * 1. / 30);
				countString = monthsFromNow + " months";
			}
		}
		return countString;
	}

	/**
	 * Keeps a per-package timestamp under "I_" plus the package name. A removal action deletes it,
	 * and any other action overwrites it with the current time.
	 */
	public static void recordPackageEvent(String action, String packageName) {
		if (null == prefs) {
			return;
		}
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if (prefs.getLong("I_" + packageName, 0) > 0) {
				// Commits synchronously, unlike the applyEditor path that setLong uses.
				prefs.edit().remove("I_" + packageName).commit();
			}
        } else {
    		setLong("I_" + packageName, System.currentTimeMillis());
        }
	}
	
	/**
	 * Unknown when prefs is unset or no positive timestamp is stored.
	 */
	public static String getPackageAge (String packageName) {		
		String age = "Unknown";
		if (null != prefs) {
			long installTime = prefs.getLong("I_" + packageName, 0);
			if (installTime > 0) {
				age = formatAge(installTime);
			}
		}
		return age;
	}
	
	public static boolean isServerManagedPolicy() {
		return prefs.getBoolean("ServerManagedPolicy", false);
	}
	
	/**
	 * Unregisters the listener and drops prefs and resources so that a later init reopens them;
	 * latinIme is cleared even when prefs was already null.
	 */
	public static void release() {
		if (null != prefs) {
			if (null != prefListener) {
				prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
				prefListener = null;
			}
			
			prefs = null;
			resources = null;
			
		}
		latinIme = null;
	}
	
	/**
	 * init must have run, since prefListener is created there.
	 */
	public static void setIme(LatinIME latinIme) {
		SettingsPrefs.latinIme = latinIme;
		prefListener.setLatinIme(latinIme);
	}
	
	public static void clearKeyboardBackgroundDrawable() {
		// Commits only when the key exists.
		if (prefs.contains("keyboard_background_drawable")) {
			prefs.edit().remove("keyboard_background_drawable").commit();
		}
	}
	
	public static void setKeyboardBackgroundDrawable(String imagePath) {
		prefs.edit().putString("keyboard_background_drawable", imagePath).commit();
	}

	/**
	 * The key is the orientation constant's name plus "_split_mode", and the mode is stored by
	 * ordinal, so reordering KeyboardMode changes what saved values mean. A null mode stores
	 * DOCKED_FULL_KEYBOARD's ordinal, and a null orientation writes nothing.
	 */
	public static void setSplitMode(KeyboardMode keyboardMode,
			Orientation orientation) {	
		if (null != orientation) {
			String prefKey = orientation.name() + "_split_mode";
			setInt(prefKey, null != keyboardMode ? keyboardMode.ordinal() : KeyboardMode.DOCKED_FULL_KEYBOARD.ordinal());
		}
	}
	
	public static KeyboardMode getSplitMode (Orientation orientation) {
		KeyboardMode splitMode = KeyboardMode.DOCKED_FULL_KEYBOARD;
		if (null != orientation) {
			String prefKey = orientation.name() + "_split_mode";
			// A missing key reads as ordinal 0; a null orientation skips the read and returns
			// DOCKED_FULL_KEYBOARD.
			splitMode = KeyboardMode.values()[prefs.getInt(prefKey, 0)];
		}
		return splitMode;
	}
	
	public static void enableEmojiNotification(){
		setBoolean("emoji_notification", true);
	}
	
	public static boolean isEmojiNotification(){
		return prefs.getBoolean("emoji_notification", false);
	}
	
	public static boolean isEmojiUpdateNotification(){
		return prefs.getBoolean("emoji_update_notification", false);
	}
	
	public static void enableEmojiUpdateNotification(){
		setBoolean("emoji_update_notification", true);
	}
	
    public static int getFloatingModeFadeoutDelay() {
		// Literal default of 20 when the key is absent.
		return prefs.getInt("floating_mode_fadeout_delay", 20);
	}
    
    public static boolean isBsNotification() {
		// Defaults to true, so it stays on until disableBsNotification stores false.
		return prefs.getBoolean("bs_notification", true);
	}
    
    public static void disableBsNotification() {
		setBoolean("bs_notification", false);
	}
    
    public static void enableSearch() {
		setBoolean("enable_search", true);
	}
}
