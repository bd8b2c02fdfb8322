package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.R;
import com.solrefen.android.client.ClientConfig;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.KeyboardIcons;
import com.solrefen.tablet.TabletKeyRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BaseKeyboard extends Keyboard {
    private static final int SH_LOCKED = 2;

	private static final int SH_OFF = 0;
	private static final int SH_ON = 1;
	private final Context appContext;
	public boolean alphabetLayout;
	public boolean utilsLayout;
	public KeyboardSubtype languageSet;
	/** The key whose popup is the punctuation popup; it gets the Arabic one for Arabic. */
	private AItypeKey punctuationHintKey;

    private final SparseArray<AItypeKey> keysByCode = new SparseArray<AItypeKey>();
    private float rowWidth;
    protected boolean needsRelayout = false;
    protected boolean wwwEnabled;
    protected boolean domainKeyActive;
    private int pressedKeyIndex = -1;
    private boolean micAvailable;
    private boolean micEnabled;
    private boolean capsLocked;
    private int shiftState = SH_OFF;
    private AItypeKey alphaKey, specialKey;
    private AItypeKey enterKey;
    private AItypeKey punctuationKey;
    private AItypeKey secondaryKey;
    private AItypeKey deleteKey;
    private CharSequence alphaLabel;
    private KeyPreviewDrawable keyPreviewDrawable;
    public boolean popupEnabled;
    private static float sizeFactor = 2.0f;
    protected static int spacebarVerticalCorrection;
    private boolean extendedTextMode;
    protected AItypeKey shiftKey;
    /**
     * Every shift key of the layout; shiftKey is the first of them. Keys are added while the
     * layout is parsed, before field initializers run, so the list is created on first use.
     */
    private List<AItypeKey> shiftKeys;

    private float keyHeight;
    public double keyScale = 1.0;
	public int layoutId;
    public boolean numericLayout;
    public boolean phoneLayout;
    public boolean symbolsLayout;
    public boolean popupLayout;
    public int mode;

    protected List<AItypeKey> topRowHintKeys;
    protected boolean shiftLocked = true;
    protected KeyboardState cachedState = null;
    protected List<Character> switcherChars = new ArrayList<Character>();
    
    /**
     * Key cache: for each cell of a 10x5 grid over the keyboard, the indices of the keys
     * near that cell.
     */
    protected int[][] nearestKeyCache;
    /** Cell width. */
    private int cellWidth;
    /** Cell height. */
    private int cellHeight;
    private float keyWidthPercent;
    private int proximityThresholdSq;
    /** Height of the keyboard, taking row heights into account. */
    private int keyboardHeight;
    private final Resources resources;
    private final int screenWidth;
    /** Number of the row being parsed, from 0; the keys of one Row tag share their parent row. */
    private int parsedRows;
    private Row lastParsedRow;
    public LinkedList<Keyboard.Key> keyList;
    
    private int pressStartX;
    private boolean spaceDragging;
    protected int spaceDragDelta;

    /** Per-character weights used to correct touches towards weighted keys. */
    private int[] letterWeights;
    /** The key code the current touch has been corrected to. */
    private int correctedCode = 0;
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    private int correctedDistance;

    private AItypeKey spaceKey;

    protected int languageTextSize;
    private int languageIndicatorColor = -1;
    private int labelStyle;

	/**
	 * Creates a keyboard from the given xml key layout file.
	 *
	 * @param context the application or service context
	 * @param layoutTemplateResId the xml layout resource
	 * @param locale the locale of the keyboard. Can be null.
	 * @param extended the layout flag kept by the keyboard
	 */
	public BaseKeyboard(Context context, int layoutTemplateResId,
			Locale locale, boolean extended) {
		super(context, layoutTemplateResId, 0);
        // This must run before initLayout(), because alphabetLayout decides how keys are filtered
        // there.
        setLayoutId(layoutTemplateResId);
		appContext = context;
		Resources res = context.getResources();
		this.locale = locale;
		resources = res;
		keyWidthPercent = 100;
		
		DisplayMetrics metrics = GraphicKeyboardUtils.getDisplayMetrics(appContext);
		screenWidth = metrics.widthPixels;
		
		initLayout(context, resources, super.getKeys(), extended);
	}
	

    /**
     * Builds the keyboard from a layout of the given resources, which may belong to another
     * package. The delegated constructor runs initLayout() with popupLayout still false. The flag
     * is set only afterwards, and initLayout() is run a second time with the keys parsed from the
     * popup resource.
     *
     * @param mode the keyboard mode of the view that shows the keyboard
     */
    public BaseKeyboard(Context context, Resources res, int layout, int mode) {
        this(context, R.xml.popup_at, null, false);
        popupLayout  = true;
        this.mode = mode;
        XmlResourceParser parser = res.getXml(layout);
        List<Key> keys = parseKeysFromXml(res, parser);
        parser.close();
        initLayout(context, context.getResources(), keys, false);
    }
    
    private void initLayout(Context context, Resources resources,
			List<Key> keys, boolean extended) {
		if (KeyboardIcons.isNotInitialized())
			KeyboardIcons.initialize(context);
    	
		spacebarVerticalCorrection = resources.getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);

		extendedTextMode = extended;
		// Keeps the vertical gap at least 1 pixel.
		if (getVerticalGap() <= 0) { setVerticalGap(1); } // make sure the gap is at least 1 pixel
		keyList = new LinkedList<Keyboard.Key>();
		// Popup and non-alphabet layouts keep every key. Alphabet layouts drop disabled keys.
		if (popupLayout) {
		    keyList.addAll(keys);
		} else if (alphabetLayout){
		    for (Key key: keys) {
		        if (((AItypeKey) key).enabled)
		            keyList.add(key);
		    }
		} else {
		    keyList.addAll(keys);
		}
		
		arrangeKeys(keyList, 0x77, GraphicKeyboardUtils.getKeyboardHeight(appContext));
		
		// Popup layouts must contain a mode-change key. alphaKey is only assigned from that key
		// code in createKeyFromXml() and is dereferenced here.
		if (popupLayout) {
			alphaKey.label = context.getResources().getString(R.string.label_alpha_key);
			alphaLabel = alphaKey.label;
		}
 
		// Threshold is twice the larger of key width and height, kept squared to match
		// squaredDistanceFrom(). For example, 100x150 keys give 300, stored as 90000.
		proximityThresholdSq = (int) (Math.max(getKeyWidth(), getKeyHeight()) * sizeFactor);
		proximityThresholdSq *= proximityThresholdSq; // Square it for comparison
	}

    private List<Key> parseKeysFromXml(Resources res, XmlResourceParser parser) {
    	List<Key> keys = new LinkedList<Keyboard.Key>();
    	lastParsedRow = null;
    	AItypeKey key = null;
	    Row currentRow = null;
	    boolean inKey = false;
	    int x = 0;
	    boolean inRow = false;
	    int y = 0;
	    try {
			int event;
			while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
				if (event == XmlResourceParser.START_TAG) {
				    String tag = parser.getName();
				    if ("Row".equals(tag)) {
			            currentRow = createRowFromXml(res, parser);
			            x = 0;
			            inRow = true;
				    } else if ("Key".equals(tag)) {
				        key = (AItypeKey) createKeyFromXml(res, currentRow, x, y, parser);
				        keys.add(key);
			            inKey = true;
				    }
				} else if (event == XmlResourceParser.END_TAG) {
					// At the end of a Key tag, x advances by that key's gap plus width. At the end
					// of a Row tag, y advances by the row's gap plus default height. On a parse
					// error the keys read so far are returned.
					if (inKey) {
						x = (int) (x + (key.spacing + key.keyWidth));
						inKey = false;
					}
					else if (inRow) {
						y = y + currentRow.verticalGap + currentRow.defaultHeight;
						inRow = false;
					}
				}
			}
		} catch (Exception e) {
			Log.e("A.I.type", "Parse error:" + e);
			e.printStackTrace();
		}
		return keys;
	}
    
	protected final void scaleKeys(
			List<Keyboard.Key> keyset, int layout, float rowHeight, double scale) {
        this.keyHeight = Math.max(rowHeight, 5);
		layoutMode = layout;

		keyScale = scale > 0 ? scale : 1;
        keyWidthPercent *= keyScale;
        // In layout mode 5, each row is right-aligned against the widest row by shifting its start
        // by the width difference.
        boolean rightAlign = layoutMode == 5;
        rowWidth = 0;
		/** Keys grouped by row. */
		final SparseArray<TabletKeyRow> rowCache = new SparseArray<TabletKeyRow>();

        TabletKeyRow keyRow = newRow();
        int row = 0;
        // First pass: keys are scaled and collected into rows, and each row is closed at a key
        // marked endOfRow. Empty rows are not stored. The widest row sets rowWidth, capped at the
        // screen width.
        for (Key keyi : keyset) {
            AItypeKey key = (AItypeKey) keyi;
        	key.keyHeight = this.keyHeight * key.heightFactor;
            key.keyWidth *= scale;
            key.spacing *= scale;
            keyRow.addKey(key);
            if (key.isRightEdge()) {
            	if (keyRow.getKeys().size() > 0) {
            		rowCache.put(row, keyRow);
            	}
            	if (keyRow.getTotalWidth() > rowWidth)
                    rowWidth = keyRow.getTotalWidth();
            	keyRow = newRow();
                row++;
            }
        }
        if (rowWidth > screenWidth)
        	rowWidth = screenWidth;
        int y = 1;
        int lastY = 0;
        boolean lastKeyFull = false;
        row = 0;
        for (int j = 0; j < rowCache.size(); j++) {
        	TabletKeyRow currentRow = rowCache.valueAt(j);
        	if (currentRow == null) {
        		continue;
        	}
        	float xShift = 0;
            if (rightAlign) {
                xShift = rowWidth - currentRow.getTotalWidth();
            }
			float x = xShift;
			int keyNo = 0;
			for (AItypeKey key : currentRow.getKeys()) {
				key.pressed = false;
				key.edgeFlags = 0;
	            // A key following a half-height key is halved as well.
	        	if (lastKeyFull) {
	        		key.keyHeight *= 0.5f;
	        	}
	            // Compensate layout for halved keys.
				if (key.overlay){
					key.keyHeight *= 0.5f;
					lastY += key.keyHeight;
					key.y = y;
					lastKeyFull = true;
				} else {
					if (y <= 1 || lastY < y) {
				    	lastY = y;
				    }
				    key.y = lastY;
				    lastY = y;
					lastKeyFull = false;
				}
				boolean leftEdge = xShift == x;
				boolean topRow = row == 0;
				if (topRow) {
					key.edgeFlags |= Keyboard.EDGE_TOP;
				} else if (!key.overlay && row + 1 == rowCache.size()) {
					key.edgeFlags |= Keyboard.EDGE_BOTTOM;
				} else {
					key.edgeFlags &= ~Keyboard.EDGE_TOP;
					key.edgeFlags &= ~Keyboard.EDGE_BOTTOM;
				}
				if (leftEdge) {
					key.edgeFlags |= Keyboard.EDGE_LEFT;
				} else {
					key.edgeFlags &= ~Keyboard.EDGE_LEFT;
					key.edgeFlags &= ~Keyboard.EDGE_RIGHT;
				}
				key.refresh();
				key.x = (int) (key.spacing + x);
				if (!lastKeyFull && key.isVisible && !key.overlay) {
					x += key.keyWidth + key.spacing;
				}
			    keyNo++;
			    // The last key of a row gets EDGE_RIGHT. Outside layout 3, a modifier key or a
			    // function key in the first row is stretched to the row's right end. For example,
			    // with rowWidth 1080 and key.x 950 the width becomes 130.
			    if (keyNo == currentRow.getKeys().size()) {
	                key.edgeFlags |= Keyboard.EDGE_RIGHT;
			    	if (layout != 3 && (key.modifier || (key.functionCode != 0 && row == 0)))
			    		key.keyWidth = rowWidth - key.x;
			    }
			    key.refresh();
			}
			row++;
			y += currentRow.getHeight() + super.getVerticalGap();
			lastY += currentRow.getHeight() + super.getVerticalGap();
			
			// align any key groups in this row
			fitRow(currentRow);
		}

        // y starts at 1 and accumulates row heights plus gaps. The height is never less than one
        // key plus one gap.
        this.setDimensions(rowWidth, Math.max(y, getKeyHeight() + getVerticalGap()));
	}

    protected final void setDimensions(float rowWidth, int y) {
        this.rowWidth = rowWidth;
        // Dimensions feed the nearest-key grid, so the cache must be dropped whenever they change.
        keyboardHeight = Math.max(this.getKeyHeight(), y);
        invalidateKeyCache();
    }


    protected final void invalidateKeyCache() {
        // Because keyboard dimensions were modified, invalidate the former key cache.
        nearestKeyCache = null;
        // Also invalidate the proximity threshold.
        proximityThresholdSq = (int) (Math.max(this.getKeyWidth(),
                this.getKeyHeight()) * sizeFactor);
        proximityThresholdSq *= proximityThresholdSq; // Square it for comparison
    }

	/**
	 * A key with a groupId joins that group. A group is created only when an ungrouped key came
	 * before its first member, and it is built from that last ungrouped key. The group's keys are
	 * then placed side by side from the group's startX. Half-height keys do not advance the
	 * position.
	 */
	public static void fitRow(TabletKeyRow keyRow) {
		List<AItypeKey> keys = keyRow.getKeys();
		SparseArray<KeyGroup> keyGroups = new SparseArray<KeyGroup>();
		AItypeKey lastGroupKey = null;
		for (AItypeKey key : keys) {
			if (key.groupId != -1) {
				if (keyGroups.get(key.groupId) == null) {
					if (lastGroupKey != null) {
						KeyGroup keyGroup = new KeyGroup(lastGroupKey);
						keyGroup.keys.add(key);
						keyGroups.put(key.groupId, keyGroup);
						if (!key.overlay) {
							keyGroup.count++;
						}
					}
				} else {
					keyGroups.get(key.groupId).keys.add(key);
					if (!key.overlay) {
						keyGroups.get(key.groupId).count++;
					}
				}
			} else if (key.groupId == -1) {
				lastGroupKey = key;
			}
				
		}
		if (keyGroups.size() <= 0)
			keyGroups = null;
		// place the keys of each group side by side, starting at the group's origin
		if (keyGroups != null) {
			for(int i = 0; i < keyGroups.size(); i++) {
				KeyGroup keyGroup = keyGroups.valueAt(i);
				if (keyGroup != null) {
					int keyGroupShiftX = keyGroup.startX;
					for(AItypeKey key : keyGroup.keys) {
						key.x = keyGroupShiftX;
						if (!key.overlay)
							keyGroupShiftX += key.keyWidth;
					}
				}
			}
		}
	}
	
	protected final void arrangeKeys(
			List<Keyboard.Key> keys, int layout, float rowHeight) {
		scaleKeys(keys, layout, rowHeight, 1);
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		AItypeKey key = new AItypeKey(this, res, parent, x, y, parser);
		// The base constructor parses before parsedRows is set, so its first row counts from 0
		// as well.
		if (lastParsedRow == null)
			parsedRows = -1;
		if (parent != lastParsedRow) {
			lastParsedRow = parent;
			parsedRows++;
		}
		key.rowIndex = parsedRows;
		// Special keys are recorded by their first code, so the last key with a given code wins.
		// Case 10 is the newline code.
		if (key.codes != null) switch (key.codes[0]) {
			case 10:
				enterKey = key;
				break;
			case Keyboard.KEYCODE_MODE_CHANGE:
				alphaKey = key;
				alphaLabel = key.label;
				break;
			case Keyboard.KEYCODE_DELETE:
				deleteKey = key;
				break;
			case Keyboard.KEYCODE_SHIFT:
				addStickyKey(key);
				break;
			case ' ':
				spaceKey = key;
				break;
			case LatinIME.KEYCODE_F1:
				punctuationKey = key;
				break;
			case -496:
				specialKey = key;
				break;
		}
		// Without an explicit hint, the first popup character is used as the hint.
		if (key.hintText == null && key.popupCharacters != null && key.popupCharacters.length() > 0)
			key.hintText = String.valueOf(key.popupCharacters.charAt(0));

		setPunctuationHint(key, res);
		if (key.popupResId == R.xml.popup_punctuation)
			punctuationHintKey = key;
		return key;
	}
	
	private static void setPunctuationHint(AItypeKey key, Resources resources) {
	    // Punctuation popups get the shared hint text, and labelled keys lose their icon so the
	    // label shows.
	    if (key.popupResId == R.xml.popup_punctuation || key.popupResId == R.xml.popup_punctuation_tablet) {
            key.hintText = resources.getString(R.string.popup_punctionation_hint);
	        if (key.label != null)
	            key.icon = null;
	    }
	}
	
	public final void refreshPunctuationHint(AItypeKey puncKey) {
	    setPunctuationHint(puncKey, resources);
	}


	/**
	 * Adapts the enter key and the special key to the given input mode and IME options.
	 */
	protected final void updateEnterKey(AItypeKey enterKey, AItypeKey specialKey, Resources resources, int attribute, int imeOptions) {
		boolean topRowWanted = true;

		if (enterKey != null) {
			enterKey.popupCharacters = null;
			enterKey.popupResId = R.xml.popup_smileys;
			enterKey.text = null;
			// The enter key is reset to a newline code on every call, so an earlier action label
			// or icon never leaks into the next mode.
			enterKey.codes = new int[] {'\n'};
			enterKey.keyCode = '\n';
			// Masking in IME_FLAG_NO_ENTER_ACTION means that, when the flag is set, no action case
			// matches and the key falls back to a plain return key.
			switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
				case EditorInfo.IME_ACTION_GO:
					enterKey.iconPreview = null;
					enterKey.icon = null;
					enterKey.label = resources.getText(R.string.label_go_key);
					break;
				case EditorInfo.IME_ACTION_NEXT:
					enterKey.iconPreview = null;
					enterKey.icon = null;
					enterKey.label = resources.getText(R.string.label_next_key);
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					// Action icons are cached statically in KeyboardIcons and loaded at most
					// once.
                    enterKey.iconPreview = KeyboardIcons.getSearchPreviewIcon();
                    enterKey.icon = KeyboardIcons.getSearchIcon();
					enterKey.label = null;
					break;
				case EditorInfo.IME_ACTION_SEND:
					enterKey.iconPreview = null;
					enterKey.icon = null;
					enterKey.label = resources.getText(R.string.label_send_key);
					break;
				case EditorInfo.IME_ACTION_DONE:
					enterKey.iconPreview = null;
					enterKey.icon = null;
					enterKey.label = resources.getText(R.string.label_done_key);
					break;
				default:
					enterKey.text = "\n";
                    enterKey.iconPreview = KeyboardIcons.getReturnPreviewIcon();
                    enterKey.icon = KeyboardIcons.getReturnIcon();
					enterKey.label = null;
			}
			// force drawableBounds update
			if (enterKey.iconPreview != null) 
				setDrawableBounds(enterKey.iconPreview);
			enterKey.refresh();
		}

		if (specialKey != null) {
			specialKey.popupCharacters = null;
			specialKey.popupResId = 0;
			specialKey.text = null;
			specialKey.label = null;
			specialKey.text = null;
			// With the GO action the special key always becomes the domain key. Otherwise the
			// attribute picks '@', the domain key, or ','.
			if ((imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) != EditorInfo.IME_ACTION_GO) {
				if (attribute == KeyboardHost.MODE_EMAIL) {
					specialKey.label = "@";
					specialKey.codes = new int[] { '@' };
					specialKey.popupResId = R.xml.popup_at;
					topRowWanted = false;
				} else if (attribute == KeyboardHost.MODE_URL) {
					if (wwwEnabled) {
					    specialKey.label = "www.";
					    specialKey.text = "www.";
					} else {
					    specialKey.label = ".com";
					    specialKey.text = ".com";
					}
					specialKey.popupResId = R.xml.popup_domains;
				} else {
					specialKey.label = ",";
					specialKey.codes = new int[] { ',' };
					specialKey.popupResId = R.xml.popup_text_actions;
					topRowWanted = false;
				}
			} else {
				if (wwwEnabled) {
                    specialKey.label = "www.";
                    specialKey.text = "www.";
                } else {
                    specialKey.label = ".com";
                    specialKey.text = ".com";
                }
                specialKey.popupResId = R.xml.popup_domains;
			}
            
            // force drawableBounds update
            if (specialKey.iconPreview != null) 
                setDrawableBounds(specialKey.iconPreview);
            specialKey.refresh();

            // enable domain icon
            domainKeyActive = topRowWanted;
        }
	}

	/** Adapts a popup key (a key that opens key_popup_layout) to the input mode. */
	protected final void updatePopupKey(AItypeKey popupKey, int attribute, int imeOptions) {
		updateEnterKey(null, popupKey, resources, attribute, imeOptions);
	}

	/**
	 * Used to update the state of voice setting, needed when reloading 
	 * preferences
	 */
	public final void setVoiceState(boolean enabled, boolean available, int attr) {
		micEnabled = enabled;
		micAvailable = available;
		applyTheme(attr);
	}

	public final boolean isMicEnabled() {
		return micEnabled;
	}

    /**
     * true locks shift. false does not clear shift: it leaves the unlocked on state with the
     * locked icon. setShifted(false) is what turns shift off.
     */
    public void setCapsLock(boolean shiftOn) {
		if (!alphabetLayout || shiftKey == null)
			return;
		if (shiftOn) {
			setShiftKeys(true, getShiftedIcon());
			shiftState = SH_LOCKED;
		} else {
            setShiftKeys(false, getShiftedIcon());
            shiftState = SH_ON;
        }
		
	}

	public final boolean isCapsLock() {
		return shiftState == SH_LOCKED;
	}

	/**
	 * Symbols and other non-alphabet layouts light their shift key whenever they are shifted;
	 * alphabet layouts only while caps lock is on, as setCapsLock does.
	 */
	public final boolean shouldHighlightShift() {
		return !alphabetLayout || isCapsLock();
	}

	/** Registers a sticky key; the shift keys among them follow the shift state. */
	public final void addStickyKey(AItypeKey key) {
		if (key.codes == null || key.codes[0] != Keyboard.KEYCODE_SHIFT)
			return;
		if (shiftKeys == null)
			shiftKeys = new ArrayList<AItypeKey>();
		shiftKeys.add(key);
		if (shiftKey == null)
			shiftKey = key;
	}

	private void setShiftKeys(boolean on, Drawable icon) {
		for (AItypeKey key : shiftKeys) {
			key.on = on;
			key.icon = icon;
		}
	}

	/** Clears shift and caps lock and sets the extended text mode. */
	public void resetShiftState(boolean extendedTextMode) {
		setShifted(false);
		setExtendedTextMode(extendedTextMode);
	}

	public void setExtendedTextMode(boolean extendedTextMode) {
		this.extendedTextMode = extendedTextMode;
	}

	public final boolean isExtended() {
		return extendedTextMode;
	}

    @Override
    public boolean setShifted(boolean shiftState) {
        boolean shiftChanged = false;
        if (alphabetLayout && shiftKey != null) {
            // false clears shift from any state, including locked. true only moves off to on, so
            // an on or locked state is left as it is. The result tells whether the state changed.
            if (!shiftState) {
                shiftChanged = this.shiftState != SH_OFF;
                this.shiftState = SH_OFF;
                setShiftKeys(false, getShiftIcon());
            } else if (this.shiftState == SH_OFF) {
                shiftChanged = true;
                this.shiftState = SH_ON;
                for (AItypeKey key : shiftKeys)
                    key.icon = getShiftedIcon();
            }
        } else {
            // Other layouts keep the base class state, which isShifted() reads for them.
            shiftChanged = super.setShifted(shiftState);
        }
            return shiftChanged;
    }
	
	public void setNeedsRelayout(final boolean needsRelayout) {
		this.needsRelayout = needsRelayout;
	}
	
	@Override
	public boolean isShifted() {
	    // Without a shift key, or outside alphabet layouts, the base class state is used.
	    if (alphabetLayout && shiftKey != null) {
	        return shiftState != SH_OFF;
	    }
		return super.isShifted();
	}

	public final void refreshSpecialKeys(int attr) {
	    applyTheme(attr);
	}

	/**
	 * Set the bounds of the drawable to its intrinsic bounds.
	 * 
	 * @param previewIcon the icon to be set to bounds
	 */
	protected static void setDrawableBounds(Drawable previewIcon) {
		previewIcon.setBounds(0, 0, previewIcon.getIntrinsicWidth(), previewIcon.getIntrinsicHeight());
	}

	protected void applyTheme(int attr) {
		updateModeKey(alphaKey);
		updateOptionKey(punctuationKey, attr);
	}

	protected final void updateModeKey(final AItypeKey alphaKey) {
		if (alphaKey == null || !alphabetLayout)
			return;
		// When voice is available but not enabled, the alpha key's icon is rebuilt as a bitmap of
		// the key's size. The current icon is centred inside it, allowing for padding, and the
		// 123-mic drawable is drawn over the full bounds. For example, a 120x150 key, a 48x48 icon
		// and no padding give offsets of 36 and 51.
		if (micAvailable && !micEnabled) {
			final Resources res = this.resources;
			float icoX = alphaKey.keyWidth;
			float icoY = alphaKey.keyHeight;
			Drawable keyIcon = alphaKey.icon;
			Drawable previewIcon = KeyboardIcons.getMic123Icon();
			Bitmap bm;
			if (keyIcon != null &&
					previewIcon != null) {
				Rect padding = new Rect(0, 0, 0, 0);
				previewIcon.getPadding(padding);
				bm = Bitmap.createBitmap( (int)icoX, (int)icoY, Bitmap.Config.ARGB_8888);
				Canvas previewCanvas = new Canvas(bm);
				previewCanvas.drawColor(res.getColor(R.color.latinkeyboard_transparent), PorterDuff.Mode.CLEAR);
				// translate the smaller one to the center
				final float canvasTranslateX = (icoX + padding.left - padding.right - keyIcon.getIntrinsicWidth()) / 2;
				final float canvasTranslateY = (icoY + padding.top - padding.bottom - keyIcon.getIntrinsicHeight()) / 2;
				setDrawableBounds(keyIcon);
				previewCanvas.translate(canvasTranslateX, canvasTranslateY);
				keyIcon.draw(previewCanvas);
				previewCanvas.translate(-canvasTranslateX, -canvasTranslateY);
				previewIcon.setBounds(0, 0, (int)icoX, (int)icoY);	
				previewIcon.draw(previewCanvas);				
			} else {
				bm = null;
			}
			// Without an icon to draw over, the key keeps its own icon and label.
			alphaKey.icon = bm == null ? keyIcon : new BitmapDrawable(res, bm);
			alphaKey.iconPreview = KeyboardIcons.getMic123PreviewIcon();
			setDrawableBounds(alphaKey.iconPreview);
			alphaKey.label = bm == null ? alphaLabel : null;
		} else {
			alphaKey.iconPreview = null;
			alphaKey.label = alphaLabel;
		}
	}


	/**
	 * Adapts the punctuation key to the input mode, turning it into a mic key
	 * when voice input is available and enabled.
	 *  
	 * @param commaKey the key to adapt
	 * @param attribute the input mode
	 */
	protected final void updateOptionKey(AItypeKey commaKey, int attribute) {
		if (commaKey == null)
			return;
		// On alphabet layouts the attribute checks come before the voice check, so attributes 4
		// and 5 never turn this key into a mic key.
		if (alphabetLayout) {
			if (attribute == KeyboardHost.MODE_URL) {
				setPunctuationKey(commaKey, "/", R.xml.popup_slash);
			} else if (attribute == KeyboardHost.MODE_EMAIL) {
				setPunctuationKey(commaKey, "@", R.xml.popup_at);
			} else if (micAvailable && micEnabled) {
				setMicKey(commaKey);
			} else {
				setPunctuationKey(commaKey, ",", R.xml.popup_comma);
			}
		// any other keyboard layouts here
		} else {
			if (micAvailable && micEnabled) {
                setMicKey(commaKey);
            } else {
                setPunctuationKey(commaKey, ",", R.xml.popup_comma);
            }
		}
	}

    private static void setMicKey(AItypeKey commaKey) {
        commaKey.label = null;
        commaKey.codes = new int[] { -102 };
        commaKey.popupResId = R.xml.popup_mic;
        commaKey.icon = KeyboardIcons.getVoiceIcon();
        commaKey.iconPreview = KeyboardIcons.getVoicePreviewIcon();
        setDrawableBounds(commaKey.iconPreview);
    }

	private void setPunctuationKey(AItypeKey commaKey, String label, int popupResId) {
		commaKey.label = label;
		// The key code is always the first character of the label.
		commaKey.codes = new int[] { label.charAt(0) };
		commaKey.popupResId = popupResId;
		commaKey.icon = null;
		commaKey.iconPreview = null;
		refreshPunctuationHint(commaKey);
	}
	
	public boolean isOptionKey(AItypeKey key) {
	    return key == punctuationKey;
	}
	
	
	
	public static boolean isPopupPunctuationKey(AItypeKey key) {
		return key.popupResId == R.xml.popup_punctuation || key.popupResId == R.xml.popup_smileys || key.popupResId == R.xml.popup_punctuation_tablet;
	}


	
    public final Locale locale;
    protected int layoutMode;

    public boolean hasLocale() {
        return locale != null;
    }

    protected void updatePreview(final AItypeKey key, final int spaceDelta) {
        Drawable backgroundDrawable = KeyboardIcons.getSpacebarPreviewIcon();
        // The preview drawable is created once, sized from the first key it is shown for, and
        // reused afterwards. Outside alphabet and symbol layouts it is at least 40% of the
        // keyboard width, for example 432 px for a 1080 px keyboard.
        if (keyPreviewDrawable == null) {
            // key width not yet determined
            float previewWidth;
        	if (alphabetLayout || symbolsLayout) {
            	previewWidth = key.keyWidth;
            } else {
                previewWidth = Math.max(key.keyWidth, getMinWidth() * 0.4f);
            }
            int previewHeight = backgroundDrawable.getIntrinsicHeight();
            keyPreviewDrawable = new KeyPreviewDrawable(
                    backgroundDrawable, previewWidth, previewHeight, languageTextSize);
            keyPreviewDrawable.setSubtype(languageSet);
            keyPreviewDrawable.setTextColor(getLanguageIndicatorColor());
            keyPreviewDrawable.setBounds(0, 0, (int)previewWidth, previewHeight);
            key.iconPreview = keyPreviewDrawable;
        }
			keyPreviewDrawable.setOffset(spaceDelta);
        // A delta of plus or minus Integer.MAX_VALUE is the reset marker sent by
        // resetSwipe(). It shows the bare background instead of the language preview.
        if (Math.abs(spaceDelta) == Integer.MAX_VALUE)
            key.iconPreview = backgroundDrawable;
        else
            key.iconPreview = keyPreviewDrawable;
        key.iconPreview.invalidateSelf();
    }

    public int swipeDirection() {
		// A swipe counts only with at least two locales and a drag of at least half the space
		// key's width, for example 200 px on a 400 px space bar. The result is 1 or -1 by drag
		// direction, otherwise 0.
		if (spaceKey == null || languageSet == null || languageSet.getLanguageCount() < 2 || Math.abs(spaceDragDelta) < spaceKey.keyWidth * 0.5f)
			return 0;
		else
			return spaceDragDelta > 0 ? 1 : -1;
    }
    /** Sets the input languages and updates the punctuation popup and the special keys. */
    public void setSubtype(KeyboardSubtype languages, boolean inputViewActive, int attribute) {
        this.languageSet = languages;
        Locale newLocale = null;


        if (this.languageSet.getLanguageCount() > 0) {
            newLocale = this.languageSet.getLocale();
        }
        if (punctuationHintKey != null) {
            // Locales whose string starts with "ar" get the Arabic punctuation popup. languageSet
            // must not be null.
            if (newLocale != null && newLocale.toString() != null && newLocale.toString().startsWith("ar")) {
                punctuationHintKey.popupResId = R.xml.popup_punctuation_ar;
            } else {
                punctuationHintKey.popupResId = R.xml.popup_punctuation;
            }
        }
		if (newLocale != null && this.languageSet.getLanguageCount() == 1) {
		    this.languageSet.getLanguages()[0].getLanguage();
		    newLocale.getLanguage();
		}
		applyTheme(attribute);
	}

	public final void resetSwipe() {
		spaceDragging = false;
		spaceDragDelta = 0;
		correctedCode = 0;
		lastTouchX = 0;
		lastTouchY = 0;
     	// Starts at the maximum, so the first weighted key in range can become the correction.
     	correctedDistance = Integer.MAX_VALUE;
		if (spaceKey != null)
			updatePreview(spaceKey, Integer.MAX_VALUE);		
	}
	public final boolean isInsideKey(AItypeKey key, int x, int y) {
		if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == Keyboard.KEYCODE_DELETE) {
			// Move the touch point up and towards the inner side of the shift and delete keys.
			y = (int) (y - key.keyHeight / 10.0f);
			if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
				x = (int) (x + key.keyWidth / 6.0f);
			}
			if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                x = (int) (x - key.keyWidth / 6.0f);
            }
		} else if (key.codes[0] == ' ') {
		    y = y + spacebarVerticalCorrection;
			
			// Space dragging is only tracked with more than one input language. Once a drag has
			// started, every later move reports the drag distance and returns true, so the space
			// key keeps the touch.
			if (languageSet != null && languageSet.getLanguageCount() > 1) {
				if (spaceDragging) {
					final int dragDistance = x - pressStartX;
					final int delta = Math.abs(dragDistance - spaceDragDelta);
					if (delta > 0)
						updatePreview(key, dragDistance);
					spaceDragDelta = dragDistance;
					return true;
				}
				final boolean startsDrag = key.containsPoint(x, y);
				if (startsDrag) {
					// resetSwipe() resets the preview of the dragged space key, which may come from
					// another layout than this keyboard's own.
					spaceKey = key;
					spaceDragging = true;
					pressedKeyIndex = getKeys().indexOf(key);
					pressStartX = x;
					updatePreview(key, 0);
				}
				return startsDrag;
			}
		} else if (letterWeights != null) {
			// The corrected code belongs to one touch point. Any move forgets it, so the next call
			// computes a fresh choice, while repeated calls for other keys at the same point reuse
			// it.
			if (lastTouchX != x || lastTouchY != y) {
				correctedCode = 0;
                correctedDistance = Integer.MAX_VALUE;
			}
			final int[] weights = letterWeights;
			if (this.correctedCode > 0) {
				if (ClientConfig.isDebugEnabled() && correctedCode == key.codes[0] && !key.containsPoint(x, y))
					Log.d("A.I.type", "CORRECTED !!!!!!");
					
				return this.correctedCode == key.codes[0];
			}
			final boolean containedInPrimary = key.containsPoint(x, y);
			final int[] nearestKeyIndices = getNearestKeys(x, y);
			final List<Key> keys = getKeys();
			// Weighted correction. If the touch is inside a weighted key, the result latches on
			// that key. It switches only to a weighted neighbour that is horizontally closer than
			// 0.7 of its own width and weighs more than three times as much. For example, a 100 px
			// wide neighbour must be within 70 px and outweigh the key by more than 3x.
			if (containedInPrimary && hasWeight(key.codes[0], weights)) {
				// latch on immediately
				this.correctedCode = key.codes[0];
				this.lastTouchX = x;
				this.lastTouchY = y;
				// switch to a close neighbour that weighs much more
				for (int i = 0; i < nearestKeyIndices.length; i++) {
					final AItypeKey keyInRange = (AItypeKey) keys.get(nearestKeyIndices[i]);
					if (keyInRange != key && hasWeight(keyInRange.codes[0], weights)) {
						final int dist = distanceToKey(keyInRange, x, y);
						if (dist < (int) (keyInRange.keyWidth * 0.7f)) {
							if (weights[keyInRange.codes[0]] > weights[correctedCode] * 3) {
								correctedCode = keyInRange.codes[0];
								correctedDistance = dist;
								if (ClientConfig.isDebugEnabled()) Log.d("A.I.type", "CORRECTED ALTHOUGH PREFERRED !!!!!!");
								break;
							}
						}
					}
				}
				return this.correctedCode == key.codes[0];
			}
			// The touch is not inside a weighted key, so the closest weighted key within 0.85 of
			// its width wins, for example within 85 px for a 100 px key. correctedDistance only
			// shrinks, so later candidates must be strictly closer.
			for (int i = 0; i < nearestKeyIndices.length; i++) {
				final AItypeKey keyInRange = (AItypeKey) keys.get(nearestKeyIndices[i]);
				if (hasWeight(keyInRange.codes[0],weights)) {
					final int dist = distanceToKey(keyInRange, x, y);
					if (dist < (int) (keyInRange.keyWidth * 0.85f) && dist < correctedDistance) {
						correctedCode = keyInRange.codes[0];
						this.lastTouchX = x;
						this.lastTouchY = y;
						correctedDistance = dist;
					}
				}
			}
			// With no weighted key in range, the plain hit test decides.
			if (this.correctedCode != 0) {
				return this.correctedCode == key.codes[0];
			}
			else {
				return containedInPrimary;
			}
		}
		if (spaceDragging)
			return false;
		return key.containsPoint(x, y);
	}

	/**
	 * Codes outside the weight table, including negative function-key codes, count as unweighted
	 * instead of indexing out of bounds.
	 */
	private static boolean hasWeight(int i, final int[] weightsArray) {
		return i >= weightsArray.length || i < 0 ? false: weightsArray[i]>0;
	}

	/**
	 * Only horizontal distance to the key centre is measured, and only when y lies strictly inside
	 * the key's vertical span. Otherwise Integer.MAX_VALUE is returned, which no threshold check
	 * accepts.
	 */
	private static int distanceToKey(AItypeKey keyInRange, int x, int y) {
		return y > keyInRange.y && y < keyInRange.y + keyInRange.keyHeight
				? (int) Math.abs(keyInRange.x + keyInRange.keyWidth / 2 - x) 
				: Integer.MAX_VALUE;
	}
	
	  /**
     * Returns the indices of the keys near the given point, looked up in a cached 10x5 grid.
     */
    @Override
	public int[] getNearestKeys(int x, int y) {
    	// While the space bar is being dragged, only the pressed space key is reported. This stops
    	// the drag from being handed to a neighbouring key.
    	if (spaceDragging)
    		return new int[] {pressedKeyIndex};
        // Avoid dead pixels at edges of the keyboard
        int adjustedX = Math.max(0, Math.min(x, getMinWidth() - 1));
        int adjustedY = Math.max(0, Math.min(y, getHeight() - 1));
        if (nearestKeyCache == null) {
            // The grid is built lazily and kept until invalidateKeyCache() clears it. Cell size
            // rounds up so that ten columns and five rows always cover the keyboard. For example,
            // a width of 1080 and a height of 250 give cells of 108 by 50. A key is listed for a
            // cell when any of the cell's four corners is within the proximity threshold, and only
            // keys that have codes and are visible count.
            cellWidth = (getMinWidth() + 10 - 1) / 10;
            cellHeight = (getHeight() + 5 - 1) / 5;
            nearestKeyCache = new int[50 /* hardcoded 10 by 5 cells */][];
            final int indices[] = new int[getKeys().size()];
            for (int cellX = 0; cellX < 10 * cellWidth; cellX += cellWidth)
                for (int cellY = 0; cellY < 5 * cellHeight; cellY += cellHeight) {
                    int cnt = 0;
                    for (int i = 0; i < getKeys().size(); i++) {
                        final AItypeKey key = (AItypeKey) getKeys().get(i);
                        if (key.codes != null && key.isVisible && 
                        		(key.squaredDistanceFrom(cellX, cellY) < proximityThresholdSq ||
                        				key.squaredDistanceFrom(cellX + cellWidth - 1, cellY) < proximityThresholdSq ||
                        				key.squaredDistanceFrom(cellX + cellWidth - 1, cellY + cellHeight - 1) < proximityThresholdSq ||
                        				key.squaredDistanceFrom(cellX, cellY + cellHeight - 1) < proximityThresholdSq))
                            indices[cnt++] = i;
                    }
                    final int cell[] = new int[cnt];
                    System.arraycopy(indices, 0, cell, 0, cnt);
                    nearestKeyCache[cellY / cellHeight * 10 + cellX / cellWidth] = cell;
                }
        }
        if (adjustedX >= 0 && adjustedX < getMinWidth()
                && adjustedY >= 0 && adjustedY < getHeight()) {
            // Row-major index into the 10x5 grid. For example, x=500 and y=120 with 108x50 cells
            // give 2*10+4 = 24. Clamping x and y above keeps the index below 50.
            int cellIndex = (adjustedY / cellHeight) * 10 + (adjustedX / cellWidth);
            if (cellIndex < 50) {
                return nearestKeyCache[cellIndex];
            }
        }
        return new int[0];
	}
	
    protected final Drawable getShiftIcon() {
        if (alphabetLayout) {
            if (capsLocked) {
                return KeyboardIcons.getIphoneShiftOffIcon();
            } else {
                return KeyboardIcons.getShiftIcon();
            }
        } 
        return null;
    }
    
    
    protected final Drawable getShiftedIcon() {
        if (alphabetLayout) {
            if (capsLocked) {
                return KeyboardIcons.getIphoneShiftLockedIcon();
            } else {
                return KeyboardIcons.getShiftLockedIcon();
            }
        } 
        return null;
    }
    
    public void setCapsLocked(boolean locked) {
        this.capsLocked = locked;
    }

	/**
	 * Returns a new keyboard row.
	 */
	public final TabletKeyRow newRow() {
		// The row takes the current vertical gap and key width, so rows made after a gap change
		// pick up the new gap.
		Keyboard.Row row = new Keyboard.Row(this);
		row.verticalGap = super.getVerticalGap();
		row.defaultWidth = super.getKeyWidth();
		return new TabletKeyRow(row);
	}
	
	protected void setModeChangeLabel(String string) {
		this.alphaLabel = string;
		if (alphaKey != null) {
		    alphaKey.label = alphaLabel;
		}
	}
	
	@Override
	public void setKeyHeight(int val) {
		super.setKeyHeight(val);
		this.keyHeight = val;
	}

    public final void setKeyHeightPrecise(float val) {
        // The base class stores a truncated int, while keyHeight keeps the fractional value that
        // getKeyHeight() and scaleKeys() use.
        super.setKeyHeight((int) val);
        this.keyHeight = val;
    }
    
    @Override
    public int getKeyHeight() {
    	// The precise height wins. Otherwise the device default applies if positive, otherwise the
    	// base class height.
    	return (int) (keyHeight > 0 ? 
    			keyHeight : (GraphicKeyboardUtils.getKeyboardHeight(appContext) > 0 ? GraphicKeyboardUtils.getKeyboardHeight(appContext) : super.getKeyHeight()));
    }
    
    @Override
    public int getKeyWidth() {
    	// The base width is scaled by keyWidthPercent/100. For example, 150 gives 1.5 times the
    	// width.
    	return (int) (super.getKeyWidth() * getWidthFactor());
    }
    
	@Override
	public List<Keyboard.Key> getKeys() {
		// Once initLayout() has built keyList, it replaces the base class key list everywhere,
		// including in the nearest-key grid and in index lookups.
		if (keyList != null)
		    return keyList;
		return super.getKeys();
	}
	
    public final boolean isEnterKey(AItypeKey key) {
        return key == enterKey;
    }

    /**
	 * Returns the total height of the keyboard
	 *
	 * @return the total height of the keyboard
	 */
	@Override
	public int getHeight() {
	    // This is zero until a layout pass has run setDimensions().
	    return keyboardHeight;
	}


    protected final void setLayoutId(int layout) {
        this.layoutId = layout;
        alphabetLayout = layout == R.xml.kbd_qwerty || layout == R.xml.kbd_azerty ||
                layout == R.xml.kbd_colemak || layout == R.xml.kbd_dvorak || 
                layout == R.xml.hangul || layout == R.xml.hangul_shifted;
        symbolsLayout = layout == R.xml.kbd_symbols || layout == R.xml.kbd_symbols_numpad 
                || layout == R.xml.tablet_kbd_symbols_normal || layout == R.xml.tablet_kbd_symbols_shifted
                || layout == R.xml.kbd_symbols_shift;
        phoneLayout = layout == R.xml.kbd_phone || layout == R.xml.kbd_phone_numpad || layout == R.xml.kbd_phone_symbols;
        utilsLayout = layout == R.xml.kbd_utils;
    }

    public void applyScale(double scale, int keyHeight, int layoutMode) {
        scaleKeys(getKeys(), layoutMode, keyHeight, scale);
	}

	public boolean onKeyHeightChanged(int keyHeight) {
		return resizeKeys(keyHeight, keyList);
	}
	
    /**
     * This lays out heights and y positions only. x and rowWidth are kept from the last
     * scaleKeys() pass. A half-height key and the key after it each take half of keyHeight and
     * are stacked in one slot. A row's height is added when its endOfRow key is reached.
     */
    protected final boolean resizeKeys(int keyHeight, final List<Keyboard.Key> keys) {
		setKeyHeight(Math.max(keyHeight, 5));
		int y = 1;
		boolean skewPrevious = false;
		int lastY = 0;
		int maxKeyHeight = 0;
		for (Key key : keys) {
		    AItypeKey latinKey = (AItypeKey) key;
			latinKey.pressed = false;
			if (latinKey.isVisible) {
				float h = latinKey.heightFactor;
				// half-height keys, and a key following one, take half of the key height
				float factor = 0.5f;
				if (latinKey.overlay) {
					skewPrevious = true;
				} else {
					if (!skewPrevious) {
						factor = h;
					}
					skewPrevious = false;
				}
				latinKey.keyHeight = keyHeight * factor;
				if (lastY > 0) {
					latinKey.y = lastY;
				} else {
					latinKey.y = y;
				}
				if (skewPrevious) {
					lastY = (int) (y + latinKey.keyHeight);
				} else {
					lastY = 0;
				}
				if (latinKey.keyHeight > maxKeyHeight) {
					maxKeyHeight = (int) latinKey.keyHeight;
				}
				if (latinKey.isRightEdge()) {
					y += getVerticalGap() + maxKeyHeight;
					maxKeyHeight = 0;
				}
				latinKey.refresh();
			}
		}

		// When no row closed, y is still 1 and the height falls back to one key height.
		setDimensions(rowWidth, y <= 1 ? getKeyHeight() : y);
		return true;
	}

	/** get minimum width of keyboard in pixels */
    @Override
	public int getMinWidth() {
		return (int) rowWidth;
	}
    
    /** Returns the scale factor of the key width. */
    public final double getWidthFactor() {
    	return this.keyWidthPercent / 100;
    }
    
    public KeyboardState updateShiftLockState(boolean topRowShown, KeyboardState defaultID) {
	      shiftLocked = topRowShown;
	      // The top row is rebuilt only when no mode is set yet, when no mode is requested, or
	      // when the requested row differs from the current one. Otherwise only its visibility
	      // changes.
	      if (shiftLocked && (cachedState == null || defaultID == null || defaultID.resourceId != cachedState.resourceId)) {
         	setTopRowMode(defaultID);
         }
         if (topRowHintKeys != null)
             for (AItypeKey key : topRowHintKeys) {
                 key.isVisible = topRowShown;
             }
          registerKeys(keyList);
          arrangeKeys(keyList, 0x77, getKeyHeight());
          return cachedState;
      }


    public final KeyboardState cycleTopRowMode() {
        KeyboardState currentId = KeyboardState.TOP_ROW_MODE_NUMBERS;
        // Cycles numbers, arrows, symbols, then back to numbers. An unset mode starts at numbers.
        if (this.cachedState == KeyboardState.TOP_ROW_MODE_NUMBERS) {
            currentId = KeyboardState.TOP_ROW_MODE_ARROWS;
        } else if (this.cachedState == KeyboardState.TOP_ROW_MODE_ARROWS) {
            currentId = KeyboardState.TOP_ROW_MODE_SYMBOLS;
        } else if (this.cachedState == KeyboardState.TOP_ROW_MODE_SYMBOLS) {
            currentId = KeyboardState.TOP_ROW_MODE_NUMBERS;
        }
        setTopRowMode(currentId);
        onKeyHeightChanged(getKeyHeight());
        registerKeys(keyList);
        return cachedState;
    }


    private void setTopRowMode(KeyboardState defaultID) {
        // With no requested mode, alphabet and utility layouts default to numbers and all other
        // layouts to arrows.
        if (defaultID == null) {
            if (!this.utilsLayout && !this.alphabetLayout) {
                defaultID = KeyboardState.TOP_ROW_MODE_ARROWS;
            } else {
                defaultID = KeyboardState.TOP_ROW_MODE_NUMBERS;
            }
        }
        if (topRowHintKeys != null) {
            for (AItypeKey anchorKey: topRowHintKeys) {
                // The previous top row is removed from keyList before the new one is added.
                // specialKey is dropped if it was one of those keys.
                getKeys().remove(anchorKey);
                if (this.specialKey != null && this.specialKey.equals(anchorKey)) {
                    this.specialKey = null;
                }
            }
        }
        topRowHintKeys = new LinkedList<AItypeKey>();
        this.cachedState = defaultID;
        // A throwaway keyboard parses the row resource. Its keys are copied into this keyboard
        // with the preference height factor.
        List<Key> rawKeys = new BaseKeyboard(appContext, this.cachedState.resourceId, null, false).getKeys();
        if (rawKeys != null) {
            // reverse keyset so that adding each key at the beginning of keyList keeps their order
            Collections.reverse(rawKeys);
            double scale = SettingsPrefs.getTopRowHeight();
            for (Key key : rawKeys) {
                AItypeKey newKey = new AItypeKey((AItypeKey) key, this);
                newKey.heightFactor = (float) scale;
                newKey.isVisible = true;
                keyList.addFirst(newKey);
                topRowHintKeys.add(newKey);
            }
        }
    }
    
    protected final void registerKeys(final List<Key> keys) {
    	if (topRowHintKeys == null) {
    		return;
    	}
    	// Single-character labels of visible top row keys are collected. Those characters are then
    	// removed from the popups of the other keys, since the top row already offers them.
    	switcherChars.clear();
    	for (AItypeKey topKey : topRowHintKeys) {
    		if (topKey.isVisible) {
	        	if (topKey.label != null && topKey.label.length() == 1) {
	        		switcherChars.add((topKey.label.charAt(0)));
	        	}
	        	topKey.on = false;
    		}
		}
	    for (Key key : keys) {
	    	AItypeKey latinKey = (AItypeKey) key;
	    	// Function and modifier keys keep their popups untouched.
	    	if (latinKey.functionCode != 0 || latinKey.modifier) {
	    	    continue;
	    	}
            // first look for instances of labels above
            latinKey.popupCharacters = latinKey.popupText;
            latinKey.hintText = latinKey.displayLabel;
            boolean hitSplit = false;

            if (shiftLocked && latinKey.popupCharacters != null && latinKey.popupCharacters.length() > 0) {
                if (latinKey.popupCharacters.length() > 0) {
                    String remaining;
                    remaining = "";
                    for (int i = 0; i < latinKey.popupCharacters.length(); i++) {
                        Character ch = latinKey.popupCharacters.charAt(i);
                        if (!switcherChars.contains(ch)) {
                            remaining = remaining + ch;
                        } else {
                            // Character is already shown in the top row.
                            // Replace hint key label.
                            if (ch.toString().equals(latinKey.hintText)) {
                                hitSplit = true;
                            }
                        }
                    }
                    // When the hint character was removed, the hint moves to the first remaining
                    // character. This is skipped when the last remaining character is a digit.
                    // With nothing left, the hint is cleared. For example, with "1" in the top
                    // row, popup "1!q" with hint "1" becomes "!q" with hint "!".
                    if (hitSplit) {
                        if (remaining.length() > 0) {
                            if (!Character.isDigit(remaining.charAt(remaining.length() - 1))) {
                                latinKey.hintText = String.valueOf(remaining.charAt(0));
                            }
                        } else
                            latinKey.hintText = null;
                    }
                    latinKey.popupCharacters = remaining;
                }
            } else if (!shiftLocked) {
                latinKey.popupCharacters = latinKey.popupText;
                latinKey.hintText = latinKey.displayLabel;
            }
            // make sure the hint label is one of the popup characters
            if (latinKey.hintText != null && latinKey.popupCharacters != null) {
                boolean foundChar = false;
                for (int i = 0; i < latinKey.popupCharacters.length(); i++) {
                    if (latinKey.hintText.charAt(0) == latinKey.popupCharacters.charAt(i)) {
                        foundChar = true;
                        break;
                    }
                }
                if (!foundChar) {
                    if (latinKey.popupCharacters != null && latinKey.popupCharacters.length() > 0) {
                        latinKey.hintText = String.valueOf(latinKey.popupCharacters.charAt(0));
                    }
                }
            }
	    }
	}


    public final void setTopRowScale(double scale) {
    	if (topRowHintKeys == null || keyList == null)
    		return;
    	
    	for (AItypeKey key : topRowHintKeys) {
    		key.heightFactor = (float) scale;
    	}
		onKeyHeightChanged(getKeyHeight());
    	
	}

    public final void setVerticalGapAndLayout(int gapInPixel, boolean doLayout) {
        super.setVerticalGap(gapInPixel);
        if (doLayout) {
            arrangeKeys(getKeys(), layoutMode, getKeyHeight());
        }
    }

    @Override
    public int getVerticalGap() {
        return super.getVerticalGap();
    }

	public final List<AItypeKey> getLiveKeys() {
		List<Key> keys = getKeys();
		List<AItypeKey> sKeys = new ArrayList<AItypeKey>();
		for (Key key : keys) {
			AItypeKey lKey = (AItypeKey) key;
			if (lKey.keyCode == ' ') {
				sKeys.add(lKey);
			}
		}
		return sKeys;
	}
	
	public final double getBaseKeyWidth() {
		return super.getKeyWidth();
	}


	public final void setLanguageTextSize(int languageTextSize) {
		this.languageTextSize = languageTextSize;
	}

	public float getKeyboardOffset() {
		return 0;
	}
	
	public boolean isSlideEnabled() {
		return false;
	}


    public final boolean setWwwMode(boolean doWww, int attribute, int imeOptions) {
        wwwEnabled = doWww;
        if (domainKeyActive) {
            updateEnterKeys(resources, attribute, imeOptions);
            return true;
        }
        return false;
    }
    
    public void updateEnterKeys(Resources resources, int attribute, int imeOptions) {
        updateEnterKey(enterKey, secondaryKey, resources, attribute, imeOptions);
    }

    
    
    public List<AItypeKey> getPopupKeys() {
        // Returns a new one-element list on each call, or null when there is no secondary key.
        return secondaryKey == null ? null : new ArrayList<AItypeKey>() {
            private static final long serialVersionUID = -399001482000184668L;
            {add(secondaryKey);}
        };        
    }

    /** The keys of each row by row number. Row 0 is left free for the number row put on top. */
    public final SparseArray<TabletKeyRow> getRows() {
        SparseArray<TabletKeyRow> rows = new SparseArray<TabletKeyRow>();
        for (Key key : keyList) {
            AItypeKey aKey = (AItypeKey) key;
            TabletKeyRow keyRow = rows.get(aKey.rowIndex + 1);
            if (keyRow == null) {
                keyRow = newRow();
                rows.put(aKey.rowIndex + 1, keyRow);
            }
            keyRow.addKey(aKey);
        }
        return rows;
    }

    /** Lays the current keys out again at the current key height, keeping their x positions. */
    public final void refreshLayout() {
        resizeKeys(getKeyHeight(), getKeys());
    }

    /** Resizes the keys to a new key height, as the keyboard height setting changes. */
    public final void setKeyboardHeight(int keyHeight) {
        onKeyHeightChanged(keyHeight);
    }

    public final void setRowHeight(int rowHeight) {
        setKeyHeight(rowHeight);
    }

    /** The keyboard's whole scale: the key widths were multiplied by each scale in turn. */
    public final double getScale() {
        return getWidthFactor();
    }

    public final float getSpaceSwipeDistance() {
        return spaceDragDelta;
    }

    public final KeyboardSubtype getSubtype() {
        return languageSet;
    }

    public final Locale getLocale() {
        return locale;
    }

    /** The width of the screen the keyboard spans. */
    public final int getKeyboardWidth() {
        return screenWidth;
    }

    /** The default key width as a fraction of the keyboard width. */
    public final float getKeyWidthFactor() {
        return (float) (getBaseKeyWidth() / getKeyboardWidth());
    }

    public final float getTotalWidth() {
        return rowWidth;
    }

    public final boolean isSymbolsLayout() {
        return symbolsLayout;
    }

    public final void setSymbolsLayout(boolean symbolsLayout) {
        this.symbolsLayout = symbolsLayout;
    }

    public final boolean isNumericLayout() {
        return numericLayout;
    }

    /** Layouts from another package, such as emoji keyboards, label their shift key to go back. */
    public final boolean isAlternateLayout() {
        return popupLayout;
    }

    /** Korean is typed on the hangul layouts, whose keys send the qwerty letters. */
    public final boolean isKoreanQwerty() {
        return layoutId == R.xml.hangul || layoutId == R.xml.hangul_shifted;
    }

    public final boolean isAutoCapsEnabled() {
        return alphabetLayout;
    }

    /** Only alphabet layouts change their labels with shift. */
    public final boolean hasFixedLabels() {
        return !alphabetLayout;
    }

    public final boolean usesShiftedPopupLabels() {
        return popupEnabled;
    }

    /** Keyboards from another package show no hints. */
    public final boolean hidesHints() {
        return popupLayout;
    }

    public final boolean hasHintLetter(AItypeKey key) {
        return !TextUtils.isEmpty(key.hintText);
    }

    public final boolean hasPopupLetter(AItypeKey key) {
        return !TextUtils.isEmpty(key.popupCharacters);
    }

    public static boolean isBigIconKey(AItypeKey key) {
        return key.resizeIcon;
    }

    public final void addModifierKey(AItypeKey key) {
        getModifierKeys().add(key);
    }

    /** Sets the on state of the key at the given index. */
    public final void setKeyFlag(int keyIndex, boolean on) {
        ((AItypeKey) getKeys().get(keyIndex)).on = on;
    }

    /** The colour of the language name on the space bar and its preview. */
    public final void setLanguageIndicatorColor(int color) {
        languageIndicatorColor = color;
    }

    public final int getLanguageIndicatorColor() {
        return languageIndicatorColor;
    }

    public final int getLabelStyle() {
        return labelStyle;
    }

    public final void setLabelStyle(int labelStyle) {
        this.labelStyle = labelStyle;
    }

    public boolean isFloatingKeyboard() {
        return false;
    }

    public boolean isSplitMode() {
        return false;
    }

    public float getSplitWidth() {
        return 0;
    }

    /** Keys placed side by side by fitRow: the keys of one group id after the key before them. */
    private static final class KeyGroup {
        final List<AItypeKey> keys = new ArrayList<AItypeKey>();
        int count;
        final int startX;

        KeyGroup(AItypeKey anchorKey) {
            startX = anchorKey.x;
        }
    }
}
