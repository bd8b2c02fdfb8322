/*
 * Manages the floating keyboard panels of the input method service: one full panel, or a left and
 * right pair, each a SplitKeyboardLayout. showLayout builds or reuses the panels for a floating
 * mode, records them in panelsByMode and panelList, hands them to the shared StickyDragHandler and
 * attaches them to the parent view; most other methods pass a setting on to every panel in
 * panelList. panelList is the same list object the handler walks when fading, so adding to or
 * clearing it here changes what it fades. The editor options, mode, voice state and locale given
 * to updateKeyboard are kept for panels built later, and releaseAll tears everything down.
 */
package com.solrefen.tablet;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.android.inputmethod.latin.KeyboardState;
import com.android.inputmethod.latin.LatinIME;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class FloatingKeyboardManager
{
  /**
   * A mode is a key here once its panels are built; showLayout does not rebuild them until
   * resetPanels clears the map.
   */
  private final HashMap<KeyboardMode, SplitKeyboardLayout[]> panelsByMode = new HashMap<>();
  final StickyDragHandler stickyHandler;
  /**
   * Handed to stickyHandler by reference, so the handler sees every panel added here.
   */
  private final List<SplitKeyboardLayout> panelList = new LinkedList<>();

  private final LatinIME imeService;
  private int imeOptions;
  private int keyboardMode;
  private boolean voiceAvailable;
  private Locale locale;
  /**
   * Mode of the last showLayout; null before the first one, and hasPanels is false while it is
   * null.
   */
  private KeyboardMode layoutMode;
  private final FloatingController controller;
  private static EmojiKeyboardSwitcher emojiSwitcher;
  private SplitKeyboardLayout leftPanel;
  private SplitKeyboardLayout rightPanel;
  private SplitKeyboardLayout fullPanel;

  public FloatingKeyboardManager(LatinIME service)
  {
    this.imeService = service;
    this.stickyHandler = new StickyDragHandler(this.imeService);
    this.stickyHandler.setPanels(this.panelList);
    // The listener is given this manager, and the controller is shared with every panel built
    // here.
    this.controller = new FloatingController(this.imeService, new ModeListener(this));
  }

  /**
   * Keeps current only if it is still in panelList, has a keyboard view and was built for this
   * layout id. Otherwise the old panel is reset, dismissed and destroyed, the controller is
   * closed, and a new panel is built.
   */
  private SplitKeyboardLayout reuseOrCreatePanel(SplitKeyboardLayout current, PanelPosition position, int layout)
  {
    if ((!this.panelList.contains(current)) || (current == null) || (!current.hasKeyboardView()) || ((current != null) && (current.getKeyboardId() != layout)))
    {
      if (current != null) {
        current.resetLayout();
        current.dismiss();
        current.destroy();
      }
      this.controller.close();
      return new SplitKeyboardLayout(this.imeService, layout, position, this.stickyHandler, this.controller);
    }
    return current;
  }

  /**
   * Stores the editor options, keyboard mode, voice state and locale for panels that showLayout
   * builds later, then updates only the panels of the current mode.
   */
  public final void updateKeyboard(EditorInfo details, TabletKeyboard keyboard, int imeOptions, int keyboardMode, boolean voiceAvailable, Locale locale)
  {
    this.imeOptions = imeOptions;
    this.keyboardMode = keyboardMode;
    this.voiceAvailable = voiceAvailable;
    this.locale = locale;

    // Only the panels of the current mode update now; panels of another mode update when
    // showLayout next shows them with different editor info.
    if (hasPanels())
      for (SplitKeyboardLayout panel : (SplitKeyboardLayout[])this.panelsByMode.get(this.layoutMode)) {
        panel.updateKeyboard(details, keyboard, imeOptions, keyboardMode, voiceAvailable, locale, emojiSwitcher);
        // Caps lock first: turning it off leaves shift on, which the shift state then sets right.
        panel.setCapsLock(keyboard.isCapsLock());
        panel.setShifted(keyboard.isShifted());
      }
  }

  private boolean hasPanels()
  {
    return (this.layoutMode != null) && (this.panelsByMode.size() > 0);
  }

  /**
   * Not guarded by hasPanels; an empty list simply does nothing.
   */
  public final void updateShiftLockState(boolean shiftLocked, KeyboardState state)
  {
    for (SplitKeyboardLayout p : panelList)
      p.updateShiftLockState(shiftLocked, state);
  }

  public final void setCompositionText(boolean isEmpty, CharSequence hint)
  {
    if (hasPanels())
      for (SplitKeyboardLayout p : panelList)
        p.setKeyboardHint(isEmpty, hint);
  }

  /**
   * Non-floating modes are ignored. Switching mode first dismisses the panels on screen; the
   * panels of a mode are built on its first showing only.
   */
  public final void showLayout(KeyboardMode mode, View parent, TabletKeyboard keyboard, int layout, EditorInfo details)
  {
    if (!mode.isFloating()) {
      return;
    }
    if ((mode != this.layoutMode)) {
      close();
    }
    this.controller.setInputMethod(this.imeService);
    this.imeService.setFloatingController(this.controller);
    this.imeService.setCandidatesViewShown(false);
    if (!this.panelsByMode.containsKey(mode))
      if (mode == KeyboardMode.FLOATING_FULL_KEYBOARD) {
        this.fullPanel = reuseOrCreatePanel(this.fullPanel, PanelPosition.FULL, layout);
        this.panelsByMode.put(KeyboardMode.FLOATING_FULL_KEYBOARD, new SplitKeyboardLayout[] { this.fullPanel });
        this.panelList.add(this.fullPanel);
        this.stickyHandler.setFullPanel(this.fullPanel);
      } else if (mode == KeyboardMode.FLOATING_SPLIT_KEYBOARD) {
        this.leftPanel = reuseOrCreatePanel(this.leftPanel, PanelPosition.LEFT, layout);
        this.rightPanel = reuseOrCreatePanel(this.rightPanel, PanelPosition.RIGHT, layout);
        this.panelsByMode.put(KeyboardMode.FLOATING_SPLIT_KEYBOARD, new SplitKeyboardLayout[] { this.leftPanel, this.rightPanel });
        this.panelList.add(this.leftPanel);
        this.panelList.add(this.rightPanel);
        this.stickyHandler.setLeftPanel(this.leftPanel);
        this.stickyHandler.setRightPanel(this.rightPanel);
        // Each split half is bound to the other half's keyboard view.
        this.leftPanel.bindKeyboard(this.rightPanel.getKeyboardView());
        this.rightPanel.bindKeyboard(this.leftPanel.getKeyboardView());
      }
    for (SplitKeyboardLayout panel : (SplitKeyboardLayout[])this.panelsByMode.get(mode)) {
      // Compares editor info by reference, so only a new EditorInfo object triggers an update.
      if (panel.getLastInput() != details) {
        panel.updateKeyboard(details, keyboard, this.imeOptions, this.keyboardMode, this.voiceAvailable, this.locale, emojiSwitcher);
      }
      panel.attachToWindow(parent);
    }

    // Set last, so hasPanels inside this call still reflects the previous mode.
    this.layoutMode = mode;
    this.stickyHandler.resetTimers();
  }

  /**
   * Dismisses the panels on screen but keeps them registered, so showLayout can attach them again.
   */
  public final void close()
  {
    if (hasPanels())
      for (SplitKeyboardLayout panel : this.panelList)
        if (panel.isShowing()) {
          panel.resetLayout();
          panel.dismiss();
        }
  }

  public final void setShiftState(boolean status)
  {
    if (hasPanels())
      for (SplitKeyboardLayout panel : this.panelList)
        panel.setShifted(status);
  }

  public final void setCapsLock(boolean status)
  {
    if (hasPanels())
      for (SplitKeyboardLayout panel : this.panelList)
        panel.setCapsLock(status);
  }

  public final void setPreviewEnabled(boolean status)
  {
    if (hasPanels())
      for (SplitKeyboardLayout p : this.panelList)
        p.setKeyboardPreview(status);
  }

  /**
   * Runs without the hasPanels check.
   */
  public final void refreshPanels()
  {
    for (SplitKeyboardLayout p : this.panelList)
      p.refreshSettings();
  }

  public final void reloadPanels()
  {
    if (hasPanels())
      for (SplitKeyboardLayout p : this.panelList)
        p.clearKeyboard();
  }

  /**
   * Panels are not destroyed here; the next showLayout finds them gone from panelList, so
   * reuseOrCreatePanel destroys the old ones held in the fields and builds new panels.
   */
  public final void resetPanels()
  {
    close();
    this.panelsByMode.clear();
    this.panelList.clear();
  }

  /**
   * Static, so the emoji switcher is shared by every manager.
   */
  public static void setEmojiSwitcher(EmojiKeyboardSwitcher switcher)
  {
    emojiSwitcher = switcher;
  }

  public final void restartController()
  {
    if ((this.controller != null) && (this.imeService != null))
      this.controller.setInputMethod(this.imeService);
  }

  public final void setHeaderVisible(boolean status)
  {
    if (hasPanels())
      for (SplitKeyboardLayout p : this.panelList)
        p.setHeaderVisible(status);
  }

  public final void resetFadeTimer()
  {
    this.stickyHandler.resetTimers();
  }

  /**
   * Destroys every registered panel before resetPanels clears the map that holds them, then
   * releases the controller and detaches the handler from the panels.
   */
  public final void releaseAll()
  {
    close();
    if (hasPanels())
      for (SplitKeyboardLayout[] panel : this.panelsByMode.values())
        if (panel != null)
          for (int i = 0; i < panel.length; i++) {
            panel[i].destroy();
            panel[i] = null;
          }
    this.controller.release();
    resetPanels();
    this.stickyHandler.clearPanels();
  }

  public final void dismissMiniKeyboards()
  {
    if (hasPanels())
      for (SplitKeyboardLayout p : this.panelList)
        p.dismissMiniKeyboard();
  }

  /**
   * Rereads the fade delay and restarts the fade timer.
   */
  public final void reloadFadeTimeout()
  {
    if (this.stickyHandler != null)
      this.stickyHandler.loadTimeout();
  }
}
