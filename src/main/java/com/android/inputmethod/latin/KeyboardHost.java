package com.android.inputmethod.latin;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.KeyboardViews;
import com.solrefen.tablet.TabletKeyboard;

/**
 * Holds the input method's views: the keyboard view of the chosen theme with the keyboard of the
 * current language and editor, and the suggestion strip.
 */
public final class KeyboardHost {
    /** Editor modes, as the keyboards and the usage reports number them. */
    static final int MODE_TEXT = 1, MODE_SYMBOLS = 2, MODE_PHONE = 3, MODE_URL = 4, MODE_EMAIL = 5;

    private static KeyboardHost instance;

    /** The built-in keyboard layouts, each a layout holding a LatinKeyboardView with its theme. */
    public static int[] keyboardLayouts = { com.solrefen.android.LayoutIds.keyboard_dark,
            com.solrefen.android.LayoutIds.keyboard_light, com.solrefen.android.LayoutIds.keyboard_2012 };

    private final LatinIME ime;
    private LatinKeyboardView keyboardView;
    private CandidateView candidateView;
    private View candidatesContainer;
    private FrameLayout keyboardFrame;
    private TabletKeyboard keyboard;
    private int layoutResId = LayoutRes.kbd_qwerty;
    private int keyboardMode = MODE_TEXT;
    private int imeOptions;
    private boolean showTopRow;
    /** Set while a keyboard of the emoji add-on shows. */
    boolean emojiShown;

    KeyboardHost(LatinIME ime) {
        this.ime = ime;
        instance = this;
    }

    /** The running input method's host, or null while none runs. */
    public static KeyboardHost getInstance() {
        return instance;
    }

    static void release() {
        instance = null;
    }

    public LatinKeyboardBaseView getKeyboardView() {
        return keyboardView;
    }

    CandidateView getCandidateView() {
        return candidateView;
    }

    /** The strip's container, which the trial's overlay covers once prediction is off. */
    ViewGroup getCandidatesContainer() {
        return (ViewGroup) candidatesContainer;
    }

    /**
     * Shows a keyboard built elsewhere, an emoji keyboard. It counts as the symbols, so that its
     * mode-change key (ABC) leads back to the letters.
     */
    void showKeyboard(TabletKeyboard other) {
        layoutResId = LayoutRes.kbd_symbols;
        emojiShown = true;
        keyboard = other;
        keyboardView.setKeyboard(other);
    }

    TabletKeyboard getKeyboard() {
        return keyboard;
    }

