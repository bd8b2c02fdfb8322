package com.solrefen.tablet;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.animation.AnimationHelper;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.android.keyboard.listeners.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.KeyboardViews;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.android.inputmethod.latin.InputInfo;
import com.android.inputmethod.latin.KeyboardState;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;

import java.util.Iterator;
import java.util.Locale;

/**
 * Popup window with the header (sideView) on top and, below it, a row holding the keyboard view
 * and the toolbar. The toolbar's side comes from PanelLayout.
 */
public final class SplitKeyboardLayout extends CandidatePopup {
    final LatinIME                   ime;
    private TabletKeyboard           currentKeyboard;
    LatinKeyboardView                keyboardView;
    private InputInfo                lastInput;
    private final LinearLayout       root;
    private final LinearLayout       keyboardRow;
    private final PanelLayout splitLayout;
    private final SplitKeyboardToolbar toolbar;
    private int                      keyboardId;
    private boolean                  headerVisible;
    private boolean                  keyboardShown;
    private View                     sideView;
    private boolean                  animatingOut;

    public SplitKeyboardLayout(LatinIME ime, int keyboardIndex,
            PanelPosition startingPosition,
            StickyDragHandler listener, FloatingController floatingController) {
        super(ime);
        this.ime = ime;
        splitLayout = new PanelLayout(this.ime, startingPosition);
        initWindow();
        initTouchInterceptor();
        setTouchable(true);
        initAnimations();
        toolbar = (SplitKeyboardToolbar) this.ime.getLayoutInflater().inflate(
                LayoutIds.splitKeyboardToolbar, null);
        SplitKeyboardToolbar.setListener(listener);
        toolbar.setSettings(splitLayout);
        toolbar.measure(0, 0);
        toolbar.setSizeListener(this);
        keyboardView = KeyboardViews.createKeyboardView(this.ime, keyboardIndex);
        if (keyboardView != null) {
            keyboardId = keyboardIndex;

            keyboardView.setKeyboardActionListener((KeyboardActionListener) this.ime);
            keyboardView.reloadTheme();
            final Drawable d = keyboardView.getKeyboardBackground();
            if (d != null) {
                keyboardView.setBackgroundDrawable(d);
            }
            // With the toolbar on the left, the keyboard drawing is shifted left by the toolbar's
            // width.
            if (splitLayout.isToolbarOnLeft()) {
                keyboardView.setKeyboardOffsetX(-toolbar.getMeasuredWidth());
            }

            keyboardView.setKeyboardOpen(SettingsPrefs.getKeyboardOpenSetting());
            keyboardView.applyLayoutSettings();
        }
        toolbar.setKeyboardView(keyboardView);

        View sideView = null;
        // A header is required below, so the starting position must be LEFT, RIGHT or FULL.
        switch (PanelPosition.values()[startingPosition.ordinal()]) {
            case LEFT :
                sideView = floatingController.getLeftHeader();
                break;
            case RIGHT :
                sideView = floatingController.getRightHeader();
                break;
            case FULL :
                sideView = floatingController.getFullHeader();
                break;
        }
        sideView.setBackgroundDrawable(keyboardView.getHeaderBackground());
        this.sideView = sideView;

        keyboardRow = new LinearLayout(this.ime);
        keyboardRow.setOrientation(LinearLayout.HORIZONTAL);
        // Child order follows the toolbar side.
        if (splitLayout.isToolbarOnLeft()) {
            keyboardRow.addView(toolbar, splitLayout.getToolbarLayoutParams());
            keyboardRow.addView(keyboardView, splitLayout.getKeyboardLayoutParams());
        } else {
            keyboardRow.addView(keyboardView, splitLayout.getKeyboardLayoutParams());
            keyboardRow.addView(toolbar, splitLayout.getToolbarLayoutParams());
        }
        toolbar.setParentView(keyboardRow);

        root = new LinearLayout(this.ime);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(null);
        root.setBackgroundColor(Color.TRANSPARENT);
        // A View may have only one parent, so the header is detached from any previous one before
        // it is added.
        root.addView(GraphicKeyboardUtils.removeFromParent(sideView));
        root.addView(keyboardRow);

        setContentView(root);
        int offy, offx;
        Resources res = ime.getResources();
        offy = (int)(2 * res.getDisplayMetrics().density + (getContentView().getPaddingRight() + root.getPaddingRight()));
        offx = getContentView().getPaddingTop() + root.getPaddingTop();
        keyboardView.setHintOffsetX(offx);
        keyboardView.setHintOffsetY(offy);
    }

