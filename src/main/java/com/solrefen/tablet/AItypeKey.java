/*
 * A keyboard key that extends the platform Keyboard.Key with float size, hint and popup text,
 * visibility by size mode, edge flags and a color mask. A key is built from XML attributes in the
 * app namespace, copied from another AItypeKey, or wrapped around a plain Keyboard.Key, and every
 * constructor ends by calling updateState. updateState derives the single key code, fills in width
 * and height, the hit rectangle, the edge booleans and a cached hash; hashCode and compareTo read
 * that hash, so call refresh after changing position, size, text, codes, label or flags. Hit
 * testing goes through the BaseKeyboard view given to a constructor or setKeyboardView, or through
 * containsPoint and squaredDistanceFrom on the key's own geometry.
 */
package com.solrefen.tablet;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.inputmethod.latin.BaseKeyboard;
import com.android.inputmethod.latin.KeyboardHost;

import java.util.Arrays;

public final class AItypeKey extends Keyboard.Key
  implements Comparable
{
  /**
   * Namespace of the custom attributes read by the XML constructor; an attribute written under any
   * other namespace reads as absent there.
   */
  private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
  /**
   * Drawable state sets handed out by getCurrentDrawableState; the shared static arrays themselves
   * are returned, so a caller that writes into one changes it for every key.
   */
  private static final int[] STATE_SINGLE = { android.R.attr.state_single };
  private static final int[] STATE_SINGLE_PRESSED = { android.R.attr.state_single, android.R.attr.state_pressed };
  private static final int[] STATE_CHECKABLE_CHECKED = { android.R.attr.state_checkable, android.R.attr.state_checked };
  private static final int[] STATE_PRESSED_CHECKABLE_CHECKED = { android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked };
  private static final int[] STATE_CHECKABLE = { android.R.attr.state_checkable };
  private static final int[] STATE_PRESSED_CHECKABLE = { android.R.attr.state_pressed, android.R.attr.state_checkable };
  private static final int[] STATE_EMPTY = new int[0];
  private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };
  /**
   * -1 when not set; only -1 and 0 count as the default size mode, which decides isVisible in the
   * XML and copy constructors.
   */
  public final int sizeVisibleMode;
  public final boolean isEditable;
  public CharSequence caption;
  public boolean isSwitcher;
  public String description;
  /**
   * Computed once per constructor by computeDisplayLabel from hintText, or else from the popup
   * text.
   */
  public final String displayLabel;
  public final CharSequence popupText;
  public final boolean isUpperKey;
  /**
   * Rebuilt by updateState from x, y, keyWidth and keyHeight.
   */
  public final Rect hitRect = new Rect();
  public int rowIndex;
  /**
   * A size of 0 or less here makes updateState fall back to the inherited width and height.
   */
  public float keyHeight;
  public float keyWidth;
  /**
   * Overwritten by updateState with the code derived from text, codes or the previous value.
   */
  public int keyCode;
  public boolean enabled = true;
  /**
   * When false, isInside and containsPoint return false and squaredDistanceFrom returns
   * Integer.MAX_VALUE, so the key never wins a touch.
   */
  public boolean isVisible = true;
  private int[] cachedStates;
  /**
   * Set by updateState; read by hashCode and compareTo.
   */
  private int cachedHash;
  public int tag;
  public int colorMask;
  public boolean hasColorMask = false;
  /**
   * Derived from edgeFlags by updateState; on a flagged side containsPoint accepts points beyond
   * the key's border.
   */
  private boolean edgeLeft;
  private boolean edgeTop;
  private boolean edgeRight;
  private boolean edgeBottom;
  public String alternateChar;
  private boolean previewEnabled = true;
  /**
   * Taken from the keyHeightFactor attribute in the XML constructor; 1 otherwise.
   */
  public float heightFactor = 1.0F;
  public String keyHintText;
  public Drawable drawable;
  public int functionCode;
  public boolean resizeIcon;
  public float spacing;
  public boolean dirty;
  public Drawable hintIcon;
  public String hintText;
  /** An overlay key shares its place with the key after it and takes no width of its own. */
  public boolean overlay;
  /** Keys of one group id are placed side by side (BaseKeyboard.fitRow); -1 is no group. */
  public int groupId = -1;
  public boolean directInput;
  public boolean labelOnLeft;
  public float widthScale = 1.0F;
  private Keyboard.Row row;
  private BaseKeyboard keyboardView;
  /**
   * Maps each character code to its partner; filled by the static block, read by updateState.
   */
  private static final SparseIntArray pairedChars = new SparseIntArray();

  static
  {
    // Each call registers the pair in both directions, so looking up either member returns the
    // other.
    pairBrackets(40, 41);
    pairBrackets(91, 93);
    pairBrackets(123, 125);
    pairBrackets(60, 62);
    pairBrackets(171, 187);
    pairBrackets(8249, 8250);
    pairBrackets(8804, 8805);
  }

  /**
   * Wraps a bare row; hintText is still null here, so computeDisplayLabel uses the popup
   * characters, and no keyboard view is set until setKeyboardView is called.
   */
  public AItypeKey(Keyboard.Row row)
  {
    super(row);

    this.row = row;
    this.popupText = this.popupCharacters;
    this.displayLabel = computeDisplayLabel();
    this.sizeVisibleMode = -1;
    this.isUpperKey = false;
    this.isEditable = false;

    updateState();
  }

  /**
   * Copies content, size and flags from key, but not x, y or the keyboard view; visibility is
   * recomputed from sizeVisibleMode instead of copied. The copied codes array is replaced by
   * updateState with a new one-element array.
   */
  public AItypeKey(Keyboard.Row parent, AItypeKey key)
  {
    super(parent);

    this.enabled = key.enabled;
    this.tag = key.tag;
    this.previewEnabled = key.previewEnabled;
    this.displayLabel = key.displayLabel;
    this.description = key.description;
    this.sizeVisibleMode = key.sizeVisibleMode;
    this.popupText = key.popupText;
    this.resizeIcon = key.resizeIcon;
    this.modifier = key.modifier;
    this.isEditable = key.isEditable;
    this.alternateChar = key.alternateChar;
    this.caption = key.caption;
    this.rowIndex = key.rowIndex;
    this.codes = key.codes;
    this.hasColorMask = key.hasColorMask;
    this.colorMask = key.colorMask;
    this.edgeFlags = key.edgeFlags;
    this.functionCode = key.functionCode;
    this.spacing = key.spacing;
    this.keyWidth = key.keyWidth;
    this.keyHeight = key.keyHeight;
    this.hintIcon = key.hintIcon;
    this.keyHintText = key.keyHintText;
    this.icon = key.icon;
    this.iconPreview = key.iconPreview;
    this.hintText = key.hintText;
    this.label = key.label;
    this.on = key.on;
    this.keyCode = key.keyCode;
    this.popupCharacters = key.popupCharacters;
    this.popupResId = key.popupResId;
    this.pressed = key.pressed;
    this.repeatable = key.repeatable;
    this.sticky = key.sticky;
    this.text = key.text;
    this.row = parent;

    this.isUpperKey = key.isUpperKey;
    this.heightFactor = key.heightFactor;
    this.isSwitcher = key.isSwitcher;

    this.isVisible = isDefaultSizeMode();

    updateState();
  }

  /**
   * Wraps a plain Keyboard.Key. A width of 0 or less becomes the keyboard's width factor times its
   * width, e.g. factor 0.1 and width 800 give 80; a height of 0 or less becomes the keyboard's key
   * height.
   */
  public AItypeKey(BaseKeyboard keyboard, Keyboard.Row row, Keyboard.Key key)
  {
    super(row);

    this.keyboardView = keyboard;
    this.x = key.x;
    this.y = key.y;
    this.sizeVisibleMode = -1;
    this.modifier = key.modifier;
    this.codes = key.codes;
    this.edgeFlags = key.edgeFlags;
    this.spacing = key.gap;
    this.keyWidth = key.width > 0 ? key.width : keyboard.getKeyWidthFactor() * keyboard.getKeyboardWidth();
    this.keyHeight = key.height > 0 ? (float) key.height : keyboard.getKeyHeight();
    this.icon = key.icon;
    this.iconPreview = key.iconPreview;
    this.label = key.label;
    this.on = key.on;
    this.popupCharacters = key.popupCharacters;
    this.popupResId = key.popupResId;
    this.pressed = key.pressed;
    this.repeatable = key.repeatable;
    this.sticky = key.sticky;
    this.text = key.text;
    this.row = row;
    this.isUpperKey = false;
    this.isEditable = false;
    this.popupText = key.popupCharacters;
    this.displayLabel = computeDisplayLabel();

    updateState();
  }

  /**
   * Runs the copy constructor, then adds the position, size, spacing and view it leaves out;
   * updateState runs again so the hit rectangle and hash include the position.
   */
  public AItypeKey(AItypeKey other, BaseKeyboard keyboard)
  {
    this(other.row, other);
    this.x = other.x;
    this.y = other.y;
    this.keyWidth = other.keyWidth;
    this.keyHeight = other.keyHeight;
    this.spacing = other.spacing;

    this.keyboardView = keyboard;

    updateState();
  }

  /**
   * Public entry for XML keys: parses through the private constructor, then attaches the view.
   */
  public AItypeKey(BaseKeyboard keyboard, Resources res, Keyboard.Row row, int x, int y, XmlResourceParser parser)
  {
    this(res, row, x, y, parser);
    this.keyboardView = keyboard;

    updateState();
  }

  private static void pairBrackets(int key1, int key2)
  {
    pairedChars.put(key1, key2);
    pairedChars.put(key2, key1);
  }

  /**
   * Equal keys compare as 0. Other keys are ordered by the hash cached in updateState, with the
   * smaller hash first; keys of the same hash also compare as 0.
   */
  public int compareTo(Object key)
  {
    AItypeKey o = (AItypeKey)key;
    return sameKeyAs(o) ? 0 : Integer.compare(this.cachedHash, o.cachedHash);
  }

  /**
   * Lets the platform parse the standard attributes, then reads the custom ones. A resource id of
   * 0 means the attribute is absent, so the hint icon, hint text and function code are only looked
   * up when their id is non-zero.
   */
  private AItypeKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser)
  {
    super(res, parent, x, y, parser);
    this.x = x;
    this.y = y;
    this.keyWidth = this.width;
    this.keyHeight = this.height;
    this.spacing = this.gap;

    int functionCodeId = parser.getAttributeResourceValue(APP_NAMESPACE, "keyFunctionCode", 0);
    int hintId = parser.getAttributeResourceValue(APP_NAMESPACE, "keyHintText", 0);
    int hintIconId = parser.getAttributeResourceValue(APP_NAMESPACE, "hintIcon", 0);
    String keyHeightSt = parser.getAttributeValue(APP_NAMESPACE, "keyHeightFactor");
    this.isUpperKey = parser.getAttributeBooleanValue(APP_NAMESPACE, "isUpperKey", false);
    this.hintText = parser.getAttributeValue(APP_NAMESPACE, "hintText");
    this.alternateChar = parser.getAttributeValue(APP_NAMESPACE, "alternateChar");
    this.isSwitcher = parser.getAttributeBooleanValue(APP_NAMESPACE, "isSwitcher", false);
    this.resizeIcon = parser.getAttributeBooleanValue(APP_NAMESPACE, "resizeIcon", false);
    this.isEditable = parser.getAttributeBooleanValue(APP_NAMESPACE, "isEditable", false);
    this.previewEnabled = parser.getAttributeBooleanValue(APP_NAMESPACE, "previewEnabled", true);
    this.sizeVisibleMode = parser.getAttributeIntValue(APP_NAMESPACE, "keySizeVisibleMode", -1);
    this.row = parent;
    // Presence is tested on the raw value; the value is then resolved as a color resource id.
    this.hasColorMask = (parser.getAttributeValue(APP_NAMESPACE, "colorMask") == null ? false : true);
    if (this.hasColorMask) {
      this.colorMask = res.getColor(parser.getAttributeResourceValue(APP_NAMESPACE, "colorMask", 0));
    }

    if (hintIconId != 0)
      this.hintIcon = res.getDrawable(hintIconId);
    if (hintId != 0) {
      this.keyHintText = res.getString(hintId);
    }
    if (functionCodeId != 0)
      this.functionCode = res.getInteger(functionCodeId);
    else
      this.functionCode = 0;
    // An empty popup string also drops the popup layout id.
    if ((this.popupCharacters != null) && (this.popupCharacters.length() == 0)) {
      this.popupResId = 0;
    }
    // Parsed with Float.valueOf, so text that is not a number throws NumberFormatException.
    if ((keyHeightSt != null) && (keyHeightSt.length() > 0)) {
      this.heightFactor = Float.valueOf(keyHeightSt).floatValue();
    }
    // alternateChar stands in as the popup characters when none were given.
    if ((this.popupCharacters == null) && (this.alternateChar != null)) {
      this.popupCharacters = this.alternateChar;
    }
    this.popupText = this.popupCharacters;
    // Runs after popupText is final, so the label sees the alternateChar fallback.
    this.displayLabel = computeDisplayLabel();
    this.isVisible = isDefaultSizeMode();

    updateState();
  }

  /**
   * Returns hintText when it is non-empty. Otherwise, with non-empty popup text, returns its last
   * character if that is a digit, else its first: "qwe1" gives "1", "abc" gives "a". With both
   * empty it returns hintText, which is then null or empty.
   */
  private String computeDisplayLabel() {
    String localLabel = this.hintText;
    if ((localLabel == null) || (localLabel.length() <= 0)) {
      if ((this.popupText != null) && (this.popupText.length() > 0))
      {
        char lastChar = this.popupText.charAt(this.popupText.length() - 1);
        if (Character.isDigit(lastChar))
          return String.valueOf(this.popupText.charAt(this.popupText.length() - 1));
        return String.valueOf(this.popupText.charAt(0));
      }
    }

    return this.hintText;
  }

  public void onReleased(boolean inside)
  {
    this.pressed = false;
  }

  /**
   * A visible key needs a keyboard view set by a constructor or setKeyboardView, since the test is
   * delegated to it.
   */
  public boolean isInside(int x, int y)
  {
    if (!this.isVisible) return false;

    return this.keyboardView.isInsideKey(this, x, y);
  }

  /**
   * Without edge flags this is the half-open box from x to x+keyWidth and from y to y+keyHeight. A
   * flagged side lifts that bound: with edgeLeft, x=0 and width 50, the point x=-5 passes because
   * -5 <= 50 and -5 < 50.
   */
  public boolean containsPoint(int x, int y) {
    if (!this.isVisible) return false;
    boolean leftEdge = ((x >= this.x) || ((this.edgeLeft) && (x <= this.x + this.keyWidth)));
    boolean rightEdge = ((x < this.x + this.keyWidth) || ((this.edgeRight) && (x >= this.x)));
    boolean topEdge = ((y >= this.y) || ((this.edgeTop) && (y <= this.y + this.keyHeight)));
    boolean bottomEdge = ((y < this.y + this.keyHeight) || ((this.edgeBottom) && (y >= this.y)));
    return (leftEdge) && (rightEdge) && (topEdge) && (bottomEdge);
  }

  /**
   * Sticky is checked before modifier, so a key that is both gets the checkable states; a plain
   * key only reports pressed or nothing.
   */
  public int[] getCurrentDrawableState()
  {
    int[] states = STATE_EMPTY;
    if (this.sticky) {
      if (this.pressed) {
        if (this.on)
          states = STATE_PRESSED_CHECKABLE_CHECKED;
        else
          states = STATE_PRESSED_CHECKABLE;
      }
      else if (this.on) {
        states = STATE_CHECKABLE_CHECKED;
      }
      else {
        states = STATE_CHECKABLE;
      }
    } else if (this.modifier) {
      if (this.pressed)
        states = STATE_SINGLE_PRESSED;
      else
        states = STATE_SINGLE;
    }
    else if (this.pressed) {
      states = STATE_PRESSED;
    }

    return states;
  }

  /**
   * Squared distance from the key's center, where the vertical center includes the row's vertical
   * gap and uses integer division. Example: x=100, keyWidth=60, y=20, keyHeight=50, gap 10 and
   * point (100, 40) give dx=30, dy=20+30-40=10, result 1000. The sum is truncated to int.
   */
  public int squaredDistanceFrom(int x, int y)
  {
    if (!this.isVisible) {
      return Integer.MAX_VALUE;
    }
    int padding = this.row.verticalGap;
    float dx = this.x + this.keyWidth / 2.0F - x;
    float dy = this.y + (padding + (int)this.keyHeight) / 2 - y;

    return (int)(dx * dx + dy * dy);
  }

  public void setKeyboardView(BaseKeyboard keyboard)
  {
    this.keyboardView = keyboard;
  }

  public String toString()
  {
    return "AItypeKey [ label=" + this.label + ", rowIndex=" + this.rowIndex + ", isVisible=" + this.isVisible + ", isModifier=" + this.modifier + ", isSwitcher=" + this.isSwitcher + ", isSticky=" + this.sticky + ", isUpperKey=" + this.isUpperKey + ", height=" + this.keyHeight + ", width=" + this.keyWidth + ", x=" + this.x + ", y=" + this.y + ", sizeMode=" + this.sizeVisibleMode + ", altrChar=" + this.alternateChar + ", functionCode=" + this.functionCode + ", hintText=" + this.keyHintText + ", keyHint=" + this.hintText + ", heightFactor=" + this.heightFactor + ", codes=" + Arrays.toString(this.codes) + ", edgeFlags=" + this.edgeFlags + "]\n";
  }

  /**
   * True for the same instance, or for matching position, size, code, labels, hints, popup
   * characters, edge flags, text and the switcher, upper-key and modifier flags.
   */
  private boolean sameKeyAs(AItypeKey o)
  {
    return (this == o) || ((o.x == this.x) && (o.y == this.y) && (o.keyWidth == this.keyWidth) && (o.keyHeight == this.keyHeight) && (o.keyCode == this.keyCode) && (TextUtils.equals(o.label, this.label)) && (TextUtils.equals(o.hintText, this.hintText)) && (TextUtils.equals(o.popupCharacters, this.popupCharacters)) && (o.edgeFlags == this.edgeFlags) && (TextUtils.equals(o.text, this.text))
        && (TextUtils.equals(o.keyHintText, this.keyHintText)) && (o.isSwitcher == this.isSwitcher) && (o.isUpperKey == this.isUpperKey) && (o.modifier == this.modifier));
  }

  /**
   * Returns the value cached by updateState, so it goes stale if fields change without refresh.
   */
  public int hashCode()
  {
    return this.cachedHash;
  }

  public boolean equals(Object o)
  {
    return ((o instanceof AItypeKey)) && (sameKeyAs((AItypeKey)o));
  }

  public boolean isRightEdge() {
    return this.edgeRight;
  }

  /**
   * Call after changing any field that updateState reads, so the code, hit rectangle, edges and
   * hash match again.
   */
  public void refresh() {
    updateState();
  }

  /**
   * Derives the code: single-character text gives that character, "\n" gives 10, longer text gives
   * -3; without text the first entry of codes is used, else the current keyCode. codes is then
   * replaced by a one-element array, so {97, 98} becomes {97}.
   */
  private void updateState() {
    this.cachedStates = null;
    int keyCode;
    if (this.text != null) {
      if ("\n" == this.text)
        keyCode = 10;
      else if (this.text.length() == 1)
        keyCode = this.text.charAt(0);
      else
        keyCode = -3;
    }
    else {
      if ((this.codes != null) && (this.codes.length > 0)) {
        keyCode = this.codes[0];
      }
      else {
        keyCode = this.keyCode;
      }
      // swap paired characters such as brackets when the host asks for mirrored input, once: while
      // the code is still the label's character
      if ((KeyboardHost.getInstance() != null) && (KeyboardHost.getInstance().isRightToLeft()) && (pairedChars.indexOfKey(keyCode) >= 0)
          && this.label != null && this.label.length() == 1 && this.label.charAt(0) == keyCode) {
        keyCode = pairedChars.get(keyCode);
      }
    }
    this.keyCode = keyCode;
    this.codes = new int[] { this.keyCode };
    // A size of 0 or less falls back to the inherited width and height.
    float fw = this.keyWidth > 0.0F ? this.keyWidth : this.width;
    float fh = this.keyHeight > 0.0F ? this.keyHeight : this.height;
    this.keyWidth = fw;
    this.keyHeight = fh;
    // The right side is truncated and then widened by one pixel: x=10 and width 49.6 give right
    // 60.
    this.hitRect.set(this.x, this.y, (int)(fw + this.x) + 1, (int)(fh + this.y));
    this.edgeLeft = ((this.edgeFlags & Keyboard.EDGE_LEFT) > 0);
    this.edgeRight = ((this.edgeFlags & Keyboard.EDGE_RIGHT) > 0);
    this.edgeTop = ((this.edgeFlags & Keyboard.EDGE_TOP) > 0);
    this.edgeBottom = ((this.edgeFlags & Keyboard.EDGE_BOTTOM) > 0);
    // Built from fields that sameKeyAs also compares, plus the edge booleans derived from
    // edgeFlags; hintText and popupCharacters are left out.
    this.cachedHash = Arrays.hashCode(new Object[] { Integer.valueOf(this.x), Integer.valueOf(this.y), Float.valueOf(this.keyWidth), Float.valueOf(this.keyHeight), Integer.valueOf(this.keyCode), this.label, this.keyHintText, Boolean.valueOf(this.isSwitcher), Integer.valueOf(this.edgeFlags), this.text, Boolean.valueOf(this.isUpperKey), Boolean.valueOf(this.modifier), Boolean.valueOf(this.edgeLeft), Boolean.valueOf(this.edgeRight), Boolean.valueOf(this.edgeTop), Boolean.valueOf(this.edgeBottom) });
  }

  public final boolean isDefaultSizeMode()
  {
    return (this.sizeVisibleMode == -1) || (this.sizeVisibleMode == 0);
  }

  public boolean isBottomEdge()
  {
    return this.edgeBottom;
  }
}
