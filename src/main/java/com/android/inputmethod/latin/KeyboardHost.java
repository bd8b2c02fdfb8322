package com.android.inputmethod.latin;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.ViewIds;
import com.solrefen.android.settings.preferences2.Orientation;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.KeyboardViews;
import com.solrefen.tablet.FloatingKeyboardManager;
import com.solrefen.tablet.KeyboardMode;
import com.solrefen.tablet.KeyboardResizeListener;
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
    private boolean showTopRow = SettingsPrefs.isShowTopRow();
    /** Set while a keyboard of the emoji add-on shows. */
    boolean emojiShown;
    /** Docked or floating, full or split: the mode key's choice, kept per orientation. */
    private KeyboardMode splitMode = KeyboardMode.DOCKED_FULL_KEYBOARD;
    private FloatingKeyboardManager floatingManager;
    private EditorInfo editorInfo;
    /** The handle that drags the docked keyboard's key height. */
    private ImageButton resizeHandle;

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
        showFloating();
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
        candidateView.setRtl(ime.isReverseRtlPrediction());
        candidateView.setCandidateTextSize(SettingsPrefs.getCandidatesCharSizeFactor());
        keyboardFrame = new FrameLayout(ime);
        inputView.addView(candidatesContainer);
        resizeHandle = new ImageButton(ime);
        resizeHandle.setImageResource(DrawableIds.RESIZE_HANDLE);
        resizeHandle.setOnTouchListener(new KeyboardResizeListener(ime, resizeHandle));
        showResizeHandle(SettingsPrefs.isShowResizeButton());
        inputView.addView(resizeHandle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0));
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
        if (keyboard != null) {
            // while the keyboard floats, the new view stays hidden under the panels
            showFloating();
        }
    }

    void showCandidates(boolean shown) {
        if (candidatesContainer != null) {
            candidatesContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Picks the keyboard for the editor: symbols for numbers and phones, letters otherwise. */
    void startInput(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
        splitMode = SettingsPrefs.getSplitMode(orientation());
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
        keyboard.setTopRowScale(SettingsPrefs.getTopRowHeight());
        keyboard.setKeyboardMode(splitMode.isDocked() ? splitMode : KeyboardMode.DOCKED_FULL_KEYBOARD);
        if (keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
            showFloating();
        }
    }

    public void updateSplitKeys() {
        reloadKeyboard();
    }

    KeyboardMode getSplitMode() {
        return splitMode;
    }

    /** The mode key: the keyboard docked or floating, full or split; the mode is kept for this orientation. */
    void setKeyboardMode(KeyboardMode mode) {
        splitMode = mode;
        SettingsPrefs.setSplitMode(mode, orientation());
        reloadKeyboard();
    }

    private Orientation orientation() {
        return GraphicKeyboardUtils.isLandscape(ime) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Floating modes show the keyboard in FloatingKeyboardManager's panels over the editor, in place of
     * the docked keyboard and strip; docked modes close the panels.
     */
    private void showFloating() {
        if (splitMode.isFloating()) {
            if (floatingManager == null) {
                floatingManager = new FloatingKeyboardManager(ime);
            }
            keyboardView.setVisibility(View.GONE);
            resizeHandle.setVisibility(View.GONE);
            floatingManager.showLayout(splitMode, keyboardView, keyboard, SettingsPrefs.getKeyboardLayout(), editorInfo);
            floatingManager.updateKeyboard(editorInfo, keyboard, imeOptions, keyboardMode, false,
                    ime.getKeyboardSubtype().getLocale());
        } else if (floatingManager != null && keyboardView.getVisibility() != View.VISIBLE) {
            closeFloating();
            keyboardView.setVisibility(View.VISIBLE);
            showResizeHandle(SettingsPrefs.isShowResizeButton());
            ime.setCandidatesViewShown(true);
        }
    }

    /** The floating panels show the keyboard's shift and caps lock. */
    void updateFloatingShift() {
        if (floatingManager != null && splitMode.isFloating()) {
            floatingManager.setCapsLock(keyboard.isCapsLock());
            floatingManager.setShiftState(keyboard.isShifted());
        }
    }

    /** The panels go when the keyboard hides. */
    void closeFloating() {
        if (floatingManager != null) {
            floatingManager.close();
        }
    }

    void showResizeHandle(boolean shown) {
        if (resizeHandle != null) {
            resizeHandle.setVisibility(shown && splitMode.isDocked() ? View.VISIBLE : View.GONE);
        }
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
        if (floatingManager != null) {
            floatingManager.refreshPanels();
        }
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
        if (floatingManager != null) {
            floatingManager.reloadFadeTimeout();
        }
    }
}
