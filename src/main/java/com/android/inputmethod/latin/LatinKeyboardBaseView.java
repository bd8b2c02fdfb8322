/*
 * Renders a soft keyboard into an off-screen ARGB bitmap and turns touch events into key presses
 * through one KeyHandler per pointer id. The constructor keeps a TypedArray that applyStyle reads
 * once and then recycles. applyStyle also creates keyboardDrawer, so it has to run before
 * setKeyboard. setKeyboard lays out the keys and hands them to every handler. invalidateKey and
 * invalidateAll grow dirtyRect and set bufferDirty, and the next onDraw repaints that area via
 * createBuffer. A long press can open a nested mini keyboard in a popup, and onTouchEvent forwards
 * the active pointer's events to it, shifted by miniOffsetX and miniOffsetY.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import com.solrefen.android.AttrIds;
import com.solrefen.android.BoolRes;
import com.solrefen.android.ColorRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ImageSize;
import com.solrefen.android.IntegerRes;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StyleIds;
import com.solrefen.android.StyleableIds;
import com.solrefen.android.XmlIds;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.keyboard.listener.KeyboardActionListener;
import com.solrefen.android.settings.preferences2.CapsMode;
import com.solrefen.android.settings.preferences2.HintsVisibility;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.TypefaceProvider;
import com.solrefen.android.ui.KeyboardViews;
import com.solrefen.api.AItypeSdk;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.CandidatePopup;
import com.solrefen.tablet.KeyboardConfig;
import com.solrefen.tablet.TabletKeyboard;

/**
 * A view that renders a keyboard and detects key presses. The keys are drawn
 * into an off-screen buffer which is then copied to the screen.
 */
@SuppressWarnings({ "unused", "deprecation", "unchecked" })
public class LatinKeyboardBaseView extends FrameLayout implements KeyboardViewInterface
{

	// used when the font scale is not set in the style
	private float fontScale = 1.0f;

	// True below API level 8, where setKeyboard uses the three-argument GestureDetector
	// constructor instead of the four-argument one.
	private static final boolean isLegacySdk = Build.VERSION.SDK_INT < 8;

	// Drawable state set on the preview background in showKey for keys whose popupResId is
	// nonzero; other keys get EMPTY_STATE_SET.
	static final int[] LONG_PRESSABLE_STATE_SET = { android.R.attr.state_long_pressable };

	// Set in applyStyle from an integer resource the style refers to; it stays 0 when the
	// attribute holds no resource id.
	private int repeatCount = 0;

	// Non-null only while a mini keyboard is open: showPopup sets it and dismissMiniKeyboard
	// clears it. While it is set, onTouchEvent forwards touches to it, createBuffer dims the keys
	// and isGestureTracking follows the chain to the innermost view.
	protected LatinKeyboardBaseView miniKeyboardView;
	TextView previewText;
	// Created by initPreview, which showKey calls again whenever this is still null.
	CandidatePopup previewPopup;
	int previewTextSize;
	// One popup window reused for every mini keyboard; showPopup swaps its content view, size and
	// animation before each show.
	private CandidatePopup miniKeyboardPopup;

	// Every delete-code key of the current keyboard; createBuffer gives these the sliding label
	// while slidingEnabled is true.
	private ArrayList<AItypeKey> deleteKeys = new ArrayList<AItypeKey>();
	// Key index last passed to onKeyFocus, compared with the next one so the preview is
	// rescheduled only when the focused key changes.
	private int lastKeyIndex = -1;
	// Switch for key previews read by onKeyFocus and showKey; initPreview clears it when no
	// preview can be built, and showPopup clears it on each mini keyboard.
	boolean previewEnabled = true;
	boolean keyPreviewEnabled = true;

	// When true, applyStyle skips the preview delays and the mini keyboard popup, onKeyFocus
	// schedules no preview and showKey does nothing.
	protected boolean popupsDisabled = false;
	// Delays handed to touchTimer for showing and dismissing previews; read from resources only
	// when popups are enabled, else left at 0.
	private int previewShowDelay;
	private int previewDismissDelay;
	// Uptime at which the current mini keyboard opened; createTouchEvent uses it as the down time
	// of every event it synthesizes, so they all belong to one gesture.
	private long popupDownTime;
	final int keyRepeatInterval;
	// 500 density-independent pixels in pixels, e.g. 1000 on a screen of density 2.0.
	final int swipeThreshold;
	final boolean isTablet;
	// Slide allowance given to the ScaledKeyLayout of each mini keyboard built in showPopup.
	private final float slideDistance;
	// True when the device reports distinct multitouch; without it onTouchEvent drives handler 0
	// alone and setSlidingEnabled returns at once.
	private final boolean multiTouch;
	private final float keyLabelRatio;

	private int shadowColor;
	private float shadowRadius;

	// Styled dimension handed to every KeyHandler, as an absolute value, together with the keys.
	private float keyHysteresisDistance;
	// Added to the vertical offset that updateKeys gives to keyLayout.layoutKeys.
	private float verticalCorrection;

	// True when the style is "custom" or settings apply custom colors to all layouts. Then
	// applyStyle loads colors from SettingsPrefs.getColorMap, and createBuffer tints key
	// backgrounds from those colors. It is decided only outside compact mode.
	private boolean customTheme;
	// Per-kind preview switches from the style, checked together in showKey: a key gets a preview
	// only if previewAllowed holds and the flag of every kind it belongs to is true.
	boolean switcherPreviewShown = true;
	boolean stickyPreviewShown = true;
	boolean modifierPreviewShown = true;
	boolean previewAllowed = true;
	private int normalShadowColor;
	private int regularKeyColor;
	private int stickyKeyColor;
	private int spaceColor;
	private int modifierKeyColor;
	private int modifierTextColor;
	private int modifierShadowColor;
	private int stickyTextColor;
	private int stickyShadowColor;
	// Label color of the pressed key during a single-key redraw; 0 leaves the paint's current
	// color. Under a custom theme a styled value of -1 is replaced by keyBackgroundColor.
	private int pressedColor;
	// Fallback label color when keyTextColor is 0. applyStyle also uses it for sticky and modifier
	// text colors that the style leaves at 0.
	private int defaultLabelColor;
	// Set only from the custom theme map, so it stays 0 and defers to defaultLabelColor otherwise.
	private int keyTextColor;
	private int keyHintTextColor;
	private int switcherKeyHintTextColor;
	private int iconColor;

	private int recommendedColor;
	private int normalColor;
	private int otherCandidateColor;
	private int keyBackgroundColor;
	private int modifierBackgroundColor;
	private int shiftOnBackgroundColor;
	private int spacebarBackgroundColor;
	private int spacebarCorrectionColor;
	private int switcherBackgroundColor;
	private int keyboardBackgroundColor;
	// Read in the constructor. A custom keyboardBackgroundColor equal to it counts as unset in
	// onDraw, setBackgroundAlpha and getKeyboardBackground.
	private final int defaultBackgroundColor;
	private Drawable candidateSeparator;
	private Drawable candidateBackground;
	private Drawable candidateSelector;
	// Background used instead of keyBackground for keys whose first code is 32.
	private Drawable spaceKeyBackground;
	// Background for switcher keys; when set it wins over both other key backgrounds.
	private Drawable activeKeyDrawable;
	// Default key background. applyStyle reads its padding into paddingRect, and createBuffer
	// draws each key on it or on one of the two overrides, so the style must provide it.
	private Drawable keyBackground;

	// Selects drawLabelLine's mode: true draws a 1 px offset copy in a shadow color before the
	// text, false uses the paint's shadow layer with shadowRadius and shadowColor.
	private boolean shadowEnabled;
	private int inputType;
	// Derived from bits of the styled inputType in applyStyle and only returned by isPasswordLike.
	private boolean passwordLike;
	int labelTextSize;

	// Created in applyStyle; draws the space bar and reports which keys to repaint when the space
	// bar content changes.
	private KeyboardDrawer keyboardDrawer;
	// Decides how transformLabel cases short labels; setCapsMode repaints the whole keyboard.
	private CapsMode capsMode;
	// Selects the side-specific mini keyboard layouts, previews below the key instead of above it,
	// and the extra popup nudges in showPopup.
	boolean iphoneStyle;

	// the key that has to be redrawn alone, if any
	private AItypeKey touchedKey;

	// While true, and only on multitouch devices, delete keys show a text label instead of their
	// icon; onKeyPressed turns it off for any key other than delete.
	private boolean slidingEnabled;
	private boolean compactMode;
	private boolean customStyle;
	// Sound resource ids from the style, 0 when absent; they are only stored and returned by the
	// getters.
	private int returnKeySoundRes;
	private int deleteKeySoundRes;
	private int standardKeySoundRes;
	private int spacebarKeySoundRes;
	private int autoCorrectionSoundRes;
	private SoundHandler soundHandler;

	// Mode given to applyStyle; it selects the themed context and is passed on to each mini
	// keyboard's applyStyle.
	private int keyboardMode;
	// Canvas over drawBuffer, made again each time createBuffer allocates a new bitmap.
	private Canvas bufferCanvas;
	// Null until applyStyle runs; styled colors, drawables, layouts and non-library fonts are
	// resolved against it.
	private Context themedContext;
	// Style font scale times the user's character size factor. Single-character labels start at
	// textScale times the key height, e.g. 0.5 on a 60 px key gives 30 px before fitting.
	private float textScale;
	// Styled typeface for single-character labels; when it is null, typeface is used instead.
	private Typeface typefaceKey;
	Typeface typeface = Typeface.DEFAULT;
	private Typeface typefaceBold = Typeface.DEFAULT;
	private String keyboardStyle;
	private String keyboardName = null;
	// Added to the preview's x position in showKey.
	int horizontalOffset;
	// Styled key index passed to setKeyFlag on each keyboard that setKeyboard receives; -1 leaves
	// the keys untouched.
	private int popupKeyIndex = -1;
	// Passed to every keyboard in setKeyboard; -1 when the style gives no color.
	private int languageIndicatorColor = -1;
	Locale locale = Locale.US;

	// Styled view background; also the last resource fallback of getKeyboardBackground and
	// getSpecialBackground.
	private int defaultBackgroundRes;
	private int bgRes;
	private int iconBackgroundRes;
	private int specialBackgroundRes;
	private int spaceBackgroundRes;
	private int keyboardBackgroundRes;
	// Animation styles for the mini keyboard popup, picked by whether the key lies in the left
	// third of the view.
	private int popupLeftRes;
	private int popupRightRes;
	// Layout inflated for mini keyboards when iphoneStyle is false; 0 makes openPopupIfRequired
	// return false.
	int popupLayoutRes;
	// Layout of the preview text view; 0 turns previews off in initPreview and showKey.
	int previewLayoutRes = 0;
	// Vertical shift of the preview popup in showKey.
	int previewOffset;
	// Fixed preview popup height used by showKey, whatever the measured text height.
	int previewHeight;
	private int popupTextColor;

	// Styled integer paddings times display density, e.g. 3 at density 2.0 gives 6 px. Its right
	// and top edges shrink icon caps and label width limits.
	private RectF keyPadding;
	// Alpha of the black overlay drawn over the keys while a mini keyboard is open; 0.5 gives
	// (int) 127.5 = 127 in the top byte of the color.
	private float keyOverlayAlpha;

	// Last drawable given to setBackgroundDrawable; onDraw paints it itself when neither an image
	// background nor a custom color applies.
	private Drawable backgroundDrawableOverride;

	private KeyboardConfig touchPreferences = new KeyboardConfig();

	// Held from the constructor until applyStyle or recycleAttributes recycles it. resolveColor,
	// resolveDrawable and getDrawableFromAttr read it, so they work only before then.
	private TypedArray styledAttributes;

	// One paint shared by all label drawing. Typeface, size and color carry over between keys, so
	// each draw path sets what it relies on, and drawKeyLabel clears the shadow layer after each
	// label.
	private final Paint labelPaint;

	private final LabelRenderer labelRenderer;

	// Padding of keyBackground, filled once in applyStyle and used to center labels and icons
	// inside each key.
	private final Rect paddingRect;

	private final DisplayMetrics displayMetrics;

