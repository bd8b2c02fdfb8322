/*
 * Builds a floating popup panel for one part of a split tablet keyboard: a vertical root holds a
 * header view taken from the floating controller, above a row that pairs a keyboard view with a
 * drag toolbar. The constructor wires the view, the toolbar and the PanelLayout settings together.
 * updateKeyboard picks and configures the keyboard for the panel's side, and attachToWindow
 * rescales it, positions and shows the window, then fades it in. relayout recomputes the window
 * size from the measured keyboard, toolbar and header whenever the keyboard, header or scale
 * changes. Most methods return early when no keyboard view could be created, and attachToWindow
 * needs updateKeyboard to have set currentKeyboard first.
 */
package com.solrefen.tablet;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.animation.AnimationHelper;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.KeyboardViews;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureProvider;
import com.solrefen.api.feature.FeatureTask;
import com.android.inputmethod.latin.KeyboardState;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardView;

import java.util.Iterator;
import java.util.Locale;

public final class SplitKeyboardLayout extends CandidatePopup {
    final LatinIME                   ime;
    /**
     * Set only by updateKeyboard; attachToWindow, getSplitOffset and dragSplit read it without a
     * null check, so they depend on updateKeyboard having run.
     */
    private TabletKeyboard           currentKeyboard;
    LatinKeyboardView                keyboardView;
    private EditorInfo               lastInput;
    private final LinearLayout       root;
    private final LinearLayout       keyboardRow;
    private final PanelLayout splitLayout;
    private final SplitKeyboardToolbar toolbar;
    /**
     * Stored only when the keyboard view was created, so it stays 0 when creation returned null.
     */
    private int                      keyboardId;
    /**
     * Drives whether the side view is shown, whether its height counts in the window height, and
     * whether it joins the fade animations.
     */
    private boolean                  headerVisible;
    private boolean                  keyboardShown;
    /**
     * One of the floating controller's groups, chosen by the starting position and drawn above the
     * keyboard row; destroy nulls it.
     */
    private View                     sideView;
    /**
     * Set by fadeOut so a repeated fadeOut does not restart the animation; animateVisibility
     * clears it.
     */
    private boolean                  animatingOut;

