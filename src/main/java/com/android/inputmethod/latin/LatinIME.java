package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;

import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.HintsVisibility;
import com.solrefen.tablet.AItypeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The keyboard service. */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    /** Set when the analytics key of the first entry is to be used (see InstalledPackages). */
    public static boolean e_3;

    private final KeyboardHost keyboardHost = new KeyboardHost();
    private final KeyboardSubtype keyboardSubtype = new KeyboardSubtype();
    private final FeedbackManager feedbackManager = new FeedbackManager();

    /** Told whether a stored key height is unusable (negative). */
    public static void p(boolean invalidKeyHeight) {
    }

    /** Told whether the prediction SDK failed to start. */
    public static void setSdkUnavailable(boolean unavailable) {
    }

    /** The emoji add-on package changed. */
    public void y() {
    }

    /** Language packs were found. */
    public void f() {
    }

    public KeyboardHost getKeyboardHost() {
        return keyboardHost;
    }

    public KeyboardSubtype getKeyboardSubtype() {
        return keyboardSubtype;
    }

    public FeedbackManager getFeedbackManager() {
        return feedbackManager;
    }

    public void reloadKeyboardLayout() {
    }

    public void refreshKeyboardView() {
    }

    public Map<String, String> getDictionary() {
        return new HashMap<String, String>();
    }

    /** The candidate strips of the floating panels; they show the suggestions while the keyboard floats. */
    private com.solrefen.tablet.FloatingController floatingController;

    public void setFloatingController(com.solrefen.tablet.FloatingController controller) {
        floatingController = controller;
    }

    public boolean shouldShowHeader() {
        return true;
    }

    public boolean isCandidateGestureBlocked() {
        return false;
    }

    public void pickSuggestionManually(int index, CharSequence suggestion) {
    }

    public void handleBackspace() {
    }

    public void setAutoSpace(boolean on) {
    }

    public void setAutoCap(boolean on) {
    }

    public void setPredictionOnHardKeys(boolean on) {
    }

    public void setAutoComplete(boolean on) {
    }

    public void setReverseRtlPrediction(boolean on) {
    }

    public void setUseServer(boolean on) {
    }

    public void setUseEncryption(boolean on) {
    }

    public void setAutoPunctuate(boolean on) {
    }

    public void setAlwaysFullscreen(boolean on) {
    }

    public void setAutoWordCompletion(boolean on) {
    }

    public void setShowResizeButton(boolean on) {
    }

    public void setPopupOn(boolean on) {
    }

    public void setShowSuggestions(boolean on) {
    }

    public void setSearchEnabled(boolean on) {
    }

    public void setHintsVisibility(HintsVisibility visibility) {
    }

    public void setVoiceInputUsed(boolean used, boolean usedInUnsupportedLocale) {
    }

    public void setVoiceLocales(ArrayList<String> locales) {
    }

    public void setMicrophoneEnabled(boolean enabled) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
    }

    @Override
    public void onKeyPressStart() {
    }

    @Override
    public void onKeyPressEnd() {
    }

    @Override
    public void onGestureStart() {
    }

    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onKeyPressed(AItypeKey key) {
    }
}
