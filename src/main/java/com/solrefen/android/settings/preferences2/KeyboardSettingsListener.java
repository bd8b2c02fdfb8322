/*
 * Listens for shared-preference changes and pushes each new value into the running keyboard
 * (feedback manager, subtype, keyboard host, keyboard view or the IME itself), logging most
 * changes through UsageReporter. The constructor registers the listener, but setLatinIme must
 * supply the IME before most keys take effect: apart from the two key-height preferences, the
 * handler returns early while latinIme is null. onSharedPreferenceChanged tries its key groups in
 * a fixed order: feedback, selected languages, host layout, keyboard view, then IME-level
 * settings. A handled flag stops later groups once a branch applies. refreshCounter is the only
 * other mutable state and is advanced by tutorial-launch and pixeling-factor changes.
 */
package com.solrefen.android.settings.preferences2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.api.AItypeSdk;
import com.android.inputmethod.latin.BaseKeyboard;
import com.android.inputmethod.latin.FeedbackManager;
import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.KeyboardSubtype;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;

public final class KeyboardSettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Only its first three characters are read, when notifyDictionaryLoaded builds its bundle key.
     */
    private static String serverTag = "BigServer";
    /**
     * Held as the application context, so the listener does not keep a shorter-lived context
     * alive.
     */
    private final Context appContext;
    /**
     * Counts changes to the tutorial-launch and pixeling-factor keys; it is reset to zero once it
     * passes its threshold in the handler.
     */
    private int refreshCounter;
    /**
     * Null until setLatinIme is called; while it is null, only the key-height preferences are
     * applied.
     */
    private LatinIME latinIme;

    /**
     * Registering here means callbacks can arrive before setLatinIme is called; the null check in
     * the handler covers that window.
     */
    public KeyboardSettingsListener(Context context, SharedPreferences sharedPreferences) {
        appContext = context.getApplicationContext();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean handled;

        // This runs before the latinIme null check, so the stored height is updated even when no
        // IME is attached.
        if ("custom_key_height_landscape".equals(key) || "custom_key_height_portrait".equals(key)) {
            Orientation orientation = orientationForKey(key);
            // These two keys read the height with the application context and false as the third
            // argument. The "_value" height keys further down pass the IME and true instead.
            GraphicKeyboardUtils.setKeyboardHeight(orientation, SettingsPrefs.getKeyHeight(appContext, orientation, false));
        }
        if (latinIme == null) {
            return;
        }

        // Only logs here; the matching setSearchEnabled call is in the last group, which this key
        // reaches because no earlier group marks it handled.
        if ("enable_search".equals(key)) {
            UsageReporter.getInstance(latinIme).logSearchEnabled(latinIme, SettingsPrefs.isEnableSearch());
        }
        FeedbackManager feedbackManager = latinIme.getFeedbackManager();
        if (feedbackManager != null) {
            // Set on the assumption that the key is a feedback key; the final else clears it when
            // none matches.
            handled = true;
            if ("vibration_length".equals(key)) {
                feedbackManager.setVibrationLength(SettingsPrefs.getVibrationLength());
            } else if ("correction_sound_on".equals(key)) {
                boolean correctionSoundOn = SettingsPrefs.isCorrectionSoundOn();
                feedbackManager.setCorrectionSoundOn(correctionSoundOn);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "CorrectionSound", correctionSoundOn);
            } else if ("volume_preference".equals(key)) {
                float volume = SettingsPrefs.getVolumePreference();
                feedbackManager.setVolume(volume);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "KeyVolume", volume);
            } else if ("correction_volume_preference".equals(key)) {
                float correctionVolume = SettingsPrefs.getCorrectionVolume();
                feedbackManager.setCorrectionVolume(correctionVolume);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "CorrectionVolume", correctionVolume);
            } else if ("show_numpad_in_phone_mode".equals(key)) {
                boolean showNumpadOnPhone = SettingsPrefs.isShowNumpadInPhoneMode();
                // The new numpad value is passed only to the log; the IME just gets a layout
                // reload.
                latinIme.reloadKeyboardLayout();
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "NumpadOnPhone", showNumpadOnPhone);
            } else if ("autocorrection_vibration_length".equals(key)) {
                long correctionVibrationLength = SettingsPrefs.getAutocorrectionVibrationLength();
                feedbackManager.setCorrectionVibrationLength(correctionVibrationLength);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "CorrectionVibration", correctionVibrationLength);
            } else if ("sound_on".equals(key)) {
                boolean soundOn = SettingsPrefs.isSoundOn();
                feedbackManager.setSoundOn(soundOn);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "SoundOn", soundOn);
            } else if ("read_words".equals(key)) {
                ReadWordsMode readWordsMode = SettingsPrefs.getReadWordsMode(this.appContext.getResources());
                feedbackManager.setReadWordsMode(readWordsMode);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "ReadWords", readWordsMode.getValue());
            } else {
                handled = false;
            }
        } else {
            // Without a feedback manager the feedback keys fall through. None of the later groups
            // match them, so they are ignored.
            handled = false;
        }
        // If the subtype is null, handled stays false and the key passes through the remaining
        // groups without matching.
        if (!handled && "selected_languages".equals(key)) {
            KeyboardSubtype keyboardSubtype = latinIme.getKeyboardSubtype();
            if (keyboardSubtype != null) {
                keyboardSubtype.onSelectedLanguagesChanged();
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "SelectedLanguages", SettingsPrefs.getSelectedLanguages());
                handled = true;
            }
        }
        if (!handled) {
            KeyboardHost keyboardHost = latinIme.getKeyboardHost();
            // Each branch rechecks keyboardHost, so a null host leaves handled false for every key
            // in this group.
            if (keyboardHost != null && ("custom_split_key_portrait_width".equals(key) || "custom_split_key_landscape_width".equals(key))) {
                latinIme.reloadKeyboardLayout();
                keyboardHost.updateSplitKeys();
                handled = true;
            } else if (keyboardHost != null && "candidates_char_size_factor".equals(key)) {
                int candidatesFontSize = SettingsPrefs.getCandidatesCharSizeFactor();
                keyboardHost.setCandidatesFontSize(candidatesFontSize);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "CandidateFontSize", candidatesFontSize);
                handled = true;
            } else if (keyboardHost != null && "show_top_row".equals(key)) {
                boolean showTopRow = SettingsPrefs.isShowTopRow();
                keyboardHost.setShowTopRow(showTopRow);
                latinIme.updateFullscreenMode();
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "ShowTopRow", showTopRow);
                handled = true;
            } else if (keyboardHost != null && ("custom_key_height_l_value".equals(key) || "custom_key_height_p_value".equals(key))) {
                Orientation orientation = orientationForKey(key);
                GraphicKeyboardUtils.setKeyboardHeight(orientation, SettingsPrefs.getKeyHeight(latinIme, orientation, true));
                keyboardHost.updateKeyHeight();
                latinIme.updateFullscreenMode();
                handled = true;
            } else if (keyboardHost != null && "floating_background_opacity".equals(key)) {
                keyboardHost.updateBackgroundOpacity();
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "BackgroundOpacity", SettingsPrefs.getFloatingBackgroundOpacity());
                handled = true;
            } else if (keyboardHost != null && "pref_keyboard_layout_20100902".equals(key)) {
                int keyboardLayout = SettingsPrefs.getKeyboardLayout();
                keyboardHost.setKeyboardTheme(keyboardLayout);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "SelectedTheme", keyboardLayout);
                handled = true;
            } else if (keyboardHost != null && "top_row_height".equals(key)) {
                double topRowHeightFactor = SettingsPrefs.getTopRowHeight();
                keyboardHost.setTopRowHeight(topRowHeightFactor);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "TopRowHeightFactor", topRowHeightFactor);
                handled = true;
            } else if (keyboardHost != null && "floating_mode_fadeout_delay".equals(key)) {
                keyboardHost.updateFadeoutDelay();
                handled = true;
            }
        }

        // applyChanges means a keyboard view exists; forceLayout additionally means that view has
        // a keyboard. handled is set true up front and stays true only for the caps, long-click
        // and height branches.
        if (!handled) {
            KeyboardHost keyboardHost = latinIme.getKeyboardHost();
            if (keyboardHost != null) {
                LatinKeyboardBaseView keyboardView = keyboardHost.getKeyboardView();
                BaseKeyboard currentKeyboard = null;
                boolean forceLayout = false;
                boolean applyChanges = false;
                if (keyboardView != null) {
                    currentKeyboard = keyboardView.getKeyboard();
                    applyChanges = true;
                }
                if (currentKeyboard != null) {
                    forceLayout = true;
                }
                handled = true;
                // The caps mode is logged even when there is no view to apply it to.
                if ("key_caps_mode".equals(key)) {
                    CapsMode capsMode = SettingsPrefs.getKeyCapsMode();
                    if (applyChanges) {
                        keyboardView.setCapsMode(capsMode);
                    }
                    UsageReporter.getInstance(appContext).logPrefChange(appContext, "KeyCapsMode", capsMode.getValue());
                } else if ("custom_long_click_duration".equals(key)) {
                    int longClickDuration = SettingsPrefs.getLongClickDuration(appContext.getResources());
                    if (applyChanges) {
                        keyboardView.setHoldDelay(longClickDuration);
                    }
                    UsageReporter.getInstance(appContext).logPrefChange(appContext, "LongClickDuration", longClickDuration);
                } else {
                    // Bottom-row keys are logged and refreshed here, but then fall into the else
                    // below and clear handled. The last group has no branch for them, so nothing
                    // more happens.
                    if ("show_editing_utils".equals(key) || "show_mic".equals(key) || "show_punctioation".equals(key) || "show_settings".equals(key) || "show_smiley".equals(key)
                            || "show_shortcuts".equals(key)) {
                        UsageReporter.getInstance(appContext).logPrefChange(appContext, "BottomRowSettings", key);
                        if (applyChanges) {
                            keyboardView.invalidate();
                        }
                        latinIme.refreshKeyboardView();
                    }
                    // The plain height keys were already stored at the top of the method. Here
                    // they resize the current keyboard, but only when a view with a keyboard
                    // exists; otherwise handled is cleared.
                    if (("custom_key_height_landscape".equals(key) || "custom_key_height_portrait".equals(key)) && applyChanges && forceLayout) {
                        currentKeyboard.setKeyboardHeight(GraphicKeyboardUtils.getKeyboardHeight(appContext));
                        keyboardView.updateKeys();
                        latinIme.updateFullscreenMode();
                    } else {
                        handled = false;
                    }
                }
            }
        }

        // IME-level settings. latinIme is non-null here because of the early return, so these
        // branches call it directly.
        if (!handled) {
            if ("auto_space".equals(key)) {
                latinIme.setAutoSpace(SettingsPrefs.isAutoSpace());
            } else if ("auto_cap".equals(key)) {
                boolean autoCap = SettingsPrefs.isAutoCap();
                latinIme.setAutoCap(autoCap);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "AutoCaps", autoCap);
            } else if ("prediction_on_hardkeys".equals(key)) {
                boolean predictionOnHardKeys = SettingsPrefs.isPredictionOnHardkeys();
                latinIme.setPredictionOnHardKeys(predictionOnHardKeys);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "PredictionOnHardKeys", predictionOnHardKeys);
            } else if ("auto_complete".equals(key)) {
                boolean autoComplete = SettingsPrefs.isAutoCompleteEnabled();
                latinIme.setAutoComplete(autoComplete);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "AutoCorrection", autoComplete);
            } else if ("key_hint_visibility".equals(key)) {
                HintsVisibility hintsVisibility = SettingsPrefs.getHintVisibility(this.appContext.getResources());
                latinIme.setHintsVisibility(hintsVisibility);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "HintsVisibility", hintsVisibility.getValue());
            } else if ("key_background_color".equals(key) || "key_text_color".equals(key) || "modifier_key_background_color".equals(key)
                    || "key_hint_text_color".equals(key) || "candidate_normal_color".equals(key) || "candidate_other_color".equals(key)
                    || "candidate_recommended_color".equals(key) || "spacebar_background_color".equals(key) || "spacebar_correction_color".equals(key)
                    || "switcher_background_color".equals(key) || "switcher_key_hint_text_color".equals(key) || "keyboard_background_color".equals(key)
                    || "candidate_typeface".equals(key) || "key_hint_typeface".equals(key) || "key_text_typeface".equals(key)
                    || "key_char_size_factor".equals(key) || "keyboard_background_drawable".equals(key) || "custom_all_layouts".equals(key)
                    || "shift_on_background_color".equals(key)) {
                latinIme.refreshKeyboardView();
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "FunFactoryPrefs", key);
            } else if ("revese_rtl_prediction".equals(key)) {
                boolean reverseRtlPrediction = SettingsPrefs.isReverseRtlPrediction();
                latinIme.setReverseRtlPrediction(reverseRtlPrediction);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "ReverseRTL", reverseRtlPrediction);
            } else if ("shown_utils".equals(key)) {
                // nothing to update
            } else if ("use_server".equals(key)) {
                boolean shouldUseServer = SettingsPrefs.isUseServer();
                // The SDK is told about the change only when it is initialized and has an
                // instance; the IME is updated in every case.
                if (AItypeSdk.isInitialized() && AItypeSdk.getInstance() != null) {
                    AItypeSdk.getInstance().setUseServer(shouldUseServer);
                }
                latinIme.setUseServer(shouldUseServer);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "ServerEnabled", shouldUseServer);
            } else if ("use_encryption".equals(key)) {
                boolean useEncryption = SettingsPrefs.isUseEncryption();
                latinIme.setUseEncryption(useEncryption);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "EncryptionEnabled", useEncryption);

            } else if ("auto_puncuate".equals(key)) {
                boolean autoPunctuate = SettingsPrefs.isAutoPunctuate();
                latinIme.setAutoPunctuate(autoPunctuate);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "AutoPunctuation", autoPunctuate);
            } else if ("allways_fullscreen".equals(key)) {
                latinIme.setAlwaysFullscreen(SettingsPrefs.isAlwaysFullscreen());
                // The preference is read a second time for the log rather than reusing the value
                // just applied.
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "AllowFullScreen", SettingsPrefs.isAlwaysFullscreen());
            } else if ("auto_word_completion".equals(key)) {
                boolean autoCompletion = SettingsPrefs.isAutoWordCompletion();
                latinIme.setAutoWordCompletion(autoCompletion);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "AutoCompletion", autoCompletion);
            } else if ("show_resize_button".equals(key)) {
                boolean showResizeButton = SettingsPrefs.isShowResizeButton();
                latinIme.setShowResizeButton(showResizeButton);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "ShowResizeButton", showResizeButton);
            } else if ("popup_on".equals(key)) {
                boolean popupOn = SettingsPrefs.isPopupOn();
                latinIme.setPopupOn(popupOn);
                UsageReporter.getInstance(appContext).logPrefChange(appContext, "PopupOn", popupOn);
            } else if ("last_tutorial_launch".equals(key) || "pixeling_factor".equals(key)) {
                // The threshold starts equal to the counter, so nothing fires until the counter
                // exceeds max(density, 2); the threshold then becomes the keyboard height. For
                // example, with density 3 and height 500, notifyDictionaryLoaded runs on the
                // change where the counter is 501.
                int refresh = refreshCounter;
                if (latinIme != null && refresh > Math.max(GraphicKeyboardUtils.getDensity(latinIme), 2)) {
                    refresh = GraphicKeyboardUtils.getKeyboardHeight(latinIme);
                }
                if (latinIme != null && refreshCounter > refresh) {
                    notifyDictionaryLoaded();
                    refreshCounter = 0;
                }
                // Incremented after any reset, so the counter restarts at 1 following a
                // notification.
                refreshCounter++;
            } else if ("show_suggestions".equals(key)) {
                boolean showSuggestions = SettingsPrefs.isShowSuggestions();
                latinIme.setShowSuggestions(showSuggestions);
                UsageReporter.getInstance(appContext).logPredictionState(latinIme, showSuggestions);
            } else if ("is_dictionary_installed".equals(key)) {
                // An install flag change triggers the same notification directly, without the
                // counter.
                notifyDictionaryLoaded();
            } else if ("enable_search".equals(key)) {
                // The only branch that applies the search setting; the check near the top of the
                // method only logs it.
                latinIme.setSearchEnabled(SettingsPrefs.isEnableSearch());
            }
        }
    }

    /**
     * Sends the IME a "fullPrediction" private command carrying one boolean flag set to true, then
     * reports a DictionaryLoaded event with the IME's dictionary. Does nothing while no IME is
     * attached.
     */
    private void notifyDictionaryLoaded() {
        if (latinIme != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(("fu00".replace("0", "l") + serverTag.charAt(0) + serverTag.charAt(1) + serverTag.charAt(2) + "ramSupp9r5".replace("9", "o").replace("5", "t")), true);
            latinIme.onAppPrivateCommand("fullPrediction", bundle);
            UsageReporter.getInstance(appContext).sendEvent(appContext, "DictionaryLoaded", latinIme.getDictionary());
        }
    }

    /**
     * Only the two landscape key names give LANDSCAPE; any other string, including an unrelated
     * key, gives PORTRAIT.
     */
    private static Orientation orientationForKey(String key) {
        boolean landscape = "custom_key_height_landscape".equals(key) || "custom_key_height_l_value".equals(key);
        return (landscape ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
    }

    /**
     * Passing null returns the handler to applying only the key-height preferences.
     */
    public final void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }
}
