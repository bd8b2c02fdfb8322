/*
 * Holds a full key layout and, on tablets, a split layout built by SplitLayoutHelper, and getKeys
 * hands out whichever one matches the current docked mode. Every constructor fills the key lists
 * and then runs categorizeKeys, which sorts keys into role lists (space, enter, mode, option,
 * language, sticky, shiftable, popup). Shift, caps lock, extended text mode, subtype and theme
 * changes later update icons, labels and codes through those role lists. Key height and scale
 * changes go through updateSplitState, which picks a row-visibility state for each layout and
 * shows or hides rows below the first. categorizeKeys must have run before anything that walks the
 * role lists, such as setKeyboardMode, setModeChangeLabel or updateEnterKeys.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.StringIds;
import com.android.inputmethod.latin.BaseKeyboard;
import com.android.inputmethod.latin.KeyPreviewDrawable;
import com.android.inputmethod.latin.KeyboardState;
import com.android.inputmethod.latin.KeyboardSubtype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class TabletKeyboard extends BaseKeyboard
{
    /**
     * getKeys, getSplitWidth and getKeyWidth switch to split values only when this equals
     * DOCKED_SPLIT_KEYBOARD.
     */
    private KeyboardMode            keyboardMode            = KeyboardMode.DOCKED_FULL_KEYBOARD;

    /**
     * Compared with key height in updateSplitState: heights above it select row state 0, others
     * state 2.
     */
    private int                     heightThreshold         = 80;

    /**
     * If the narrowest non-switcher key is below this width, row state 0 is lowered to 1.
     */
    private int                     minSplitWidth           = 40;

    private SplitLayoutHelper       layoutHelper;

    /**
     * Keys with code -463; their icon is swapped to match the keyboard mode on each mode change.
     */
    private List                    keyboardModeKeys;

    /**
     * Full layout keys; getKeys returns these unless docked split mode is active with a non-empty
     * split list.
     */
    private List                    currentKeys;

    /**
     * Row state (0, 1 or 2) last applied to currentKeys; a change of state triggers a visibility
     * pass.
     */
    private int                     fullRowState            = 0;

    private List                    splitKeys;

    /**
     * Row state last applied to splitKeys, kept apart so each layout switches rows independently.
     */
    private int                     splitRowState           = 0;

    /**
     * Filled by categorizeKeys with keys flagged as modifiers and returned by getModifierKeys.
     */
    private List                    modifierKeys;

    /**
     * Set from the tablet check; while false, getKeys always returns currentKeys.
     */
    private boolean                 splitEnabled;

    /**
     * Centre gap reported by the layout helper; getSplitWidth exposes it only in split mode.
     */
    private float                   splitWidth;

    private List                    optionKeys;

    private List                    enterKeys;

    private List                    spaceKeys;

    private List                    modeKeys;

    private TabletKeyFactory        keyboardHelper;

    /**
     * Stays 0 except in the two constructors that take explicit key dimensions, which set it to
     * -5.
     */
    private float                   keyboardOffset          = 0f;

    /**
     * Last shifted-without-caps-lock value applied to shiftableKeys, so updateShiftLabels rewrites
     * keys only when that value flips.
     */
    private boolean                 lastShifted;

    /**
     * Switcher keys whose primary code and hint text trade places on shift.
     */
    private List                    shiftableKeys;

    /**
     * Starts at Integer.MAX_VALUE so the first non-switcher key lowers it; categorizeKeys only
     * ever lowers it and applyScale multiplies it.
     */
    private float                   fullMinKeyWidth         = Integer.MAX_VALUE;

    /**
     * Same rule as fullMinKeyWidth, tracked for splitKeys.
     */
    private float                   splitMinKeyWidth        = Integer.MAX_VALUE;

    /**
     * In symbols layouts the on state and shift icon of these keys follow shift and extended text
     * mode.
     */
    private List                    stickyKeys;

    /**
     * Screen width in pixels; setKeyboardMode sets the key width to a tenth of it.
     */
    private int                     screenWidth;

    /**
     * Keys with code -104, relabelled by updateLanguageKeyLabels.
     */
    private List                    languageKeys;

    private Context                 context;

    /** Keys whose popup resource is LayoutRes.key_popup_layout */
    private ArrayList               popupKeys;

    /**
     * Base constructor reached by every other constructor except the Resources one; it creates the
     * key factory and an empty full list and leaves split support off.
     */
    public TabletKeyboard(Context context, int layoutResId, Locale subtypeLocale,
            boolean supportsSplit, byte unused)
    {
        super(context, layoutResId, subtypeLocale, supportsSplit);
        keyboardHelper = new TabletKeyFactory(this);
        currentKeys = new ArrayList();
        this.context = context;
        screenWidth = GraphicKeyboardUtils.getDisplayMetrics(context).widthPixels;
        // heightThreshold and minSplitWidth hold dp values until converted here: 80 dp at density
        // 2.0 becomes 160 px.
        heightThreshold = GraphicKeyboardUtils.dpToPx(context, heightThreshold);
        minSplitWidth = GraphicKeyboardUtils.dpToPx(context, minSplitWidth);
    }

    /**
     * On tablets both layouts come from setupLayout; elsewhere the base keyboard's keys and
     * modifiers are used as the full layout and then categorized.
     */
    public TabletKeyboard(Context context, Resources resources, int layoutResId,
            int viewKeyboardMode, boolean split)
    {
        super(context, resources, layoutResId, viewKeyboardMode);
        keyboardHelper = new TabletKeyFactory(this);
        this.context = context;
        screenWidth = GraphicKeyboardUtils.getDisplayMetrics(context).widthPixels;
        splitEnabled = GraphicKeyboardUtils.isTablet();
        if (splitEnabled)
        {
            setupLayout(context, split);
        }
        else
        {
            currentKeys = super.getKeys();
            modifierKeys = super.getModifierKeys();
            categorizeKeys(currentKeys, true);
        }

    }

    /**
     * Passes a zero byte only to reach the base constructor; callers then fill the key lists
     * themselves.
     */
    private TabletKeyboard(Context ctx, int xmlLayoutResId, Locale subtypeLocale, boolean supportsSplit)
    {
        this(ctx, xmlLayoutResId, subtypeLocale, supportsSplit, (byte) 0);
    }

    /**
     * Always passes true to the chained constructor; the caller's supportsSplit is used only when
     * setupLayout builds the layouts.
     */
    public TabletKeyboard(Context ctx, int xmlLayoutResId, Locale subtypeLocale,
            boolean supportsSplit, char unused)
    {
        this(ctx, xmlLayoutResId, subtypeLocale, true);

        splitEnabled = GraphicKeyboardUtils.isTablet();
        if (splitEnabled)
        {
            setupLayout(ctx, supportsSplit);
        }
        else
        {
            currentKeys = super.getKeys();
            modifierKeys = super.getModifierKeys();
            categorizeKeys(currentKeys, true);
        }
    }

    /**
     * Builds keys from the given characters with the platform Keyboard template and wraps each in
     * an AItypeKey on a shared row.
     */
    public TabletKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int horizontalPadding, float keyHeight,
            float keyWidth, Locale subtypeLocale)
    {
        this(context, layoutTemplateResId, subtypeLocale, true);
        AItypeKey aItypeKey;
        Keyboard keyboard = new Keyboard(context, layoutTemplateResId,
                characters, -1, horizontalPadding);
        // keyHeight becomes the row and key height, and keyWidth the fixed width of every
        // key.
        Row newRow = new Keyboard.Row(this);
        newRow.defaultHeight = (int) keyHeight;
        newRow.defaultWidth = (int) keyWidth;
        // Replaces the empty list made by the base constructor, so only the wrapped keys remain.
        currentKeys = new LinkedList <Key>();
        for (Key key : keyboard.getKeys())
        {
            aItypeKey = new AItypeKey(this, newRow, key);
            currentKeys.add(aItypeKey);
        }
        // getKeys returns currentKeys here because this path leaves splitEnabled false.
        layoutKeys(keyWidth, 0, 0, keyHeight);
        categorizeKeys(currentKeys, true);
        keyboardOffset = -5f;
    }

    /**
     * Uses the layout's own keys but forces one height and width on them, with split support off.
     */
    public TabletKeyboard(Context context, int layoutResId, float keyHeight,
            float keyWidth, Locale subtypeLocale)
    {
        this(context, layoutResId, subtypeLocale, false);
        currentKeys = super.getKeys();
        layoutKeys(keyWidth, 0, 0, keyHeight);
        categorizeKeys(currentKeys, true);
        keyboardOffset = -5f;
    }

    /**
     * Order matters: the helper builds both layouts, the full keys are categorized with fresh role
     * lists, and the split keys are appended to the same lists without resetting them. Only then
     * are the keys registered, bound and arranged.
     */
    private void setupLayout(Context context, boolean supportsSplit)
    {
        layoutHelper = new SplitLayoutHelper(this, context, screenWidth,
                keyboardHelper, supportsSplit);
        layoutHelper.build();
        currentKeys = layoutHelper.getKeys(false);
        splitKeys = layoutHelper.getKeys(true);
        splitWidth = layoutHelper.getCenterGap();
        categorizeKeys(currentKeys, true);
        if (supportsSplit)
        {
            categorizeKeys(splitKeys, false);
        }
        updateKeyGroups();
        bindKeys();
        // keyboardMode is still the initial docked full mode here, so this arranges currentKeys.
        arrangeKeys(getKeys(), getKeyboardWidth(), getKeyHeight());

        // Symbols layouts get the fixed label "+=[ ]"; other layouts get the string resource.
        if (isSymbolsLayout())
        {
            setModeChangeLabel("+=[ ]");
        }
        else
        {
            setModeChangeLabel(context.getResources().getString(StringIds.mode_change_label));
        }
    }

    /**
     * Points every key in both lists back to this keyboard; each element is cast to AItypeKey, so
     * the lists may hold nothing else.
     */
    private void bindKeys()
    {
        if (this.currentKeys != null && currentKeys.size() > 0)
        {
            Key key = null;
            for (Object nonSplit : this.currentKeys)
            {
                key = (Key) nonSplit;
                ((AItypeKey) key).setKeyboardView(this);
            }
        }
        if (this.splitKeys != null && splitKeys.size() > 0)
        {
            Key key = null;
            for (Object split : this.splitKeys)
            {
                key = (Key) split;
                ((AItypeKey) key).setKeyboardView(this);
            }
        }
    }

    /**
     * Places the keys left to right and starts a new row after each right-edge key. With width 50,
     * spacing 4 and height 40, three keys land at x 0, 54 and 108; if the third is a right edge,
     * xPos reaches 162, becomes the widest row, and y moves to 42, giving dimensions 162 by 42.
     */
    private void layoutKeys(float width, int startXpos, int startYpos,
            float defaultHeight)
    {
        setKeyHeight((int) defaultHeight);
        int xPos = startXpos;
        int yPos = startYpos;
        float maxRowWidth = 0f;
        for (Key key : (List <Key>) this.getKeys())
        {
            AItypeKey aItypeKey = (AItypeKey) key;
            // Height scales by the key's factor, so a factor of 0.5 at height 40 gives 20.
            aItypeKey.keyHeight = aItypeKey.heightFactor * defaultHeight;
            // A width of zero or less keeps each key's own width.
            if (width > 0)
            {
                aItypeKey.keyWidth = width;
            }
            aItypeKey.x = xPos;
            aItypeKey.y = yPos;
            xPos += aItypeKey.keyWidth + aItypeKey.spacing;
            if (aItypeKey.isRightEdge())
            {
                if (xPos > maxRowWidth)
                {
                    maxRowWidth = xPos;
                }
                xPos = 0;
                yPos += defaultHeight + 2;
            }
            aItypeKey.refresh();
        }
        // Covers a last row with no right-edge key, whose width stays in xPos.
        float rowWidth = Math.max(maxRowWidth, xPos);
        setDimensions(rowWidth, yPos);
    }

    @Override
    public final List getModifierKeys()
    {
        return modifierKeys;
    }

    @Override
    public final List getKeys()
    {
        // The split list is used only when all four conditions hold; otherwise this falls back to
        // the full list.
        if (splitEnabled && keyboardMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD
                && splitKeys != null && splitKeys.size() > 0)
        {
            return splitKeys;
        }
        return currentKeys;
    }

    /**
     * Returns 1, -1 or 0 from the space-bar swipe distance. It returns 0 when there is no space
     * key, no subtype, or fewer than two languages.
     */
    @Override
    public final int swipeDirection()
    {

        float count;
        int swipeDirection = 0;

        if (spaceKeys == null || spaceKeys.size() == 0 || getSubtype() == null)
        {
            return swipeDirection;
        }

        KeyboardSubtype subtype = getSubtype();
        int subtypeCount = subtype.getLanguageCount();
        if (subtypeCount < 2)
        {
            return swipeDirection;
        }

        float val = Math.abs(getSpaceSwipeDistance());
        AItypeKey spaceKey = (AItypeKey) spaceKeys.get(0);

        // In split mode this takes the last space key with a finite width.
        if (keyboardMode.isSplit())
        {
            AItypeKey currentKey = null;
            for (int i = 0; i < spaceKeys.size(); i++)
            {
                currentKey = (AItypeKey) spaceKeys.get(i);
                if (currentKey.keyWidth < Float.MAX_VALUE)
                {
                    spaceKey = currentKey;
                }
            }
        }

        // The swipe must cover half the space key: with a width of 300, a distance of 160 gives 1,
        // -160 gives -1 and 120 gives 0.
        if (val < spaceKey.keyWidth * 0.5f)
        {
            // no swipe
            count = 0;
        }
        else
        {
            // swipe
            float swipeDistance = getSpaceSwipeDistance();
            if (swipeDistance>0)
            {
                count = 1;
            }
            else
            {
                count = -1;
            }

        }

        swipeDirection = Math.round(count);

        return swipeDirection;
    }

    /**
     * Updates the preview drawable of every space key for the given language offset.
     */
    @Override
    protected final void updatePreview(AItypeKey aItypeKey, int previewLetterOffset)
    {
        Drawable previewDrawable = KeyboardIcons
                .getSpacebarPreviewIcon();
        for (int i = 0; i < spaceKeys.size(); i++)
        {
            AItypeKey spaceKey = (AItypeKey) spaceKeys.get(i);

            // An offset whose absolute value is Integer.MAX_VALUE resets each key to the plain
            // space-bar preview icon.
            if (Math.abs(previewLetterOffset) == Integer.MAX_VALUE)
            {
                spaceKey.iconPreview = previewDrawable;
            }
            else
            {
                KeyPreviewDrawable previewIcon;
                // Reuses the existing drawable only while its width matches the key's width in
                // whole pixels; after a resize a new one is built with the current subtype and
                // text colour.
                if (spaceKey.iconPreview instanceof KeyPreviewDrawable
                        && spaceKey.iconPreview.getBounds().width() == (int) spaceKey.keyWidth)
                {
                    previewIcon = (KeyPreviewDrawable) spaceKey.iconPreview;
                }
                else
                {
                    int previewHeight = previewDrawable.getIntrinsicHeight();
                    previewIcon = new KeyPreviewDrawable(previewDrawable,
                            spaceKey.keyWidth, previewHeight, languageTextSize);
                    previewIcon.setSubtype(getSubtype());
                    previewIcon.setTextColor(getLanguageIndicatorColor());
                    previewIcon.setBounds(0, 0, (int) spaceKey.keyWidth,
                            previewHeight);
                    spaceKey.iconPreview = previewIcon;
                }

                previewIcon.setOffset((float) previewLetterOffset);

            }
            spaceKey.iconPreview.invalidateSelf();

        }
    }

    /**
     * In symbols layouts the sticky keys stay lit exactly while extended text mode is on.
     */
    @Override
    public final void setExtendedTextMode(boolean extendedTextMode)
    {
        super.setExtendedTextMode(extendedTextMode);
        if (isSymbolsLayout())
        {
            if (stickyKeys != null && stickyKeys.size() > 0)
            {
                if (extendedTextMode)
                {
                    for (AItypeKey currentKey : (List <AItypeKey>) stickyKeys)
                    {
                        currentKey.on = true;
                    }
                }
                else
                {
                    for (AItypeKey currentKey : (List <AItypeKey>) stickyKeys)
                    {
                        currentKey.on = false;
                    }
                }
            }
        }

    }

    /**
     * In symbols layouts the sticky keys take the shifted icon and highlight when shifted, and
     * otherwise go dark with the plain shift icon. The base class result is returned unchanged
     * after the labels are updated.
     */
    @Override
    public final boolean setShifted(boolean shiftState)
    {
        boolean ret = super.setShifted(shiftState);
        if (isSymbolsLayout())
        {
            if (stickyKeys != null && stickyKeys.size() > 0)
            {
                if (isShifted())
                {
                    for (AItypeKey currentKey : (List <AItypeKey>) stickyKeys)
                    {
                        currentKey.on = shouldHighlightShift();
                        currentKey.icon = getShiftedIcon();
                    }
                }
                else
                {
                    for (AItypeKey currentKey : (List <AItypeKey>) stickyKeys)
                    {
                        currentKey.on = false;
                        currentKey.icon = getShiftIcon();
                    }
                }
            }
        }
        updateShiftLabels();
        return ret;
    }

    /**
     * Caps lock counts as unshifted here. With label "q" and alternate "1", shifting makes the key
     * emit '1' with hint "q", and unshifting restores 'q' with hint "1".
     */
    private void updateShiftLabels()
    {
        boolean shifted = isShifted() && !isCapsLock();
        if (shifted != lastShifted)
        {
            if (!hasFixedLabels() && shiftableKeys != null)
            {
                for (AItypeKey key : (List <AItypeKey>) shiftableKeys)
                {
                    if (!TextUtils.isEmpty(key.alternateChar))
                    {
                        if (shifted)
                        {
                            key.codes[0] = key.alternateChar.codePointAt(0);
                            key.hintText = key.label.toString();
                            key.dirty = shifted;
                        }
                        else
                        {
                            key.codes[0] = key.label.charAt(0);
                            key.hintText = key.alternateChar;
                            key.dirty = shifted;
                        }
                    }
                }

            }
            // Recorded even when fixed labels skip the swap, so a later call does not retry the
            // same transition.
            lastShifted = shifted;
        }

    }

    /**
     * Runs the label swap so that caps lock turns the alternate characters off.
     */
    @Override
    public final void setCapsLock(boolean shiftLockState)
    {
        super.setCapsLock(shiftLockState);
        updateShiftLabels();
    }

    /**
     * In symbols layouts only the sticky keys' icon is restored here; their on state is left as it
     * was.
     */
    @Override
    public final void resetShiftState(boolean extendedTextMode)
    {
        super.resetShiftState(extendedTextMode);

        if (isSymbolsLayout())
        {
            if (stickyKeys != null && stickyKeys.size() > 0)
            {
                for (AItypeKey currentKey : (List <AItypeKey>) stickyKeys)
                {
                    currentKey.icon = getShiftIcon();
                }
            }
        }
    }

    public final void setKeyboardMode(KeyboardMode mode)
    {
        // Non-docked modes and repeats of the current mode are ignored. keyboardModeKeys must
        // already be filled by categorizeKeys.
        if (!mode.isDocked() || mode == keyboardMode)
        {
            return;
        }
        // After the mode changes, the mode keys' icons, the row state at the current height, and
        // the key width are refreshed. A 1280 px screen, for example, gives a key width of 128.
        keyboardMode = mode;
        for (AItypeKey currentKey : (List <AItypeKey>) keyboardModeKeys)
        {
            currentKey.icon = KeyboardIcons
                    .getIcon(keyboardMode);
            currentKey.resizeIcon = true;
        }
        if (keyboardMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD)
        {
            updateSplitState(keyboardMode, getKeyHeight());
        }
        else
        {
            updateSplitState(keyboardMode, getKeyHeight());
        }
        setKeyWidth(screenWidth / 10);
        refreshLayout();

    }

    public final void updateLanguageKeyLabels()
    {
        AItypeKey currentKey;
        KeyboardSubtype currentSubtype = getSubtype();
        // With several languages, the label shows the current language's three-letter ISO code and
        // the hint shows the next one, e.g. "eng" becomes "Eng", and the key switches languages
        // (-104). Otherwise a fixed label, no hint and code -480 are used.
        if (currentSubtype != null && currentSubtype.getLanguages().length > 1)
        {
            if (languageKeys != null)
            {
                for (Object languageKey : languageKeys)
                {
                    currentKey = (AItypeKey) languageKey;
                    currentKey.hintText = capitalize(currentSubtype.getNextLocale()
                            .getISO3Language());
                    currentKey.label = capitalize(currentSubtype
                            .getLocale().getISO3Language());
                    currentKey.codes = new int[] { -104 };
                }
            }
        }
        else
        {
            if (languageKeys != null)
            {
                for (Object languageKey : languageKeys)
                {
                    currentKey = (AItypeKey) languageKey;
                    currentKey.label = "Eng";
                    currentKey.hintText = null;
                    currentKey.codes = new int[] { -480 };
                }
            }

        }

    }

    /**
     * Uppercases only the first character, so "deu" becomes "Deu"; null and empty strings are
     * returned unchanged.
     */
    private static String capitalize(String language)
    {
        if (language != null && language.length() != 0)
        {
            char firstChar = language.charAt(0);
            return Character.toUpperCase(firstChar)
                    + language.substring(1);
        }
        return language;

    }

    /**
     * Non-tablets defer to the base class. On tablets, a change of lock shows the top-row hint
     * keys only while locked, re-runs the height logic to recompute row states and sizes, and
     * clears the cached state. The given state is returned as is.
     */
    @Override
    public final KeyboardState updateShiftLockState(
            boolean isShiftLocked, KeyboardState returnState)
    {
        if (!GraphicKeyboardUtils.isTablet())
        {
            return super.updateShiftLockState(isShiftLocked, returnState);
        }

        if (isShiftLocked != this.shiftLocked)
        {
            this.shiftLocked = isShiftLocked;
            boolean on = this.shiftLocked;

            for (AItypeKey shiftKey : (List <AItypeKey>) topRowHintKeys)
            {
                shiftKey.isVisible = on;
            }

            onKeyHeightChanged(getKeyHeight());
            updateKeyGroups();

            cachedState = null;
        }

        return returnState;
    }

    @Override
    public final void updateEnterKeys(Resources resources,
            int mode, int imeOptions)
    {
        // Without enter keys this returns before the popup keys are touched, so both groups are
        // updated only together.
        if (this.enterKeys == null || this.enterKeys.size() <= 0)
        {
            return;
        }
        AItypeKey currentKey;
        for (Object enterKey : this.enterKeys)
        {
            currentKey = (AItypeKey) enterKey;
            updateEnterKey(currentKey, null, resources, mode,
                    imeOptions);
        }
        for (AItypeKey popupKey : (ArrayList <AItypeKey>) popupKeys)
        {
            updatePopupKey(popupKey,
                    mode, imeOptions);

        }
    }

    @Override
    public final List getPopupKeys()
    {
        return popupKeys;
    }

    /**
     * Restyles the mode keys and then the option keys for the theme.
     */
    @Override
    protected final void applyTheme(int themeId)
    {
        if (modeKeys != null && modeKeys.size() > 0)
        {
            for (AItypeKey currentKey : (List <AItypeKey>) modeKeys)
            {
                updateModeKey(currentKey);
            }
        }
        if (optionKeys != null && optionKeys.size() > 0)
        {
            for (AItypeKey currentKey : (List <AItypeKey>) optionKeys)
            {
                updateOptionKey(currentKey, themeId);
            }
        }
    }

    /**
     * Copies the given keys into a new list, so later changes to the caller's list structure do
     * not reach this keyboard.
     */
    public final void setKeysFromList(List list, int layoutMode,
            int keyHeight, int rowHeight)
    {

        setRowHeight(rowHeight);
        currentKeys = new ArrayList(list.size());
        for (AItypeKey nextKey : (List <AItypeKey>) list)
        {
            currentKeys.add(nextKey);
        }

        arrangeKeys(currentKeys, layoutMode, keyHeight);
        // Categorizing must come before setModeChangeLabel, which walks modeKeys.
        categorizeKeys(currentKeys, true);
        if (isSymbolsLayout())
        {
            setModeChangeLabel("+=[ ]");
        }
        else
        {
            setModeChangeLabel(context.getResources().getString(StringIds.mode_change_label));
        }
        updateKeyGroups();
        bindKeys();

    }

    /**
     * With reInitLists true the role lists start empty; with false, keys are appended to the
     * existing lists, which is how split keys join full keys. Each element must be an AItypeKey.
     */
    private void categorizeKeys(List keys, boolean reInitLists)
    {
        AItypeKey key = null;
        if (reInitLists)
        {
            stickyKeys = new ArrayList();
            enterKeys = new ArrayList();
            optionKeys = new ArrayList();
            spaceKeys = new ArrayList();
            modeKeys = new ArrayList();
            keyboardModeKeys = new ArrayList();
            enterKeys = new ArrayList();
            topRowHintKeys = new ArrayList();
            languageKeys = new ArrayList();
            modifierKeys = new ArrayList();
            switcherChars = new ArrayList();
            shiftableKeys = new ArrayList();
            popupKeys = new ArrayList();
        }
        for (Object obj : keys)
        {
            key = (AItypeKey) obj;
            if (key.sticky)
            {
                stickyKeys.add(key);
                addStickyKey(key);
            }

            // Only the first code sorts the key, and it can match at most one case. The sticky,
            // modifier, switcher and popup checks are separate, so a key may join several lists.
            if (key.codes != null)
            {
                switch (key.codes[0])
                {
                case 32:
                    spaceKeys.add(key);
                    break;

                case 10:
                    enterKeys.add(key);
                    break;

                case -499:
                    key.resizeIcon = true;
                    break;

                case Keyboard.KEYCODE_MODE_CHANGE:
                    modeKeys.add(key);
                    break;

                case -463:
                    keyboardModeKeys.add(key);
                    key.icon = KeyboardIcons
                            .getIcon(keyboardMode);
                    key.resizeIcon = true;
                    break;
                case -103:
                    optionKeys.add(key);
                    break;
                case -104:
                    languageKeys.add(key);
                    break;
                }
            }

            if (key.modifier)
            {
                modifierKeys.add(key);
            }

            // On tablets these four function codes are cleared together with the hint icon.
            if (GraphicKeyboardUtils.isTablet()
                    && (-456 == key.functionCode
                            || -450 == key.functionCode
                            || -452 == key.functionCode || -454 == key.functionCode))
            {
                key.functionCode = 0;
                key.hintIcon = null;
            }

            // Switcher keys record the first characters of their label and alternate once each in
            // switcherChars. Top-row switchers with a height factor strictly between 0 and 1 also
            // become top-row hint keys.
            if (key.isSwitcher)
            {
                shiftableKeys.add(key);
                if (key.isSwitcher && key.label != null
                        && !switcherChars.contains(key.label.charAt(0)))
                {
                    switcherChars.add(key.label.charAt(0));
                }

                if (key.alternateChar != null
                        && !switcherChars.contains(key.alternateChar.charAt(0)))
                {
                    switcherChars.add(key.alternateChar.charAt(0));
                }

                if (key.rowIndex == 0
                        && key.isSwitcher
                        && key.heightFactor > 0 && key.heightFactor < 1)
                {
                    topRowHintKeys.add(key);
                }
            }
            else
            {
                float kw = key.keyWidth;
                if (keys == splitKeys && kw < splitMinKeyWidth)
                {
                    splitMinKeyWidth = kw;
                }
                else if (keys == currentKeys && kw < fullMinKeyWidth)
                {
                    fullMinKeyWidth = kw;
                }

            }

            if (key.popupResId == LayoutRes.key_popup_layout)
            {
                popupKeys.add(key);
            }
            key.refresh();

        }
    }

    /**
     * After the base class switches subtype, the language keys are relabelled for the new language
     * set.
     */
    @Override
    public final void setSubtype(KeyboardSubtype nextSubtype,
            boolean mLowerCaseKeysChange, int previousWidth)
    {
        super.setSubtype(nextSubtype, mLowerCaseKeysChange, previousWidth);

        updateLanguageKeyLabels();

    }

    /**
     * Registers the full list and, when present, the split list, so key groups cover both layouts.
     */
    private void updateKeyGroups()
    {
        if (this.currentKeys != null)
        {
            registerKeys(currentKeys);
        }
        if (this.splitKeys != null)
        {
            registerKeys(this.splitKeys);
        }

    }

    @Override
    public final float getKeyboardOffset()
    {
        return keyboardOffset;
    }

    @Override
    public final boolean isFloatingKeyboard()
    {
        return false;
    }

    @Override
    public final boolean isOptionKey(AItypeKey key)
    {
        return optionKeys != null && optionKeys.contains(key);
    }

    /**
     * layoutHelper is assigned only in setupLayout, i.e. on the tablet path.
     */
    public final TabletKeyboard getPrimaryKeyboard()
    {
        return layoutHelper.getLeftKeyboard();
    }

    public final TabletKeyboard getSecondaryKeyboard()
    {
        return layoutHelper.getRightKeyboard();
    }

    public final List getKeyboardModeKeys()
    {
        return keyboardModeKeys;
    }

    public final boolean isShiftLocked()
    {
        return shiftLocked;
    }

    /**
     * Recomputes the full layout's row state and, when a split layout exists, the split one as
     * well; then only the active list is resized, and the result of resizeKeys is returned.
     */
    @Override
    public final boolean onKeyHeightChanged(int height)
    {
        boolean superResult;

        updateSplitState(KeyboardMode.DOCKED_FULL_KEYBOARD, height);
        if (layoutHelper != null && splitKeys != null)
        {
            updateSplitState(KeyboardMode.DOCKED_SPLIT_KEYBOARD, height);
        }
        superResult = resizeKeys(height, getKeys());
        return superResult;
    }

    /**
     * The active mode's minimum width is scaled before the row state is recomputed: 60 px at a
     * scale of 0.5 becomes 30, which can lower state 0 to 1. An unchanged scale falls back to the
     * plain height update.
     */
    @Override
    public final void applyScale(double scale, int keyHeight, int keyboardWidth)
    {
        if (keyboardMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD)
        {
            splitMinKeyWidth *= scale;
        }
        else
        {
            fullMinKeyWidth *= scale;
        }
        updateSplitState(keyboardMode, keyHeight);
        if (scale != getScale())
        {
            scaleKeys(getKeys(), keyboardWidth, keyHeight, scale);
        }
        else
        {
            onKeyHeightChanged(keyHeight);
        }
    }

    /**
     * Recomputes which rows beyond the first are shown for the given mode and key height. State
     * 0 applies above heightThreshold and state 2
     * at or below it. State 0 drops to 1 when the narrowest non-switcher key is under
     * minSplitWidth. For example, at a density of 2.0 the limits are 160 px and 80 px: a height of
     * 170 gives 0, or 1 if a key is 70 px wide, and 150 gives 2. Returns true only when the state
     * changed.
     */
    private boolean updateSplitState(KeyboardMode mode, int keyHeight)
    {
        int previousState = mode == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitRowState
                : fullRowState;

        int nextState = keyHeight > heightThreshold ? 0 : 2;

        float minKeyWidth = mode == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitMinKeyWidth
                : fullMinKeyWidth;

        if (nextState == 0 && minKeyWidth < minSplitWidth)
        {
            nextState = 1;
        }

        if (mode == KeyboardMode.DOCKED_SPLIT_KEYBOARD)
        {
            splitRowState = nextState;
        }
        else
        {
            fullRowState = nextState;
        }

        // On a change only, rows after the first are shown if the key is a switcher, has
        // sizeVisibleMode -1, or has a sizeVisibleMode equal to the new state; a key with mode 2
        // is hidden at state 0.
        if (previousState != nextState)
        {
            List keys = mode == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitKeys
                    : currentKeys;

            AItypeKey currentKey;
            for (Iterator it = keys.iterator(); it.hasNext();)
            {
                Key key = (Key) it.next();
                currentKey = (AItypeKey) key;
                if (currentKey.rowIndex > 0)
                {
                    currentKey.isVisible = currentKey.isSwitcher
                            || currentKey.sizeVisibleMode == -1
                            || currentKey.sizeVisibleMode == nextState;
                    currentKey.refresh();
                }
            }

            return true;
        }

        return false;

    }

    /**
     * Keeps the current keyboard width and changes only the scale and key height.
     */
    public final void rescaleKeys(double scale, int keyHeight)
    {
        applyScale(scale, keyHeight, getKeyboardWidth());
    }

    /**
     * Mode keys become text-only: their icon and preview are cleared, so the label is what gets
     * drawn.
     */
    @Override
    protected final void setModeChangeLabel(String label)
    {
        super.setModeChangeLabel(label);
        for (AItypeKey currentKey : (List <AItypeKey>) modeKeys)
        {
            currentKey.label = label;
            currentKey.icon = null;
            currentKey.iconPreview = null;
        }
    }

    /**
     * Outside docked split mode there is no gap, so 0 is returned.
     */
    @Override
    public final float getSplitWidth()
    {

        return keyboardMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitWidth
                : 0f;
    }

    /**
     * Base width times the split factor in split mode, or times the width factor otherwise,
     * truncated: 100 × 0.85 gives 85.
     */
    @Override
    public final int getKeyWidth()
    {
        if (keyboardMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD)
        {
            return (int) (super.getBaseKeyWidth() * layoutHelper.getSplitKeyWidth());
        }

        return (int) (super.getBaseKeyWidth() * getWidthFactor());
    }

    /**
     * Any mode that reports isSplit counts here, while getKeys, getSplitWidth and getKeyWidth test
     * only for DOCKED_SPLIT_KEYBOARD.
     */
    @Override
    public final boolean isSplitMode()
    {
        return keyboardMode != null && keyboardMode.isSplit();
    }

}