    /**
     * Requires updateKeyboard to have set currentKeyboard beforehand.
     */
    public final void attachToWindow(View parent) {
        setHeaderVisible(ime.shouldShowHeader());
        splitLayout.loadSettings();
        // Undoes any earlier scale first so that scales do not compound. A leftover 0.8 is scaled
        // by 1/0.8 = 1.25 back to 1, then the saved scale is applied. The check skips a scale of 1
        // and non-positive scales, avoiding division by zero.
        if (currentKeyboard.getScale() > 0.0d && currentKeyboard.getScale() != 1.0d) {
            currentKeyboard.scale(1.0 / currentKeyboard.getScale(), splitLayout.getKeyHeight(), splitLayout.getKeyWidth());
        }
        currentKeyboard.scale(splitLayout.getScale(), splitLayout.getKeyHeight(), splitLayout.getKeyWidth());
        keyboardView.reset();
        keyboardView.updateKeys();
        relayout();
        show(parent.getApplicationWindowToken(), splitLayout.getX(), splitLayout.getWindowY());
        keyboardView.measure (Integer.MAX_VALUE, Integer.MAX_VALUE);
        toolbar.measure(0, 0);
        ButtonSet buttonSet = new ButtonSet(this);
        // Falls back to FeatureProvider.NONE, so getValue is called in every case.
        FeatureProvider task = FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureProvider.class,
                buttonSet);
        if (task == null) {
            task = FeatureProvider.NONE;
        }
        task.getValue(buttonSet);

