/*
 * Hands out the tablet keyboard's icon and background Drawables from one static Resources handle,
 * which initialize must set before any getter runs. Most getters load their drawable on first call
 * and keep it in a static field, so every later caller gets that same instance. The background
 * getters and the space bar preview instead load a new Drawable on each call. getIcon maps a
 * keyboard mode to one of three mode icons, and getEmojiIcon picks one of three emoji drawables
 * from two runtime flags.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureType;

public final class KeyboardIcons {

    /**
     * Stays null until initialize runs. Every getter dereferences it, so calling any getter first
     * throws a NullPointerException; isNotInitialized lets callers check for this.
     */
    private static Resources resources;

    /**
     * Each cache field below starts null and is filled by its getter on first use. Nothing in this
     * class resets them, so an icon keeps whatever was loaded the first time, even if initialize
     * is called again later.
     */
    private static Drawable fullIcon;

    private static Drawable floatingIcon;

    private static Drawable splitIcon;

    private static Drawable dockIcon;

    private static Drawable dividerIcon;

    private static Drawable helpIcon;

    private static Drawable pinIcon;

    private static Drawable unlockIcon;

    private static Drawable lockIcon;

    private static Drawable shiftIcon;

    private static Drawable clipboardIcon;

    private static Drawable keyboardIcon;

    private static Drawable numbersIcon;

    private static Drawable rightArrowIcon;

    private static Drawable leftArrowIcon;

    private static Drawable smileyIcon;

    private static Drawable themeIcon;

    private static Drawable voiceIcon;

    private static Drawable minimizeIcon;

    private static Drawable collapseIcon;

    private static Drawable undockIcon;

    private static Drawable languageIcon;

    private static Drawable moveIcon;

    private static Drawable closeIcon;

    private static Drawable settingsIcon;

    private static Drawable redoIcon;

    private static Drawable undoIcon;

    private static Drawable expandIcon;

    private static Drawable swapIcon;

    private static Drawable emojiFallbackIcon;

    private static Drawable emojiIcon;

    private static Drawable enterHintIcon;

    private static Drawable deleteIcon;

    private static Drawable deletePreviewIcon;

    private static Drawable shiftPreviewIcon;

    private static Drawable shiftLockedIcon;

    private static Drawable iphoneShiftOffIcon;

    private static Drawable iphoneShiftLockedIcon;

    private static Drawable symbolsHintIcon;

    private static Drawable actionHintIcon;

    private static Drawable actionIcon;

    private static Drawable actionPreviewIcon;

    private static Drawable spaceIcon;

    private static Drawable emojiHintIcon;

    private static Drawable voicePreviewIcon;

    private static Drawable returnIcon;

    private static Drawable returnPreviewIcon;

    private static Drawable searchIcon;

    private static Drawable searchPreviewIcon;

    private static Drawable mic123Icon;

    private static Drawable mic123PreviewIcon;

    /**
     * Only swaps the Resources used for future loads. Icons already cached keep the drawables
     * loaded from the earlier Resources.
     */
    public static void initialize(Context context) {
        resources = context.getResources();
    }

    /**
     * True only before the first initialize call. Afterwards it stays false, because resources is
     * never set back to null here.
     */
    public static boolean isNotInitialized() {
        return resources == null;
    }

    /**
     * A null mode makes the switch throw a NullPointerException before any mapping is chosen.
     */
    public static Drawable getIcon( KeyboardMode mode ) {
        // floatingIcon alone gates the load, and all three mode icons are assigned in the same
        // block. After the first call none of them is loaded again.
        if ( floatingIcon == null ) {
            floatingIcon = resources.getDrawable(DrawableIds.FLOATING_KEYBOARD);
            fullIcon = resources.getDrawable(DrawableIds.FULL_KEYBOARD);
            splitIcon = resources.getDrawable(DrawableIds.SPLIT_KEYBOARD);
        }

        Drawable iconToReturn;

        // Both full modes and any other value map to fullIcon, DOCKED_SPLIT_KEYBOARD maps to
        // splitIcon, and FLOATING_SPLIT_KEYBOARD maps to floatingIcon. For example,
        // FLOATING_FULL_KEYBOARD returns the same object as DOCKED_FULL_KEYBOARD.
        switch (mode) {
            case DOCKED_FULL_KEYBOARD:
                iconToReturn = fullIcon;
                break;
            case DOCKED_SPLIT_KEYBOARD:
                iconToReturn = splitIcon;
                break;
            case FLOATING_FULL_KEYBOARD:
                iconToReturn = fullIcon;
                break;
            case FLOATING_SPLIT_KEYBOARD:
                iconToReturn = floatingIcon;
                break;
            default:
                iconToReturn = fullIcon;
                break;
        }

        return iconToReturn;
    }

    /**
     * Shows the lazy pattern most single-icon getters below follow: the null check loads once, and
     * every later call returns the cached object. Bounds set on it by one caller are seen by every
     * other holder.
     */
    public static Drawable getDockIcon() {
        if ( dockIcon == null ) {
            dockIcon = resources.getDrawable(DrawableIds.DOCK);
        }
        return dockIcon;
    }

    public static Drawable getSettingsIcon() {
        if ( settingsIcon == null ) {
            settingsIcon = resources.getDrawable(DrawableIds.SETTINGS);
        }
        return settingsIcon;
    }

    public static Drawable getCloseIcon() {
        if ( closeIcon == null ) {
            closeIcon = resources.getDrawable(DrawableIds.CLOSE);
        }
        return closeIcon;
    }

    public static Drawable getMoveIcon() {
        if ( moveIcon == null ) {
            moveIcon = resources.getDrawable(DrawableIds.MOVE);
        }
        return moveIcon;
    }

    public static Drawable getLanguageIcon() {
        if ( languageIcon == null ) {
            languageIcon = resources.getDrawable(DrawableIds.LANGUAGE);
        }
        return languageIcon;
    }

    public static Drawable getUndockIcon() {
        if ( undockIcon == null ) {
            undockIcon = resources.getDrawable(DrawableIds.UNDOCK);
        }
        return undockIcon;
    }

    public static Drawable getCollapseIcon() {
        if ( collapseIcon == null ) {
            collapseIcon = resources.getDrawable(DrawableIds.COLLAPSE);
        }
        return collapseIcon;
    }

    /**
     * The switcher flag is checked first. If it is off, the smiley icon is returned whatever the
     * feature flag says. If it is on, the EMOJI feature flag picks between the emoji icon and the
     * fallback icon.
     */
    public static Drawable getEmojiIcon() {
        // Both flags are read on every call, while each of the three drawables has its own cache.
        // A flag that changes at runtime therefore switches which cached instance comes back,
        // without reloading anything.
        if ( EmojiKeyboardSwitcher.isEnabled() ) {
            if ( FeatureManager.isEnabled(FeatureType.EMOJI) ) {
                if ( emojiIcon == null ) {
                    emojiIcon = resources.getDrawable(DrawableIds.EMOJI);
                }
                return emojiIcon;
            } else {
                if ( emojiFallbackIcon == null ) {
                    emojiFallbackIcon = resources.getDrawable(DrawableIds.EMOJI_FALLBACK);
                }
                return emojiFallbackIcon;
            }

        } else {
            // Loaded only when the emoji switcher is off, so this field can stay null for the
            // whole run if the switcher is always enabled.
            if ( smileyIcon == null ) {
                smileyIcon = resources.getDrawable(DrawableIds.SMILEY);
            }
            return smileyIcon;

        }

    }

    public static Drawable getVoiceIcon() {
        if ( voiceIcon == null ) {
            voiceIcon = resources.getDrawable(DrawableIds.VOICE);
        }
        return voiceIcon;
    }

    public static Drawable getThemeIcon() {
        if ( themeIcon == null ) {
            themeIcon = resources.getDrawable(DrawableIds.THEME);
        }
        return themeIcon;
    }

    /**
     * Not cached. Each call gets a new Drawable from Resources, so bounds set on one key's
     * background do not move another key's.
     */
    public static Drawable getKeyBackground() {
        return resources.getDrawable(DrawableIds.KEY_BACKGROUND);
    }

    public static Drawable getMinimizeIcon() {
        if ( minimizeIcon == null ) {
            minimizeIcon = resources.getDrawable(DrawableIds.MINIMIZE);
        }
        return minimizeIcon;
    }

    /**
     * Loaded again on every call, like the key background, so each panel gets its own instance.
     */
    public static Drawable getPanelBackground() {
        return resources.getDrawable(DrawableIds.PANEL_BACKGROUND);
    }

    /**
     * Also returns a new Drawable on each call rather than a shared cached one.
     */
    public static Drawable getToolbarBackground() {
        return resources.getDrawable(DrawableIds.TOOLBAR_BACKGROUND);
    }

    /**
     * Uncached as well. A popup can size its background without touching any other popup's.
     */
    public static Drawable getPopupBackground() {
        return resources.getDrawable(DrawableIds.POPUP_BACKGROUND);
    }

    public static Drawable getLeftArrowIcon() {
        if ( leftArrowIcon == null ) {
            leftArrowIcon = resources.getDrawable(DrawableIds.LEFT_ARROW);
        }
        return leftArrowIcon;
    }

    public static Drawable getRightArrowIcon() {
        if ( rightArrowIcon == null ) {
            rightArrowIcon = resources.getDrawable(DrawableIds.RIGHT_ARROW);
        }
        return rightArrowIcon;
    }

    public static Drawable getNumbersIcon() {
        if ( numbersIcon == null ) {
            numbersIcon = resources.getDrawable(DrawableIds.NUMBERS);
        }
        return numbersIcon;
    }

    public static Drawable getKeyboardIcon() {
        if ( keyboardIcon == null ) {
            keyboardIcon = resources.getDrawable(DrawableIds.KEYBOARD);
        }
        return keyboardIcon;
    }

    public static Drawable getClipboardIcon() {
        if ( clipboardIcon == null ) {
            clipboardIcon = resources.getDrawable(DrawableIds.CLIPBOARD);
        }
        return clipboardIcon;
    }

    /**
     * Shared instance: if the caller sets bounds on this drawable, every key using the shift icon
     * picks them up, because all callers receive the same object.
     */
    public static Drawable getShiftIcon() {
        if ( shiftIcon == null ) {
            shiftIcon = resources.getDrawable(DrawableIds.SHIFT);
        }
        return shiftIcon;
    }

    public static Drawable getLockIcon() {
        if ( lockIcon == null ) {
            lockIcon = resources.getDrawable(DrawableIds.LOCK);
        }
        return lockIcon;
    }

    public static Drawable getUnlockIcon() {
        if ( unlockIcon == null ) {
            unlockIcon = resources.getDrawable(DrawableIds.UNLOCK);
        }
        return unlockIcon;
    }

    public static Drawable getPinIcon() {
        if ( pinIcon == null ) {
            pinIcon = resources.getDrawable(DrawableIds.PIN);
        }
        return pinIcon;
    }

    public static Drawable getHelpIcon() {
        if ( helpIcon == null ) {
            helpIcon = resources.getDrawable(DrawableIds.HELP);
        }
        return helpIcon;
    }

    public static Drawable getDividerIcon() {
        if ( dividerIcon == null ) {
            dividerIcon = resources.getDrawable(DrawableIds.DIVIDER);
        }
        return dividerIcon;
    }

    public static Drawable getSwapIcon() {
        if ( swapIcon == null ) {
            swapIcon = resources.getDrawable(DrawableIds.SWAP);
        }
        return swapIcon;
    }

    public static Drawable getExpandIcon() {
        if ( expandIcon == null ) {
            expandIcon = resources.getDrawable(DrawableIds.EXPAND);
        }
        return expandIcon;
    }

    public static Drawable getUndoIcon() {
        if ( undoIcon == null ) {
            undoIcon = resources.getDrawable(DrawableIds.UNDO);
        }
        return undoIcon;
    }

    public static Drawable getRedoIcon() {
        if ( redoIcon == null ) {
            redoIcon = resources.getDrawable(DrawableIds.REDO);
        }
        return redoIcon;
    }

    public static Drawable getEnterHintIcon() {
        if ( enterHintIcon == null ) {
            enterHintIcon = resources.getDrawable(DrawableIds.enter_hint);
        }
        return enterHintIcon;
    }

    public static Drawable getDeleteIcon() {
        if ( deleteIcon == null ) {
            deleteIcon = resources.getDrawable(DrawableIds.sym_keyboard_delete);
        }
        return deleteIcon;
    }

    /**
     * Cached separately from getDeleteIcon, so the preview and the key face are distinct objects
     * and can carry different bounds.
     */
    public static Drawable getDeletePreviewIcon() {
        if ( deletePreviewIcon == null ) {
            deletePreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_delete);
        }
        return deletePreviewIcon;
    }

    public static Drawable getShiftPreviewIcon() {
        if ( shiftPreviewIcon == null ) {
            shiftPreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_shift);
        }
        return shiftPreviewIcon;
    }

    /**
     * Like the other shift getters, this one has its own cache field. Choosing between shift
     * states costs no reload after each has been fetched once.
     */
    public static Drawable getShiftLockedIcon() {
        if ( shiftLockedIcon == null ) {
            shiftLockedIcon = resources.getDrawable(DrawableIds.sym_keyboard_shift_locked);
        }
        return shiftLockedIcon;
    }

    public static Drawable getIphoneShiftOffIcon() {
        if ( iphoneShiftOffIcon == null ) {
            iphoneShiftOffIcon = resources.getDrawable(DrawableIds.iphone_shift_off);
        }
        return iphoneShiftOffIcon;
    }

    public static Drawable getIphoneShiftLockedIcon() {
        if ( iphoneShiftLockedIcon == null ) {
            iphoneShiftLockedIcon = resources.getDrawable(DrawableIds.iphone_shift_locked);
        }
        return iphoneShiftLockedIcon;
    }

    public static Drawable getSymbolsHintIcon() {
        if ( symbolsHintIcon == null ) {
            symbolsHintIcon = resources.getDrawable(DrawableIds.symbols_hint);
        }
        return symbolsHintIcon;
    }

    public static Drawable getActionHintIcon() {
        if ( actionHintIcon == null ) {
            actionHintIcon = resources.getDrawable(DrawableIds.action_hint);
        }
        return actionHintIcon;
    }

    public static Drawable getActionIcon() {
        if ( actionIcon == null ) {
            actionIcon = resources.getDrawable(DrawableIds.sym_keyboard_action);
        }
        return actionIcon;
    }

    /**
     * Kept apart from the action key icon's cache so the two drawables can be sized independently.
     */
    public static Drawable getActionPreviewIcon() {
        if ( actionPreviewIcon == null ) {
            actionPreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_action);
        }
        return actionPreviewIcon;
    }

    public static Drawable getSpaceIcon() {
        if ( spaceIcon == null ) {
            spaceIcon = resources.getDrawable(DrawableIds.sym_keyboard_space);
        }
        return spaceIcon;
    }

    public static Drawable getEmojiHintIcon() {
        if ( emojiHintIcon == null ) {
            emojiHintIcon = resources.getDrawable(DrawableIds.emoji_hint);
        }
        return emojiHintIcon;
    }

    public static Drawable getVoicePreviewIcon() {
        if ( voicePreviewIcon == null ) {
            voicePreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_voice);
        }
        return voicePreviewIcon;
    }

    /**
     * The return icon and its preview, just below, are separate cached instances loaded the first
     * time each is requested.
     */
    public static Drawable getReturnIcon() {
        if ( returnIcon == null ) {
            returnIcon = resources.getDrawable(DrawableIds.sym_keyboard_return);
        }
        return returnIcon;
    }

    public static Drawable getReturnPreviewIcon() {
        if ( returnPreviewIcon == null ) {
            returnPreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_return);
        }
        return returnPreviewIcon;
    }

    public static Drawable getSearchIcon() {
        if ( searchIcon == null ) {
            searchIcon = resources.getDrawable(DrawableIds.sym_keyboard_search);
        }
        return searchIcon;
    }

    public static Drawable getSearchPreviewIcon() {
        if ( searchPreviewIcon == null ) {
            searchPreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_search);
        }
        return searchPreviewIcon;
    }

    /**
     * Loads on demand. If no caller ever asks for this icon, the field stays null and the drawable
     * is never loaded.
     */
    public static Drawable getMic123Icon() {
        if ( mic123Icon == null ) {
            mic123Icon = resources.getDrawable(DrawableIds.sym_keyboard_123_mic);
        }
        return mic123Icon;
    }

    /**
     * Same lazy caching as the other preview getters; the first caller's load is reused by every
     * later caller.
     */
    public static Drawable getMic123PreviewIcon() {
        if ( mic123PreviewIcon == null ) {
            mic123PreviewIcon = resources.getDrawable(DrawableIds.sym_keyboard_feedback_123_mic);
        }
        return mic123PreviewIcon;
    }

    /**
     * The space bar preview background is not cached: each call returns a fresh Drawable, as the
     * preview sets its bounds to the key's width.
     */
    public static Drawable getSpacebarPreviewIcon() {
        // Depends on initialize like every other getter. Because nothing is stored here, repeated
        // calls leave no static state behind.
        return resources.getDrawable(DrawableIds.spacebar_preview);
    }

}
