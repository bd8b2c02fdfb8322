/*
 * Builds single special keys for a keyboard row, each sized from the wrapped BaseKeyboard's key
 * height and either its base key width times a factor or its plain key width. Each factory method
 * creates the key in the given row, sets size, codes, label or icons and popup, attaches the
 * keyboard with setKeyboardView, and calls refresh as its last step before returning the key.
 * Character keys take their single code from the first character of their label. The period key
 * can also register itself as a modifier on the keyboard, and initEmojiOrSmileyKey is static so
 * its emoji settings can be applied to a key built elsewhere.
 */
package com.solrefen.tablet;

import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.IntegerIds;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.StringIds;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureType;
import com.android.inputmethod.latin.BaseKeyboard;

public final class TabletKeyFactory {

    /**
     * Source of every key's height and width; makePeriodKey may also add its key to this
     * keyboard's modifier keys.
     */
    private BaseKeyboard keyboard;

    public TabletKeyFactory(BaseKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public final AItypeKey makeCommaKey(Keyboard.Row row) {
        AItypeKey commaKey = new AItypeKey(row);
        commaKey.keyHeight = keyboard.getKeyHeight();
        // Exactly one base width, so base 60 px gives 60 px.
        commaKey.keyWidth = (float) keyboard.getBaseKeyWidth();
        commaKey.modifier = false;
        commaKey.popupResId = LayoutRes.popupComma;
        // The comma also carries "!" as its alternate character and acts as a switcher key.
        commaKey.alternateChar = "!";
        commaKey.label = ",";
        commaKey.isSwitcher = true;
        commaKey.resizeIcon = true;
        // The code is the label's first character, so ',' gives 44.
        commaKey.codes = new int[] {commaKey.label.charAt(0)};
        commaKey.setKeyboardView(keyboard);
        commaKey.refresh();
        return commaKey;
    }

    /**
     * widthFactor scales the width, so base 60 px with widthFactor = 1.5 gives 90 px. Only
     * withPopup adds the smiley popup and its hint icon.
     */
    public final AItypeKey makeEnterKey(Keyboard.Row row, boolean withPopup, double widthFactor) {
        AItypeKey enterKey = new AItypeKey(row);
        enterKey.resizeIcon = true;
        // Code 10 is the newline character, so the enter key sends a line feed.
        enterKey.codes = new int[] {10};
        enterKey.edgeFlags = Keyboard.EDGE_RIGHT;
        enterKey.keyHeight = keyboard.getKeyHeight();
        // The width is a double product cast to float, so a factor of 1.0 gives exactly one base
        // width.
        enterKey.keyWidth = (float) (keyboard.getBaseKeyWidth() * widthFactor);
        enterKey.modifier = true;
        enterKey.setKeyboardView(keyboard);
        if (withPopup) {
            enterKey.popupResId = LayoutRes.popupSmileys;
            enterKey.hintIcon = KeyboardIcons.getEnterHintIcon();
        }
        enterKey.refresh();
        return enterKey;
    }

    public final AItypeKey makePeriodKey(Keyboard.Row row, boolean smartDefaults) {
        AItypeKey periodKey = new AItypeKey(row);
        periodKey.keyHeight = keyboard.getKeyHeight();
        periodKey.keyWidth = (float) keyboard.getBaseKeyWidth();
        periodKey.modifier = false;
        // Tablets get their own punctuation popup layout; other devices use the regular one.
        if (GraphicKeyboardUtils.isTablet()) {
            periodKey.popupResId = LayoutRes.popupPunctuationTablet;
        } else {
            periodKey.popupResId = LayoutRes.popupPunctuation;
        }
        periodKey.resizeIcon = true;
        periodKey.label = ".";
        periodKey.codes = new int[] {periodKey.label.charAt(0)};
        periodKey.setKeyboardView(keyboard);
        // With smart defaults the period gets "?" as its alternate and acts as a switcher; without
        // them the modifier flag set above is overridden to true and the key is registered with
        // the keyboard.
        if (smartDefaults) {
            periodKey.alternateChar = "?";
            periodKey.isSwitcher = true;
        } else {
            periodKey.modifier = true;
            keyboard.addModifierKey(periodKey);
        }
        periodKey.refresh();
        return periodKey;
    }

    public final AItypeKey makeDeleteKey(Keyboard.Row parent) {
        AItypeKey key = new AItypeKey(parent);
        key.codes = new int[] {Keyboard.KEYCODE_DELETE};
        key.edgeFlags = Keyboard.EDGE_RIGHT;
        key.icon = KeyboardIcons.getDeleteIcon();
        key.iconPreview = (KeyboardIcons.getDeletePreviewIcon());
        key.keyHeight = (keyboard.getKeyHeight());
        // The delete key is a quarter wider than a base key, so base 60 px gives 75 px.
        key.keyWidth = ((float)(keyboard.getBaseKeyWidth() * 1.25));

        key.modifier = (true);
        // Repeatable, so holding the key repeats deletion.
        key.repeatable = (true);
        key.resizeIcon = (true);
        key.setKeyboardView(keyboard);
        key.refresh();
        return key;
    }

    public final AItypeKey makeShiftKey(Keyboard.Row row, Resources resources) {
        AItypeKey shiftKey = new AItypeKey(row);
        // Symbols and alternate layouts show a text label on the shift key; only the plain layout
        // uses the shift icon, whose preview bounds are set to its intrinsic size.
        if (keyboard.isSymbolsLayout()) {
            shiftKey.label = resources.getString(StringIds.symbolsKeyLabel);
        } else if (keyboard.isAlternateLayout()) {
            shiftKey.label = resources.getString(StringIds.alternateKeyLabel);
        } else {
            shiftKey.icon = KeyboardIcons.getShiftIcon();
            shiftKey.iconPreview = KeyboardIcons.getShiftPreviewIcon();
            shiftKey.iconPreview.setBounds(0, 0, shiftKey.iconPreview.getIntrinsicWidth(), shiftKey.iconPreview.getIntrinsicHeight());
        }
        shiftKey.codes = new int[] {Keyboard.KEYCODE_SHIFT};
        shiftKey.edgeFlags = Keyboard.EDGE_RIGHT;
        shiftKey.keyHeight = keyboard.getKeyHeight();
        // 15 percent wider than a base key, so base 60 px gives 69 px.
        shiftKey.keyWidth = (float) (keyboard.getBaseKeyWidth() * 1.15d);
        shiftKey.modifier = true;
        shiftKey.resizeIcon = true;
        shiftKey.sticky = true;
        shiftKey.setKeyboardView(keyboard);
        shiftKey.refresh();
        return shiftKey;
    }

    public final AItypeKey makeSymbolsKey(Keyboard.Row row, Resources resources) {
        AItypeKey symbolsKey = new AItypeKey(row);
        symbolsKey.keyHeight = keyboard.getKeyHeight();
        // Uses the plain key width, not the base width the character keys use.
        symbolsKey.keyWidth = keyboard.getKeyWidth();
        symbolsKey.modifier = true;
        symbolsKey.resizeIcon = true;
        symbolsKey.hintIcon = KeyboardIcons.getSymbolsHintIcon();
        symbolsKey.label = resources.getString(StringIds.symbolsKeyLabel);
        // Both the key code and the function code come from integer resources.
        symbolsKey.codes = new int[] { resources.getInteger(IntegerIds.symbolsKeyCode)};
        symbolsKey.functionCode = resources.getInteger(IntegerIds.symbolsFunctionCode);
        symbolsKey.resizeIcon = true;
        symbolsKey.setKeyboardView(keyboard);
        symbolsKey.refresh();
        return symbolsKey;
    }

    public final AItypeKey makeCommaPopupKey(Keyboard.Row row) {
        AItypeKey commaPopupKey = new AItypeKey(row);
        commaPopupKey.keyHeight = keyboard.getKeyHeight();
        commaPopupKey.keyWidth = keyboard.getKeyWidth();
        commaPopupKey.modifier = true;
        commaPopupKey.popupResId = LayoutRes.popupCommaAlternates;
        commaPopupKey.label = ",";
        commaPopupKey.resizeIcon = true;
        commaPopupKey.codes = new int[] {commaPopupKey.label.charAt(0)};
        commaPopupKey.setKeyboardView(keyboard);
        commaPopupKey.refresh();
        return commaPopupKey;
    }

    public final AItypeKey makeActionKey(Keyboard.Row row, Resources resources) {
        AItypeKey actionKey = new AItypeKey(row);
        actionKey.keyHeight = keyboard.getKeyHeight();
        actionKey.keyWidth = keyboard.getKeyWidth();
        actionKey.modifier = true;
        actionKey.resizeIcon = true;
        // The function code is the settings key code from resources, while the typed code is -102.
        actionKey.functionCode = resources.getInteger(IntegerIds.settingsKeyCode);
        actionKey.hintIcon = KeyboardIcons.getActionHintIcon();
        actionKey.icon = KeyboardIcons.getActionIcon();
        actionKey.iconPreview = KeyboardIcons.getActionPreviewIcon();
        actionKey.iconPreview.setBounds(0, 0, actionKey.iconPreview.getIntrinsicWidth(),
                actionKey.iconPreview.getIntrinsicHeight());
        // The label is cleared so the key shows only its icon.
        actionKey.label = null;
        actionKey.codes  = new int[] { -102 };
        actionKey.setKeyboardView(keyboard);
        actionKey.refresh();
        return actionKey;
    }

    public final AItypeKey makeSpaceKey(Keyboard.Row row, Resources resources) {
        AItypeKey spaceKey = new AItypeKey(row);
        spaceKey.resizeIcon = true;
        spaceKey.keyHeight = keyboard.getKeyHeight();
        spaceKey.keyWidth = keyboard.getKeyWidth();
        spaceKey.icon = (KeyboardIcons.getSpaceIcon());
        // The preview reuses the same drawable as the key icon.
        spaceKey.iconPreview = (spaceKey.icon);
        spaceKey.modifier = (true);
        spaceKey.codes  = new int[] { resources.getInteger(IntegerIds.iconKeyCode)};
        spaceKey.setKeyboardView(keyboard);
        spaceKey.refresh();
        return spaceKey;
    }

    public final AItypeKey makeSettingsKey(Keyboard.Row row, Resources resources) {
        AItypeKey iconSettingKey = new AItypeKey(row);
        iconSettingKey.keyHeight = keyboard.getKeyHeight();
        iconSettingKey.keyWidth = keyboard.getKeyWidth();
        iconSettingKey.icon = KeyboardIcons.getSettingsIcon();
        iconSettingKey.iconPreview = iconSettingKey.icon;
        iconSettingKey.modifier = true;
        iconSettingKey.resizeIcon = true;
        iconSettingKey.codes  = new int[] { resources.getInteger(IntegerIds.settingsKeyCode) };
        iconSettingKey.setKeyboardView(keyboard);
        iconSettingKey.refresh();
        return iconSettingKey;
     }

    public final AItypeKey makeEmojiKey(Keyboard.Row parent) {
        AItypeKey emojiKey = new AItypeKey(parent);
        emojiKey.keyHeight = keyboard.getKeyHeight();
        emojiKey.keyWidth = keyboard.getKeyWidth();
        initEmojiOrSmileyKey(emojiKey);
        emojiKey.setKeyboardView(keyboard);
        emojiKey.refresh();
        return emojiKey;
    }

    /**
     * With the emoji switcher enabled the key sends -150, the same value SplitKeyboardLayout
     * passes to the switcher, and shows an emoji hint; otherwise it types the text ":-)" and its
     * code is ':' (58). Either way it opens the smiley popup.
     */
    public static void initEmojiOrSmileyKey(AItypeKey emojiKey) {
        // Cleared first, so a key set up while the switcher is disabled never keeps an earlier
        // mask.
        emojiKey.hasColorMask = false;
        emojiKey.icon = KeyboardIcons.getEmojiIcon();
        if (EmojiKeyboardSwitcher.isEnabled()) {
            emojiKey.hintIcon = KeyboardIcons.getEmojiHintIcon();
            emojiKey.codes  = new int[] { -150 };
            // masked while the emoji feature is not enabled
            emojiKey.hasColorMask = !FeatureManager.isEnabled(FeatureType.EMOJI);
            emojiKey.colorMask = Color.parseColor("#50ffffff");
        }
        else
        {
            emojiKey.text = ":-)";
            emojiKey.codes  = new int[] { emojiKey.text.charAt(0)};
        }
        emojiKey.iconPreview = (emojiKey.icon);
        emojiKey.modifier = (true);
        emojiKey.resizeIcon = true;
        emojiKey.popupResId = LayoutRes.popupSmileys;
    }

    public final AItypeKey makeVoiceKey(Keyboard.Row parent, Resources resources) {
        AItypeKey voiceKey = new AItypeKey(parent);
        voiceKey.keyHeight = keyboard.getKeyHeight();
        voiceKey.keyWidth = keyboard.getKeyWidth();
        voiceKey.icon = KeyboardIcons.getVoiceIcon();
        voiceKey.iconPreview = (KeyboardIcons.getVoicePreviewIcon());
        // The voice preview's bounds are set to its intrinsic size, as for the shift and action
        // previews.
        voiceKey.iconPreview.setBounds(0, 0, voiceKey.iconPreview.getIntrinsicWidth(), voiceKey.iconPreview.getIntrinsicHeight());
        voiceKey.modifier = (true);
        voiceKey.codes  = new int[] { resources.getInteger(IntegerIds.voiceKeyCode)};
        voiceKey.setKeyboardView(keyboard);
        voiceKey.refresh();
        return voiceKey;
    }

    public final AItypeKey makeApostropheKey(Keyboard.Row parent) {
        AItypeKey apostropheKey = new AItypeKey(parent);
        apostropheKey.keyHeight = keyboard.getKeyHeight();
        apostropheKey.keyWidth =  (float) keyboard.getBaseKeyWidth();
        apostropheKey.isSwitcher = true;
        apostropheKey.label = "'";
        // The popup offers these four characters besides the apostrophe, and "-" is its alternate.
        apostropheKey.popupCharacters = "-;:`";
        apostropheKey.popupResId = LayoutRes.popupApostrophe;
        apostropheKey.codes  = new int[] { apostropheKey.label.charAt(0)};
        apostropheKey.setKeyboardView(keyboard);
        apostropheKey.alternateChar = "-";
        apostropheKey.refresh();
        return apostropheKey;
    }

    public final AItypeKey makeKeyboardModeKey(Keyboard.Row parent) {
        AItypeKey modeKey = new AItypeKey(parent);
        modeKey.codes  = new int[] { -463 };
        modeKey.edgeFlags = Keyboard.EDGE_RIGHT;
        modeKey.keyHeight = keyboard.getKeyHeight();
        // Half again as wide as a base key, so base 60 px gives 90 px.
        modeKey.keyWidth = (float)(keyboard.getBaseKeyWidth() * 1.5d);
        modeKey.modifier = true;
        modeKey.label = null;
        modeKey.resizeIcon = (true);
        modeKey.functionCode = -499;
        modeKey.setKeyboardView(keyboard);
        modeKey.refresh();
        return modeKey;
    }

    /**
     * A sticky modifier for any given code and label, sized like the shift key at 1.15 base
     * widths.
     */
    public final AItypeKey makeStickyKey(Keyboard.Row parent, int code, CharSequence label) {
        AItypeKey key = new AItypeKey(parent);
        key.codes  = new int[] { code};
        key.edgeFlags = Keyboard.EDGE_RIGHT;
        key.keyHeight = keyboard.getKeyHeight();
        key.keyWidth = (float) (keyboard.getBaseKeyWidth() * 1.15d);
        key.modifier = true;

        key.sticky = true;
        key.label = label;

        key.setKeyboardView(keyboard);
        key.refresh();
        return key;
    }
}