	// Reads only values that do not depend on the style; the TypedArray is kept for applyStyle,
	// which sets up the rest.
	public LatinKeyboardBaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		keyLabelRatio = 0.55f;
		Resources res = getResources();
		defaultBackgroundColor = res.getColor(ColorRes.keyboard_background);
		// Resolved with defStyle and the class's default style resource; applyStyle recycles it.
		styledAttributes = context.obtainStyledAttributes(attrs,
				StyleableIds.LatinKeyboardBaseView, defStyle,
				StyleIds.LatinKeyboardBaseView);
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setAlpha(255);
		labelRenderer = new LabelRenderer(context);
		paddingRect = new Rect(0, 0, 0, 0);
		swipeThreshold = (int) (500.0f * res.getDisplayMetrics().density);
		isTablet = res.getBoolean(BoolRes.is_tablet);
		slideDistance = res.getDimension(DimenRes.mini_keyboard_slide_allowance);
		// Distinct multitouch means the device tracks each pointer on its own, which onTouchEvent
		// relies on to give each finger its own handler.
		multiTouch = context.getPackageManager().hasSystemFeature(
				"android.hardware.touchscreen.multitouch.distinct");
		keyRepeatInterval = res.getInteger(IntegerRes.key_repeat_interval);
		displayMetrics = GraphicKeyboardUtils.getDisplayMetrics(context);
	}

	// Uses the keyboardViewStyle theme attribute as the default style.
	public LatinKeyboardBaseView(Context context, AttributeSet attrs)
	{
		this(context, attrs, AttrIds.keyboardViewStyle);
	}

	// Must run once per instance, before setKeyboard. It recycles styledAttributes and nulls it,
	// so a second call has no array to read. It also creates keyboardDrawer, which updateKeys
	// needs.
	public void applyStyle(int keyboardMode)
	{
		this.keyboardMode = keyboardMode;

		// the themed context supplies the resources used for styling this view
		// and its popups
		themedContext = KeyboardViews.getThemeContext(getContext(),
				keyboardMode);

		TypedArray a = styledAttributes;

		// Only attributes present in the style are visited, so fields for absent ones keep their
		// initial values.
		final int attrCount = a.getIndexCount();

		// A fresh padding rectangle, so edges the style does not set stay 0.
		keyPadding = new RectF();

		Resources res2 = themedContext.getResources();

		for (int i = 0; i < attrCount; i++)
		{
			int attrId = a.getIndex(i);

			// Case labels are styleable indices as returned by getIndex, each writing the field
			// named in its branch.
			switch (attrId)
			{
			// Besides storing the id, this installs the drawable as the view background, which
			// also sets backgroundDrawableOverride.
			case 1:
				defaultBackgroundRes = a.getResourceId(attrId, 0);
				setBackgroundDrawable(resolveDrawable(res2, attrId));
				break;

			case 2:
				// Compact mode is refused on tablets even when the style asks for it.
				compactMode = a.getBoolean(attrId, false)
						&& !GraphicKeyboardUtils.isTablet();
				break;

			case 3:
				keyboardName = a.getString(attrId);
				break;

			case 4:
				keyboardStyle = a.getString(attrId);
				customStyle = "custom".equals(keyboardStyle);
				break;

			case 5:
				popupsDisabled = a.getBoolean(attrId, false);
				break;

			case 6:
				keyBackground = resolveDrawable(res2, attrId);
				break;

			case 7:
				labelTextSize = a.getDimensionPixelSize(attrId, 18);
				break;

			case 9:
				keyHintTextColor = resolveColor(res2, attrId,
						ColorRes.key_hint_text);
				// The switcher hint color starts equal to the key hint color; only the custom
				// theme map sets it apart.
				switcherKeyHintTextColor = keyHintTextColor;
				break;

			case 10:
				// Padding values are integers in density-independent units, scaled to pixels here.
				keyPadding.right = a.getInteger(attrId, 0)
						* displayMetrics.density;
				break;

			case 11:
				keyPadding.top = a.getInteger(attrId, 0)
						* displayMetrics.density;
				break;

			case 12:
				keyPadding.bottom = a.getInteger(attrId, 0)
						* displayMetrics.density;
				break;

			case 13:
				keyPadding.left = a.getInteger(attrId, 0)
						* displayMetrics.density;
				break;

			case 14:
				pressedColor = resolveColor(res2, attrId, ColorRes.pressed_key);
				break;

			case 15:
				previewLayoutRes = a.getResourceId(attrId, 0);
				break;

			case 16:
				previewOffset = a.getDimensionPixelOffset(attrId, 0);
				break;

			case 17:
				previewHeight = a.getDimensionPixelSize(attrId, 80);
				break;

			case 18:
				keyHysteresisDistance = a.getDimension(attrId, 0f);
				break;

			case 19:
				verticalCorrection = a.getDimension(attrId, 0f);
				break;

			case 20:
				popupLayoutRes = a.getResourceId(attrId, 0);
				break;

			case 22:
				shadowColor = resolveColor(res2, attrId, 0);
				break;

			case 23:
				shadowRadius = a.getFloat(attrId, 0f);
				break;

			case 24:
				keyOverlayAlpha = a.getFloat(attrId, 0.5f);
				break;

			case 25:
				activeKeyDrawable = resolveDrawable(res2, attrId);
				break;

			case 26:
				this.labelRenderer.setHintsEnabled(a.getBoolean(attrId, true));
				break;

			case 27:
				popupLeftRes = a.getResourceId(attrId, 0);
				break;

			case 28:
				popupRightRes = a.getResourceId(attrId, 0);
				break;

			case 29:
				try
				{
					// The class is loaded by name. Any failure, including a missing attribute,
					// leaves soundHandler null without notice.
					String soundHandlerClassName = a.getString(attrId);
					Class<?> soundHandlerClass = Class
							.forName(soundHandlerClassName);
					if (soundHandlerClass != null)
						soundHandler = (SoundHandler) soundHandlerClass
								.newInstance();
				} catch (Exception e)
				{
				}
				break;

			case 30:
				returnKeySoundRes = a.getResourceId(attrId, 0);
				break;

			case 31:
				deleteKeySoundRes = a.getResourceId(attrId, 0);
				break;

			case 32:
				standardKeySoundRes = a.getResourceId(attrId, 0);
				break;

			case 33:
				spacebarKeySoundRes = a.getResourceId(attrId, 0);
				break;

			case 34:
				autoCorrectionSoundRes = a.getResourceId(attrId, 0);
				break;

			// One attribute feeds both the space background resource id and the candidate
			// background drawable.
			case 35:
				spaceBackgroundRes = a.getResourceId(attrId, 0);
				candidateBackground = resolveDrawable(res2, attrId);
				break;

			case 36:
				recommendedColor = resolveColor(res2, attrId,
						ColorRes.candidate_recommended);
				break;

			case 37:
				normalColor = resolveColor(res2, attrId,
						ColorRes.candidate_normal);
				break;

			case 38:
				otherCandidateColor = resolveColor(res2, attrId,
						ColorRes.candidate_other);
				break;

			case 39:
				candidateSeparator = resolveDrawable(res2, attrId);
				break;

			case 40:
				modifierKeyColor = resolveColor(res2, attrId, 0);
				break;

			case 41:
				stickyKeyColor = resolveColor(res2, attrId, 0);
				break;

			case 42:
				spaceColor = resolveColor(res2, attrId, 0);
				break;

			case 43:
				iconColor = resolveColor(res2, attrId, 0);
				break;

			case 45:
				// The attribute holds a resource reference, and its integer value is resolved
				// against the themed resources.
				int repeatId = a.getResourceId(attrId, 0);
				repeatCount = repeatId == 0 ? 0 : res2.getInteger(repeatId);
				break;

			case 46:
				popupTextColor = resolveColor(res2, attrId, ColorRes.popup_text);
				break;

			case 47:
				defaultLabelColor = resolveColor(res2, attrId, ColorRes.key_text);
				break;

			case 48:
				regularKeyColor = resolveColor(res2, attrId, 0);
				break;

			case 56:
				bgRes = a.getResourceId(attrId, 0);
				break;

			case 57:
				iconBackgroundRes = a.getResourceId(attrId, 0);
				break;

			case 58:
				specialBackgroundRes = a.getResourceId(attrId, 0);
				break;

			case 59:
				// Loaded through loadTypeface, which falls back to Typeface.DEFAULT on any
				// failure.
				typefaceKey = loadTypeface(a.getString(attrId));
				break;

			case 60:
				spaceKeyBackground = resolveDrawable(res2, attrId);
				break;

			case 61:
				candidateSelector = resolveDrawable(res2, attrId);
				break;

			case 62:
				inputType = a.getInt(attrId, 0);
				break;

			case 63:
				fontScale = a.getFloat(attrId, 1f) * 1.0f;
				break;

			case 64:
				shadowEnabled = a.getBoolean(attrId, false);
				break;

			case 65:
				previewAllowed = a.getBoolean(attrId, true);
				break;

			case 66:
				modifierPreviewShown = a.getBoolean(attrId, true);
				break;

			case 67:
				stickyPreviewShown = a.getBoolean(attrId, true);
				break;

			case 68:
				switcherPreviewShown = a.getBoolean(attrId, true);
				break;

			case 69:
				modifierTextColor = resolveColor(res2, attrId, -1);
				break;

			case 70:
				modifierShadowColor = resolveColor(res2, attrId, -16777216);
				break;

			case 71:
				stickyTextColor = resolveColor(res2, attrId, 0);
				break;

			case 72:
				stickyShadowColor = resolveColor(res2, attrId, 0);
				break;

			case 73:
				normalShadowColor = resolveColor(res2, attrId, -1);
				break;

			case 74:
				keyboardBackgroundRes = a.getResourceId(attrId, 0);
				break;

			case 75:
				languageIndicatorColor = resolveColor(res2, attrId, -1);
				break;

			case 76:
				popupKeyIndex = a.getInt(attrId, -1);
				break;

			default:
				break;
			}
		}

		// Sticky and modifier text colors left at 0 by the style take the default label color, so
		// drawLabelLine does not paint them with color 0.
		if (stickyTextColor == 0)
			stickyTextColor = defaultLabelColor;
		if (modifierTextColor == 0)
			modifierTextColor = defaultLabelColor;
		// The label renderer gets the view padding as it is now; padding changed later is not
		// passed on.
		labelRenderer.setPaddingLeft(getPaddingLeft());
		labelRenderer.setPaddingTop(getPaddingTop());
		labelRenderer.setKeyPadding(keyPadding);
		passwordLike = (inputType & 0xd) == 13;
		// The attributes are released here, and getDrawableFromAttr returns null from now on.
		styledAttributes.recycle();
		styledAttributes = null;
		iphoneStyle = "iphone".equals(keyboardStyle);
		keyboardDrawer = new KeyboardDrawer(getContext(), iphoneStyle);

		// Preview delays and the mini keyboard popup are set up only when popups are enabled, so
		// miniKeyboardPopup stays null otherwise.
		if (!popupsDisabled)
		{
			previewShowDelay = getResources().getInteger(
					IntegerRes.preview_show_delay);
			previewDismissDelay = getResources().getInteger(
					IntegerRes.preview_dismiss_delay);
			initMiniKeyboard();
		}
		// Provider typefaces replace any earlier value of typeface for labels, the space bar and
		// hints.
		typeface = TypefaceProvider.getTextFonts().getTypeface(getContext());
		keyboardDrawer.setTypeface(typeface);

		labelRenderer.setTypeface(TypefaceProvider.getHintFonts().getTypeface(
				getContext()));

		typefaceBold = TypefaceProvider.Fonts.BOLD.getTypeface(getContext());

		// A fontScale of 0 or less counts as 1.0, e.g. 0 times a factor of 0.8 becomes 1.0 × 0.8 =
		// 0.8.
		textScale = ((fontScale > 0) ? fontScale : 1.0f)
				* SettingsPrefs.getKeyCharSizeFactor();

		setCapsMode(SettingsPrefs.getKeyCapsMode());

		// Throws if the style gave no key background, since paddingRect is read from it.
		keyBackground.getPadding(paddingRect);
		// Compact mode skips the background image and the custom theme, so customTheme keeps its
		// initial false.
		if (!compactMode)
		{
			// An empty path releases any loaded image; otherwise loadBackground loads the file if
			// it exists and is readable.
			String backgroundImg = SettingsPrefs.getKeyboardBackgroundDrawable();
			if (TextUtils.isEmpty(backgroundImg))
			{
				loadBackground((File) null);
			} else
				loadBackground(new File(backgroundImg));

			boolean useCustomColor = SettingsPrefs.isCustomAllLayouts();

			customTheme = "custom".equals(keyboardStyle) || useCustomColor;

			if (customTheme)
			{
				// The values are unboxed straight into int fields, so every key listed here must
				// be present in the map.
				HashMap customThemeValues = SettingsPrefs
						.getColorMap(getResources());
				keyTextColor = (Integer) customThemeValues
						.get("key_text_color");
				keyHintTextColor = (Integer) customThemeValues
						.get("key_hint_text_color");
				switcherKeyHintTextColor = (Integer) customThemeValues
						.get("switcher_key_hint_text_color");
				otherCandidateColor = (Integer) customThemeValues
						.get("candidate_other_color");
				recommendedColor = (Integer) customThemeValues
						.get("candidate_recommended_color");
				normalColor = (Integer) customThemeValues
						.get("candidate_normal_color");
				switcherBackgroundColor = (Integer) customThemeValues
						.get("switcher_background_color");
				spacebarCorrectionColor = (Integer) customThemeValues
						.get("spacebar_correction_color");
				spacebarBackgroundColor = (Integer) customThemeValues
						.get("spacebar_background_color");
				shiftOnBackgroundColor = (Integer) customThemeValues
						.get("shift_on_background_color");
				modifierBackgroundColor = (Integer) customThemeValues
						.get("modifier_key_background_color");
				keyBackgroundColor = (Integer) customThemeValues
						.get("key_background_color");
				keyboardBackgroundColor = (Integer) customThemeValues
						.get("keyboard_background_color");

				// A styled pressed color of -1 is replaced by the custom key background color,
				// provided that color is nonzero.
				if (pressedColor == -1 && keyBackgroundColor != 0)
				{
					pressedColor = keyBackgroundColor;
				}
			}

		}

	}

	// Replaces the preview and mini keyboard popups with fresh instances.
	public final void reloadKeyboard()
	{
		initPreview();
		initMiniKeyboard();
	}

	private void initMiniKeyboard()
	{
		// The popup background is cleared, so only the inflated mini keyboard layout shows.
		miniKeyboardPopup = new CandidatePopup(getContext());

		miniKeyboardPopup.clearBackground();
		miniKeyboardPopup.setAnimationStyle(StyleIds.MiniKeyboardAnimation);
	}

	// Does nothing but clear previewEnabled when the popup setting is off or no preview layout is
	// styled.
	final void initPreview()
	{
		if (SettingsPrefs.isPopupOn() && previewLayoutRes != 0)
		{
			previewPopup = new CandidatePopup(getContext());
			previewText = (TextView) ((LayoutInflater) themedContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							themedContext.getResources().getLayout(
									previewLayoutRes), null);
			// The preview text size is the larger of the dimension resource and the inflated
			// view's own size, e.g. 40 and 32 px give 40.
			previewTextSize = Math.max(
					(int) getResources().getDimension(DimenRes.key_preview_text_size),
					(int) previewText.getTextSize());
			previewPopup.setContentView(previewText);
			// The preview takes no touches and may extend past the window edges, since clipping is
			// off.
			previewPopup.disableTouch();
			previewPopup.clearBackground();
			previewPopup.setClippingEnabled(false);
			previewPopup.setAnimationStyle(StyleIds.KeyPreviewAnimation);
		} else
		{
			previewEnabled = false;
		}

	}

	// Names beginning with "LIB/" load from this package's assets under fonts/, e.g. "LIB/a.ttf"
	// becomes "fonts/a.ttf". Other names load from the themed context's assets. Any failure, a
	// null name included, returns Typeface.DEFAULT.
	private Typeface loadTypeface(String fontChar)
	{

		try
		{
			if (fontChar.startsWith("LIB/"))
			{
				return Typeface.createFromAsset(getContext().getAssets(),
						"fonts/" + fontChar.substring(fontChar.indexOf("LIB/")
								+ "LIB/".length()));
			}
			return Typeface.createFromAsset(themedContext.getAssets(), fontChar);

		} catch (Exception e)
		{
		}

		return Typeface.DEFAULT;
	}

	// Returns the default color from this view's own resources when the attribute has no resource
	// id or refers to the default resource itself. It returns 0 when there is no default resource,
	// and otherwise the referenced color from res. It needs styledAttributes to still be held.
	private int resolveColor(Resources res, int attrId, int defaultColorRes)
	{
		int resId = styledAttributes.getResourceId(attrId, 0);

		return resId == 0 || resId == defaultColorRes ? (defaultColorRes == 0 ? 0
				: getResources().getColor(defaultColorRes))
				: res.getColor(resId);
	}

	// Trims caches first, then tries up to five times. It retries only after an exception and only
	// while MemoryMonitor allows, and a successful lookup or an attribute without a resource id
	// ends the loop. Returns null when there is no id or every try failed.
	private Drawable resolveDrawable(Resources res, int attrId)
	{
		Drawable d = null;

		MemoryMonitor.getInstance().trimCaches();
		boolean gcLoop = true;
		for (int i = 0; i < 5 && gcLoop; i++)
		{
			try
			{
				int resId = styledAttributes.getResourceId(attrId, 0);
				if (resId != 0)
				{
					d = res.getDrawable(resId);
				}
				break;
			} catch (Exception e)
			{
				gcLoop = MemoryMonitor.getInstance().canRetry();
			}
		}
		return d;
	}

	// Indexed by pointer id. getPointerState grows it on demand and nothing here removes entries,
	// so listener and key updates reach every handler made so far.
	private final ArrayList<KeyHandler> keyHandlers = new ArrayList<KeyHandler>();

	// The listener is stored for handlers created later and also pushed to the existing ones.
	public final void setKeyboardActionListener(KeyboardActionListener listener)
	{

		keyboardActionListener = listener;
		for (KeyHandler pointerTracker : keyHandlers)
		{
			pointerTracker.setListener(listener);
		}
	}

	// A delay of 0 or less becomes Integer.MAX_VALUE, pushing the hold as far out as possible.
	// Only handlers that already exist receive it; getPointerState does not pass it to new ones.
	public final void setHoldDelay(int delay)
	{
		for (KeyHandler pointerTracker : keyHandlers)
		{
			if (delay <= 0)
				pointerTracker.setHoldDelay(Integer.MAX_VALUE);
			else
				pointerTracker.setHoldDelay(delay);
		}
	}

	/**
	 * Returns the {@link KeyboardActionListener} object.
	 * 
	 * @return the listener attached to this keyboard
	 */
	protected final KeyboardActionListener getKeyboardActionListener()
	{
		return keyboardActionListener;
	}

	// Maps touch points to keys. showPopup gives each mini keyboard a ScaledKeyLayout instead, and
	// updateKeys sets the proximity threshold on it.
	protected KeyLayoutStrategy keyLayout = new DefaultKeyLayout();

	/**
	 * Attaches a keyboard to this view. The keyboard can be switched at any
	 * time and the view will re-layout itself to accommodate the keyboard.
	 * 
	 * @see BaseKeyboard
	 * @see #getKeyboard()
	 * @param newKeyboard
	 *            the keyboard to display in this view
	 */
	public void setKeyboard(BaseKeyboard newKeyboard)
	{
		// Any popup and the drawer's state for the outgoing keyboard are cleared before the
		// switch.
		if (keyboard != null)
		{
			dismissPopups();
			keyboardDrawer.onKeyboardRemoved(keyboard);
		}

		// A new gesture detector and touch timer are made for each keyboard; the detector's own
		// long press detection is switched off.
		GestureListener gestureListener = new GestureListener(this);
		if (isLegacySdk)
			gestureDetector = new GestureDetector(getContext(), gestureListener,
					null);
		else
			gestureDetector = new GestureDetector(getContext(), gestureListener,
					null, true);

		gestureDetector.setIsLongpressEnabled(false);
		touchTimer = new TouchTimer(this, this);

		// The flag is set on the incoming keyboard before it becomes current, so the layout in
		// updateKeys already sees it.
		if (popupKeyIndex >= 0)
			newKeyboard.setKeyFlag(popupKeyIndex, true);
		keyboard = newKeyboard;

		keyboard.setLanguageIndicatorColor(languageIndicatorColor);

		// Labels are cased with Locale.US when the keyboard has no locale.
		locale = keyboard.getLocale() == null ? Locale.US
				: keyboard.getLocale();

		KeyboardRefresher.onKeyboardChanged();

		// Lays out the new keys and repaints; this needs the touch timer created just above.
		updateKeys();
	}

	// Current keyboard; null until setKeyboard, and onMeasure, createBuffer and most getters check
	// for that.
	BaseKeyboard keyboard;
	TouchTimer touchTimer;

	// Inflated mini keyboard views, weakly keyed by key. updateKeys and releaseResources clear it,
	// so a new layout rebuilds its popups.
	private final WeakHashMap popupViewCache = new WeakHashMap();

	protected GestureDetector gestureDetector;

	// bufferDirty marks pending repaints collected in dirtyRect. keysChanged makes createBuffer
	// check the bitmap size and repaint everything.
	protected boolean bufferDirty;
	protected Bitmap drawBuffer;
	protected boolean keysChanged;

	// Keys as positioned by keyLayout; createBuffer draws this array, and every handler receives
	// it.
	private Keyboard.Key[] keys;

	// Union of areas to repaint in the buffer; createBuffer clips to it and then empties it.
	private final Rect dirtyRect = new Rect();
	private final Rect tmpRect = new Rect(0, 0, 0, 0);
	// label heights by text size
	private final SparseIntArray textWidthCache = new SparseIntArray();
	// fitted text sizes by text size
	private final SparseIntArray textSizeCache = new SparseIntArray();

	// Needs touchTimer and keyboardDrawer, so it works only after applyStyle and a first
	// setKeyboard.
	public final void updateKeys()
	{
		touchTimer.cancelKeyTimers();
		touchTimer.cancelPopupPreview();

		// deleteKeys is rebuilt to hold only this keyboard's delete keys; setSlidingEnabled
		// invalidates exactly these keys.
		deleteKeys.clear();

		textSizeCache.clear();

		if (keyboard != null)
		{
			// Tablet keyboards shift their keys down by their keyboard offset; other keyboards use
			// 0.
			float bottomKeysHeight = keyboard instanceof TabletKeyboard ? ((TabletKeyboard) keyboard)
					.getKeyboardOffset() : 0f;

			for (Keyboard.Key k : keyboard.getKeys())
			{
				AItypeKey key = (AItypeKey) k;
				key.pressed = false;
				if (key.keyCode == Keyboard.KEYCODE_DELETE)
				{
					deleteKeys.add(key);
				}

				// Cached per-key drawables are dropped, so createBuffer falls back to the styled
				// background until one is set again.
				key.drawable = null;
			}

			// Keys are offset by minus the view padding, then down by the tablet offset plus
			// verticalCorrection.
			keys = keyLayout.layoutKeys(keyboard, -getPaddingLeft(),
					bottomKeysHeight + (-getPaddingTop() + verticalCorrection));

			for (KeyHandler pointerTracker : keyHandlers)
			{
				pointerTracker.setKeys(keys, Math.abs(keyHysteresisDistance));
			}

			keysChanged = true;

			if (keyboard != null && keys != null)
			{
				int keyCount = keys.length;
				int sum = 0;
				for (int i = 0; i < keyCount; i++)
				{
					AItypeKey key = (AItypeKey) keys[i];

					// Each key adds its spacing plus the smaller of its width and its height plus
					// popupOffset; the mean is scaled by 2.4. E.g. two keys 40 wide, 60 high,
					// spacing 2 sum to 84, giving (int) (84 × 2.4 / 2) = 100.
					float keySize = Math.min(key.keyWidth, key.keyHeight
							+ popupOffset);
					sum = (int) (key.spacing + keySize + sum);
				}

				// Skipped for an empty key array, so there is no division by zero.
				if (sum >= 0 && keyCount != 0)
				{
					keyLayout
							.setProximityThreshold((int) (sum * 2.4f / keyCount));
				}
			}

			popupViewCache.clear();
			// Forces showPopup to look up the window location again.
			popupLocation = null;

			keyboardDrawer.setKeyboard(keyboard);
			labelRenderer.setKeyPadding(keyPadding, keyboard.getLabelStyle());

			touchedKey = null;

			bufferDirty = false;
			// The size is applied right away, so children are measured before the requested layout
			// pass.
			if (keyboard != null)
				setMeasuredSize(
						keyboard.getMinWidth() + getPaddingLeft()
								+ getPaddingRight(),
						keyboard.getHeight() + getPaddingTop()
								+ getPaddingBottom());

			invalidateAll();
			requestLayout();
		}

	}

	// Sets this view's size and measures every child at exactly that size.
	private void setMeasuredSize(int measuredWidth, int measuredHeight)
	{
		setMeasuredDimension(measuredWidth, measuredHeight);

		measureChildren(MeasureSpec.makeMeasureSpec(measuredWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				measuredHeight, MeasureSpec.EXACTLY));
	}

	public final BaseKeyboard getKeyboard()
	{
		return keyboard;
	}

	@Override
	public final boolean hasMultiTouch()
	{
		return multiTouch;
	}

	public final boolean setShiftState(boolean b)
	{
		// Repaints only when the keyboard reports that the shift state changed.
		if (keyboard != null && keyboard.setShifted(b))
			invalidateAll();

		return false;
	}

	public final boolean isShifted()
	{
		if (keyboard != null)
			return keyboard.isShifted();
		return false;
	}

	public void setPreviewEnabled(boolean previewEnabled)
	{
		this.previewEnabled = previewEnabled;
	}

	public final void clearTouchState()
	{
		this.keyLayout.reset();
	}

	// Offsets passed to labelRenderer.drawHints for every hinted key; set from outside through the
	// two setters.
	private int hintOffsetX;
	private int hintOffsetY;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Without a keyboard the view is only as large as its padding.
		if (keyboard == null)
		{
			setMeasuredDimension(getPaddingLeft() + getPaddingRight(),
					getPaddingTop() + getPaddingBottom());
		} else
		{
			int width = keyboard.getMinWidth() + getPaddingLeft()
					+ getPaddingRight();
			int height = keyboard.getHeight() + getPaddingTop()
					+ getPaddingBottom();
			// The width is the keyboard's minimum width plus padding, unless the parent offers
			// less than that plus 10 px. E.g. a need of 700 px with a spec of 705 gives 705, and a
			// spec of 650 gives 650.
			if (MeasureSpec.getSize(widthMeasureSpec) < width + 10)
			{
				width = MeasureSpec.getSize(widthMeasureSpec);
			}

			setMeasuredSize(width, height);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The buffer is dropped, so the next onDraw allocates one at the new size.
		super.onSizeChanged(w, h, oldw, oldh);
		if (drawBuffer != null && !drawBuffer.isRecycled())
			drawBuffer.recycle();
		drawBuffer = null;
	}

	public final Bitmap getDrawBuffer()
	{
		return drawBuffer;
	}

	private Bitmap backgroundBitmap;

	// Pointers currently down, in arrival order. Lifting one releases pointers that went down
	// earlier, and a modifier releases all the others.
	final PointerQueue pointerQueue = new PointerQueue();

	// Flag: True whenever the gesture has been handled.
	boolean gestureHandled;

	// One background layer is painted, in priority order: loaded image, then custom color, then
	// the override drawable. The key buffer is drawn over it.
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bufferDirty || drawBuffer == null || keysChanged
				|| drawBuffer.isRecycled())
			createBuffer();

		if (backgroundDrawable != null && keyboard != null)
		{
			if (backgroundDrawable.getBounds().width() != getWidth()
					|| backgroundDrawable.getBounds().height() != getHeight())
				backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			labelPaint.setColorFilter(null);
			backgroundDrawable.draw(canvas);
		} else if (customTheme && keyboardBackgroundColor != 0
				&& keyboardBackgroundColor != defaultBackgroundColor)
		{
			canvas.drawColor(keyboardBackgroundColor, PorterDuff.Mode.SRC_OVER);
		} else if (backgroundDrawableOverride != null)
		{
			if (backgroundDrawableOverride.getBounds().width() != getWidth()
					|| backgroundDrawableOverride.getBounds().height() != getHeight())
				backgroundDrawableOverride.setBounds(0, 0, getWidth(),
						getHeight());
			backgroundDrawableOverride.draw(canvas);
		}
		if (drawBuffer != null)
			canvas.drawBitmap(drawBuffer, 0, 0, null);
	}

	// Repaints the keys inside dirtyRect into drawBuffer. The bitmap is allocated when missing, or
	// when keys changed and its size no longer matches the view.
	protected void createBuffer()
	{
		if (keyboard != null)
		{
			if (drawBuffer == null || keysChanged || drawBuffer.isRecycled())
			{
				if (drawBuffer == null
						|| (keysChanged && (drawBuffer.getWidth() != getWidth() || drawBuffer
								.getHeight() != getHeight())))
				{
					// Each side is at least 1 px, since a bitmap cannot have a zero width or
					// height.
					int width = Math.max(1, getWidth());
					int height = Math.max(1, getHeight());
					boolean error = true;
					// Two tries; after an OutOfMemoryError the VM is asked to collect and the
					// thread sleeps 100 ms before the second.
					for (int i = 0; i < 2 && error; i++)
					{
						try
						{
							if (drawBuffer != null)
							{

								if (!drawBuffer.isRecycled())
								{
									drawBuffer.recycle();
								}
								drawBuffer = null;
							}

							drawBuffer = Bitmap.createBitmap(width, height,
									Bitmap.Config.ARGB_8888);
							error = false;
						} catch (OutOfMemoryError ofm)
						{
							try
							{
								System.gc();
								Thread.sleep(100);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
					// Both attempts failed; the failure is reported and this pass is skipped.
					if (drawBuffer == null)
					{
						UsageReporter.getInstance(getContext());
						UsageReporter
								.logException(
										getContext(),
										"LatinKeyboardBaseView_OnBufferDraw_FATAL",
										"FATAL LatinKeyboardBaseView failed to draw buffer",
										new Exception("Fatal creating buffer"),
										LatinKeyboardBaseView.class.getName());
						return;
					}
					bufferCanvas = new Canvas(drawBuffer);
				}
				// A new or reused buffer is repainted in full after a key change.
				invalidateAll();
				keysChanged = false;
			}
			Canvas canvas = bufferCanvas;
			// REPLACE sets the clip to dirtyRect alone, so the CLEAR below wipes only that area.
			canvas.clipRect(dirtyRect, Region.Op.REPLACE);
			// A hidden view skips drawing and leaves bufferDirty and dirtyRect set for a later
			// pass.
			if (!isDrawingCacheEnabled() && !isShown())
				return;
			Paint paint = labelPaint;
			Rect clipRegion = tmpRect;
			Rect padding = paddingRect;
			final int kbdPaddingLeft = getPaddingLeft();
			final int kbdPaddingTop = getPaddingTop();
			Keyboard.Key[] keys2 = keys;
			final AItypeKey invalidKey = touchedKey;
			boolean drawSingleKey = false;
			// When the clip lies within the touched key's bounds, give or take 1 px, only that key
			// is drawn.
			if (invalidKey != null
					&& canvas.getClipBounds(clipRegion)
					&& invalidKey.x + kbdPaddingLeft - 1 <= clipRegion.left
					&& invalidKey.y + kbdPaddingTop - 1 <= clipRegion.top
					&& invalidKey.x + invalidKey.keyWidth + kbdPaddingLeft + 1.0f >= clipRegion.right
					&& invalidKey.y + invalidKey.keyHeight + kbdPaddingTop + 1.0f >= clipRegion.bottom)
			{
				drawSingleKey = true;
			}
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			final int keyCount = keys2.length;
			final boolean shift = keyboard.isShifted();
			final boolean noHints = keyboard.hidesHints();
			Locale loc = locale;
			for (int i = 0; i < keyCount; i++)
			{
				AItypeKey key = (AItypeKey) keys2[i];
				// Other keys are skipped in single-key mode, and invisible keys are always
				// skipped.
				if (drawSingleKey && invalidKey != key || !key.isVisible)
				{
					continue;
				}

				boolean hasCodes = key.codes != null;
				boolean isSpace = hasCodes && key.codes[0] == 32;
				boolean isOptionsKey = hasCodes && key.codes[0] == LatinIME.KEYCODE_F1;
				boolean hasIcon = key.icon != null;

				float keyWidth = key.keyWidth;
				float keyHeight = key.keyHeight;

				boolean hasLabel = !TextUtils.isEmpty(key.label);
				boolean hasPopup = !TextUtils.isEmpty(key.popupCharacters);

				// While sliding is enabled the delete keys take the "Del" label path and draw no
				// icon.
				boolean slidingDeleteKey = slidingEnabled
						&& deleteKeys.contains(key);
				canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);
				Drawable drawable = isSpace && spaceKeyBackground != null ? spaceKeyBackground
						: keyBackground;
				if (key.isSwitcher && activeKeyDrawable != null)
				{
					drawable = activeKeyDrawable;
				}

				drawable.setState(key.getCurrentDrawableState());
				Rect bounds = drawable.getBounds();
				if (keyWidth != bounds.right || keyHeight != bounds.bottom)
				{
					drawable.setBounds(0, 0, (int) keyWidth, (int) keyHeight);
				}

				boolean sticky = key.isSwitcher;

				// The same drawable objects serve many keys, so each key's filter is cleared
				// before its own is applied.
				drawable.setColorFilter(null);
				// Custom theme tints in this order: switcher, space, shift-on key, modifier, then
				// any other key; the first that applies with a nonzero color wins.
				if (customTheme)
				{
					if (sticky && switcherBackgroundColor != 0)
					{
						drawable.setColorFilter(switcherBackgroundColor,
								PorterDuff.Mode.SRC_IN);
					} else if (isSpace && spacebarBackgroundColor != 0)
					{
						drawable.setColorFilter(spacebarBackgroundColor,
								PorterDuff.Mode.SRC_IN);
					} else if (key.on && shiftOnBackgroundColor != 0)
					{
						drawable.setColorFilter(shiftOnBackgroundColor,
								PorterDuff.Mode.SRC_IN);
					} else if (key.modifier && modifierBackgroundColor != 0)
					{
						drawable.setColorFilter(modifierBackgroundColor,
								PorterDuff.Mode.SRC_IN);
					} else if (keyBackgroundColor != 0)
					{
						drawable.setColorFilter(keyBackgroundColor,
								PorterDuff.Mode.SRC_IN);
					}
				} else
				{
					// Without a custom theme, later checks override earlier ones: space over
					// sticky over modifier or regular. A key's own color mask then replaces them
					// all with a DST_IN filter.
					if (key.modifier && modifierKeyColor != 0)
					{
						drawable.setColorFilter(modifierKeyColor,
								PorterDuff.Mode.SRC_IN);
					}
					if (!key.modifier && regularKeyColor != 0)
					{
						drawable.setColorFilter(regularKeyColor,
								PorterDuff.Mode.SRC_IN);
					}
					// sticky overrides modifier
					if (sticky && stickyKeyColor != 0)
					{
						drawable.setColorFilter(stickyKeyColor,
								PorterDuff.Mode.SRC_IN);
					}
					if (isSpace && spaceColor != 0)
					{
						drawable.setColorFilter(spaceColor,
								PorterDuff.Mode.SRC_IN);
					}
					if (key instanceof AItypeKey)
					{
						if (key.hasColorMask)
						{
							drawable.setColorFilter(key.colorMask,
									PorterDuff.Mode.DST_IN);
						}
					}
				}
				int labelColor;
				// The pressed key being redrawn alone may take the custom text color as its
				// background tint and the pressed color for its label.
				if (drawSingleKey && invalidKey.pressed)
				{
					if (customTheme && keyBackgroundColor != 0)
					{
						drawable.setColorFilter(keyTextColor,
								PorterDuff.Mode.SRC_IN);
					} else
					{
						drawable.setColorFilter(null);
					}
					if (pressedColor != 0)
					{
						labelColor = pressedColor;
						paint.setColor(labelColor);
					}
				} else
				{
					labelColor = keyTextColor != 0 ? keyTextColor
							: defaultLabelColor;
					paint.setColor(labelColor);
				}

				// The space bar is drawn by keyboardDrawer with the custom correction color, or
				// else the icon color.
				if (isSpace)
				{
					keyboardDrawer.drawSpaceBar(canvas, keyboard, customTheme
							&& spacebarCorrectionColor != 0 ? spacebarCorrectionColor
							: iconColor, drawable, keyWidth, keyHeight);
				} else if (key.drawable != null)
				{
					key.drawable.draw(canvas);
				} else
				{
					drawable.draw(canvas);
				}

				// Draw key label
				if (noHints)
				{
					if (key.modifier || key.sticky || (hasLabel && !hasIcon))
					{
						drawKeyLabel(canvas, paint, padding, invalidKey,
								drawSingleKey, shift, key, slidingDeleteKey,
								keyWidth, keyHeight, hasPopup, noHints, loc);
					}
				} else
				{
					if (slidingDeleteKey || hasLabel)
					{
						drawKeyLabel(canvas, paint, padding, invalidKey,
								drawSingleKey, shift, key, slidingDeleteKey,
								keyWidth, keyHeight, hasPopup, noHints, loc);
					}
				}

				// Draw key icon
				if (!isSpace && !slidingDeleteKey && hasIcon)
				{
					int iconIntrinsicWidth = key.icon.getIntrinsicWidth();
					int iconIntrinsicHeight = key.icon.getIntrinsicHeight();
					int iconStartX, iconStartY;

					// icons of option keys, hinted keys and some popup keys
					// cover the whole key
					boolean fitWholeKey = !(!isOptionsKey
							&& !(keyboard instanceof BaseKeyboard
									&& keyboard.hasHintLetter(key) || keyboard instanceof TabletKeyboard
									&& keyboard.hasHintLetter(key))
							&& ((keyboard instanceof BaseKeyboard
									&& keyboard.hasPopupLetter(key) || keyboard instanceof TabletKeyboard
									&& keyboard.hasPopupLetter(key)) || !BaseKeyboard
										.isBigIconKey(key))
							&& key.popupResId != XmlIds.popup_icons
							&& key.popupResId != XmlIds.popup_edge
							&& key.popupResId != XmlIds.popup_icons_wide
							&& key.popupResId != XmlIds.popup_icons_tall
							&& (key.codes == null || key.codes[0] != 122));

					// Whole-key icons span the key width less right padding plus 2 px and the
					// height less 1 px, drawn from (0, -1).
					if (fitWholeKey && key.resizeIcon)
					{
						iconIntrinsicWidth = (int) (keyWidth - keyPadding.right + 2.0f);
						iconIntrinsicHeight = (int) (keyHeight - 1.0f);
						iconStartX = 0;
						iconStartY = -1;
					} else
					{
						// Other icons are capped at 90% of the width less right padding and 95% of
						// the height less top padding, e.g. a 50 px wide key with padding 4 allows
						// 41 px.
						if (iconIntrinsicWidth >= key.keyWidth * 0.9 - keyPadding.right)
							iconIntrinsicWidth = (int) (key.keyWidth * 0.9 - keyPadding.right);

						if (iconIntrinsicHeight >= key.keyHeight * 0.95 - keyPadding.top)
							iconIntrinsicHeight = (int) (key.keyHeight * 0.95 - keyPadding.top);

						// Icons are centered in the padded key; with hint text they are centered
						// in the upper 60%, and on full-width switchers in the upper 85%.
						iconStartX = (int) ((padding.left + keyWidth
								- padding.right - iconIntrinsicWidth) / 2.0f);
						if (key.hintText != null)
						{
							iconStartY = (int) (keyHeight * 0.6 + keyPadding.top
									+ padding.top - padding.bottom - iconIntrinsicHeight) / 2;
						} else if (key.isSwitcher && key.widthScale == 1.0f)
						{
							iconStartY = (int) ((keyHeight * 0.85 + padding.top
									- padding.bottom - iconIntrinsicHeight) / 2.0);
						} else
						{
							iconStartY = (int) ((padding.top + keyHeight
									- padding.bottom - iconIntrinsicHeight) / 2.0f);
						}
					}
					canvas.translate(iconStartX, iconStartY);
					key.icon.setBounds(0, 0, iconIntrinsicWidth,
							iconIntrinsicHeight);
					key.icon.draw(canvas);
					canvas.translate(-iconStartX, -iconStartY);
				}

				// Hints are drawn after the translation is undone, so drawHints works in buffer
				// coordinates.
				canvas.translate(-key.x - kbdPaddingLeft, -key.y
						- kbdPaddingTop);

				if (!isSpace
						&& (key.isSwitcher || key.popupCharacters != null
								|| key.keyHintText != null
								|| key.alternateChar != null || key.hintText != null))
				{
					labelRenderer.drawHints(canvas, key, keyHintTextColor,
							switcherKeyHintTextColor, keyWidth, keyHeight,
							this.hintOffsetX, this.hintOffsetY);
				}
			}

			// Single-key mode lasts one pass; the next pass draws every key in the clip.
			touchedKey = null;

			// Overlay a dark rectangle to dim the keyboard while a mini keyboard
			// is shown
			if (miniKeyboardView != null)
			{
				// Alpha only in the top byte gives a black overlay, so the keys under an open mini
				// keyboard look dimmed.
				paint.setColor((int) (keyOverlayAlpha * 255.0f) << 24);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}

			bufferDirty = false;
			dirtyRect.setEmpty();
		}
	}

	// Picks the label text and a base size from the key height, then shrinks the size until a "W"
	// fits. It draws one line, or two when a label of 8 or more characters contains a space after
	// its first character.
	private void drawKeyLabel(Canvas canvas, Paint paint, Rect padding,
			AItypeKey invalidKey, boolean drawSingleKey, boolean shift,
			AItypeKey key, boolean slidingDeleteKey, float keyWidth,
			float keyHeight, boolean hasPopup, boolean noHints, Locale loc)
	{
		String label = null;
		boolean moreThanOne = false;
		// Sliding delete keys read "Del". With shifted popup labels, the first popup character
		// shows while shifted. Direct-input switchers show displayLabel, and other labels go
		// through transformLabel.
		if (slidingDeleteKey)
		{
			label = "Del";
		} else if (keyboard.usesShiftedPopupLabels())
		{
			if (shift && hasPopup)
				label = String.valueOf(key.popupCharacters.charAt(0));
			else if (!slidingDeleteKey)
				label = key.label.toString();
			else
				label = "";
		} else
		{
			if (key.isSwitcher && key.directInput)
			{
				moreThanOne = true;
				label = key.displayLabel;

			} else
				label = transformLabel(key.label, loc);
		}
		if (!TextUtils.isEmpty(label))
		{
			int labelLength = label.length();
			double labelSize = 0.0;
			// Single-character switchers use 55% of the key height, labels over 8 characters 25%,
			// labels of 2 to 8 characters 29%, and single characters textScale times the height. A
			// 60 px key gives 33, 15, 17.4 or 60 × textScale.
			if (key.isSwitcher && labelLength == 1)
			{
				labelSize = keyHeight * 0.55;
				if (shift)
				{
					paint.setTypeface(Typeface.DEFAULT);
				}

				else
				{
					paint.setTypeface(Typeface.DEFAULT_BOLD);
				}
			} else if (labelLength > 8)
			{
				labelSize = keyHeight * 0.25;
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else if (labelLength > 1)
			{
				labelSize = keyHeight * 0.29;
			} else
			{
				labelSize = textScale * keyHeight;
				if (typefaceKey != null)
				{
					paint.setTypeface(typefaceKey);
				} else
				{
					paint.setTypeface(typeface);
				}
			}

			if (noHints)
			{
				paint.setTypeface(Typeface.DEFAULT);
			}

			paint.setTextSize((float) labelSize);
			int keyLabelHeight = 0;
			// Both caches are keyed by the truncated base size, e.g. 17.4 becomes 17; the height
			// is measured on "H" before any shrinking.
			int labelSizeInt = (int) labelSize;
			if (textWidthCache.indexOfKey(labelSizeInt) >= 0)
			{
				keyLabelHeight = textWidthCache.get(labelSizeInt);
			} else
			{
				Rect textBounds = new Rect();
				paint.getTextBounds("H", 0, 1, textBounds);
				keyLabelHeight = textBounds.height();

				textWidthCache.put(labelSizeInt, keyLabelHeight);
			}

			// The first key measured at a base size fixes the fitted size for all later keys at
			// that size, whatever their width, until updateKeys clears the cache.
			if (textSizeCache.indexOfKey(labelSizeInt) < 0)
			{
				double keyLabelMaxWidth = keyWidth * 0.9 - keyPadding.right;

				// fit keys
				while (paint.measureText("W") >= keyLabelMaxWidth)
				{
					paint.setTextSize(paint.getTextSize() - 1f);
				}

				textSizeCache.put(labelSizeInt, (int) paint.getTextSize());
			} else
			{

				paint.setTextSize(textSizeCache.get(labelSizeInt));
			}

			// Single-character switchers with the label on the left center at one third of the
			// padded width, others at half, e.g. 20 or 30 on a 60 px key without padding.
			int divisor = (key.isSwitcher && key.labelOnLeft && labelLength == 1) ? 3 : 2;

			int labelWidthCenter = (int) ((padding.left + keyWidth - padding.right) / divisor);
			// Baseline is the padded middle plus 55% of the "H" height, e.g. a 60 px key with a 20
			// px "H" gives 30 + 11 = 41.
			float labelHeightCenter = (int) ((padding.top + keyHeight - padding.bottom) / 2.0f)
					+ keyLabelHeight * 0.55f;
			int labelColor = paint.getColor();

			// keys are highlighted color per theme
			if (customTheme)
			{
				if (drawSingleKey && invalidKey.pressed)
				{
					labelColor = keyBackgroundColor;
				}
			}
			paint.setColor(labelColor);

			// Only the first space splits. The first baseline sits at 15% of the height plus the
			// "H" height plus top padding, and the second 2 px plus the first line's text height
			// lower.
			if (labelLength >= 8)
			{
				int splitIndex = label.indexOf(" ");
				if (splitIndex > 0)
				{

					Rect bounds = new Rect();
					paint.getTextBounds(label, 0, splitIndex, bounds);
					float y = (float) (keyHeight * 0.15 + keyLabelHeight + keyPadding.top);
					drawLabelLine(canvas, paint, key, label.substring(0,
							splitIndex), labelWidthCenter, y, labelColor,
							keyWidth, key.isSwitcher, moreThanOne);

					y = bounds.height() + y + 2.0f;
					drawLabelLine(canvas, paint, key, label
							.substring(splitIndex + 1), labelWidthCenter, y,
							labelColor, keyWidth, key.isSwitcher, moreThanOne);
				} else
				{

					drawLabelLine(canvas, paint, key, label, labelWidthCenter,
							labelHeightCenter, labelColor, keyWidth,
							key.isSwitcher, moreThanOne);
				}
			} else
			{

				drawLabelLine(canvas, paint, key, label, labelWidthCenter,
						labelHeightCenter, labelColor, keyWidth,
						key.isSwitcher, moreThanOne);
			}
			// The shadow layer set by drawLabelLine is cleared so it does not carry over to the
			// next key.
			paint.setShadowLayer(0, 0, 0, 0);
		}

	}

	// Empty labels and labels of 3 or more characters pass through unchanged, and null stays null.
	// Shorter labels follow capsMode. Automatic upper-cases a lowercase first character only while
	// shifted with auto caps on, e.g. "a" becomes "A". The two fixed modes force upper or lower
	// case, and any other mode returns null.
	private String transformLabel(CharSequence label, Locale loc)
	{
		String returnLabel = null;
		if (TextUtils.isEmpty(label) || label.length() >= 3)
		{
			returnLabel = label == null ? null : label.toString();
		} else
		{
			switch (capsMode)
			{
			case CAPS_MODE_AUTOMATIC:
			{
				if (keyboard == null || !keyboard.isShifted()
						|| !(keyboard instanceof BaseKeyboard)
						|| !keyboard.isAutoCapsEnabled()
						|| !Character.isLowerCase(label.charAt(0)))
				{
					returnLabel = label.toString();

				} else
				{
					returnLabel = label.toString().toUpperCase(loc);
				}

				break;
			}
			case CAPS_MODE_ALLWAYS_UPPER:
				returnLabel = label.toString().toUpperCase(loc);
				break;

			case CAPS_MODE_ALLWAYS_LOWER:
				returnLabel = label.toString().toLowerCase(loc);
				break;

			default:
				break;
			}
		}
		return returnLabel;
	}

	// Labels longer than one character shrink 1 px at a time until they fit 90% of the key width
	// less right padding; that size stays on the shared paint for the next line.
	private void drawLabelLine(Canvas canvas, Paint paint, AItypeKey key,
			String label, int labelWidthCenter, float labelHeightCenter,
			int labelColor, float keyWidth, boolean isSticky,
			boolean moreThanOne)
	{

		if (label.length() > 1)
		{
			double keyLabelMaxWidth = keyWidth * 0.9 - keyPadding.right;
			// fit keys
			while (paint.measureText(label) >= keyLabelMaxWidth)
			{
				paint.setTextSize(paint.getTextSize() - 1f);
			}

		}
		// Sticky and modifier labels get their shadow copy 1 px above, normal keys 1 px below,
		// each in its own shadow color. Sticky and modifier text is then drawn in its own text
		// color.
		if (shadowEnabled)
		{
			int outerColor = labelColor;
			if (isSticky)
			{
				paint.setColor(stickyShadowColor);
				canvas.drawText(label, labelWidthCenter, labelHeightCenter
						- 1.0f, paint);
				if (moreThanOne && label.length() == 1)
					outerColor = stickyTextColor;
				else
					outerColor = stickyTextColor;

			} else if (!key.modifier && !key.sticky)
			{
				paint.setColor(normalShadowColor);
				canvas.drawText(label, labelWidthCenter, labelHeightCenter
						+ 1.0f, paint);
			} else
			{
				paint.setColor(modifierShadowColor);
				canvas.drawText(label, labelWidthCenter, labelHeightCenter
						- 1.0f, paint);
				outerColor = modifierTextColor;
			}

			paint.setColor(outerColor);
			canvas.drawText(label, labelWidthCenter, labelHeightCenter, paint);
		} else
		{
			paint.setColor(labelColor);
			paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
			canvas.drawText(label, labelWidthCenter, labelHeightCenter, paint);
		}
	}

	// Moves every handler off its key, then reports no focused key so onKeyFocus cancels and
	// dismisses the preview.
	final void dismissPopups()
	{
		for (KeyHandler pointerTracker : keyHandlers)
			pointerTracker.updateKey(KeyLayoutStrategy.NOT_A_KEY);
		onKeyFocus(KeyLayoutStrategy.NOT_A_KEY, null);
	}

	// Acts only when the focused key changes, and only if previews are on or, on slide-enabled
	// keyboards, if no tracker is given or a modifier is involved. NOT_A_KEY cancels the pending
	// preview and dismisses the shown one after previewDismissDelay. Any other key schedules a
	// preview through touchTimer after previewShowDelay, unless popups are disabled.
	@Override
	public final void onKeyFocus(int lastKey, KeyHandler pointerTracker)
	{
		int oldKey = lastKeyIndex;
		lastKeyIndex = lastKey;
		boolean slide = keyboard != null && keyboard instanceof BaseKeyboard
				&& keyboard.isSlideEnabled();
		boolean useTracker = pointerTracker == null
				|| pointerTracker.isModifierKey(lastKey)
				|| pointerTracker.isModifierKey(oldKey);
		if (oldKey != lastKey && (previewEnabled || useTracker && slide))
		{
			if (lastKey == KeyLayoutStrategy.NOT_A_KEY)
			{
				touchTimer.cancelPopupPreview();
				touchTimer.dismissPreview(previewDismissDelay);
			} else if (pointerTracker != null && !popupsDisabled)
			{
				touchTimer.showPreview(previewShowDelay, lastKey, pointerTracker);
			}
		}
	}

	/**
	 * Shows the preview popup of the given key.
	 */
	static void showKey(LatinKeyboardBaseView view, int keyIndex,
			KeyHandler tracker)
	{
		if (view.previewEnabled && !view.popupsDisabled && tracker != null
				&& view.keyboard != null && view.previewLayoutRes != 0)
		{
			try
			{
				AItypeKey key = tracker.getKey(keyIndex);
				if (key != null && view.previewAllowed
						&& (!key.modifier || view.modifierPreviewShown)
						&& (!key.sticky || view.stickyPreviewShown)
						&& (view.switcherPreviewShown || !key.isSwitcher))
				{
					if (view.previewPopup == null)
					{
						view.initPreview();
					}
					Drawable iconPreview;
					// The key's icon stands in when it has no separate preview icon.
					if (key.iconPreview != null)
					{
						iconPreview = key.iconPreview;
					} else
					{
						iconPreview = key.icon;
					}
					// Keyboards that hide hints show any icon in place of text; other keyboards
					// show the icon only for keys without a label.
					if (view.keyboard.hidesHints() && iconPreview != null)
					{
						view.previewText.setCompoundDrawables(null, null, null,
								iconPreview);
						iconPreview.setBounds(0, 0,
								iconPreview.getIntrinsicWidth(),
								iconPreview.getIntrinsicHeight());
						view.previewText.setText(null);
					} else if (iconPreview != null && key.label == null)
					{
						iconPreview.setBounds(0, 0,
								iconPreview.getIntrinsicWidth(),
								iconPreview.getIntrinsicHeight());
						view.previewText.setCompoundDrawables(null, null, null,
								iconPreview);
						view.previewText.setText(null);
					} else
					{
						view.previewText.setCompoundDrawables(null, null, null,
								null);
						String label = view.transformLabel(
								tracker.getPreviewLabel(key), view.locale);
						view.previewText.setText(label);
						// Multi-character labels of keys with fewer than two codes use the bold
						// label size; other labels use the preview size and typeface.
						if (key.label != null && key.label.length() > 1
								&& key.codes != null && key.codes.length < 2)
						{
							view.previewText.setTextSize(0, view.labelTextSize);
							view.previewText.setTypeface(Typeface.DEFAULT_BOLD);
						} else
						{
							view.previewText.setTextSize(0, view.previewTextSize);
							view.previewText.setTypeface(view.typeface);
						}
					}
					view.previewText.measure(
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					// Width is at least the key width plus the text view's horizontal padding,
					// e.g. a 40 px key with 10 px padding on each side and text measured at 50
					// gives 60.
					int popupWidth = (int) Math.max(
							view.previewText.getMeasuredWidth(),
							key.keyWidth + view.previewText.getPaddingLeft()
									+ view.previewText.getPaddingRight());
					int popupHeight = view.previewHeight;
					int popupX;
					int popupY;
					// Previews are centered horizontally on the key. With iphoneStyle they sit
					// below the key, otherwise their bottom edge meets the key's top; both are
					// shifted by previewOffset.
					if (view.iphoneStyle)
					{
						popupX = (int) (key.x - (popupWidth - key.keyWidth) / 2.0f);
						popupY = (int) (key.y + key.keyHeight + view.previewOffset);
					} else
					{
						popupX = (int) (key.x - (popupWidth - key.keyWidth) / 2.0f);
						popupY = key.y - popupHeight + view.previewOffset;
					}
					ViewGroup.LayoutParams layoutParams = view.previewText
							.getLayoutParams();
					if (layoutParams != null)
					{
						layoutParams.width = popupWidth;
						layoutParams.height = popupHeight;
					}
					view.touchTimer.cancelDismissPreview();
					// The window position is computed once and cached; resetKeyCache clears it so
					// the next preview looks it up again.
					if (view.windowLocation == null)
					{
						view.windowLocation = new int[2];
						view.getLocationInWindow(view.windowLocation);
						view.windowLocation[0] += view.popupOffsetX;
						view.windowLocation[1] += view.popupOffsetY;
						int[] screenLocation = new int[2];
						view.getLocationOnScreen(screenLocation);
						view.screenOffsetY = screenLocation[1];
					}
					if (view.previewText.getBackground() != null)
					{
						view.previewText.getBackground().setColorFilter(null);
						view.previewText.getBackground().setState(
								key.popupResId != 0 ? LONG_PRESSABLE_STATE_SET
										: EMPTY_STATE_SET);
					}
					int x = view.windowLocation[0] + popupX
							+ view.horizontalOffset;
					int y = popupY + view.windowLocation[1];
					// keep the preview on screen
					if (view.screenOffsetY + y < 0)
					{
						x = key.x + key.keyWidth <= view.getWidth() / 2 ? x
								+ (int) (key.keyWidth * 2.5) : x
								- (int) (key.keyWidth * 2.5);
						y += popupHeight;
					}
					if (view.isShown())
					{
						// A preview already showing is moved with update. On tablets with the
						// extended layout, its position comes from the screen location less the
						// display height.
						if (view.previewPopup.isShowing())
						{
							if (GraphicKeyboardUtils.isTablet()
									&& view.extendedLayout)
							{
								int[] screenLocation = new int[2];
								view.getLocationOnScreen(screenLocation);
								int screenX = screenLocation[0] + key.x;
								int screenY = (int) (screenLocation[1] + key.y
										- key.keyHeight - GraphicKeyboardUtils
										.getDisplayMetrics(view.getContext()).heightPixels);
								view.previewPopup.update(screenX, screenY,
										popupWidth, popupHeight);
							} else
							{
								view.previewPopup.update(x, y, popupWidth,
										popupHeight);
							}
						} else
						{
							view.previewPopup.setWidth(popupWidth);
							view.previewPopup.setHeight(popupHeight);
							view.previewPopup.showAtLocation(view, x, y);
						}
					}
					// Remembered so showPopup can open a single-row mini keyboard where the
					// preview was.
					view.lastPreviewY = y;
					view.previewText.setVisibility(View.VISIBLE);
				}
			} catch (Exception e)
			{
				if (AItypeSdk.isLogEnabled())
				{
					AItypeSdk.getLogger().error(
							"LatinkeyboardBaseView Failed on showKey", e);
				}
			}
		}
	}

	// Marks the whole view dirty, so the next onDraw repaints every key.
	private void invalidateAll()
	{
		dirtyRect.union(0, 0, getWidth(), getHeight());
		bufferDirty = true;
		invalidate();
	}

	/**
	 * Opens the popup keyboard of the given key, if it has one.
	 */
	static boolean openPopupIfRequired(LatinKeyboardBaseView view,
			int keyIndex, KeyHandler tracker)
	{
		boolean result = false;
		// Needs a styled popup layout and a key at keyIndex; otherwise it returns false.
		if (view.popupLayoutRes != 0)
		{
			AItypeKey key = tracker.getKey(keyIndex);
			if (key != null)
			{
				result = view.showPopup(key, tracker);
				// On success the preview is dismissed, and this pointer id is remembered so its
				// later events are routed to the mini keyboard. The tracker also leaves the
				// pointer queue so it is not released with other pointers.
				if (result)
				{
					view.dismissPopups();
					view.activePointerId = tracker.pointerId;
					tracker.onLongPressed();
					view.pointerQueue.remove(tracker);
				}
			}
		}
		return result;
	}

	// True when the key's left edge lies in the left third of the view, e.g. with a 360 px width x
	// 119 is inside and x 120 is not.
	private boolean isLeftHalf(AItypeKey key)
	{
		return key.x < getWidth() / 3;
	}

	private int popupOffset;

	// Handles a long press. Direct-input switchers and keys with one popup character send that
	// character straight to the listener. Otherwise a mini keyboard is taken from popupViewCache
	// or built, placed, shown, and sent a synthetic down event. Returns true whenever it handled
	// the key.
	protected boolean showPopup(AItypeKey key, KeyHandler pointerKeyState)
	{
		boolean singleRowPopup = false;
		// A popup needs a resource and either popup characters or a layout other than the
		// template.
		if (key != null && key.popupResId != 0
				&& ((key.popupCharacters != null && key.popupCharacters
						.length() > 0) || key.popupResId != XmlIds.popup_template))
		{
			if (key.isSwitcher && key.directInput)
			{
				keyboardActionListener.onKey(key.label.charAt(0),
						new int[] { key.label.charAt(0) }, key.x, key.y);
				return true;
			} else if (key.popupCharacters != null
					&& key.popupCharacters.length() == 1)
			{
				keyboardActionListener.onKey(key.popupCharacters.charAt(0),
						new int[] { key.popupCharacters.charAt(0) }, key.x,
						key.y);
				return true;
			} else
			{
				View popupView = (View) popupViewCache.get(key);
				if (popupView == null)
				{
					final int popupResId = key.popupResId;
					LayoutInflater inflater = ((LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

					// With iphoneStyle, the mini keyboard layout is chosen by the key's side;
					// otherwise the styled popup layout is inflated.
					if (iphoneStyle)
					{
						if (isLeftHalf(key))
						{
							popupView = inflater.inflate(
									LayoutIds.mini_keyboard_left, null);
						} else
						{
							popupView = inflater.inflate(
									LayoutIds.mini_keyboard_right, null);
						}
					} else
					{
						popupView = inflater.inflate(themedContext
								.getResources().getLayout(popupLayoutRes), null);
					}

					if (popupView == null)
					{
						throw new NullPointerException();
					}

					// These handle the "more ..." key popups
					LatinKeyboardView miniKeyboard = (LatinKeyboardView) ((LinearLayout) popupView)
							.getChildAt(0);
					// The mini keyboard gets this view's style, a listener wrapping this view, and
					// a scaled key layout.
					miniKeyboard.applyStyle(keyboardMode);
					miniKeyboard
							.setKeyboardActionListener(new PopupTouchListener(
									this));
					miniKeyboard.keyLayout = new ScaledKeyLayout(
							slideDistance);

					TabletKeyboard popupKeyboard;
					// if we have specific popup chars we want to display them
					if (key.popupCharacters != null)
						popupKeyboard = new TabletKeyboard(getContext(),
								popupResId, key.popupCharacters, getPaddingLeft()
										+ getPaddingRight(), key.keyHeight,
								key.keyWidth, keyboard.getLocale());
					else
						// else we request the default popups
						popupKeyboard = new TabletKeyboard(getContext(),
								popupResId, key.keyHeight, key.keyWidth,
								keyboard.getLocale());

					miniKeyboard.setKeyboard(popupKeyboard);
					// Without a detector, the mini keyboard's onTouchEvent skips gesture
					// detection.
					miniKeyboard.gestureDetector = null;
					// The width is capped at the popup keyboard's minimum width plus both views'
					// horizontal padding, and the height at this view's height.
					popupView.measure(MeasureSpec.makeMeasureSpec(
							popupKeyboard.getMinWidth()
									+ miniKeyboard.getPaddingLeft()
									+ miniKeyboard.getPaddingRight()
									+ popupView.getPaddingLeft()
									+ popupView.getPaddingRight(),
							MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
							getHeight(), MeasureSpec.AT_MOST));
					popupViewCache.put(key, popupView);
				}

				this.miniKeyboardView = (LatinKeyboardView) ((LinearLayout) popupView)
						.getChildAt(0);

				// Looked up once per layout; updateKeys resets it.
				if (popupLocation == null)
				{
					popupLocation = new int[2];
					getLocationInWindow(popupLocation);
				}

				List miniKeys = this.miniKeyboardView.keyboard.getKeys();
				// Width of the first mini key, or 0 when there is none; for a rightward popup of
				// equal key widths, the first mini key sits over the pressed key.
				float keyBackgroundOffSet = miniKeys.size() > 0 ? ((AItypeKey) miniKeys
						.get(0)).keyWidth : 0.0f;

				int popupX = key.x + popupLocation[0];

				// Key's left edge in window coordinates, including the view's left padding.
				int fromTheRight = getPaddingLeft() + popupX;

				int[] screenLocation = new int[2];
				getLocationOnScreen(screenLocation);
				boolean leftAligned = false;

				// Without iphoneStyle, the popup opens leftward when it would pass the display's
				// right edge; on phones also when it would pass this view's right edge.
				if (!iphoneStyle)
				{
					if (GraphicKeyboardUtils.isTablet())
					{
						leftAligned = popupView.getMeasuredWidth() + fromTheRight
								+ screenLocation[0] > displayMetrics.widthPixels;

					} else
						leftAligned = popupView.getMeasuredWidth() + fromTheRight > displayMetrics.widthPixels
								|| fromTheRight > getMeasuredWidth()
										- popupView.getMeasuredWidth();

				}

				int popupLeft;
				// Leftward popups end at the key's right edge: left edge plus key width minus
				// popup width plus right padding, e.g. 300 + 40 − 200 + 0 = 140.
				if (iphoneStyle)
				{
					if (isLeftHalf(key))
					{
						popupLeft = fromTheRight - popupView.getPaddingLeft();
					} else
					{
						leftAligned = true;
						popupLeft = ((int) (fromTheRight + key.keyWidth))
								- popupView.getMeasuredWidth()
								+ popupView.getPaddingRight();
					}
				} else if (!leftAligned)
				{
					popupLeft = ((int) (key.keyWidth - keyBackgroundOffSet + fromTheRight))
							- popupView.getPaddingLeft();
				} else
				{
					popupLeft = ((int) (fromTheRight + key.keyWidth))
							- popupView.getMeasuredWidth()
							+ popupView.getPaddingRight();
				}

				// Edge popups are moved one key width to the right and then right-aligned, unless
				// the layout or keyboard is extended.
				if (!extendedLayout && !keyboard.isExtended()
						&& key.popupResId == XmlIds.popup_edge)
				{
					popupLeft = ((int) (popupLeft + key.keyWidth))
							- popupView.getMeasuredWidth()
							+ popupView.getPaddingRight();
				}

				// Popup text should start from left if required
				if (leftAligned
						&& !TextUtils.isEmpty(key.popupCharacters)
						&& this.miniKeyboardView != null
						&& this.miniKeyboardView.keyboard != null
						&& this.miniKeyboardView.keyboard.getKeys() != null
						&& this.miniKeyboardView.keyboard.getKeys().size() > 1)
				{
					Keyboard.Key popupFirstKey = this.miniKeyboardView.keyboard
							.getKeys().get(0);

					if (popupFirstKey != null && popupFirstKey.label != null
							&& popupFirstKey.label.length() > 0
							&& popupFirstKey.label.charAt(0) == key.popupCharacters
									.charAt(0))
					{
						// The order of the popup keys is reversed when the popup opens leftward
						// and its first key is the key's first popup character.
						// reverseMiniKeys then reassigns x positions from 0.
						Collections.reverse(this.miniKeyboardView.keyboard
								.getKeys());
						reverseMiniKeys();
					}
				}
				// Puts the popup's bottom at the key's top: the key's window y plus top padding
				// minus the popup height. popupTop then adds the popup's bottom padding.
				int popupY = key.y + popupLocation[1] + getPaddingTop()
						- popupView.getMeasuredHeight();

				int popupTop = popupView.getPaddingBottom() + popupY;

				if (previewEnabled)
				{
					// A mini keyboard whose first key touches both the top and bottom edges is a
					// single row, and it opens at the last preview's y.
					if (miniKeys.size() != 0)
					{
						int keyEdgeFlags = ((Keyboard.Key) miniKeys.get(0)).edgeFlags;
						singleRowPopup = (keyEdgeFlags & Keyboard.EDGE_TOP) != 0
								&& (keyEdgeFlags & Keyboard.EDGE_BOTTOM) != 0;
					}

					if (singleRowPopup)
					{
						popupTop = lastPreviewY;
					}
				}

				// With iphoneStyle, the popup is nudged up and left by side, then clamped so it
				// starts inside the view.
				if (iphoneStyle)
				{
					if (isLeftHalf(key))
					{
						popupTop -= 20;
						popupLeft -= 25;
					} else
					{
						popupTop -= 15;
						popupLeft -= 8;
					}

					if (popupLeft < 0)
						popupLeft = key.x + popupLocation[0];
					else if (popupLeft > getMeasuredWidth()
							- popupView.getMeasuredWidth())
						popupLeft = getMeasuredWidth()
								- popupView.getMeasuredWidth();
				} else if (popupLeft < 0 && screenLocation[0] == 0)
				{
					popupLeft = key.x;
				}

				// A one-key popup opens without animation.
				if (miniKeys.size() != 1)
				{
					if (isLeftHalf(key))
					{
						miniKeyboardPopup.setAnimationStyle(popupLeftRes);
					} else
					{
						miniKeyboardPopup.setAnimationStyle(popupRightRes);
					}
				} else
					miniKeyboardPopup.setAnimationStyle(0);

				// Offset from this view's window origin to the mini keyboard's content;
				// createTouchEvent subtracts it to move points into mini keyboard coordinates.
				miniOffsetX = popupView.getPaddingLeft() + popupLeft
						- popupLocation[0];

				miniOffsetY = popupView.getPaddingTop() + popupTop
						- popupLocation[1];

				LatinKeyboardBaseView mini = this.miniKeyboardView;
				// Stored on the mini keyboard, which adds them to its window location when placing
				// its own previews in showKey.
				mini.popupOffsetX = popupLeft;
				mini.popupOffsetY = popupTop;
				if (mini.previewPopup != null)
					mini.previewPopup.dismiss();
				this.miniKeyboardView.setShiftState(isShifted());
				this.miniKeyboardView.setPreviewEnabled(false);

				miniKeyboardPopup.setContentView(popupView);
				miniKeyboardPopup.setWidth(popupView.getMeasuredWidth());
				miniKeyboardPopup.setHeight(popupView.getMeasuredHeight());

				// A failure to show is logged, and the method still goes on to send the down event
				// and return true.
				try
				{
					miniKeyboardPopup.showAtLocation(this, miniOffsetX, popupTop);
				} catch (Exception e)
				{
					UsageReporter.getInstance(getContext());
					UsageReporter
							.logException(
									getContext(),
									"Failed to show miniKeybaord",
									"failed showing miniKeybaord for key "
											+ key.label + ", popupResourceId="
											+ key.popupResId
											+ ", lang=, popupChars= "
											+ key.popupCharacters, e,
									LatinKeyboardBaseView.class.getName());

				}
				// The down goes to the key's left edge for left-half keys with iphoneStyle,
				// otherwise to its center, so the mini keyboard starts tracking at once.
				long downTime = popupDownTime = SystemClock.uptimeMillis();
				int px = key.x + (int) (key.keyWidth / 2.0f);
				MotionEvent event = createTouchEvent(MotionEvent.ACTION_DOWN,
						iphoneStyle && isLeftHalf(key) ? key.x : px,
						(int) (key.y + key.keyHeight / 2.0f), downTime);
				this.miniKeyboardView.onTouchEvent(event);
				event.recycle();
				invalidateAll();
				return true;

			}
		}
		return false;
	}

	// Lays the reversed keys out left to right from x = 0, each advancing by its width plus
	// spacing. Widths of 40 with spacing 2 give 0, 42 and 84. The mini view then lays out its keys
	// again.
	private void reverseMiniKeys()
	{
		int firstKeyX = 0;
		for (Keyboard.Key k : miniKeyboardView.keyboard
				.getKeys())
		{
			AItypeKey key = (AItypeKey) k;

			key.x = firstKeyX;

			float keyWidth = key.keyWidth;
			firstKeyX = (int) (key.spacing + keyWidth + firstKeyX);
		}
		miniKeyboardView.updateKeys();
	}

	// Builds a single-pointer event with the popup's down time, moved into mini keyboard
	// coordinates, e.g. (150, 80) with offsets (100, -60) becomes (50, 140).
	private MotionEvent createTouchEvent(int action, int px, int py, long when)
	{
		return MotionEvent.obtain(popupDownTime, when, action, px - miniOffsetX,
				py - miniOffsetY, 0);
	}

	// Creates handlers for every missing index up to pointerIndex, e.g. asking for 2 with one
	// handler creates 1 and 2. New handlers get the current keys and listener, but no hold delay.
	protected final KeyHandler getPointerState(int pointerIndex)
	{
		final ArrayList<KeyHandler> pointers = keyHandlers;
		final Keyboard.Key[] keys2 = keys;
		final KeyboardActionListener listener = keyboardActionListener;

		for (int i = pointers.size(); i <= pointerIndex; i++)
		{
			final KeyHandler pointer = new KeyHandler(i, touchTimer,
					keyLayout, this, getResources());

			if (keys2 != null)
				pointer.setKeys(keys2, Math.abs(keyHysteresisDistance));

			if (listener != null)
				pointer.setListener(listener);

			pointers.add(pointer);
		}

		return pointers.get(pointerIndex);
	}

	// Follows open mini keyboards to the innermost one and asks its pointer queue.
	public final boolean isGestureTracking()
	{
		LatinKeyboardBaseView inputView = this;
		while (inputView.miniKeyboardView != null)
			inputView = inputView.miniKeyboardView;

		return inputView.pointerQueue.isInSlidingKeyInput();
	}

	// Pointer count of the previous event, compared with the current one to detect fingers landing
	// or lifting on single-touch devices.
	private int pointerCountState = 1;

	/**
	 * number of pointers seen in the last touch event
	 */
	public final int getTouchCount()
	{
		return pointerCountState;
	}

	/**
	 * @see #getActionPointerIndex
	 */
	public static int getActionMasked(MotionEvent event)
	{
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	/**
	 * @see #getActionMasked
	 */
	public static int getActionPointerIndex(MotionEvent event)
	{
		// The pointer index bits of the action, e.g. ACTION_POINTER_DOWN for the second pointer
		// yields 1.
		return ((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	}

	// Steps, in order: ignore repeated multi-pointer events on single-touch devices, record the
	// event, offer it to the gesture detector, forward it to an open mini keyboard, apply the key
	// repeat rules, then dispatch to the handlers.
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		final int action = getActionMasked(me);
		final int pointerCount = me.getPointerCount();

		final int oldPointerCount = this.pointerCountState;
		this.pointerCountState = pointerCount;

		// Without distinct multitouch, an event is ignored when it and the one before both had
		// more than one pointer.
		if (!multiTouch && pointerCount > 1 && oldPointerCount > 1)
			return true;

		touchTracker.track(me);

		// Gesture detection is skipped while a mini keyboard is open; a consumed gesture dismisses
		// previews and cancels key timers.
		if (miniKeyboardView == null && gestureDetector != null
				&& gestureDetector.onTouchEvent(me))
		{
			gestureHandled = true;
			dismissPopups();
			touchTimer.cancelKeyTimers();
			return true;
		} else
			gestureHandled = false;

		final long eventTime = me.getEventTime();
		final int index = getActionPointerIndex(me);
		final int id = me.getPointerId(index);
		final int x = (int) me.getX(index);
		final int y = (int) me.getY(index);

		if (miniKeyboardView != null)
		{
			// Only the pointer that opened the mini keyboard is forwarded; every other event is
			// consumed while it is open.
			final int miniKeyboardPointerIndex = me.findPointerIndex(activePointerId);

			if (miniKeyboardPointerIndex >= 0
					&& miniKeyboardPointerIndex < pointerCount)
			{
				final int mx = (int) me.getX(miniKeyboardPointerIndex);
				final int my = (int) me.getY(miniKeyboardPointerIndex);
				MotionEvent translated = createTouchEvent(action, mx, my, eventTime);
				miniKeyboardView.onTouchEvent(translated);
				translated.recycle();
			}
			return true;
		}

		// During key repeat, moves are ignored, and a second pointer on a key that is not a
		// modifier stops the repeat.
		if (touchTimer.isInKeyRepeat())
		{
			if (action == MotionEvent.ACTION_MOVE)
				return true;

			final KeyHandler tracker = getPointerState(id);

			if (pointerCount > 1 && !tracker.isModifier())
				touchTimer.cancelKeyRepeatTimer();
		}

		if (!multiTouch)
		{
			// Handler 0 tracks everything. Going from two pointers to one counts as a new down at
			// the remaining finger. Going from one to two counts as an up at the last position.
			final KeyHandler tracker = getPointerState(0);

			if (pointerCount == 1 && oldPointerCount == 2)
				tracker.onDownEvent(x, y, eventTime);
			else if (pointerCount == 2 && oldPointerCount == 1)
				tracker.onUpEvent(tracker.getLastX(), tracker.getLastY(), eventTime);
			else if (pointerCount == 1 && oldPointerCount == 1)
				tracker.onTouchEvent(action, x, y, eventTime);
			else
				Log.w("SoftKeyboard",
						"Unknown touch panel behavior: pointer count is "
								+ pointerCount + " (old " + oldPointerCount + ")");
		} else
		{
			if (action == MotionEvent.ACTION_MOVE)
			{
				// A move event carries every pointer, so each handler gets its own coordinates.
				for (int i = 0; i < pointerCount; i++)
				{
					final KeyHandler tracker = getPointerState(me.getPointerId(i));
					tracker.onMoveEvent((int) me.getX(i), (int) me.getY(i));
				}
			} else
			{
				final KeyHandler tracker = getPointerState(id);

				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// Pressing a modifier first releases every pointer already down.
					if (tracker.isOnModifierKey(x, y))
						pointerQueue.releaseAllPointersExcept(null, eventTime);

					tracker.onDownEvent(x, y, eventTime);
					pointerQueue.add(tracker);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting a modifier releases all other pointers; lifting another key releases
					// those that went down before it.
					if (tracker.isModifier())
						pointerQueue.releaseAllPointersExcept(tracker, eventTime);
					else
					{
						if (pointerQueue.lastIndexOf(tracker) >= 0)
							pointerQueue.releaseAllPointersOlderThan(tracker, eventTime);
						else
							Log.w("SoftKeyboard",
									"onUpEvent: corresponding down event not found for pointer "
											+ tracker.pointerId);
					}

					tracker.onUpEvent(x, y, eventTime);
					pointerQueue.remove(tracker);
					break;

				case MotionEvent.ACTION_CANCEL:
					tracker.onCancelEvent();
					pointerQueue.remove(tracker);
					break;

				default:
					break;
				}
			}
		}

		return true;
	}

	protected final void notifyKeyPressStart()
	{
		if (keyboardActionListener != null)
			keyboardActionListener.onKeyPressStart();
	}

	protected final void notifyKeyPressEnd()
	{
		if (keyboardActionListener != null)
			keyboardActionListener.onKeyPressEnd();
	}

	protected final void notifyGestureStart()
	{
		if (keyboardActionListener != null)
			keyboardActionListener.onGestureStart();
	}

	protected final void notifyGestureEnd()
	{
		if (keyboardActionListener != null)
			keyboardActionListener.onGestureEnd();
	}

	// Dismisses the popups, cancels timer messages and frees the buffer. touchTimer is
	// null-checked, so this can run before setKeyboard.
	public void releaseResources()
	{
		if (previewPopup != null)
			previewPopup.dismiss();

		if (touchTimer != null)
			touchTimer.cancelAllMessages();

		dismissMiniKeyboard();

		if (drawBuffer != null && !drawBuffer.isRecycled())
			drawBuffer.recycle();

		drawBuffer = null;
		bufferCanvas = null;

		if (popupViewCache != null)
			popupViewCache.clear();
	}

	public final void recycleBitmaps()
	{
		recycleBackground();
	}

	// The drawable reference is dropped even when no bitmap was loaded.
	private void recycleBackground()
	{
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		backgroundDrawable = null;
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Popups and the buffer are released whenever the view leaves its window.
		releaseResources();
	}

	// Does nothing unless the popup is showing. Otherwise it clears the forwarding state, so
	// onTouchEvent handles touches itself again, and repaints to remove the dim overlay.
	final void dismissMiniKeyboard()
	{

		if (miniKeyboardPopup != null && miniKeyboardPopup.isShowing())
		{
			miniKeyboardPopup.dismiss();
			miniKeyboardView = null;
			miniOffsetX = 0;
			miniOffsetY = 0;
			invalidateAll();
		}
	}

	public final boolean dismissMiniKeyboardIfShowing()
	{
		// miniKeyboardPopup exists only after initMiniKeyboard, which applyStyle skips when popups
		// are disabled: then nothing is showing.
		if (miniKeyboardPopup != null && miniKeyboardPopup.isShowing())
		{
			dismissMiniKeyboard();
			return true;
		}
		return false;
	}

	private int miniOffsetX;
	private int miniOffsetY;

	// Set on a mini keyboard by its parent's showPopup, and added to its window location in
	// showKey.
	int popupOffsetX;
	int popupOffsetY;
	// Screen y of this view, read by showKey to tell whether a preview would start above the
	// screen.
	int screenOffsetY;
	// Window y of the last preview placed, whether or not it was shown.
	int lastPreviewY;
	// Pointer id whose events are forwarded to the open mini keyboard.
	int activePointerId;

	/** location of this view in its window, shifted by the popup offset */
	int[] windowLocation;
	// Receives key events. Handlers get it through setKeyboardActionListener or at creation, and
	// showPopup calls it directly for one-character popups.
	KeyboardActionListener keyboardActionListener;

	/** location of this view in its window */
	private int[] popupLocation;

	public final int getKeyboardMode()
	{
		return keyboardMode;
	}

	public final int getReturnKeySoundRes()
	{
		return returnKeySoundRes;
	}

	public final int getDeleteKeySoundRes()
	{
		return deleteKeySoundRes;
	}

	public final int getStandardKeySoundRes()
	{
		return standardKeySoundRes;
	}

	public final int getSpacebarKeySoundRes()
	{
		return spacebarKeySoundRes;
	}

	public final int getAutoCorrectionSoundRes()
	{
		return autoCorrectionSoundRes;
	}

	public final SoundHandler getSoundHandler()
	{
		return soundHandler;
	}

	public final int getRecommendedColor()
	{
		return recommendedColor;
	}

	public final int getNormalColor()
	{
		return normalColor;
	}

	public final int getOtherCandidateColor()
	{
		return otherCandidateColor;
	}

	public final Drawable getCandidateSeparator()
	{
		return candidateSeparator;
	}

	public final Drawable getCandidateBackground()
	{
		return candidateBackground;
	}

	public final Drawable getCandidateSelector()
	{
		return candidateSelector;
	}

	// First available of the styled icon background, the space background and the built-in
	// default; each is mutated, so tinting it leaves other users of the resource unchanged.
	public final Drawable getDefaultIconDrawable()
	{
		return iconBackgroundRes != 0 ? themedContext.getResources()
				.getDrawable(iconBackgroundRes).mutate()

		: spaceBackgroundRes != 0 ? themedContext.getResources()
				.getDrawable(spaceBackgroundRes).mutate()

				: getContext().getResources().getDrawable(
						DrawableIds.default_key_icon_background).mutate();

	}

	public final void setKeyboardName(String keyboardName)
	{
		this.keyboardName = keyboardName;
	}

	public final String getKeyboardName()
	{
		return keyboardName;
	}

	public final String getKeyboardStyle()
	{
		return keyboardStyle;
	}

	public final int getPopupTextColor()
	{
		return popupTextColor;
	}

	public final View asView()
	{
		return this;
	}

	public final boolean setCapsLock(boolean caps)
	{
		// Needs a keyboard; it always repaints and returns true.
		keyboard.setCapsLock(caps);
		invalidateAll();
		return true;
	}

	public final boolean isIphoneStyle()
	{
		return iphoneStyle;
	}

	public final void reloadTypeface()
	{
		typeface = TypefaceProvider.getTextFonts().getTypeface(getContext());
		keyboardDrawer.setTypeface(typeface);
		labelRenderer.setTypeface(TypefaceProvider.getHintFonts().getTypeface(
				getContext()));
		invalidateAll();
	}

	public final boolean isCompactMode()
	{
		return compactMode;
	}

	public final void disableKeyPreview()
	{
		keyPreviewEnabled = false;
	}

	// Returns the drawable at styleable index 55 only while the attributes are held, i.e. before
	// applyStyle or recycleAttributes; otherwise null.
	public final Drawable getDrawableFromAttr(Context context)
	{
		Drawable d = null;
		if (styledAttributes == null || context == null
				|| context.getResources() == null)
		{
			return d;
		}

		for (int i = 0; i < styledAttributes.getIndexCount(); i++)
		{
			int attrId = styledAttributes.getIndex(i);
			switch (attrId)
			{
			case 55:
				d = resolveDrawable(context.getResources(), attrId);
				break;

			default:
				break;
			}
		}
		return d;
	}

	public final void recycleAttributes()
	{
		if (styledAttributes != null)
		{
			styledAttributes.recycle();
			styledAttributes = null;
		}
	}

	/**
	 * apply alpha to the background drawable if exists or to the background
	 * color
	 * 
	 * @param value
	 *            alpha value
	 */
	public final void setBackgroundAlpha(int value)
	{
		Drawable current = this.getBackground();
		// Without a background drawable, only a custom theme color that differs from the default
		// is reapplied with the new alpha, keeping its red, green and blue.
		if (current != null)
		{
			current.setAlpha(value);
		} else if (customTheme && keyboardBackgroundColor != 0
				&& keyboardBackgroundColor != defaultBackgroundColor)
		{
			this.setBackgroundColor(Color.argb(value, Color
					.red(keyboardBackgroundColor), Color
					.green(keyboardBackgroundColor), Color
					.blue(keyboardBackgroundColor)));
		}
	}

	public final Drawable getKeyboardBackground()
	{
		// Priority: loaded image, then custom color, then styled background, then the view
		// background resource, else null.
		return backgroundDrawable != null ? backgroundDrawable.mutate()
				: customTheme && keyboardBackgroundColor != 0
						&& keyboardBackgroundColor != defaultBackgroundColor ? (new ColorDrawable(
								keyboardBackgroundColor)).mutate()

						: bgRes != 0 ? themedContext.getResources()
								.getDrawable(bgRes) : defaultBackgroundRes != 0 ? themedContext
								.getResources().getDrawable(
										defaultBackgroundRes) : null;
	}

	public final Drawable getSpecialBackground()
	{
		Drawable d = null;

		// Always null for the custom style; otherwise the special background, falling back to the
		// view background resource.
		if (!customStyle)
		{
			if (specialBackgroundRes != 0)
			{
				d = themedContext.getResources().getDrawable(
						specialBackgroundRes);
			} else if (defaultBackgroundRes != 0)
			{
				d = themedContext.getResources().getDrawable(
						defaultBackgroundRes);
			}
		}

		return d;
	}

	public final Drawable getFallbackBackground()
	{
		// The keyboard background resource, else the space background resource, else null.
		return keyboardBackgroundRes != 0 ? themedContext.getResources()
				.getDrawable(keyboardBackgroundRes)

		: spaceBackgroundRes != 0 ? themedContext.getResources().getDrawable(
				spaceBackgroundRes)

				: null;
	}

	public final void setCapsMode(CapsMode capsMode)
	{
		this.capsMode = capsMode;
		invalidateAll();
	}

	public final void setHorizontalOffset(int horizontalOffset)
	{
		this.horizontalOffset = horizontalOffset;
	}

	public final boolean isWiderThanView(LatinKeyboardView miniKeyboardView)
	{
		// E.g. a 1000 px keyboard against an 850 px mini view gives 900 > 850, so true.
		return this.keyboard != null
				&& this.keyboard.getTotalWidth() * 0.9 > miniKeyboardView
						.getMeasuredWidth();
	}

	public final void addMiniKeyboard(LatinKeyboardView keyboardView)
	{
		// A view can have only one parent, so it is detached first, then added as the bottom
		// child.
		GraphicKeyboardUtils.removeFromParent(keyboardView);
		addView(keyboardView, 0);
	}

	public final boolean isPasswordLike()
	{
		return passwordLike;
	}

	public final void setPreferences(HintsVisibility hintsVisibility)
	{
		labelRenderer.setHintsVisibility(hintsVisibility);
		invalidateAll();
	}

	// Loads a readable file as a scaled bitmap and wraps it in a drawable that onDraw paints
	// first. A missing or unreadable file releases any previous image, and a failed load leaves
	// the current one. The buffer is always dropped and the view repainted.
	private void loadBackground(File bgFile)
	{
		// if its file and exists then load it, else dont
		if (bgFile == null || !bgFile.exists() || !bgFile.canRead())
		{
			recycleBackground();
		} else
		{
			try
			{
				Bitmap bg = GraphicKeyboardUtils.loadScaledBitmap(getContext(),
						bgFile, ImageSize.BIG);
				if (bg != null)
				{
					recycleBackground();
					bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg
							.getHeight());
					BitmapDrawable bgDrawable = new BitmapDrawable(
							getResources(), bg);
					bgDrawable.setAntiAlias(true);
					backgroundBitmap = bgDrawable.getBitmap();
					backgroundDrawable = bgDrawable.mutate();
					// Setting the custom color to the default keeps onDraw and setBackgroundAlpha
					// off the custom color path.
					keyboardBackgroundColor = defaultBackgroundColor;
				}
			} catch (Exception e)
			{
				// ignore
			}
		}
		if (drawBuffer != null)
		{
			drawBuffer.recycle();
		}
		drawBuffer = null;
		invalidateAll();
	}

	public final KeyboardConfig getTouchPreferences()
	{
		return touchPreferences;
	}

	// Given every touch event at the start of onTouchEvent, before any filtering by the gesture
	// detector or the mini keyboard.
	final TouchTracker touchTracker = new TouchTracker();

	// Repaints only the keys the drawer lists, and only when it reports that the space bar content
	// changed.
	public final void updateSuggestions(boolean induce, CharSequence prediction)
	{
		if (this.keyboard != null)
		{
			if (this.keyboardDrawer.updateSpaceBar(induce, prediction))
			{
				for (AItypeKey key : this.keyboardDrawer
						.getKeysToInvalidate())
				{
					invalidateKey(key);
				}
			}
		}
	}

	public final void setExtendedLayout()
	{
		extendedLayout = true;
	}

	// Set once by setExtendedLayout; it changes preview placement on tablets and keeps edge popups
	// from being moved.
	boolean extendedLayout;

	public final Typeface getTypeface()
	{
		return typefaceBold;
	}

	@Override
	public final void onKeyPressed(AItypeKey key)
	{
		if (keyboardActionListener != null)
			keyboardActionListener.onKeyPressed(key);

		// Any key other than delete ends sliding, so the delete keys go back to their icons.
		if (key.keyCode != Keyboard.KEYCODE_DELETE)
			setSlidingEnabled(false);
	}

	public final void setSlidingEnabled(boolean enabled)
	{
		if (!multiTouch)
			return;

		// Only a real change repaints, and only the delete keys, whose label depends on this flag.
		if (enabled != slidingEnabled)
		{
			slidingEnabled = enabled;

			for (AItypeKey key : deleteKeys)
				invalidateKey(key);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		super.setBackgroundDrawable(background);
		// Also remembered so onDraw can paint it itself under the key buffer.
		backgroundDrawableOverride = background;
	}

	@Override
	public void setBackgroundColor(int color)
	{
		super.setBackgroundColor(color);
		// A color of 0 also drops any loaded image background.
		if (color == 0)
		{
			recycleBackground();
		}
	}

	private Rect keyBounds = new Rect();
	// Image background set by loadBackground; null when there is none.
	private Drawable backgroundDrawable;

	// Records the key for a single-key redraw and adds its padded bounds to dirtyRect. If several
	// keys are invalidated before a draw, the clip no longer fits the last one, so createBuffer
	// draws every key in the clip.
	@Override
	public final void invalidateKey(AItypeKey key)
	{
		if (key == null)
			return;
		touchedKey = key;
		int x = key.x + getPaddingLeft();
		int y = key.y + getPaddingTop();
		keyBounds.set(x, y, (int) (x + key.keyWidth),
				(int) (y + key.keyHeight));
		dirtyRect.union(keyBounds);
		bufferDirty = true;
		invalidate(keyBounds);
	}

	public final void updateLiveKeys()
	{
		if (keyboard != null)
		{
			// Each key the keyboard reports as live gets its own repaint.
			List liveKeys = keyboard.getLiveKeys();
			if (liveKeys != null)
			{
				for (AItypeKey key : (List<AItypeKey>) liveKeys)
				{
					invalidateKey(key);
				}
			}

		}
	}

	public final void setHintOffsetX(int hintOffsetX)
	{
		this.hintOffsetX = hintOffsetX;
	}

	public final void setHintOffsetY(int hintOffsetY)
	{
		this.hintOffsetY = hintOffsetY;
	}

	// The next preview looks up the window location again.
	public final void resetKeyCache()
	{
		windowLocation = null;
	}
}