    public SplitKeyboardLayout(LatinIME ime, int keyboardIndex,
            PanelPosition startingPosition,
            StickyDragHandler listener, FloatingController floatingController) {
        super(ime);
        this.ime = ime;
        // The PanelLayout holds side, position, key scale and key height, and is created before
        // anything below reads those values.
        splitLayout = new PanelLayout(this.ime, startingPosition);
        initWindow();
        initTouchInterceptor();
        setTouchable(true);
        initAnimations();
        toolbar = (SplitKeyboardToolbar) this.ime.getLayoutInflater().inflate(
                LayoutIds.splitKeyboardToolbar, null);
        // The listener is set on the class, not on this toolbar, so every toolbar and this panel's
        // touch interceptor share the same listener.
        SplitKeyboardToolbar.setListener(listener);
        toolbar.setSettings(splitLayout);
        // A 0 measure spec is UNSPECIFIED, so the toolbar takes its natural size; its measured
        // width is needed for the keyboard offset just below.
        toolbar.measure(0, 0);
        toolbar.setPanel(this);
        keyboardView = KeyboardViews.createKeyboardView(this.ime, keyboardIndex);
        // createKeyboardView may return null; then the keyboard setup is skipped and the row holds
        // only the toolbar.
        if (keyboardView != null) {
            keyboardId = keyboardIndex;

            keyboardView.setKeyboardActionListener((KeyboardActionListener) this.ime);
            keyboardView.reloadKeyboard();
            final Drawable d = keyboardView.getKeyboardBackground();
            if (d != null) {
                keyboardView.setBackgroundDrawable(d);
            }
            if (splitLayout.hasRightEdge()) {
                // When hasRightEdge is true the toolbar is placed before the keyboard in the row,
                // and the keyboard's content is shifted by minus the toolbar width.
                keyboardView.setHorizontalOffset(-toolbar.getMeasuredWidth());
            }

            applyOpacity();
            keyboardView.setPreferences(SettingsPrefs.getHintVisibility(ime.getResources()));
            toolbar.setKeyboardView(keyboardView);
        }

        View sideView = null;
        // LEFT, RIGHT and FULL each take a different group from the floating controller as the
        // header.
        switch (startingPosition) {
            case LEFT :
                sideView = floatingController.getTopGroup();
                break;
            case RIGHT :
                sideView = floatingController.getMiddleGroup();
                break;
            case FULL :
                sideView = floatingController.getBottomGroup();
                break;
        }
        if (keyboardView != null) {
            sideView.setBackgroundDrawable(keyboardView.getSpecialBackground());
        }
        this.sideView = sideView;

        keyboardRow = new LinearLayout(this.ime);
        keyboardRow.setOrientation(LinearLayout.HORIZONTAL);
        // Child order follows the toolbar side. Without a keyboard view the row holds the toolbar.
        if (splitLayout.hasRightEdge()) {
            keyboardRow.addView(toolbar, splitLayout.getToolbarLayoutParams());
            if (keyboardView != null) {
                keyboardRow.addView(keyboardView, splitLayout.getKeyboardLayoutParams());
            }
        } else {
            if (keyboardView != null) {
                keyboardRow.addView(keyboardView, splitLayout.getKeyboardLayoutParams());
            }
            keyboardRow.addView(toolbar, splitLayout.getToolbarLayoutParams());
        }
        toolbar.setParentView(keyboardRow);

        root = new LinearLayout(this.ime);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(null);
        root.setBackgroundColor(Color.TRANSPARENT);
        // removeFromParent detaches the group from any earlier parent first, since Android refuses
        // to add a view that already has a parent.
        root.addView(GraphicKeyboardUtils.removeFromParent(sideView));
        root.addView(keyboardRow);

        setContentView(root);
        int offy, offx;
        Resources res = ime.getResources();
        // Two density-independent pixels plus both right paddings; with density 2.0 and paddings 0
        // and 4 this gives (int)(4.0 + 4) = 8 px.
        offx = (int)(2 * res.getDisplayMetrics().density + (getContentView().getPaddingRight() + root.getPaddingRight()));
        // The vertical hint offset is the sum of the two top paddings, with no extra margin.
        offy = getContentView().getPaddingTop() + root.getPaddingTop();
        if (keyboardView != null) {
            keyboardView.setHintOffsetX(offx);
            keyboardView.setHintOffsetY(offy);
        }
    }

