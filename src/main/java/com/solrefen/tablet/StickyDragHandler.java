/*
 * A Handler to which floating panels post move, resize and fade messages; it keeps the left, right
 * and full panels on the display and apart, and fades panels after an idle delay. Move messages
 * (what 50) carry x_pos and y_pos in their data and the side in obj, or a sticky_drag flag that
 * places both split halves on one row at opposite sides of the screen. Messages 52 and 53 carry
 * resize_width and resize_height, and when the split halves are moved both ways, adjustLeftPanel
 * pushes them apart if they overlap. resetTimers fades every panel in and reposts a delayed
 * message 54, whose handling fades all panels out; the delay comes from loadTimeout, and 0 turns
 * fading off.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

import java.util.List;

public final class StickyDragHandler extends Handler
{
  private final Context context;
  /**
   * Bundle key of the flag that moves both split halves together.
   */
  protected static String stickyDragKey = "sticky_drag";
  private SplitKeyboardLayout leftPanel;
  private SplitKeyboardLayout rightPanel;
  private SplitKeyboardLayout fullPanel;
  private List panels;
  /**
   * 0 means fading is off; after loadTimeout any other value lies from 10 to 240.
   */
  private int timeoutSeconds;

  public StickyDragHandler(Context context)
  {
    this.context = context;
    loadTimeout();
  }

  /**
   * Messages 50 and 52 restart the fade timer first; 53 does not, and 54 does the fade-out itself.
   */
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 50:
      resetTimers();
      int x = 0; int y = 0;
      Bundle data = message.getData();
      if (data != null) {
        x = data.getInt("x_pos", 0);
        y = data.getInt("y_pos", 0);
        // A negative x becomes 0; y is left for placePanel to snap.
        if (x < 0) x = 0;
      }
      Point position = new Point(x, y);
      // The right half gets the display width as x, which clampX pulls back flush right: width
      // 1200 and panel width 400 give 800. The left half gets 0 and clampX keeps it at 0.
      if (message.getData().getBoolean(stickyDragKey)) {
        y = position.y;
        if ((this.leftPanel != null) && (this.rightPanel != null)) {
          Point point = new Point(GraphicKeyboardUtils.getDisplayMetrics(this.context).widthPixels, y);
          placePanel(this.rightPanel, point, true);
          position = new Point(0, y);
          placePanel(this.leftPanel, position, true);
        }
      } else if (message.obj == PanelPosition.LEFT) {
        placePanel(this.leftPanel, position, true);
      } else if (message.obj == PanelPosition.RIGHT) {
        placePanel(this.rightPanel, position, true);
      } else if (message.obj == PanelPosition.FULL) {
        placePanel(this.fullPanel, position, false);
      }
      break;
    case 52:
      resetTimers();
      Object panel = message.obj;
      double[] resize = getResizeValues(message);
      // Only the other half's toolbar scrolls, and only while that half is fully shown.
      if (panel == PanelPosition.LEFT) {
        if (this.rightPanel.isFullyShown())
          this.rightPanel.scrollToolbar(resize[0], resize[1]);
      }
      else if ((panel == PanelPosition.RIGHT) && 
        (this.leftPanel.isFullyShown())) {
        this.leftPanel.scrollToolbar(resize[0], resize[1]);
      }
      adjustLeftPanel();
      break;
    case 53:
      double[] resize2 = getResizeValues(message);

      // The full panel resizes alone; otherwise both halves resize and are then pushed apart.
      if (message.obj == PanelPosition.FULL)
        this.fullPanel.dragSplit(resize2[0], resize2[1]);
      else {
        this.leftPanel.dragSplit(resize2[0], resize2[1]);
        this.rightPanel.dragSplit(resize2[0], resize2[1]);
        adjustLeftPanel();
      }
      break;
    case 54:
      tickPanels();
      break;
    }
  }

  /**
   * Missing keys read as 0.0 from the bundle.
   */
  private static double[] getResizeValues(Message message)
  {
    double width = message.getData().getDouble("resize_width");
    double height = message.getData().getDouble("resize_height");
    return new double[] { width, height };
  }

  /**
   * Does nothing when the left half ends at or before the right half's start. Otherwise, if the
   * left half is off the screen's left edge, it moves to end 10dp before the right half: density
   * 2, right start 600 and width 400 give x 180. If it sits at the edge, the right half moves 10dp
   * past the left half's end, clamped to the screen.
   */
  private void adjustLeftPanel()
  {
    if ((this.leftPanel == null) || (this.rightPanel == null)) {
      return;
    }
    DisplayMetrics dm = GraphicKeyboardUtils.getDisplayMetrics(this.context);
    Rect rightPanelBounds = this.rightPanel.getBounds(dm);
    Rect leftPanelBounds = this.leftPanel.getBounds(dm);
    if ((leftPanelBounds.right <= rightPanelBounds.left) && 
      (!Rect.intersects(leftPanelBounds, rightPanelBounds))) {
      return;
    }
    if (leftPanelBounds.left > 0) {
      int newLeftEdge = (int)(rightPanelBounds.left - 10.0F * dm.density - leftPanelBounds.width());
      this.leftPanel.moveTo(newLeftEdge, leftPanelBounds.top);
    } else {
      int newLeftEdge = (int)(leftPanelBounds.right + 10.0F * dm.density);
      newLeftEdge = clampX(this.rightPanel, newLeftEdge, 
        GraphicKeyboardUtils.getDisplayMetrics(this.context));
      this.rightPanel.moveTo(newLeftEdge, rightPanelBounds.top);
    }
  }

  /**
   * For the split halves, a left half dragged within 40dp of the right half pushes the right half
   * 10dp past the left half's current end when the right half has room; otherwise the left half
   * stops 50dp before the right half. A right half dragged over the left half pushes the left half
   * away, or stops 10dp after its end.
   */
  private void placePanel(SplitKeyboardLayout movedPanel, Point dragPosition, boolean singlePanel)
  {
    DisplayMetrics metrics = GraphicKeyboardUtils.getDisplayMetrics(this.context);
    int xPos = dragPosition.x;
    if (singlePanel) {
      xPos = dragPosition.x;
      if ((this.rightPanel != null) && (this.leftPanel != null)) {
        Rect rightPanelBounds = this.rightPanel.getBounds(metrics);
        Rect rect = this.leftPanel.getBounds(metrics);
        if (movedPanel == this.leftPanel) {
          if (xPos + 40.0F * metrics.density >= rightPanelBounds.left)
            if (rightPanelBounds.right < metrics.widthPixels) {
              int newRightPanelX = (int)(rect.right + 10.0F * metrics.density);
              this.rightPanel.moveTo(newRightPanelX, rightPanelBounds.top);
            } else {
              xPos = (int)(rightPanelBounds.left - 50.0F * metrics.density);
            }
        }
        else if (xPos <= rect.right) {
          if (rect.left > 0) {
            int newLeftPanelX = (int)(rightPanelBounds.left - 10.0F * metrics.density - rect.width());
            this.leftPanel.moveTo(newLeftPanelX, rect.top);
          } else {
            xPos = (int)(rect.right + 10.0F * metrics.density);
          }
        }
      }
      dragPosition.x = xPos;
    }
    dragPosition.x = clampX(movedPanel, dragPosition.x, metrics);

    int yPos = dragPosition.y;
    // y under 80 snaps to the top; a panel whose bottom would come within 20 pixels of the
    // screen's bottom snaps to y = heightPixels. Example: screen 1000, panel 300, y 690 gives 990
    // > 980, so y becomes 1000.
    if (yPos < 80)
      yPos = 0;
    else if (movedPanel.getHeight() + yPos > metrics.heightPixels - 20)
      yPos = metrics.heightPixels;
    dragPosition.y = yPos;

    // The panel's horizontal offset is subtracted last, after all clamping.
    int xOffset = movedPanel.getHorizontalOffset();
    dragPosition.x -= xOffset;
    movedPanel.moveTo(dragPosition.x, dragPosition.y);
  }

  /**
   * For the left half x is taken as its right end, for any other panel as its left end. An end
   * past the screen width less 30dp snaps x to screen width less panel width; a start under 20dp
   * snaps x to 0. Example: density 2, width 1200, panel 400, x 790 gives end 1190 > 1140, so x
   * becomes 800.
   */
  private int clampX(SplitKeyboardLayout panel, int x, DisplayMetrics metrics)
  {
    int panelWidth = panel.getWidth();
    int panelStart = (panel == this.leftPanel) ? x - panelWidth : x;
    int panelEnd = (panel == this.leftPanel) ? x : x + panelWidth;
    if (panelEnd > metrics.widthPixels - 30.0F * metrics.density)
      x = metrics.widthPixels - panelWidth;
    else if (panelStart < 20.0F * metrics.density)
      x = 0;
    return x;
  }

  /**
   * With fading off or no list, drops any pending fade message and stops. No new message is
   * posted, so panels stay faded until resetTimers runs.
   */
  private void tickPanels()
  {
    if ((this.timeoutSeconds <= 0) || (this.panels == null)) {
      removeMessages(54);
      return;
    }
    for (int i = 0; i < this.panels.size(); i++)
      ((SplitKeyboardLayout)this.panels.get(i)).fadeOut();
  }

  public final void resetTimers()
  {
    // Removing the pending fade message first keeps at most one queued.
    removeMessages(54);
    if (this.panels != null) {
      for (int i = 0; i < this.panels.size(); i++) {
        ((SplitKeyboardLayout)this.panels.get(i)).fadeIn();
      }
    }
    // Only timeouts above 9 seconds post the fade; 30 gives a delay of 30000 ms.
    if (this.timeoutSeconds > 9)
      sendMessageDelayed(obtainMessage(54), 
        this.timeoutSeconds * 1000);
  }

  public final void setPanels(List panels)
  {
    this.panels = panels;
  }

  public final void setLeftPanel(SplitKeyboardLayout panel)
  {
    this.leftPanel = panel;
  }

  public final void setRightPanel(SplitKeyboardLayout panel)
  {
    this.rightPanel = panel;
  }

  public final void setFullPanel(SplitKeyboardLayout panel)
  {
    this.fullPanel = panel;
  }

  public final void clearPanels()
  {
    this.panels = null;
    this.rightPanel = null;
    this.leftPanel = null;
    this.fullPanel = null;
  }

  /**
   * Values outside 10 to 240 become 0, which turns fading off; resetTimers then restarts the timer
   * with the new value.
   */
  public final void loadTimeout()
  {
    removeMessages(54);
    this.timeoutSeconds = SettingsPrefs.getFloatingModeFadeoutDelay();
    if ((this.timeoutSeconds <= 9) || (this.timeoutSeconds > 240))
    {
      this.timeoutSeconds = 0;
    }
    resetTimers();
  }
}
