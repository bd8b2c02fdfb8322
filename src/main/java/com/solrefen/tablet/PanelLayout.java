package com.solrefen.tablet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences2.SettingsPrefs;

/** A panel layout holds all the persistent settings for it's respective panel - including key height. */
public final class PanelLayout {
	/**
	 * This is fixed at construction and selects gravity, edge flags, size ratios and the
	 * preference key prefix.
	 */
	private final PanelPosition side;
	private Context context;

	// These are the values that persist across panel resets.
	private Point position = new Point();

	// The memoized screen layout of the last view this panel was used in, orientation
	// should be only two values for potrait or landscape.
	private int orientation = Integer.MIN_VALUE;
	private float keyHeight;

	// The scale of the generated keyboard layout.
	private double keyScale;

	// Screen size metrics
	private DisplayMetrics metrics;
	private int panelWidth;
	private int maxPanelWidth;
	private int panelHeight;

	// Flags for UI affordance, gravity and edge flags
	private final int gravity;
	private final int leftEdgeFlag;
	private final int rightEdgeFlag;

	/** Creates a layout for a panel in the given position. */
	public PanelLayout(Context context, PanelPosition side) {
		this.side = side;
		this.context = context;

		// Set the edge flags based on whether we're a left, right, or full layout
		if (side == PanelPosition.RIGHT) {
			gravity = Gravity.RIGHT;
			rightEdgeFlag = 1;
			leftEdgeFlag = 0;
		} else if (side == PanelPosition.LEFT) {
			gravity = Gravity.LEFT;
			rightEdgeFlag = 0;
			leftEdgeFlag = 1;
		} else {
			gravity = Gravity.CENTER;
			rightEdgeFlag = 1;
			leftEdgeFlag = 0;
		}

		// Initialize the preferences and screen size for the first time
		loadLayout(GraphicKeyboardUtils.getOrientation(this.context));
	}

	public final void refresh() {
		int orientation = GraphicKeyboardUtils.getOrientation(context);
		// Metrics and sizes are re-read only when the orientation changes.
		if (orientation != this.orientation) {
			loadLayout(orientation);
		}
	}

	private void loadLayout(int orientation) {
		// Integer.MIN_VALUE means nothing has been loaded yet. Otherwise the current layout is
		// saved under the old orientation's key before any field is overwritten, so this step must
		// stay ahead of the reads below.
		if (this.orientation != Integer.MIN_VALUE) {
			// save previous orientation if needed
			save();
		}

		metrics = GraphicKeyboardUtils.getDisplayMetrics(context);

		// Compute the missing metrics based on the screen width.
		if (side == PanelPosition.RIGHT || side == PanelPosition.LEFT) {
			// Example for 1280 x 800: side panels get width 256, max 512 and height 560. FULL gets
			// width 448, max 1024 and height 560.
			panelWidth = (int) (metrics.widthPixels * 0.2);
			maxPanelWidth = (int) (metrics.widthPixels * 0.4);
			panelHeight = (int) (metrics.heightPixels * 0.7);
		} else {
			panelWidth = (int) (metrics.widthPixels * 0.35);
			maxPanelWidth = (int) (metrics.widthPixels * 0.8);
			panelHeight = (int) (metrics.heightPixels * 0.7);
		}

		// Try to load the panel layout properties from the preferences
		String[] values = SettingsPrefs.getStringArray(settingsKey(side, orientation));

		// The stored format is "x,y,keyHeight,keyScale", as written by save(). Any other count
		// falls back to defaults. A malformed number throws NumberFormatException.
		if (values != null && values.length == 4) {
			// Load the parameters from the stored layout string.
			position.x = Integer.parseInt(values[0]);
			position.y = Integer.parseInt(values[1]);
			keyHeight = Integer.parseInt(values[2]);
			keyScale = Double.parseDouble(values[3]);
		} else {
			// Use sensible defaults since we have no settings for them.
			keyScale = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1.2 : 1.0;
			keyHeight = defaultKeyHeight(orientation, metrics);

			int screenX;
			int screenY;
			if (side == PanelPosition.RIGHT) {
				screenX = metrics.widthPixels;
				screenY = metrics.heightPixels;
			} else if (side == PanelPosition.LEFT) {
				screenX = 0;
				screenY = metrics.heightPixels;
			} else {
				screenX = metrics.widthPixels;
				screenY = metrics.heightPixels;
				// A FULL panel overrides the side default scale.
				keyScale = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0.4 : 0.6;
			}
			// With zero panel sizes the clamp keeps x at widthPixels (or 0 for LEFT) and y at
			// heightPixels, which puts the bottom offset at 0.
			setPosition(screenX, screenY, 0, 0);
		}

		// This is set only after loading, so the save above used the previous key. applyDefaults
		// then picks its defaults for the new orientation.
		this.orientation = orientation;
		applyDefaults();
	}

	private void applyDefaults() {
		// Key heights under 10 px and non-positive scales count as unset. The scale fallback is
		// the FULL-panel value for every side.
		if (keyHeight < 10) {
			keyHeight = defaultKeyHeight(orientation, context.getResources()
					.getDisplayMetrics());
		}

		if (keyScale <= 0) {
			keyScale = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0.4 : 0.6;
		}
	}