    /** A window over the editor that may reach past the input view's window, with no background. */
    private void initWindow() {
        setupWindow();
        // INPUT_METHOD_NOT_NEEDED lets the popup sit in front of the input method window instead
        // of being laid out against it.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }

    /** Any touch on the panel wakes the faded panels and restarts the fade-out timer. */
    private void initTouchInterceptor() {
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (SplitKeyboardToolbar.listener != null) {
                    SplitKeyboardToolbar.listener.resetTimers();
                }
                // Returning false leaves the touch to the popup's normal handling, so keys still
                // receive it after the timers reset.
                return false;
            }
        });
    }

    /** The panel fades itself (animateVisibility); the window has no animation of its own. */
    private void initAnimations() {
        setAnimationStyle(0);
    }

    /** Shows the panel at x, y of the window that the token belongs to. */
    private void show(IBinder token, int x, int y) {
        // With NO_GRAVITY, x and y are plain offsets inside the window that the token identifies.
        showAtLocation(token, Gravity.NO_GRAVITY, x, y);
    }

    /** The floating background opacity setting is a percentage. */
    private void applyOpacity() {
        // The percentage is mapped to 0..255, so 40 gives 40 * 255 / 100 = 102 and 100 gives 255.
        keyboardView.setBackgroundAlpha(SettingsPrefs.getFloatingBackgroundOpacity() * 255 / 100);
    }

    /** The left panel is dragged by its right edge; the others by their left edge. */
    final int getHorizontalOffset() {
        return splitLayout.isLeft() ? getWidth() : 0;
    }

    /**
     * Shows the panel: it rescales the keyboard to the saved key scale, sizes and positions the
     * window, runs the start-input feature on a ButtonSet, then forces a fade-in.
     */
    public final void attachToWindow(View parent) {
        if (keyboardView == null) {
            return;
        }
        setHeaderVisible(ime.shouldShowHeader());
        splitLayout.refresh();
        // Keys already scaled by a factor other than 1 are first scaled back by its reciprocal, so
        // the saved scale applies to unscaled keys; a keyboard at 0.8 is scaled by 1.25, then by
        // the key scale.
        if (currentKeyboard.getScale() > 0.0d && currentKeyboard.getScale() != 1.0d) {
            currentKeyboard.applyScale(1.0 / currentKeyboard.getScale(), splitLayout.getKeyHeight(), splitLayout.getGravity());
        }
        currentKeyboard.applyScale(splitLayout.getKeyScale(), splitLayout.getKeyHeight(), splitLayout.getGravity());
        // Clearing touch state before updateKeys keeps a key pressed before the panel was hidden
        // from showing as pressed.
        keyboardView.clearTouchState();
        keyboardView.updateKeys();
        relayout();
        // The stored position was kept inside the screen for the size the panel had then.
        moveTo(splitLayout.getPositionX(), splitLayout.getPositionY());
        // The window is shown at the stored x and the layout's bottom offset, the same y that
        // moveTo passes to update.
        show(parent.getApplicationWindowToken(), splitLayout.getPositionX(), splitLayout.getBottomOffset());
        keyboardView.measure (Integer.MAX_VALUE, Integer.MAX_VALUE);
        toolbar.measure(0, 0);
        ButtonSet buttonSet = new ButtonSet(this);
        // When no feature is registered for the start-input task, FeatureProvider.NONE is used so
        // getValue is still called on the button set.
        FeatureProvider task = (FeatureProvider) FeatureManager.getFeature(FeatureTask.ON_START_INPUT_TASK, FeatureProvider.class,
                buttonSet);
        if (task == null) {
            task = FeatureProvider.NONE;
        }
        task.getValue(buttonSet);

        // The final size is keyboard plus toolbar in width and keyboard plus visible header in
        // height, the same sum relayout uses.
        update(keyboardView.getMeasuredWidth() + toolbar.getMeasuredWidth(), keyboardView.getMeasuredHeight() + getHeaderHeight());
        // Forced, so the panel fades in even though no fade-out was running.
        animateVisibility(true);
    }

    /**
     * Chooses the keyboard for the panel's side and copies the default keyboard's shift, caps,
     * label style, enter keys and voice state onto it, then brings it to the panel's scale and key
     * height.
     */
    public final void updateKeyboard(EditorInfo input, TabletKeyboard defaultKeyboard,
            int imeOptions, int mode, boolean voiceAvailable, Locale defaultLocale, EmojiKeyboardSwitcher switcher) {
        if (keyboardView == null) {
            return;
        }
        lastInput = input;
        // Read before the keyboard can be replaced, so the new keyboard can be brought to the
        // panel's current scale and key height below.
        double lastScale = splitLayout.getKeyScale();
        final int keyHeight = splitLayout.getKeyHeight();
        // In mode 3 no new keyboard is chosen; the current one is kept and is unshifted further
        // down.
        if (mode != 3) {
            if (splitLayout.getSide() == PanelPosition.LEFT) {
                currentKeyboard = defaultKeyboard.getPrimaryKeyboard();
            } else if (splitLayout.getSide() == PanelPosition.RIGHT) {
                currentKeyboard = defaultKeyboard.getSecondaryKeyboard();
            } else if (splitLayout.getSide() == PanelPosition.FULL) {
                boolean keyboardReady = false;
                // For the FULL panel on an alternate layout, the switcher's keyboard is used, or
                // the existing keyboard is kept if the switcher returns null; only otherwise a
                // full keyboard is built.
                if (defaultKeyboard.isAlternateLayout()) {
                    TabletKeyboard emojiKeyboard = switcher.createKeyboard(ime, keyboardView, -150);
                    if (emojiKeyboard != null) {
                        currentKeyboard = emojiKeyboard;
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
                    currentKeyboard = new TabletKeyboard(ime, defaultKeyboard.layoutId, defaultLocale, false, '\0');
                    conf.locale = saveLocale;
                    res.updateConfiguration(conf, null);
                }
            }
        }

        // Every mode key gets the docked-split icon, replacing whatever icon it had.
        if (currentKeyboard.getKeyboardModeKeys() != null) {
            Iterator iterator = currentKeyboard.getKeyboardModeKeys().iterator();
            while (iterator.hasNext()) {
                ((AItypeKey) iterator.next()).icon = KeyboardIcons.getIcon(KeyboardMode.DOCKED_SPLIT_KEYBOARD);
            }
        }

        currentKeyboard.setVoiceState(defaultKeyboard.isMicEnabled(), keyboardShown, mode);
        currentKeyboard.refreshLayout();

        currentKeyboard.updateEnterKeys(ime.getResources(), mode, imeOptions);

        currentKeyboard.refreshSpecialKeys(mode);
        currentKeyboard.setLabelStyle(defaultKeyboard.getLabelStyle());
        currentKeyboard.updateShiftLockState(defaultKeyboard.isShiftLocked(), null);
        currentKeyboard.setVoiceState(true, voiceAvailable, mode);
        currentKeyboard.setCapsLock(defaultKeyboard.isCapsLock());
        currentKeyboard.setShifted(defaultKeyboard.isShifted());
        currentKeyboard.setExtendedTextMode(defaultKeyboard.isExtended());
        // Runs after the shift state was copied from the default keyboard, so mode 3 always ends
        // unshifted.
        if (mode == 3) {
            currentKeyboard.setShifted(false);
        }
        // A keyboard whose scale differs from the panel's is first scaled back by its own scale,
        // then by the panel's; a keyboard at 1.0 with panel scale 0.9 ends at 0.9. With equal
        // scales only the key height is realigned.
        if (lastScale != currentKeyboard.getScale()) {
            currentKeyboard.applyScale(1.0 / currentKeyboard.getScale(), keyHeight, splitLayout.getGravity());
            currentKeyboard.applyScale(lastScale, keyHeight, splitLayout.getGravity());

        } else if (currentKeyboard.getKeyHeight() != keyHeight) {
            currentKeyboard.setKeyHeight(keyHeight);
        }
        keyboardView.setKeyboard(currentKeyboard);
        relayout();
    }

    /**
     * Recomputes the window size from the measured keyboard, toolbar and header; callers run it
     * after any change to the keyboard, the header or the scale.
     */
    private void relayout() {
        if (keyboardView == null) {
            return;
        }
        // If the toolbar is in the middle of a move, restoreKeyboard runs and the keys are
        // refreshed before measuring.
        if (toolbar.isMoving()) {
            toolbar.restoreKeyboard();
            keyboardView.updateKeys();
        }
        toolbar.measure(0, 0);
        keyboardView.measure(Integer.MAX_VALUE, Integer.MAX_VALUE);


        final int tWidth = keyboardView.getMeasuredWidth() + toolbar.getMeasuredWidth();
        final int tHeight = keyboardView.getMeasuredHeight() + getHeaderHeight();
        // update resizes a window already showing; a hidden window only stores the size, which
        // showAtLocation uses later.
        if (isShowing()) {
            update(tWidth, tHeight);
        } else {
            setWidth(tWidth);
            setHeight(tHeight);
        }
        keyboardView.invalidate();
        sideView.invalidate();
        // forceLayout marks the root so the new child sizes are laid out on the next pass.
        root.forceLayout();
    }

    public final void updateShiftLockState(boolean shiftLocked, KeyboardState state) {
        // currentKeyboard is only set by updateKeyboard, which returns early without a keyboard
        // view, so keyboardView is non-null inside this branch.
        if (currentKeyboard != null) {
            currentKeyboard.updateShiftLockState(shiftLocked, state);
            keyboardView.updateKeys();
            relayout();
        }
    }

    public final void setShifted(boolean shifted) {
        if (keyboardView != null) {
            keyboardView.setShiftState(shifted);
        }
    }

    public final void setCapsLock(boolean capsLock) {
        if (keyboardView != null) {
            keyboardView.setCapsLock(capsLock);
        }
    }

    /**
     * The header is measured on every call and counts only when it is both flagged visible and
     * actually VISIBLE; otherwise the height is 0.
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

            applyOpacity();
        }
    }

    public final void setKeyboardHint(boolean visible, CharSequence suggestion) {
        if (keyboardView != null) {
            keyboardView.updateSuggestions(visible, suggestion);
        }
    }

    /**
     * Saves the layout settings and releases the view's resources; destroy calls it before
     * clearing the references.
     */
    public final void resetLayout() {
        if (keyboardView != null) {
            splitLayout.save();
            keyboardView.releaseResources();
        }
    }

    public final int getKeyboardId() {
        return keyboardId;
    }

    public final EditorInfo getLastInput() {
        return lastInput;
    }

    /**
     * x is clamped so the right edge stays on screen: with a 1280 px wide screen, a 400 px panel
     * and a stored x of 1000, x becomes 880 and the rect spans 880 to 1280.
     */
    public final Rect getBounds(final DisplayMetrics matrix) {
        final int x = Math.min(splitLayout.getPositionX(), matrix.widthPixels - getWidth());
        return new Rect(x, splitLayout.getPositionY(), x + getWidth(), splitLayout.getPositionY() + getHeight());
    }

    /**
     * Half the toolbar width plus the keyboard's minimum width, so a 48 px toolbar and a 300 px
     * minimum give 324; a FULL panel gives 0.
     */
    public final int getSplitOffset() {
        if (splitLayout.isNotFull()) {
            return (toolbar.getMeasuredWidth()) / 2 + currentKeyboard.getMinWidth();
        } else {
            return 0;
        }
    }

    /**
     * While the toolbar is moving the panel counts as fully shown; otherwise captureKeyboard
     * decides.
     */
    public final boolean isFullyShown() {
        return toolbar.isMoving() ? true : toolbar.captureKeyboard();
    }

    public final void scrollToolbar(double percentFullyClosed, double percentFullyOpen) {
        toolbar.resize(percentFullyClosed, percentFullyOpen, false);
    }

    public final void dragSplit(double dragScale, double savedScale) {
        splitLayout.applyScale(dragScale, savedScale, currentKeyboard);
        relayout();
    }

    /**
     * Offsets are relative to the stored position, not to the window's current location.
     */
    public final void moveBy(int x, int y) {
        moveTo(splitLayout.getPositionX() + x, splitLayout.getPositionY() + y);
    }

    /**
     * The header's height is left out of the height passed to setPosition; when the header is
     * hidden getHeaderHeight returns 0, so the side view is measured here and its measured height
     * is used instead.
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
        // Width and height of -1 keep the current window size, and true forces the move even if
        // the position looks unchanged.
        update(splitLayout.getPositionX(), splitLayout.getBottomOffset(), -1, -1, true);
    }

    public final boolean hasKeyboardView() {
        return keyboardView != null;
    }

    public final void fadeOut() {
        // The header only takes part in the fade while it is visible; invalidating the content
        // view starts the animation drawing.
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

    /**
     * Runs only while a fade-out is in effect or when forced, so fadeIn does nothing on a panel
     * that never faded out.
     */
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
     * GONE removes the header from layout, so getHeaderHeight returns 0 and relayout shrinks the
     * window by the header's height.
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
        if (keyboardView == null) {
            return;
        }
        keyboardView.setCompanionView(view);
    }

    public final void clearKeyboard() {
        if (currentKeyboard != null) {
            currentKeyboard.setShifted(false);
        }
    }

    /**
     * resetLayout runs first because it checks keyboardView, which is cleared below; after this,
     * methods that check keyboardView return early.
     */
    public final void destroy() {
        resetLayout();
        if (keyboardView != null) {
            keyboardView.recycleBitmaps();
        }
        currentKeyboard = null;
        keyboardView = null;
        sideView = null;
    }

    @Override
    public final String toString() {
        // A panel prints as its side, such as LEFT, when the layout knows one.
        if (splitLayout != null && splitLayout.getSide() != null) {
            return splitLayout.getSide().name();
        } else {
            return super.toString();
        }
    }
    public final void dismissMiniKeyboard() {
        if (keyboardView != null) {
            keyboardView.dismissMiniKeyboardIfShowing();
        }
    }
}
