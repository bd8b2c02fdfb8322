/*
 * Holds the keyboard view and BaseKeyboard for the center keyboard, one of five layouts picked by
 * a stored index. setUpView creates and configures the view and keyboard; saveState releases the
 * view's resources and writes the index back to settings. restart and rebuild both save and then
 * set up again, while release saves and then drops the view.
 */
package com.solrefen.tablet;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.KeyboardViews;
import com.android.inputmethod.latin.BaseKeyboard;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;

public final class TabletKeyboardHolder {
    /**
     * keyboardIndex selects from this array, so it must be 0 to 4.
     */
    static final int [] keyboardIds = {
        LayoutRes.centerKeyboard0,
        LayoutRes.centerKeyboard1,
        LayoutRes.centerKeyboard2,
        LayoutRes.centerKeyboard3,
        LayoutRes.centerKeyboard4
    };

    LatinKeyboardView keyboardView;
    BaseKeyboard keyboard;
    LatinIME ime;
    int keyboardIndex;

    public TabletKeyboardHolder(LatinIME ime) {
        this.ime = ime;
        setUpView();
    }

    private void setUpView() {
        // The view comes from the selected view index, which is kept separate from keyboardIndex,
        // the layout index.
        keyboardView = KeyboardViews.createKeyboardView(ime, KeyboardViews.getSelectedIndex());
        keyboardIndex = SettingsPrefs.getCurrentCenterKeyboard();
        keyboard = createKeyboard();
        if (keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The view is pinned bottom-center with a 1 px top margin and a transparent
            // background.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.topMargin = 1;
            keyboardView.setLayoutParams(params);
            keyboardView.measure (Integer.MAX_VALUE,  Integer.MAX_VALUE);
            keyboardView.setBackgroundColor(Color.TRANSPARENT);
            keyboardView.updateLiveBackground(false);
            keyboardView.setPreviewEnabled(false);
            // SuggestionsView receives this holder and handles the view's actions.
            keyboardView.setActionHandler(new SuggestionsView(this));
        }
    }

    final BaseKeyboard createKeyboard() {
        return new BaseKeyboard(ime, keyboardIds[keyboardIndex], null, null, false);
    }

    public final void refreshKeyboard() {
        // Key height follows the current keyboard height for the device, and the view is
        // re-measured so its size matches the new keys.
        keyboard.setKeyHeight(GraphicKeyboardUtils.getKeyboardHeight(ime));
        if (keyboardView != null) {
            keyboardView.updateKeys();
            keyboardView.measure (Integer.MAX_VALUE,  Integer.MAX_VALUE);
        }
    }

    public final void saveState() {
        if (keyboardView != null) {
            keyboardView.releaseResources();
        }
        // Settings are initialized before writing, so saving works even when nothing else has
        // initialized them yet.
        SettingsPrefs.init(ime);
        SettingsPrefs.setInt("current_center_keyboard", keyboardIndex);
    }

    public final void restart() {
        saveState();
        setUpView();
    }

    public final LatinKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public final void rebuild() {
        saveState();
        setUpView();
    }

    public final void release() {
        saveState();
        keyboardView = null;
    }
}