        // Width is keyboard plus toolbar, and height is keyboard plus header. For example, 800 +
        // 48 by 300 + 40.
        setSize(keyboardView.getMeasuredWidth() + toolbar.getMeasuredWidth(), keyboardView.getMeasuredHeight() + getHeaderHeight());
        animateVisibility(true);
    }

    /**
     * Mode 3 keeps the current keyboard and always ends unshifted. Other modes take the half
     * matching the panel position. FULL first tries the emoji switcher, then keeps an existing
     * keyboard. Otherwise it builds the layout under defaultLocale.
     */
    public final void updateKeyboard(InputInfo input, TabletKeyboard defaultKeyboard,
            int keyboardId, int mode, boolean isSpying, Locale defaultLocale, EmojiKeyboardSwitcher switcher) {
        lastInput = input;
        double lastScale = splitLayout.getScale();
        final int keyHeight = splitLayout.getKeyHeight();
        if (mode != 3) {
            if (splitLayout.getPosition() == PanelPosition.LEFT) {
                currentKeyboard = defaultKeyboard.getLeftKeyboard();
            } else if (splitLayout.getPosition() == PanelPosition.RIGHT) {
                currentKeyboard = defaultKeyboard.getRightKeyboard();
            } else if (splitLayout.getPosition() == PanelPosition.FULL) {
                boolean keyboardReady = false;
                if (defaultKeyboard.isEmojiKeyboard()) {
                    TabletKeyboard aistype = switcher.createKeyboard(ime, keyboardView, -150);
                    if (aistype != null) {
                        currentKeyboard = aistype;
                        keyboardReady = true;
                    } else if (currentKeyboard != null) {
                        keyboardReady = true;
                    }
                }
                if (!keyboardReady) {
                    // build the full keyboard with the requested locale, then restore the resources' locale
                    Resources res = ime.getResources();
                    Configuration conf = res.getConfiguration();
                    Locale saveLocale = conf.locale;
                    conf.locale = defaultLocale;
                    res.updateConfiguration(conf, null);
                    currentKeyboard = new TabletKeyboard(ime, defaultKeyboard.getLayoutResId(), defaultLocale, false, '\0');
                    conf.locale = saveLocale;
                    res.updateConfiguration(conf, null);
                }
            }
        }

        // Every key gets the docked-split icon, replacing whatever icon it had.
        if (currentKeyboard.getKeysList() != null) {
            Iterator iterator = currentKeyboard.getKeysList().iterator();
            while (iterator.hasNext()) {
                ((AItypeKey) iterator.next()).icon = KeyboardIcons.getIcon(KeyboardMode.DOCKED_SPLIT_KEYBOARD);
            }
        }

        currentKeyboard.refreshKeyStates(defaultKeyboard.getKeyStatesFlag(), keyboardShown, mode);
        currentKeyboard.prepare();

        currentKeyboard.setImeOptions(ime.getResources(), mode, keyboardId);

        currentKeyboard.setKeyboardMode(mode);
        currentKeyboard.setLabelStyle(keyboardView.getLabelStyle());
        currentKeyboard.setKeyStyle(keyboardView.getKeyStyle());
        // State, shift lock, shift and extra state are copied from the default keyboard after
        // prepare.
        currentKeyboard.updateState(defaultKeyboard.getState(), null);
        currentKeyboard.refreshKeyStates(true, isSpying, mode);
        currentKeyboard.setShiftLockState(defaultKeyboard.getShiftLockState());
        currentKeyboard.setShifted(defaultKeyboard.isShifted());
        currentKeyboard.setExtraState(defaultKeyboard.getExtraState());
        // Overrides the shift copied just above.
        if (mode == 3) {
            currentKeyboard.setShifted(false);
        }
        // On a scale mismatch the keyboard is first returned to 1 and then set to the panel scale.
        // For example, 1.2 is scaled by about 0.833 to 1.0, then 0.9 is applied. When the scales
        // already match, only the key height is synced.
        if (lastScale != currentKeyboard.getScale()) {
            currentKeyboard.scale(1.0 / currentKeyboard.getScale(), keyHeight, splitLayout.getKeyWidth());
            currentKeyboard.scale(lastScale, keyHeight, splitLayout.getKeyWidth());

        } else if (currentKeyboard.getKeyHeight() != keyHeight) {
            currentKeyboard.setKeyHeight(keyHeight);
        }
        keyboardView.setKeyboard(currentKeyboard);
        relayout();
    }

    /**
     * A toolbar caught mid-drag is restored first. Size is applied with setSize while showing, and
     * with setWidth and setHeight before the window is shown.
     */
    private void relayout() {
        if (toolbar.isMoving()) {
            toolbar.restoreKeyboard();
            keyboardView.updateKeys();
        }
        toolbar.measure(0, 0);
        keyboardView.measure(Integer.MAX_VALUE, Integer.MAX_VALUE);


        final int tWidth = keyboardView.getMeasuredWidth() + toolbar.getMeasuredWidth();
        final int tHeight = keyboardView.getMeasuredHeight() + getHeaderHeight();
        if (isShowing()) {
            setSize(tWidth, tHeight);
        } else {
            setWidth(tWidth);
            setHeight(tHeight);
        }
        keyboardView.invalidate();
        sideView.invalidate();
        root.forceLayout();
    }

    public final void updateKeyboardState(boolean b, KeyboardState state) {
        if (currentKeyboard != null) {
            currentKeyboard.updateState(b, state);
            keyboardView.updateKeys();
            relayout();
        }
    }

    public final void setKeyboardEnabled(boolean enabled) {
        if (keyboardView != null) {
            keyboardView.setKeyboardEnabled(enabled);
        }
    }

    public final void setKeysEnabled(boolean enabled) {
        if (currentKeyboard != null) {
            currentKeyboard.setKeysEnabled(enabled);
        }
    }

    public final void setKeyboardAutoRepeat(boolean autoRepeat) {
        if (keyboardView != null) {
            keyboardView.setAutoRepeat(autoRepeat);
        }
    }

    /**
     * The header counts only when it is flagged visible and its view is VISIBLE. It is re-measured
     * on each call and is 0 otherwise.
     */
    public final int getHeaderHeight() {
        if (sideView != null) {
            if (headerVisible && sideView.getVisibility() == View.VISIBLE) {
                sideView.measure(0, 0);
                return sideView.getMeasuredHeight();
            }
        }
        return 0;
    }


    public final void setKeyboardPreview(boolean b) {
        keyboardView.setPreviewEnabled(b);
    }

    public final void refreshSettings() {
        if (keyboardView != null) {

            keyboardView.setKeyboardOpen(SettingsPrefs.getKeyboardOpenSetting());
        }
    }

    public final void setKeyboardHint(boolean visible, CharSequence suggestion) {
        if (keyboardView != null) {
            keyboardView.showHint(visible, suggestion);
        }
    }

    public final void resetLayout() {
        if (keyboardView != null) {
            splitLayout.saveSettings();
            keyboardView.releaseResources();
        }
    }

    public final int getKeyboardId() {
        return keyboardId;
    }

    public final InputInfo getLastInput() {
        return lastInput;
    }

    public final Rect getBounds(final DisplayMetrics matrix) {
        // x is clamped so the right edge stays on screen: a screen 1080 wide, popup 900 and x 300
        // give 180. A popup wider than the screen yields a negative x.
        final int x = Math.min(splitLayout.getX(), matrix.widthPixels - getWidth());
        return new Rect(x, splitLayout.getY(), x + getWidth(), splitLayout.getY() + getHeight());
    }

    public final int getSplitOffset() {
        if (splitLayout.isSplit()) {
            // Half the toolbar plus the keyboard's minimum width, so 48/2 + 400 = 424. It is 0
            // when not split.
            return (toolbar.getMeasuredWidth()) / 2 + currentKeyboard.getMinWidth();
        } else {
            return 0;
        }
    }

    public final boolean isFullyShown() {
        // A moving toolbar counts as fully shown without calling captureKeyboard.
        return toolbar.isMoving() ? true : toolbar.captureKeyboard();
    }

    public final void scrollToolbar(double percentFullyClosed, double percentFullyOpen) {
        toolbar.resize(percentFullyClosed, percentFullyOpen, false);
    }

    public final void dragSplit(double dragScale, double savedScale) {
        splitLayout.applyScale(dragScale, savedScale, currentKeyboard);
        relayout();
    }

    public final void moveBy(int x, int y) {
        moveTo(splitLayout.getX() + x, splitLayout.getY() + y);
    }

    /**
     * The header height is excluded from the panel height in both states. When the header is
     * hidden, getHeaderHeight returns 0, so the view is measured here instead.
     */
    public final void moveTo(int x, int y) {
        int sideHeight = 0;
        if (!headerVisible && sideView != null) {
            sideView.measure(0, 0);
        }
        if (headerVisible) {
            sideHeight = getHeaderHeight();
        } else if (sideView != null) {
            sideHeight = sideView.getMeasuredHeight();
        }
        splitLayout.setPosition(x, y, getWidth(), getHeight() - sideHeight);
        // Passing -1 for width and height keeps the popup's current size.
        update(splitLayout.getX(), splitLayout.getWindowY(), -1, -1, true);
    }

    public final boolean hasKeyboardView() {
        return keyboardView != null;
    }

    /**
     * animatingOut prevents a repeated fade-out. fadeIn animates only after a fade-out, while
     * attachToWindow forces the fade-in.
     */
    public final void fadeOut() {
        if (root != null && !animatingOut) {
            Animation fadeOut = AnimationHelper.createFadeToAlphaAnimation(50);
            if (headerVisible) {
                sideView.setAnimation(fadeOut);
            }
            keyboardRow.setAnimation(fadeOut);
            animatingOut = true;
            getContentView().invalidate();
        }
    }

    public final void fadeIn() {
        animateVisibility(false);
    }

    private void animateVisibility(boolean forceVisible) {
        if (root != null) {
            if (animatingOut || forceVisible) {
                Animation fadeIn = AnimationHelper.createFadeInAnimation(0L);
                if (headerVisible) {
                    sideView.setAnimation(fadeIn);
                }
                keyboardRow.setAnimation(fadeIn);
                animatingOut = false;
                getContentView().invalidate();
            }
        }
    }

    /**
     * Relayout because the header changes the window height.
     */
    public final void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        if (sideView != null) {
            if (visible) {
                sideView.setVisibility(View.VISIBLE);
            } else {
                sideView.setVisibility(View.GONE);
            }
        }
        relayout();
    }

    public final LatinKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public final void bindKeyboard(LatinKeyboardView view) {
        keyboardView.bindKeyboardView(view);
    }

    public final void setKeyboardOpen(boolean open) {
        keyboardView.setKeyboardOpen(open);
    }

    public final void clearKeyboard() {
        if (currentKeyboard != null) {
            currentKeyboard.clearState();
        }
    }

    /**
     * Settings are saved before the view is destroyed. After this the null checks in other methods
     * make them do nothing.
     */
    public final void destroy() {
        resetLayout();
        if (keyboardView != null) {
            keyboardView.destroy();
        }
        currentKeyboard = null;
        keyboardView = null;
        sideView = null;
    }

    @Override
    public final String toString() {
        if (splitLayout != null && splitLayout.getPosition() != null) {
            return splitLayout.getPosition().name();
        } else {
            return super.toString();
        }
    }
    public final void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.hideKeyboard();
        }
    }
}