    public boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(ime.getKeyboardSubtype().getLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The editor mode the keyboard is in: MODE_TEXT, MODE_SYMBOLS, MODE_PHONE, MODE_URL or MODE_EMAIL. */
    public int getKeyboardMode() {
        return keyboardMode;
    }

    /** The input view: the suggestion strip above the keyboard view of the chosen theme. */
    View createInputView() {
        LinearLayout inputView = new LinearLayout(ime);
        inputView.setOrientation(LinearLayout.VERTICAL);
        candidatesContainer = ime.getLayoutInflater().inflate(LayoutIds.candidates_container, inputView, false);
        candidateView = (CandidateView) candidatesContainer.findViewById(ViewIds.candidates);
        candidateView.setInputMethod(ime);
        candidateView.setCandidateTextSize(SettingsPrefs.getCandidatesCharSizeFactor());
        keyboardFrame = new FrameLayout(ime);
        inputView.addView(candidatesContainer);
        inputView.addView(keyboardFrame);
        showKeyboardView();
        return inputView;
    }

    /** A new keyboard view of the chosen theme, showing the current keyboard. */
    private void showKeyboardView() {
        keyboardView = KeyboardViews.createKeyboardView(ime, SettingsPrefs.getKeyboardLayout());
        keyboardView.setKeyboardActionListener(ime);
        ime.applyViewSettings(keyboardView);
        if (keyboard != null) {
            keyboardView.setKeyboard(keyboard);
        }
        keyboardFrame.removeAllViews();
        keyboardFrame.addView(keyboardView);
        candidateView.applyKeyboardTheme(ime, keyboardView, false);
        ime.getFeedbackManager().setKeyboardView(keyboardView);
    }

    void showCandidates(boolean shown) {
        if (candidatesContainer != null) {
            candidatesContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Picks the keyboard for the editor: symbols for numbers and phones, letters otherwise. */
    void startInput(EditorInfo editorInfo) {
        imeOptions = editorInfo.imeOptions;
        int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        switch (editorInfo.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                keyboardMode = MODE_SYMBOLS;
                break;
            case InputType.TYPE_CLASS_PHONE:
                keyboardMode = MODE_PHONE;
                break;
            default:
                keyboardMode = variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ? MODE_EMAIL
                        : variation == InputType.TYPE_TEXT_VARIATION_URI ? MODE_URL : MODE_TEXT;
        }
        setLayout(keyboardMode == MODE_SYMBOLS ? LayoutRes.kbd_symbols
                : keyboardMode == MODE_PHONE ? LayoutRes.kbd_phone : letterLayout());
    }

    /** The letters of the current language. */
    private int letterLayout() {
        return "ko".equals(ime.getKeyboardSubtype().getLocale().getLanguage()) ? LayoutRes.hangul : LayoutRes.kbd_qwerty;
    }

    boolean isLetters() {
        return layoutResId == LayoutRes.kbd_qwerty || layoutResId == LayoutRes.hangul;
    }

    /** The mode-change key: letters to symbols and back. */
    void toggleSymbols() {
        setLayout(isLetters() ? LayoutRes.kbd_symbols : letterLayout());
    }

    /** Shift on the symbols keyboards: the symbols and the shifted symbols. */
    void toggleSymbolsShift() {
        setLayout(layoutResId == LayoutRes.kbd_symbols ? LayoutRes.kbd_symbols_shift : LayoutRes.kbd_symbols);
        keyboard.setShifted(layoutResId == LayoutRes.kbd_symbols_shift);
    }

    /** The actions key: the editing keys (cursor, undo, redo) and back. */
    void toggleActions() {
        setLayout(layoutResId == LayoutRes.kbd_utils ? letterLayout() : LayoutRes.kbd_utils);
    }

    /** Shows the keyboard of the given layout for the current language and editor. */
    void setLayout(int resId) {
        layoutResId = resId;
        emojiShown = false;
        reloadKeyboard();
    }

    /** Builds the current layout again, for a new language or new settings. */
    void reloadKeyboard() {
        if (layoutResId == LayoutRes.kbd_qwerty || layoutResId == LayoutRes.hangul) {
            layoutResId = letterLayout();
        }
        KeyboardSubtype subtype = ime.getKeyboardSubtype();
        keyboard = new TabletKeyboard(ime, layoutResId, subtype.getLocale(), true, '\0');
        keyboard.setSubtype(subtype, true, keyboardMode);
        keyboard.updateEnterKeys(ime.getResources(), keyboardMode, imeOptions);
        keyboard.updateShiftLockState(showTopRow, null);
        if (keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
        }
        if (candidateView != null) {
            candidateView.setRtl(isRightToLeft());
        }
    }

    public void updateSplitKeys() {
        reloadKeyboard();
    }

    public void setCandidatesFontSize(int size) {
        if (candidateView != null) {
            candidateView.setCandidateTextSize(size);
        }
    }

    public void setShowTopRow(boolean show) {
        showTopRow = show;
        reloadKeyboard();
    }

    public void updateKeyHeight() {
        if (keyboard != null && keyboard.onKeyHeightChanged(GraphicKeyboardUtils.getKeyboardHeight(ime)) && keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
        }
    }

    public void updateBackgroundOpacity() {
    }

    public void setKeyboardTheme(int theme) {
        if (keyboardFrame != null) {
            showKeyboardView();
        }
    }

    public void setTopRowHeight(double factor) {
        if (keyboard != null) {
            keyboard.setTopRowScale(factor);
            updateKeyHeight();
        }
    }

    public void updateFadeoutDelay() {
    }
}
