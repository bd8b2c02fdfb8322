package com.android.inputmethod.latin;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.solrefen.android.DimenRes;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.SuggestionController;
import com.solrefen.android.SuggestionListener;
import com.solrefen.android.TypingStatistics;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.HintsVisibility;
import com.solrefen.android.settings.preferences2.PromoFlag;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.settings.ui.SettingsMain;
import com.solrefen.android.settings.ui.SettingsTabsDialog;
import com.solrefen.android.ui.DialogButton;
import com.solrefen.android.ui.DialogHelper;
import com.solrefen.android.undo.TextHistory;
import com.solrefen.api.AItypeSdk;
import com.solrefen.api.data.InputContext;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.api.feature.FeatureType;
import com.solrefen.hangul.HangulComposer;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.FloatingKeyboardManager;
import com.solrefen.tablet.KeyboardMode;
import com.solrefen.tablet.TabletKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The keyboard service: it sets up the settings, the trial and the keyboard's parts, shows the
 * keyboard of KeyboardHost and types its keys into the editor.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener, SuggestionListener {
    /** Key codes beside the characters. */
    static final int KEYCODE_SHIFT = -1, KEYCODE_MODE_CHANGE = -2, KEYCODE_DELETE = -5, KEYCODE_OPTIONS = -100,
            KEYCODE_SHIFT_LONGPRESS = -101, KEYCODE_ACTIONS = -102, KEYCODE_F1 = -103, KEYCODE_NEXT_LANGUAGE = -104,
            KEYCODE_PREV_LANGUAGE = -105, KEYCODE_UNDO = -120, KEYCODE_REDO = -121, KEYCODE_LANGUAGES = -480;

    /** Set when the analytics key of the first entry is to be used (see InstalledPackages). */
    public static boolean e_3;
    /** Set while the prediction SDK could not start. */
    private static boolean sdkUnavailable;

    private KeyboardHost keyboardHost;
    private KeyboardSubtype keyboardSubtype;
    private FeedbackManager feedbackManager;
    private HangulComposer hangulComposer;
    /** The syllable HangulComposer is composing. */
    private final StringBuilder hangulSyllable = new StringBuilder();
    /** The word being typed. */
    private final WordComposer word = new WordComposer();
    /** Turns the engine's predictions for the word into the strip's suggestions and the word's correction. */
    private SuggestionController suggestionController;
    /** The editor's own completions while it gives them; the strip shows them instead of predictions. */
    private CompletionInfo[] completions;
    /** A pick typed the last space: with auto-punctuation, punctuation typed next goes before it. */
    private boolean autoSpaceAdded;

    /** The candidate strips of the floating panels; they show the suggestions while the keyboard floats. */
    private com.solrefen.tablet.FloatingController floatingController;
    /** The emoji keyboards of an installed emoji package. */
    private EmojiKeyboardSwitcher emojiSwitcher;

    private boolean autoSpace;
    private boolean autoCap;
    private boolean autoComplete;
    private boolean reverseRtlPrediction;
    private boolean autoPunctuate;
    private boolean alwaysFullscreen;
    private boolean popupOn;
    private boolean showSuggestions;
    private HintsVisibility hintsVisibility = HintsVisibility.AUTOMATIC;

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsPrefs.init(this);
        GraphicKeyboardUtils.initialize(this, getPackageName());
        AItypeSdk.initialize(this);
        suggestionController = new SuggestionController(this);
        FeatureManager.initialize(getPackageName(), AItypeSdk.getLogger());
        keyboardSubtype = new KeyboardSubtype(this);
        feedbackManager = new FeedbackManager(this);
        keyboardHost = new KeyboardHost(this);
        InstalledPackages.refreshLicenseState(this);
        emojiSwitcher = new EmojiKeyboardSwitcher(this);
        FloatingKeyboardManager.setEmojiSwitcher(emojiSwitcher);
        hangulComposer = new HangulComposer(this);
        SettingsPrefs.setIme(this);
        SettingsPrefs.applySettingsToIme(this, keyboardSubtype, feedbackManager);
        TypingStatistics.loadCounters(this);
        UsageReporter.getInstance(this).onServiceCreated(this);
    }

    @Override
    public void onDestroy() {
        TypingStatistics.saveCounters(this);
        KeyboardHost.release();
        SettingsPrefs.release();
        super.onDestroy();
    }

    /** GraphicKeyboardUtils reports whether a stored key height is unusable; heights are resolved again on each layout. */
    public static void setInvalidKeyHeight(boolean invalidKeyHeight) {
    }

    /** Told whether the prediction SDK failed to start. */
    public static void setSdkUnavailable(boolean unavailable) {
        sdkUnavailable = unavailable;
    }

    /** The emoji add-on package changed: the keyboard is built again. */
    public void onEmojiPackageChanged() {
        emojiSwitcher = new EmojiKeyboardSwitcher(this);
        FloatingKeyboardManager.setEmojiSwitcher(emojiSwitcher);
        reloadKeyboardLayout();
    }

    /** Language packs were found: the languages are read again. */
    public void onLanguagePacksFound() {
        keyboardSubtype.onSelectedLanguagesChanged();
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

    public void setFloatingController(com.solrefen.tablet.FloatingController controller) {
        floatingController = controller;
        controller.setRtl(reverseRtlPrediction);
    }

    @Override
    public View onCreateInputView() {
        return keyboardHost.createInputView();
    }

    /** The editor fills the screen only when the setting asks for it. */
    @Override
    public boolean onEvaluateFullscreenMode() {
        return alwaysFullscreen;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        TypingStatistics.recordKeyboardSession();
        UsageReporter.getInstance(this).logEditorInfo(this, editorInfo, keyboardSubtype.getLocale().toString(), showSuggestions);
        word.reset();
        completions = null;
        hangulComposer.reset();
        hangulSyllable.setLength(0);
        keyboardSubtype.refresh();
        keyboardHost.startInput(editorInfo);
        setCandidatesViewShown(true);
        applyTrial();
        // Other editions installed beside this one (InstalledPackages): each message until its count is reached.
        for (Object license : InstalledPackages.getLicenses()) {
            PromoFlag flag = (PromoFlag) license;
            if (flag.isShown()) {
                DialogHelper.showDialog(keyboardHost.getKeyboardView(), flag.getFirstResId(), flag.getSecondResId(), DialogButton.Ok);
                flag.incrementShown();
            }
        }
        updateShiftState();
        ExtractedText text = getExtractedText();
        if (text != null) {
            TextHistory.getInstance().pushTextForContext(editorInfo.packageName + ":" + editorInfo.fieldId, text);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        keyboardHost.closeFloating();
        TypingStatistics.saveCounters(this);
        UsageReporter.endKeyboardSession(this);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
            int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        updateShiftState();
    }

    /** Builds the keyboard again, for a changed language or setting. */
    public void reloadKeyboardLayout() {
        keyboardSubtype.refresh();
        keyboardHost.reloadKeyboard();
        updateShiftState();
    }

    /** The view reads its style (colours, typefaces, text size, background) when it is made: a new one, as for a new theme. */
    public void refreshKeyboardView() {
        keyboardHost.setKeyboardTheme(SettingsPrefs.getKeyboardLayout());
    }

    /** The view's share of the settings: key previews, hints, long-press delay and caps mode. */
    void applyViewSettings(LatinKeyboardBaseView view) {
        view.setPreviewEnabled(popupOn);
        view.setPreferences(hintsVisibility);
        view.setHoldDelay(SettingsPrefs.getLongClickDuration(getResources()));
        view.setCapsMode(SettingsPrefs.getKeyCapsMode());
    }

    /** What the prediction engine knows, for the usage report. */
    public Map<String, String> getDictionary() {
        Map<String, String> dictionary = new HashMap<String, String>();
        dictionary.put("language", keyboardSubtype.getLocale().toString());
        dictionary.put("available", String.valueOf(!sdkUnavailable));
        return dictionary;
    }

    public boolean shouldShowHeader() {
        return showSuggestions;
    }

    public boolean isCandidateGestureBlocked() {
        return false;
    }

    /** A tap on the strip: the picked word (or the editor's completion) replaces the typed one, then a space if auto-space is on. */
    public void pickSuggestionManually(int index, CharSequence suggestion) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (completions != null && index >= 0 && index < completions.length) {
            ic.commitCompletion(completions[index]);
        } else {
            TypingStatistics.recordWordPick(word.getTypedWord().toString(), suggestion.toString());
            ic.deleteSurroundingText(word.getTypedWord().length(), 0);
            ic.commitText(suggestion, 1);
            if (autoSpace) {
                ic.commitText(" ", 1);
                autoSpaceAdded = true;
            }
        }
        word.reset();
        showSuggestions(null, false, false);
        updateShiftState();
    }

    /** The editor's own completions: shown as completions, in place of the predictions. */
    @Override
    public void onDisplayCompletions(CompletionInfo[] editorCompletions) {
        completions = editorCompletions == null || editorCompletions.length == 0 ? null : editorCompletions;
        List<CharSequence> texts = new ArrayList<CharSequence>();
        for (int i = 0; completions != null && i < completions.length; i++) {
            texts.add(completions[i].getText());
        }
        showSuggestions(texts, true, true);
    }

    /** Asks the engine about the word being typed, with the text around it; it answers in onSuggestionsReady. */
    private void updateSuggestions() {
        InputConnection ic = getCurrentInputConnection();
        // Prediction is a trial feature: SuggestionEngine gave the engine's source only while it is enabled.
        if (ic == null || completions != null || !showSuggestions || !FeatureManager.isEnabled(FeatureType.PREDICTION)) {
            return;
        }
        if (word.size() == 0) {
            showSuggestions(null, false, false);
            return;
        }
        suggestionController.setLocale(keyboardSubtype.getLocale());
        // The engine capitalises at a sentence start where the editor capitalises sentences.
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        suggestionController.setAutoCapitalize(autoCap && editorInfo != null
                && (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0);
        suggestionController.requestPrediction(word, new InputContext(ic.getTextBeforeCursor(100, 0), ic.getTextAfterCursor(100, 0)));
    }

    /** The engine's answer for the word: the typed word first, then the predictions; the correction, if any, is marked. */
    @Override
    public void onSuggestionsReady(List suggestions, WordComposer typedWord) {
        if (word.size() == 0 || completions != null) {
            return;
        }
        List<CharSequence> list = new ArrayList<CharSequence>(suggestions);
        String typed = word.getTypedWord().toString();
        if (list.isEmpty() || !typed.equals(list.get(0).toString())) {
            list.add(0, typed);
        }
        showSuggestions(list, false, word.getCorrection() != null);
    }

    /** On the docked strip, or on the floating panels' while they show. */
    private void showSuggestions(List<CharSequence> list, boolean editorCompletions, boolean correction) {
        SuggestionsView strip = floatingController != null && floatingController.isShown() ? floatingController
                : keyboardHost.getCandidateView();
        if (strip != null) {
            strip.setSuggestions(list, editorCompletions, !correction, correction);
        }
    }

    /** With auto-correction on, a separator first puts the correction stored on the word in its place. */
    private boolean autoCorrect(InputConnection ic) {
        CharSequence correction = word.getCorrection();
        if (!autoComplete || word.size() == 0 || correction == null) {
            return false;
        }
        ic.deleteSurroundingText(word.getTypedWord().length(), 0);
        ic.commitText(correction, 1);
        TypingStatistics.recordAutoCorrection(word.getTypedWord().toString(), correction.toString());
        return true;
    }

    // The keys

    @Override
    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
        InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            case KEYCODE_DELETE:
                if (isKorean()) {
                    hangulComposer.processKey(primaryCode, hangulSyllable, false, keyboardHost.getKeyboardView(), ic, false);
                } else {
                    handleBackspace();
                }
                break;
            case KEYCODE_SHIFT:
                handleShift();
                break;
            case KEYCODE_SHIFT_LONGPRESS:
                keyboardHost.getKeyboardView().setCapsLock(!keyboardHost.getKeyboard().isCapsLock());
                break;
            case KEYCODE_MODE_CHANGE:
                finishHangul(ic);
                keyboardHost.toggleSymbols();
                updateShiftState();
                break;
            case KEYCODE_ACTIONS:
                keyboardHost.toggleActions();
                break;
            case KEYCODE_OPTIONS:
            case KEYCODE_F1:
                showSettingsDialog();
                break;
            case KEYCODE_NEXT_LANGUAGE:
            case KEYCODE_PREV_LANGUAGE:
                finishHangul(ic);
                if (keyboardHost.emojiShown) {
                    // On the emoji keyboards these go to the next or the previous one.
                    TabletKeyboard emoji = primaryCode == KEYCODE_NEXT_LANGUAGE
                            ? emojiSwitcher.nextKeyboard(this, (LatinKeyboardView) keyboardHost.getKeyboardView())
                            : emojiSwitcher.previousKeyboard(this, keyboardHost.getKeyboardView());
                    if (emoji != null) {
                        keyboardHost.showKeyboard(emoji);
                    }
                    break;
                }
                keyboardSubtype.switchLanguage(primaryCode == KEYCODE_NEXT_LANGUAGE);
                keyboardHost.reloadKeyboard();
                updateShiftState();
                break;
            case KEYCODE_LANGUAGES:
                startActivity(new Intent(this, SettingsMain.class).putExtra("select_tab", "Languages")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case KEYCODE_UNDO:
                TextHistory.getInstance().undo(ic);
                break;
            case KEYCODE_REDO:
                TextHistory.getInstance().redo(ic);
                break;
            case -KeyEvent.KEYCODE_DPAD_UP:
            case -KeyEvent.KEYCODE_DPAD_DOWN:
            case -KeyEvent.KEYCODE_DPAD_LEFT:
            case -KeyEvent.KEYCODE_DPAD_RIGHT:
                sendDownUpKeyEvents(-primaryCode);
                break;
            case -463: // the keyboard-mode key, and its long press
            case -499:
                keyboardHost.setKeyboardMode(KeyboardMode.values()[(keyboardHost.getSplitMode().ordinal() + 1)
                        % KeyboardMode.values().length]);
                updateShiftState();
                break;
            case -150: // the emoji key
                finishHangul(ic);
                showEmojiKeyboard(primaryCode);
                break;
            default:
                if (primaryCode > 0) {
                    handleCharacter(primaryCode, keyCodes, ic);
                } else if (EmojiKeyboardSwitcher.isEnabled() && emojiSwitcher.isKeyCodeSupported(primaryCode)
                        && emojiSwitcher.needsSwitch(primaryCode)) {
                    showEmojiKeyboard(primaryCode);
                }
        }
    }

    /** A key's text, a smiley: typed as it is; it ends the word being typed. */
    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            finishHangul(ic);
            ic.commitText(text, 1);
            wordEnded(-3, false);
            updateShiftState();
        }
    }

    /** Leaving the Korean layout: the syllable being composed stays in the editor and the composer starts afresh. */
    private void finishHangul(InputConnection ic) {
        if (isKorean() && ic != null) {
            ic.finishComposingText();
            hangulComposer.reset();
            hangulSyllable.setLength(0);
        }
    }

    /** The emoji keyboard of the key's code; while EMOJI is off the switcher shows the info dialog instead. */
    private void showEmojiKeyboard(int code) {
        TabletKeyboard emoji = emojiSwitcher.createKeyboard(this, keyboardHost.getKeyboardView(), code);
        if (emoji != null) {
            keyboardHost.showKeyboard(emoji);
        }
    }

    /**
     * The trial at the start of input: its reminder, shown on the keyboard's window, and the overlay on
     * the suggestions while prediction is off (removed when it is on again), as FloatingController asks.
     */
    private void applyTrial() {
        Properties input = new Properties();
        input.put("Context", this);
        input.put("Container", keyboardHost.getKeyboardView());
        FeatureProvider reminder = (FeatureProvider) FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK,
                FeatureProvider.class, input);
        if (reminder != null) {
            reminder.getValue(input);
        }
        Properties strip = new Properties();
        strip.put("Container", keyboardHost.getCandidatesContainer());
        strip.put("Height", getResources().getDimension(DimenRes.candidate_strip_height));
        FeatureProvider decoration = (FeatureProvider) FeatureManager.getFeature(
                FeatureTask.CANDIDATE_VIEW_DECORATION_TASK, FeatureProvider.class, strip);
        if (decoration != null) {
            if (!FeatureManager.isEnabled(FeatureType.PREDICTION)) {
                decoration.getValue(strip);
            } else {
                decoration.getValue();
            }
        }
    }

    private boolean isKorean() {
        return keyboardHost.getKeyboard() != null && keyboardHost.getKeyboard().isKoreanQwerty();
    }

    private void handleCharacter(int primaryCode, int[] keyCodes, InputConnection ic) {
        if (ic == null) {
            return;
        }
        boolean letter = Character.isLetter(primaryCode);
        if (isKorean()) {
            hangulComposer.processKey(primaryCode, hangulSyllable, !letter, keyboardHost.getKeyboardView(), ic, false);
            return;
        }
        if (primaryCode == '\n' && performEditorAction(ic)) {
            return;
        }
        TypingStatistics.recordTyping();
        if (letter && keyboardHost.getKeyboardView().isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        boolean partOfWord = Character.isLetterOrDigit(primaryCode) || primaryCode == '\'';
        boolean corrected = !partOfWord && autoCorrect(ic);
        boolean swapSpace = autoPunctuate && autoSpaceAdded && ".,;:!?".indexOf(primaryCode) >= 0;
        autoSpaceAdded = false;
        if (swapSpace) {
            ic.deleteSurroundingText(1, 0);
        }
        ic.commitText(new String(Character.toChars(primaryCode)) + (swapSpace ? " " : ""), 1);
        if (partOfWord) {
            word.add(primaryCode, keyCodes);
            updateSuggestions();
        } else {
            wordEnded(primaryCode, corrected);
        }
        updateShiftState();
    }

    /** A separator ended the word. */
    private void wordEnded(int separator, boolean corrected) {
        if (word.size() > 0) {
            TypingStatistics.recordWord();
            feedbackManager.wordCommitted(corrected ? word.getCorrection() : word.getTypedWord(), corrected);
            word.reset();
            showSuggestions(null, false, false);
        }
        ExtractedText text = getExtractedText();
        if (text != null) {
            TextHistory.getInstance().pushText(text);
        }
    }

    /** Enter performs the editor's action where it has one (as its label shows); otherwise it types a new line. */
    private boolean performEditorAction(InputConnection ic) {
        int action = getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        if (action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED
                || (action & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return false;
        }
        wordEnded('\n', false);
        ic.performEditorAction(action);
        return true;
    }

    /** Deletes the selection, or the character before the cursor. */
    public void handleBackspace() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        TypingStatistics.recordBackspace();
        autoSpaceAdded = false;
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            ic.commitText("", 1);
            word.reset();
            updateSuggestions();
        } else {
            CharSequence before = ic.getTextBeforeCursor(2, 0);
            ic.deleteSurroundingText(before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1, 0);
            if (word.size() > 0) {
                word.deleteLast();
                updateSuggestions();
            }
        }
        updateShiftState();
    }

    /** Shift: off, shifted for one letter, caps lock, and off again; on symbols it shows the other page. */
    private void handleShift() {
        LatinKeyboardBaseView view = keyboardHost.getKeyboardView();
        if (isKorean()) {
            hangulComposer.processKey(KEYCODE_SHIFT, hangulSyllable, false, view, getCurrentInputConnection(), false);
        } else if (!keyboardHost.isLetters()) {
            keyboardHost.toggleSymbolsShift();
        } else if (keyboardHost.getKeyboard().isCapsLock()) {
            view.setShiftState(false);
        } else if (view.isShifted()) {
            view.setCapsLock(true);
        } else {
            view.setShiftState(true);
        }
        keyboardHost.updateFloatingShift();
    }

    /** After each change: shift follows the editor's capitalisation at the cursor, unless caps lock is on. */
    private void updateShiftState() {
        LatinKeyboardBaseView view = keyboardHost.getKeyboardView();
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        InputConnection ic = getCurrentInputConnection();
        if (view == null || keyboardHost.getKeyboard() == null || !keyboardHost.isLetters()
                || keyboardHost.getKeyboard().isCapsLock()) {
            return;
        }
        view.setShiftState(autoCap && ic != null && editorInfo != null && editorInfo.inputType != 0
                && ic.getCursorCapsMode(editorInfo.inputType) != 0);
        keyboardHost.updateFloatingShift();
    }

    private ExtractedText getExtractedText() {
        InputConnection ic = getCurrentInputConnection();
        return ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
    }

    /** The options key opens the settings dialog over the keyboard. */
    private void showSettingsDialog() {
        View view = keyboardHost.getKeyboardView();
        SettingsTabsDialog dialog = new SettingsTabsDialog(this, android.R.style.Theme_Dialog, keyboardSubtype.getLocale());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.token = view.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialog.show();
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
        feedbackManager.keyPressed(key.codes[0]);
    }

    // The settings

    public void setAutoSpace(boolean on) {
        autoSpace = on;
    }

    public void setAutoCap(boolean on) {
        autoCap = on;
    }

    /** The keyboard types through its own keys only; a hardware keyboard's keys reach the editor directly. */
    public void setPredictionOnHardKeys(boolean on) {
    }

    public void setAutoComplete(boolean on) {
        autoComplete = on;
        suggestionController.setCorrectionsEnabled(on);
    }

    /** Right-to-left words on the strips are drawn reversed while this is on. */
    public void setReverseRtlPrediction(boolean on) {
        reverseRtlPrediction = on;
        for (SuggestionsView strip : new SuggestionsView[] { keyboardHost.getCandidateView(), floatingController }) {
            if (strip != null) {
                strip.setRtl(on);
            }
        }
    }

    boolean isReverseRtlPrediction() {
        return reverseRtlPrediction;
    }

    /** Handed to the prediction SDK, as the settings listener does. */
    public void setUseServer(boolean on) {
        if (AItypeSdk.getInstance() != null) {
            AItypeSdk.getInstance().setUseServer(on);
        }
    }

    /** The prediction stand-in predicts on the device: there is nothing to encrypt. */
    public void setUseEncryption(boolean on) {
    }

    public void setAutoPunctuate(boolean on) {
        autoPunctuate = on;
    }

    public void setAlwaysFullscreen(boolean on) {
        alwaysFullscreen = on;
    }

    public void setAutoWordCompletion(boolean on) {
        suggestionController.setNextWordMode(on);
    }

    public void setShowResizeButton(boolean on) {
        keyboardHost.showResizeHandle(on);
    }

    public void setPopupOn(boolean on) {
        popupOn = on;
        refreshKeyboardView();
    }

    public void setShowSuggestions(boolean on) {
        showSuggestions = on;
        setCandidatesViewShown(true);
    }

    /** The suggestion strip is part of the input view; it shows while suggestions are on. */
    @Override
    public void setCandidatesViewShown(boolean shown) {
        keyboardHost.showCandidates(shown && showSuggestions);
    }

    /** The trial manager reads the setting itself (SettingsPrefs.isEnableSearch). */
    public void setSearchEnabled(boolean on) {
    }

    public void setHintsVisibility(HintsVisibility visibility) {
        hintsVisibility = visibility;
        refreshKeyboardView();
    }

    public void setVoiceInputUsed(boolean used, boolean usedInUnsupportedLocale) {
    }

    public void setVoiceLocales(ArrayList<String> locales) {
    }

    /** The keyboard has no voice input. */
    public void setMicrophoneEnabled(boolean enabled) {
    }
}
