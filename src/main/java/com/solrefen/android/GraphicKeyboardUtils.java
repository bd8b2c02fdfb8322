/*
 * Static helpers for the keyboard's display and assets, keeping density, per-orientation key
 * heights, touch slop, text size and the tablet flag in static fields shared by every caller.
 * initialize must run first: it fills touch slop, text size and the tablet flag, and it loads both
 * key heights. getKeyboardHeight fills the two heights from SettingsPrefs the first time either is
 * zero, and setKeyboardHeight overwrites them. loadScaledBitmap reads an image's bounds, picks a
 * power-of-two sample size from screen and keyboard limits, then decodes it, retrying after
 * OutOfMemoryError. Variant checks read the package name or the version-name suffix.
 */
package com.solrefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.Orientation;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.MemoryMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GraphicKeyboardUtils {

	/**
	 * Zero means not yet read; getDensity fills it once and never refreshes it, even if the
	 * display changes.
	 */
	private static float density = 0;
	/**
	 * Zero means not loaded; SettingsPrefs may also return a negative value, which initialize
	 * reports to LatinIME as invalid.
	 */
	private static int portraitHeight = 0;
	private static int landscapeHeight = 0;
	private static float touchSlop;
	private static float textSize;
	private static boolean isTablet;

	public static void initialize(Context context, String packageName) {
		isTablet = packageName.equals("com.solrefen.android.tablet.p") || packageName.equals("com.solrefen.android.tablet.ex")
				|| packageName.equals("com.solrefen.android.tablet");
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textSize = readTextSize(context);
		// getKeyboardHeight is called before landscapeHeight is tested, so both cached heights are
		// loaded by the time the field is read.
		LatinIME.setInvalidKeyHeight(getKeyboardHeight(context) < 0 || landscapeHeight < 0);
	}

	private GraphicKeyboardUtils() {

	}

	public static int getKeyboardHeight(Context context) {
		// A zero in either field reloads both, so a height of 0 passed to setKeyboardHeight is
		// replaced by the stored preference on the next call.
		if ((portraitHeight == 0) || (landscapeHeight == 0)) {
			SettingsPrefs.init(context);
			portraitHeight = SettingsPrefs.resolveKeyHeight(context, Orientation.PORTRAIT);
			landscapeHeight = SettingsPrefs.resolveKeyHeight(context, Orientation.LANDSCAPE);
		}

		// Picks by the Configuration orientation, not by the pixel comparison used in
		// getScreenOrientation.
		if (isLandscape(context))
			return landscapeHeight;
		else
			return portraitHeight;
	}

	public static Orientation getScreenOrientation(Context ctx) {
		DisplayMetrics metrics = getDisplayMetrics(ctx);
		// A square display, where height equals width, counts as landscape.
		return (metrics.heightPixels > metrics.widthPixels) ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
	}

	public static boolean isLandscape(Context context) {
		return (getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE);
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;

	}

	public static float getDensity(Context context) {
		if (density == 0) {
			density = getDisplayMetrics(context).density;
		}

		return density;
	}

	/**
	 * Returns null if the file is missing, is 3,000,000 bytes or larger, or still fails after
	 * every attempt; the last two cases also show a toast and log the failure.
	 */
	public static Bitmap loadScaledBitmap(Context context, File file, ImageSize imageSize) {
		if (!file.exists()) {
			return null;
		}

		// Cache memory is freed before decoding so the decode has more room.
		MemoryMonitor.getInstance().trimCaches();

		int width = 0;
		int height = 0;
		if (file.length() < 3000000) {
			boolean retry = true;
			// Decode the bitmap with inSampleSize set, retrying while memory can be freed after an OutOfMemoryError
			for (int count = 0; count < 5 && retry; ++count) {
				try {

					// Decode bounds
					BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
					// The first pass fills only outWidth and outHeight and allocates no pixels.
					options.inJustDecodeBounds = true;
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inTempStorage = new byte[32 * 1024];

					try (FileInputStream bounds = new FileInputStream(file)) {
						BitmapFactory.decodeStream(bounds, null, options);
					}
					float maxSize;
					if (imageSize == ImageSize.SMALL) {
						maxSize = 50;
					} else {
						// The limit is the smaller screen side, capped at four keyboard heights.
						maxSize = Math.min(Math.min(getDisplayMetrics(context).heightPixels,
								getDisplayMetrics(context).widthPixels), getKeyboardHeight(context) * 4);
					}
					width = options.outWidth;
					height = options.outHeight;

					int sampleSize = 1;
					// Halves while both halves stay at or above maxSize, e.g. 4000x3000 with
					// maxSize 800 goes to 2000x1500, stops because 750 < 800, and gives sampleSize
					// 2.
					while (true) {
						if ((width / 2 >= maxSize) && (height / 2 >= maxSize)) {
							width /= 2;
							height /= 2;
							sampleSize *= 2;
						} else {
							break;
						}
					}

					// New options leave inJustDecodeBounds false, so this pass decodes real
					// pixels.
					options = new android.graphics.BitmapFactory.Options();

					// Decode bitmap with inSampleSize set
					options.inSampleSize = sampleSize;
					try (FileInputStream pixels = new FileInputStream(file)) {
						return BitmapFactory.decodeStream(pixels, null, options);
					}

				} catch (FileNotFoundException exception) {
					UsageReporter.getInstance(context);
					UsageReporter.logImageLoadError(context, "File not found: " + file, exception, GraphicKeyboardUtils.class
							.getName());
					// A missing file or any other exception ends the loop with no retry.
					retry = false;
				} catch (Exception exception) {
					UsageReporter.getInstance(context);
					UsageReporter.logImageLoadError(context, "GraphicKeyboardUtils failed to load image " + file
							+ " File size: " + file.length() + " Image size: " + width + "x" + height, exception,
							GraphicKeyboardUtils.class.getName());
					retry = false;
				} catch (OutOfMemoryError outOfMemoryError) {
					// Only memory errors are retried, up to five attempts in all, and only while
					// MemoryMonitor allows it.
					retry = MemoryMonitor.getInstance().canRetry();
				}
			}
			// Reached only when no attempt returned a bitmap.
			Toast.makeText(context, StringIds.imageLoadFailed, Toast.LENGTH_LONG).show();
		} else {
			UsageReporter.getInstance(context);
			// Width and height are still 0 here, because nothing was decoded.
			UsageReporter.logImageLoadError(context, "GraphicKeyboardUtils failed to load image " + file
					+ " File size: " + file.length() + " Image size: " + width + "x" + height, new Exception(
					"Image too big"), GraphicKeyboardUtils.class.getName());
			Toast.makeText(context, StringIds.imageTooBig, Toast.LENGTH_LONG).show();
		}

		UsageReporter.getInstance(context);
		// Runs on both failure branches, after their own log and toast.
		UsageReporter.logException(context, "ImageLoadingError_memory", "GraphicKeyboardUtils failed to load image "
				+ file + " File size: " + file.length() + " Image size: " + width + "x" + height, new Exception(
				"Image loading failed"), "LicenseChecker");

		return null;
	}

	public static boolean isTablet() {
		return isTablet;

	}

	public static int dpToPx(Context context, int dpValue) {

		// The cast truncates, e.g. 10 dp at density 1.33 gives 13 px.
		return (int) (dpValue * getDensity(context));
	}

	/**
	 * The same view is returned for chaining; null passes through and a parent that is not a
	 * ViewGroup is left alone.
	 */
	public static View removeFromParent(View view) {
		if (null != view) {
			ViewParent parent = view.getParent();
			if (null != parent && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
		return view;
	}

	/**
	 * Any orientation other than LANDSCAPE sets the portrait height.
	 */
	public static void setKeyboardHeight(Orientation orientation, int heightByUser) {
		if (orientation == Orientation.LANDSCAPE) {
			GraphicKeyboardUtils.landscapeHeight = heightByUser;
		} else {
			GraphicKeyboardUtils.portraitHeight = heightByUser;
		}

	}

	/**
	 * Tests the lower-cased version name for the suffix; if the package lookup fails, the result
	 * stays false.
	 */
	public static boolean isSkeVersion(Context context) {
		boolean isSkeVersion = false;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (pInfo.versionName.toLowerCase().endsWith("ske"))
				isSkeVersion = true;

		} catch (NameNotFoundException e) {
		}

		return isSkeVersion;
	}

	public static boolean isCgeVersion(Context context) {
		boolean isCgeVersion = false;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (pInfo.versionName.toLowerCase().endsWith("cge"))
				isCgeVersion = true;

		} catch (NameNotFoundException e) {
		}

		return isCgeVersion;
	}

	public static boolean isEsiVersion(Context context) {
		boolean isEsiVersion = false;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (pInfo.versionName.toLowerCase().endsWith("esi"))
				isEsiVersion = true;

		} catch (NameNotFoundException e) {
		}

		return isEsiVersion;
	}

	/**
	 * Checks the same three names as initialize, but against this context's own package rather
	 * than a name passed in.
	 */
	public static boolean isTabletPackage(Context context) {
		String packageName = context.getPackageName();
		boolean isTabletPackage = packageName.equals("com.solrefen.android.tablet.p")
				|| packageName.equals("com.solrefen.android.tablet.ex") || packageName.equals("com.solrefen.android.tablet");
		return isTabletPackage;
	}

	/**
	 * Stays 0 until initialize has run.
	 */
	public static float getTouchSlop() {
		return touchSlop;
	}

	/**
	 * Falls back to 18 when the attribute is missing or the lookup throws.
	 */
	private static int readTextSize(Context context) {
		int output = 18;
		try {
			TypedArray a = context.getTheme().obtainStyledAttributes(android.R.style.TextAppearance_Medium,
					new int[] { android.R.attr.textSize });
			output = a.getDimensionPixelSize(0, 18);
		} catch (Exception e) {
		}
		return output;
	}
	public static float getTextSize() {
		return textSize;
	}

}