	/**
	 * Gets a default key height for the specified orientation and display metrics.
	 * This can be used as a default if the key height is unset. Keyboard height
	 * shouldn't be more than 30% of the screen or 20% for portrait.
	 */
	private static float defaultKeyHeight(int orientation, DisplayMetrics metrics) {
		// Example: a 1200 px tall landscape display gives 1200 * 0.3 / 4.5 = 80, and a 1920 px
		// tall portrait display gives 1920 * 0.2 / 4.5 ≈ 85.3.
		return (float) ((orientation == Configuration.ORIENTATION_LANDSCAPE
				? metrics.heightPixels * 0.3
				: metrics.heightPixels * 0.2) / 4.5);
	}

	/** Saves the panel layout to the preferences. */
	public final void save() {
		// There is nothing to save before the first load has set an orientation.
		if (orientation == Integer.MIN_VALUE) {
			return;
		}

		// Fill in any missing quantities
		applyDefaults();

		// applyDefaults runs first so the stored values pass the same thresholds when reloaded.
		// Key height is written truncated to int, matching parseInt on load, while keyScale keeps
		// its fraction.
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(position.x)).append(",");
		sb.append(Integer.toString(position.y)).append(",");
		sb.append(Integer.toString((int) keyHeight)).append(",");
		sb.append(Double.toString(keyScale));
		SettingsPrefs.setString(settingsKey(side, orientation), sb.toString());
	}

	private static String settingsKey(PanelPosition position, int orientation) {
		String key = position.getKeyPrefix();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Any orientation other than landscape, including undefined, shares the portrait key.
			key += "_L";
		} else {
			key += "_P";
		}
		return key;
	}

	// --------------------------------------------------------------------------

	/** Whether the panel has a right edge. */
	public final boolean hasRightEdge() {
		return side == PanelPosition.RIGHT || side == PanelPosition.FULL;
	}

	/** The edge flags for the left-most key in the keyboard. */
	public final int getLeftEdgeFlag() {
		return leftEdgeFlag;
	}

	/** The edge flags for the right-most key in the keyboard. */
	public final int getRightEdgeFlag() {
		return rightEdgeFlag;
	}

	/** Whether the panel is not full - boolean inverse. */
	public final boolean isNotFull() {
		return side != PanelPosition.FULL;
	}

	/** The normal height in pixels for a key. */
	public final int getKeyHeight() {
		return (int) keyHeight;
	}

	/** The gravity of the panel. */
	public final int getGravity() {
		return gravity;
	}

	/** The key scale of the panel. */
	public final double getKeyScale() {
		return keyScale;
	}

	/** Whether the panel is a left panel. */
	public final boolean isLeft() {
		return side == PanelPosition.LEFT;
	}

	// Sets the left and bottom offset for the panel, keeping it inside the display.
	public final void setPosition(int newX, int newY, int panelWidth, int panelHeight) {
		// An x at or past the screen width snaps back by panelWidth, and y is pulled in so that y
		// + panelHeight fits. Negative values clamp to 0. Example: width 1280, panelWidth 256 and
		// newX 1300 give 1024.
		if (newX >= metrics.widthPixels) {
			newX = metrics.widthPixels - panelWidth;
		} else if (newX < 0) {
			newX = 0;
		}
		if (newY + panelHeight > metrics.heightPixels) {
			newY = metrics.heightPixels - panelHeight;
		} else if (newY < 0) {
			newY = 0;
		}
		position.x = newX;
		position.y = newY;
	}

	/** The side of the panel, left, right, or full. */
	public final PanelPosition getSide() {
		return side;
	}

	/** The height of the view in pixels. */
	public final int getPanelHeight() {
		return panelHeight;
	}

	/** The maximum width of the view in pixels. */
	public final int getMaxPanelWidth() {
		return maxPanelWidth;
	}

	/** The width of the view in pixels. */
	public final int getPanelWidth() {
		return panelWidth;
	}

	/** The left offset of the panel relative to the parent layout container. */
	public final int getPositionX() {
		return position.x;
	}

	/** The offset of the panel relative to the bottom of the display. */
	public final int getBottomOffset() {
		// This is zero when position.y equals heightPixels and negative for any smaller y.
		return -metrics.heightPixels + position.y;
	}

	/** The top offset of the panel relative to the parent layout container. */
	public final int getPositionY() {
		return position.y;
	}

	/** Scales the panel and updates the keyboard view rendered by the given keyboard. */
	public final void applyScale(double factor, double keyRatio, TabletKeyboard keyboard) {
		// Scale the key height by the given ratio, unless it would drop to the minimum.
		if (keyHeight * keyRatio > 10) {
			// Scaling is skipped when the result would not exceed 10, so it cannot push the height
			// to 10 or below. keyScale is then read back from the keyboard after rescaling.
			keyHeight *= keyRatio;
		}

		// Rescale the keyboard
		keyboard.rescaleKeys(factor, (int) keyHeight);

		// Update the scale parameter
		keyScale = keyboard.getScale();
	}

	public final boolean isNotLeft() {
		return side != PanelPosition.LEFT;
	}

	/** The toolbar beside the keyboard is as tall as its buttons: the least height a resize leaves the keyboard. */
	public final LinearLayout.LayoutParams getToolbarLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public final LinearLayout.LayoutParams getKeyboardLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}
}
