/*
 * Lays out a tablet keyboard's keys as one full-width keyboard and, when built with isSplit true,
 * also as left and right halves. build adds a number row at index 0 and, outside the symbols
 * layout, a bottom row. It then filters each source row, copies its keys into a full row, and
 * sorts the original keys by x into a left or right row. layoutRow inserts per-row extra keys by
 * side and row index, then scales and places the keys, while leftMax and rightMax track the widest
 * half rows. The half copies are regrouped by buildSplitRows, and the half keys are handed to two
 * new TabletKeyboard objects. The getters are meant to be read after build.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.android.inputmethod.latin.BaseKeyboard;

import java.util.LinkedList;
import java.util.List;

public final class SplitLayoutHelper {
  /**
   * Copies of the half keys wider than 3, in rows rebuilt by buildSplitRows; null unless split.
   */
  private LinkedList splitKeys;
  /**
   * The laid-out keys of the full rows, in row order.
   */
  private LinkedList allKeys;
  /**
   * The laid-out half key instances themselves, not their copies; they fill the left and right
   * keyboards.
   */
  private LinkedList leftKeys;
  private LinkedList rightKeys;
  private Context context;
  /**
   * The left and right rows exist only during build and are set to null at its end.
   */
  private SparseArray leftRows;
  private SparseArray rightRows;
  private int width;
  /**
   * The top flags record which comma and period fillers row 1 added to the full layout, and the
   * bottom flags record the same for the right half, so row 3 does not add them again.
   */
  private boolean topLeftAdded;
  private boolean topRightAdded;
  private boolean bottomLeftAdded;
  private boolean bottomRightAdded;
  private final boolean split;
  private TabletKeyboard keyboard;
  private TabletKeyFactory keyFactory;
  /**
   * Widths of the widest half rows; they set the width of the last row's space key and the center
   * gap.
   */
  private float rightMax;
  private float leftMax;
  private TabletKeyboard leftKeyboard;
  private TabletKeyboard rightKeyboard;
  /**
   * Taken from the last sticky key found in a symbols layout; row 3 uses them to build its sticky
   * key.
   */
  private int stickyCode;
  private CharSequence stickyLabel;

  public SplitLayoutHelper(TabletKeyboard keyboard, Context context, int width, TabletKeyFactory keyFactory, boolean isSplit) {
    this.keyboard = keyboard;
    this.context = context;
    this.width = width;
    this.keyFactory = keyFactory;
    this.allKeys = new LinkedList();
    this.split = isSplit;
    // The half lists are created only for a split layout, so getKeys(true) returns null otherwise.
    if (split) {
      this.splitKeys = new LinkedList();
      this.leftKeys = new LinkedList();
      this.rightKeys = new LinkedList();
    }
  }

  public final void build() {
    // rows is the keyboard's own SparseArray, so the puts below change it. The loop reads keys 0
    // to size-1, which makes size the next free key for the bottom row; the put at key 0 replaces
    // any row stored there.
    SparseArray rows = keyboard.getRows();
    float keyScale = getSplitKeyWidth();
    rows.put(0, createRow(LayoutRes.number_row));
    if (!keyboard.isSymbolsLayout()) {
      rows.put(rows.size(), createRow(LayoutRes.bottom_row));
    }
    this.topLeftAdded = false;
    this.topRightAdded = false;
    if (split) {
      this.leftRows = new SparseArray();
      this.rightRows = new SparseArray();
      this.leftMax = 0.0F;
      this.rightMax = 0.0F;
    }
    // y carries the top of each full row down the keyboard; layoutRow returns the next value.
    int y = 1;
    for (int i = 0; i < rows.size(); i++) {
      TabletKeyRow sourceRow = (TabletKeyRow) rows.get(i);
      TabletKeyRow leftRow = new TabletKeyRow(sourceRow.getRow(), keyScale);
      TabletKeyRow rightRow = new TabletKeyRow(sourceRow.getRow(), keyScale);
      TabletKeyRow fullRow = new TabletKeyRow(sourceRow.getRow());
      List keys = sourceRow.getKeys();
      boolean isLastRow;
      if (i + 1 == rows.size()) {
        isLastRow = true;
      } else {
        isLastRow = false;
      }
      for (AItypeKey key : (List<AItypeKey>) keys) {
        if (keyboard.isSymbolsLayout() && key.sticky) {
          stickyCode = key.codes[0];
          stickyLabel = key.label;
        }
        // modifier keys other than tab are only kept on the last row; delete keys are skipped
        if (!keyboard.isSymbolsLayout() && key.modifier && !isLastRow && key.keyCode != 9 || key.keyCode == Keyboard.KEYCODE_DELETE) {
          continue;
        }
        // An enter key in a symbols layout becomes an action key at x = width, so the test below
        // always puts it in the right half.
        if (keyboard.isSymbolsLayout() && key.keyCode == 10) {
          key = keyFactory.makeActionKey(sourceRow.getRow(), context.getResources());
          key.x = width;
        }
        // The full row gets a new AItypeKey object, so layout of the full row and of the split
        // rows never touch the same instance.
        fullRow.addKey(new AItypeKey(sourceRow.getRow(), key));
        // Space keys go into neither half; layoutRow gives the halves their own space keys in row
        // 4.
        if (!isSpaceKey(key) && split) {
          // The split point is 47% of the width: with width 1000, a key at x 470 stays left and
          // one at x 471 goes right.
          if (key.x > width * 0.47) {
            rightRow.addKey(key);
            continue;
          }
          leftRow.addKey(key);
        }
      }
      if (split) {
        this.leftRows.put(i, leftRow);
        this.rightRows.put(i, rightRow);
        // Outside symbols the last row is left out of the maxima, because layoutRow stretches its
        // space key to reach them.
        if ((!isLastRow) || (keyboard.isSymbolsLayout())) {
          if (leftRow.getTotalWidth() > this.leftMax)
            this.leftMax = leftRow.getTotalWidth();
          if (rightRow.getTotalWidth() > this.rightMax)
            this.rightMax = rightRow.getTotalWidth();
        }
      }
      // The full row is passed scale 1; for side 1 layoutRow may shrink it when added keys
      // overflow the width.
      y = layoutRow(y, fullRow, 1.0F, 1, i, isLastRow);
    }
    if (split) {
      // splitY carries the vertical position from row to row, starting at 1, as y does for the
      // full rows. Side 3 is the left half and side 4 the right half.
      int splitY = 1;
      // Side 3 is the left half and side 4 the right half. Each half restarts at y = 1.
      for (int j = 0; j < this.leftRows.size(); j++) {
        splitY = layoutRow(splitY, (TabletKeyRow) this.leftRows.get(j), keyScale, 3, j, j + 1 == this.leftRows.size());
      }
      splitY = 1;
      for (int i = 0; i < this.rightRows.size(); i++) {
        splitY = layoutRow(splitY, (TabletKeyRow) this.rightRows.get(i), keyScale, 4, i, i + 1 == this.rightRows.size());
      }
      // Runs only after both halves are laid out, because splitKeys holds copies from both.
      buildSplitRows();
      this.leftKeyboard = new TabletKeyboard(this.context, LayoutRes.number_row, this.keyboard.getLocale(), true, (byte) 0);
      this.rightKeyboard = new TabletKeyboard(this.context, LayoutRes.number_row, this.keyboard.getLocale(), true, (byte) 0);
      this.leftKeyboard.setSymbolsLayout(this.keyboard.isSymbolsLayout());
      this.rightKeyboard.setSymbolsLayout(this.keyboard.isSymbolsLayout());
      this.leftKeyboard.setKeysFromList(this.leftKeys, 3, this.keyboard.getKeyHeight(), this.keyboard.getKeyHeight());
      this.rightKeyboard.setKeysFromList(this.rightKeys, 5, this.keyboard.getKeyHeight(), this.keyboard.getKeyHeight());
    }
    // The row arrays are only needed while building.
    this.leftRows = null;
    this.rightRows = null;
  }

  private void buildSplitRows() {

      // Groups the split copies by rowIndex; the first key of an index creates a new row with the
      // keyboard's defaults.
      SparseArray rowsByIndex = new SparseArray();
      for (Keyboard.Key splitKey : (LinkedList<Keyboard.Key>) this.splitKeys) {
          AItypeKey key = (AItypeKey) splitKey;
          if (rowsByIndex.indexOfKey(key.rowIndex) < 0) {
              Keyboard.Row row = new Keyboard.Row(this.keyboard);
              TabletKeyRow keyRow = new TabletKeyRow(row);
              keyRow.addKey(key);
              rowsByIndex.put(key.rowIndex, keyRow);
              continue;
          }
          ((TabletKeyRow) rowsByIndex.get(key.rowIndex)).addKey(key);
      }
      this.splitKeys.clear();
      // Rows are read by key j, from 0 upward, as build assigned them.
      for (int j = 0; j < rowsByIndex.size(); j++) {
          TabletKeyRow keyRow = (TabletKeyRow) rowsByIndex.get(j);
          List keyList = keyRow.getKeys();
          if (keyList != null) {
              TabletKeyboard.fitRow(keyRow);
              int index = 0;
              for (AItypeKey key : (List<AItypeKey>) keyList) {
                  float cellHeight = key.keyHeight * key.heightFactor;
                  // A key taller than the row raises the row's default height to the key's scaled
                  // height.
                  if (cellHeight > keyRow.getHeight()) {
                      keyRow.getRow().defaultHeight = ((int) cellHeight);
                  }
                  // splitKeys is refilled row by row, after the rows have been fitted.
                  this.splitKeys.add(key);
                  index++;
                  // Only the last key of each row keeps a right edge flag.
                  if (index == keyList.size()) {
                      key.edgeFlags |= Keyboard.EDGE_RIGHT;
                      key.refresh();
                      continue;
                  }
                  if (key.isRightEdge()) {
                      // Subtracting a set bit clears just that bit, so the AND removes only the
                      // right edge: flags 10 (right 2 plus bottom 8) give 10 - 2 = 8 and 10 & 8 =
                      // 8.
                      key.edgeFlags &= key.edgeFlags - Keyboard.EDGE_RIGHT;
                      key.refresh();
                  }
              }
          }
      }

  }

  public final float getSplitKeyWidth() {
    // The split key width setting depends on the current orientation.
    if (GraphicKeyboardUtils.isLandscape(context)) {
      return SettingsPrefs.getSplitKeyLandscapeWidth();
    }
    return SettingsPrefs.getSplitKeyPortraitWidth();
  }

  private static boolean isSpaceKey(AItypeKey key) {
    // Code 32 is the space character.
    return key.keyCode == 32;
  }

  /**
   * Adds the per-row extra keys for rowIndex and side, then scales widths and gaps by scale
   * and assigns x and y. It returns the y of the next row.
   */
  private int layoutRow(int verticalPos, TabletKeyRow keyRow, float scale, int side, int rowIndex, boolean isLastRow) {
    List keyList = keyRow.getKeys();
    List newList = new LinkedList();
    float addedWidth;
    // addedWidth is the width of the keys inserted here; it drives the rescaling and the half
    // maxima below.
    switch (rowIndex) {
      case 1: {
        AItypeKey deleteKey = keyFactory.makeDeleteKey(keyRow.getRow());
        if (side == 1) {
          // With fewer than 10 keys the full row gets fillers in front and delete at the end. With
          // 7 keys, for example, an apostrophe, comma and period come before the 7 keys and delete
          // follows, making 11. The first original key's gap is taken out of addedWidth.
          if (keyList.size() < 10) {
            float firstGap = ((AItypeKey) keyList.get(0)).spacing;
            ((AItypeKey) keyList.get(0)).spacing = 0.0F;
            float fillWidth = 0.0F;
            switch (keyList.size()) {
              case 7: {
                AItypeKey extraKey = this.keyFactory.makeApostropheKey(keyRow.getRow());
                AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
                AItypeKey altFillerKey = this.keyFactory.makePeriodKey(keyRow.getRow(), true);
                newList.add(extraKey);
                newList.add(fillerKey);
                newList.add(altFillerKey);
                this.topLeftAdded = true;
                this.topRightAdded = true;
                fillWidth = extraKey.keyWidth + (fillerKey.keyWidth + altFillerKey.keyWidth);
                break;
              }
              case 8: {
                AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
                AItypeKey altFillerKey = this.keyFactory.makePeriodKey(keyRow.getRow(), true);
                newList.add(fillerKey);
                newList.add(altFillerKey);
                this.topLeftAdded = true;
                this.topRightAdded = true;
                fillWidth = fillerKey.keyWidth + altFillerKey.keyWidth;
                break;
              }
              case 9: {
                AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
                newList.add(fillerKey);
                this.topRightAdded = true;
                fillWidth = fillerKey.keyWidth;
                break;
              }
              default:
                break;
            }
            addedWidth = fillWidth + deleteKey.keyWidth - firstGap;
            keyList.add(deleteKey);
            newList.addAll(keyList);
            keyList.clear();
            keyList.addAll(newList);
            break;
          }
          // With 10 or more keys, only delete is appended.
          keyList.add(deleteKey);
          addedWidth = deleteKey.keyWidth;
          break;
        }
        // The right half gets the fillers it lacks after its keys, then delete last; a row with 2
        // keys grows to 6.
        if (side == 4) {
          float fillWidth = 0.0F;
          switch (keyList.size()) {
            case 2: {
              AItypeKey extraKey = this.keyFactory.makeApostropheKey(keyRow.getRow());
              AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
              AItypeKey altFillerKey = this.keyFactory.makePeriodKey(keyRow.getRow(), true);
              keyList.add(extraKey);
              keyList.add(fillerKey);
              keyList.add(altFillerKey);
              this.bottomLeftAdded = true;
              this.bottomRightAdded = true;
              fillWidth = extraKey.keyWidth + (fillerKey.keyWidth + altFillerKey.keyWidth);
              break;
            }
            case 3: {
              AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
              AItypeKey altFillerKey = this.keyFactory.makePeriodKey(keyRow.getRow(), true);
              keyList.add(fillerKey);
              keyList.add(altFillerKey);
              this.bottomLeftAdded = true;
              this.bottomRightAdded = true;
              fillWidth = fillerKey.keyWidth + altFillerKey.keyWidth;
              break;
            }
            case 4: {
              AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
              keyList.add(fillerKey);
              this.bottomRightAdded = true;
              fillWidth = fillerKey.keyWidth;
              break;
            }
            default:
              break;
          }
          addedWidth = fillWidth + deleteKey.keyWidth;
          keyList.add(deleteKey);
          break;
        }
        // The left half gets no extra keys in row 1.
        addedWidth = 0.0F;
        break;
      }
      case 2: {
        // The enter key is made 1.5 key widths wide.
        AItypeKey wideKey = this.keyFactory.makeEnterKey(keyRow.getRow(), false, 1.5D);
        if (side == 1) {
          wideKey.x = ((int) (this.width - wideKey.keyWidth));
          keyList.add(wideKey);
          addedWidth = wideKey.keyWidth;
          break;
        }
        if (side == 4) {
          keyList.add(wideKey);
          addedWidth = wideKey.keyWidth;
          break;
        }
        addedWidth = 0.0F;
        break;
      }
      case 3: {
        AItypeKey shiftKey = this.keyFactory.makeShiftKey(keyRow.getRow(), this.context.getResources());
        AItypeKey fillerKey = this.keyFactory.makeCommaKey(keyRow.getRow());
        AItypeKey altFillerKey = this.keyFactory.makePeriodKey(keyRow.getRow(), true);
        if (side == 3) {
          // A shift key goes first in the left half only outside symbols and numeric layouts, and
          // only when the row does not already start with shift. The first key's gap is
          // subtracted, as in row 1.
          if ((!this.keyboard.isSymbolsLayout()) && (!this.keyboard.isNumericLayout())) {
            if (keyList.size() > 0 && ((AItypeKey) keyList.get(0)).codes != null
                    && ((AItypeKey) keyList.get(0)).codes[0] != Keyboard.KEYCODE_SHIFT) {
              float gapWidth = 0.0F;
              if (keyList.size() > 0) {
                gapWidth = 0.0F - ((AItypeKey) keyList.get(0)).spacing;
                ((AItypeKey) keyList.get(0)).spacing = 0.0F;
              }
              shiftKey.edgeFlags = Keyboard.EDGE_LEFT;
              newList.add(shiftKey);
              addedWidth = gapWidth + shiftKey.keyWidth;
              newList.addAll(keyList);
              keyList.clear();
              keyList.addAll(newList);
              break;
            }
            addedWidth = 0.0F;
            break;
          }
          addedWidth = 0.0F;
          break;
        }
        if (side == 4) {
          float fillWidth = 0.0F;

          // Fillers that row 1 did not already place go here, then a sticky key in symbols or a
          // shift key otherwise.
          if (!this.bottomRightAdded) {
            keyList.add(fillerKey);
            fillWidth = 0.0F + fillerKey.keyWidth;
            this.bottomRightAdded = true;
          }
          if (!this.bottomLeftAdded) {
            keyList.add(altFillerKey);
            fillWidth += altFillerKey.keyWidth;
            this.bottomLeftAdded = true;
          }

          if (this.keyboard.isSymbolsLayout()) {
            AItypeKey stickyKey = this.keyFactory.makeStickyKey(keyRow.getRow(), this.stickyCode,
                    this.stickyLabel);
            addedWidth = fillWidth + stickyKey.keyWidth;
            keyList.add(stickyKey);
            break;
          }
          keyList.add(shiftKey);
          addedWidth = fillWidth + shiftKey.keyWidth;
          break;
        }
        if (side == 1) {
          float fillWidth = 0.0F;

          // The full row gets shift on the left, then its keys, then any filler missing from row
          // 1, then a closing key. That key is a separate copy of shift, so the two shift
          // positions get their own x.
          if (!this.keyboard.isSymbolsLayout()) {
            newList.add(shiftKey);
            fillWidth = 0.0F + shiftKey.keyWidth;
          }
          newList.addAll(keyList);
          if (!this.topRightAdded) {
            newList.add(fillerKey);
            fillWidth += fillerKey.keyWidth;
          }
          if (!this.topLeftAdded) {
            newList.add(altFillerKey);
            fillWidth += altFillerKey.keyWidth;
          }

          AItypeKey lastKey;
          if (this.keyboard.isSymbolsLayout()) {
            lastKey = this.keyFactory.makeStickyKey(keyRow.getRow(), this.stickyCode, this.stickyLabel);
          } else {
            lastKey = new AItypeKey(keyRow.getRow(), shiftKey);
          }
          newList.add(lastKey);
          addedWidth = lastKey.keyWidth + fillWidth;

          // keyList still holds the original keys here, so the gap removed belongs to the first
          // key that followed shift.
          if (keyList.size() > 0) {
            addedWidth -= ((AItypeKey) keyList.get(0)).spacing;
            ((AItypeKey) keyList.get(0)).spacing = 0.0F;
          }
          keyList.clear();
          keyList.addAll(newList);
          break;
        }
        addedWidth = 0.0F;
        break;
      }
      case 4: {
        AItypeKey spaceSideKey = this.keyFactory.makeSpaceKey(keyRow.getRow(), this.context.getResources());
        // Space goes first in the right half and last in the left half, but the left half gets
        // none in symbols. addedWidth stays 0 because the last row's space key is sized later.
        if (side == 4) {
          newList.add(spaceSideKey);
          newList.addAll(keyList);
          keyList.clear();
          keyList.addAll(newList);
          addedWidth = 0.0F;
          break;
        }
        if ((side == 3) && (!this.keyboard.isSymbolsLayout())) {
          keyList.add(spaceSideKey);
        }
        addedWidth = 0.0F;
        break;
      }
      default:
        addedWidth = 0.0F;
        break;
    }

    List rowKeys = keyRow.getKeys();
    // When the keys added to a full row push it past the width, scale shrinks each key. With width
    // 1000, row 900, added 150, 12 keys and key width 100, the overflow is 50, 50/12 + 1 ≈ 5.17,
    // and scale ≈ 0.948.
    if ((addedWidth > 0.0F) && (side == 1)) {
      float rowWidth = keyRow.getTotalWidth();
      float keyCount = rowKeys.size();
      float fullWidth = addedWidth + rowWidth;
      // shrink the keys when the added keys make the row wider than the keyboard
      scale = fullWidth > width
              ? 1.0F - (float) (((fullWidth - width) / keyCount + 1.0D) / keyboard.getKeyWidth())
              : 1.0F;
    } else if (addedWidth > 0.0F) {
      // For a half row, its width including the added keys may raise that half's maximum.
      int sideWidth = (int) (addedWidth * scale + keyRow.getTotalWidth());
      if (side == 3) {
        if (sideWidth > this.leftMax) {
          this.leftMax = sideWidth;
        }
      } else if ((side == 4) && (sideWidth > this.rightMax))
        this.rightMax = sideWidth;
    }

    float widthSum;
    int startX;
    // The right half is right-aligned: widthSum counts only visible, non-overlay, non-space keys,
    // and with width 1000 and widthSum 380 the row starts at 620. Its last row starts at width -
    // rightMax instead.
    if (side == 4) {
      widthSum = 0.0F;
      for (AItypeKey key : (List<AItypeKey>) rowKeys)
        if (!isSpaceKey(key) && (!key.overlay) && (key.isVisible))
          widthSum = (key.spacing + key.keyWidth) * scale + widthSum;
      if (isLastRow) {
        startX = (int) (this.width - this.rightMax);
      } else {
        startX = (int) (this.width - widthSum);
      }
    } else {
      widthSum = 0.0F;
      startX = 0;
    }

    int i = 0;
    float maxHeight = 0.0F;
    // Widths and gaps are scaled in place, and each key sits at the running x plus its own gap.
    for (AItypeKey k : (List<AItypeKey>) rowKeys) {
      k.rowIndex = rowIndex;
      k.keyWidth *= scale;
      k.spacing *= scale;
      k.x = (int) (startX + k.spacing);
      k.y = verticalPos;

      // Overlay keys take a position but do not move the running x.
      if (k.overlay) {
      } else if (side == 1) {
        startX = (int) (startX + (k.keyWidth + k.spacing));
      } else {
        // In the last half row the space key is stretched so the left row ends at leftMax; on the
        // right its width becomes rightMax minus widthSum.
        if ((isLastRow) && (isSpaceKey(k))) {
          if (side == 3) {
            k.keyWidth = (leftMax - startX);
          } else if (side == 4) {
            k.keyWidth = (rightMax - widthSum);
          }
        }
        startX = k.isVisible ? (int) (startX + (k.keyWidth + k.spacing)) : startX;
      }
      layoutKey(side, rowIndex, isLastRow, i, k, rowKeys.size());
      if (side == 1) {
        allKeys.add(k);

      } else if ((side == 3) || (side == 4)) {
        // The half keys get a separate copy with its own edge flags; copies 3 wide or narrower are
        // left out of splitKeys.
        AItypeKey splitCopy = new AItypeKey(k, keyboard);
        layoutKey(side, rowIndex, isLastRow, i, splitCopy, rowKeys.size());
        if (splitCopy.keyWidth > 3.0F) {
          splitKeys.add(splitCopy);
        }
      }
      maxHeight = (k.keyHeight > maxHeight ? k.keyHeight : maxHeight);
      if (side == 4) {
        this.rightKeys.add(k);
      } else if (side == 3) {
        this.leftKeys.add(k);
      }
      i++;
    }

    // The next row starts below this one, at y plus the row's vertical gap plus its tallest key.
    return (int) (verticalPos + (keyRow.getVerticalGap() + maxHeight));
  }

  /**
   * Edge flags are rebuilt from scratch: row 0 gets top, and non-overlay keys in the last row get
   * bottom. The first key gets left except in the right half, and otherwise the last key gets
   * right, so a one-key left row gets left only.
   */
  private static void layoutKey(int side, int rowIndex, boolean isLastRow, int position, AItypeKey key, int keyCount) {
    boolean isLast = true;
    boolean isFirst = position == 0;
    if (position + 1 != keyCount) {
      isLast = false;
    }
    key.edgeFlags = 0;
    if (rowIndex == 0) {
      key.edgeFlags = Keyboard.EDGE_TOP;
    } else if ((isLastRow) && (!key.overlay)) {
      key.edgeFlags = Keyboard.EDGE_BOTTOM;
    }
    if (isFirst && side != 4) {
      key.edgeFlags |= Keyboard.EDGE_LEFT;
    } else if (isLast) {
      key.edgeFlags |= Keyboard.EDGE_RIGHT;
    }
    // Called after the flags change, as is done wherever edge flags are changed here.
    key.refresh();
  }

  private TabletKeyRow createRow(int layoutResId) {
    // The row takes its gap, width and height defaults from the keyboard.
    Keyboard.Row row = new Keyboard.Row(keyboard);
    row.verticalGap = keyboard.getVerticalGap();
    row.defaultWidth = keyboard.getKeyWidth();
    row.defaultHeight = keyboard.getKeyHeight();
    TabletKeyRow keyRow = new TabletKeyRow(row);
    for (Keyboard.Key baseKey : (List<Keyboard.Key>) new BaseKeyboard(this.context, layoutResId, null, false).getKeys()) {
      AItypeKey key = (AItypeKey) baseKey;
      // When emoji switching is enabled, a visible, non-overlay key whose popup is the emoji popup
      // becomes an emoji key. Its text and label are cleared so that only the icon shows.
      if ((!key.overlay) && (key.isVisible) && (EmojiKeyboardSwitcher.isEnabled())
              && (key.popupResId == LayoutRes.popup_emoji)) {
        key.icon = KeyboardIcons.getEmojiIcon();
        key.hintIcon = KeyboardIcons.getEmojiHintIcon();
        key.codes = new int[]{-150};
        key.text = null;
        key.label = null;
        key.iconPreview = key.icon;
        key.refresh();
      }
      keyRow.addKey(key);
    }
    return keyRow;
  }

  /**
   * True returns the regrouped split copies, which are null unless split; false returns the
   * full-width keys.
   */
  public final LinkedList getKeys(boolean splitLayout) {
    if (splitLayout) {
      return splitKeys;
    }
    return allKeys;
  }

  public final TabletKeyboard getLeftKeyboard() {
    return leftKeyboard;
  }

  public final TabletKeyboard getRightKeyboard() {
    return rightKeyboard;
  }

  /**
   * The space left between the halves, for example 1000 - 400 - 420 = 180.
   */
  public final float getCenterGap() {
    return width - rightMax - leftMax;
  }
}
