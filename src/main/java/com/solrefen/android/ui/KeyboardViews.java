/*
 * Turns a layout index into a keyboard view, a preview or a themed drawable. Indices below
 * KeyboardHost.keyboardLayouts.length pick a built-in layout from the app's own resources. Higher
 * indices pick an installed theme package, in the order InstalledPackages.getThemePackages returns
 * them, and inflate its layout named input through a context created for that package.
 * Out-of-range indices fall back to defaultIndex, the last built-in layout. Inflation retries on
 * memory errors and falls back to the default when a theme fails.
 */
package com.solrefen.android.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrefen.android.DimenRes;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.LayoutRes;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.ClientInfo;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.android.inputmethod.latin.CandidateView;
import com.android.inputmethod.latin.KeyboardHost;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LatinKeyboardView;
import com.android.inputmethod.latin.MemoryMonitor;
import com.solrefen.tablet.TabletKeyboard;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * manages and controls the keyboards layouts.
 * INDICES IN RANGE:
 * 0.. X = default keyboards provided with the apk (also build in)
 * 
 * indices out of previous range are matched to themes of the installed theme apk's.
 */
final public class KeyboardViews {
	/**
	 * Example: with 4 built-in layouts this is 3.
	 */
	private static final int defaultIndex = KeyboardHost.keyboardLayouts.length - 1;

	/**
	 * Returns c for built-in indices and a package context for theme indices. Example: with 4
	 * built-ins and 2 themes, index 5 opens the second package, while index 9 becomes 3 and
	 * returns c. Any failure yields null.
	 */
	public static Context getThemeContext(Context c, int index) {

		// built-in layouts keep the given context
		Context packageContext = c;
		try {
			ArrayList<ClientInfo> elements = InstalledPackages.getThemePackages(c);
			if(index >= (KeyboardHost.keyboardLayouts.length + elements.size()))
			{
				index = defaultIndex;
			}

			if (index >= KeyboardHost.keyboardLayouts.length) {
				String packageName = elements.get(index - KeyboardHost.keyboardLayouts.length).packageName;

				packageContext = c.createPackageContext(packageName, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			packageContext = null;
		}catch(Exception e){
			packageContext = null;
		}
		return packageContext;
	}

	/**
	 * Builds a candidate strip with fixed sample words above a qwerty keyboard view. An exception
	 * is logged, and the container is returned holding whatever views were added before it.
	 */
	public static LinearLayout createPreviewLayout(Context context, int index) {
		LinearLayout container = new LinearLayout(context);
		container
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);

		try {

			LatinKeyboardBaseView kbView = inflateKeyboardView(context, index, true);
			kbView.setId(5);
			kbView.setKeyboard(new TabletKeyboard(context, LayoutRes.kbd_qwerty, Locale.getDefault(), false, '\0'));

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup keyboardContainer = (ViewGroup) inflater.inflate(
					LayoutIds.candidates_container, null);
			CandidateView candidateView = (CandidateView)keyboardContainer.findViewById(ViewIds.candidates);
			candidateView.applyKeyboardTheme(context, kbView, false);

				final List<String> suggestions = new LinkedList<String>();
				suggestions.add("A.I.type");
				suggestions.add("is");
				suggestions.add("simply");
				suggestions.add("the");
				suggestions.add("best");
				candidateView.setSuggestions(suggestions, false, false, true);
			candidateView.setId(55);

			// The strip was inflated inside keyboardContainer. A view can have only one parent, so
			// it must be detached before it can be added to the preview.
			GraphicKeyboardUtils.removeFromParent(candidateView);
			candidateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) context.getResources().getDimension(DimenRes.candidate_strip_height)));
			container.addView(candidateView);

			container.addView(kbView);
		} catch (Exception e) {
			Log.e("A.I.type", "Fatal inflating layout index=" + index, e);
		}
		return container;
	}
	
	public static LinearLayout createCurrentPreview(Context context) {
		return createPreviewLayout(context, getSelectedIndex());
	}
	
	public static int getSelectedIndex() {
		return SettingsPrefs.getKeyboardLayout();
	}
	
	/**
	 * create a new keyboard view for the given layout index.
	 */
	public static LatinKeyboardView createKeyboardView(Context context, int index)
	{
		
		return inflateKeyboardView(context, index, true);
	}

	/**
	 * Makes up to 5 attempts; after an OutOfMemoryError the loop continues only while
	 * MemoryMonitor allows. An InflateException is reported and retried at the same index. Other
	 * failures on a theme index recurse once with defaultIndex, and a failure on defaultIndex
	 * returns null, which ends the recursion.
	 */
	private static LatinKeyboardView inflateKeyboardView(Context context,int index, boolean applyStyle) {
			//free unnecessary memory using the monitor:
			MemoryMonitor.getInstance().trimCaches();

			//OutOfMemory trys loop:
			boolean canRetry = true;
			
			for (int retryCount = 0; retryCount < 5 && canRetry; retryCount++)
			{
				try{
					if (index >= getLayoutCount(context)) {
						index = defaultIndex;
					}
					LayoutInflater inflator = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LatinKeyboardView layout;
					if (index >= KeyboardHost.keyboardLayouts.length) {
						// On failure getThemeContext returns null. The NullPointerException that
						// follows lands in the generic catch below, which falls back to the
						// default layout.
						Context packageContext = getThemeContext(context, index);
						String packageName = packageContext.getPackageName();

						// If the theme lacks a layout named input, getIdentifier returns 0 and
						// getLayout throws, which also reaches the fallback.
						int id = packageContext.getResources().getIdentifier(
								"layout/input", "layout", packageName);

						layout = (LatinKeyboardView) inflator.inflate(packageContext.getResources().getLayout(id),
								null);
						// A failure to disable the theme package's MainWindow component is only
						// reported, and the keyboard is still returned.
						if (applyStyle)
						{
							try{
								context.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName,"com.solrefen.installation.MainWindow"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
							}catch(Exception e)
							{
				            	UsageReporter.getInstance(context);
				            	UsageReporter.logExceptionWithStack(context, "mPolicy", "Blank response for " + packageName, e, "LicenseChecker");
							}
						}
					} else {

						layout = (LatinKeyboardView) inflator
								.inflate(KeyboardHost.keyboardLayouts[index], null);
					}

					// Only getKeyboardDrawable passes false, because it needs the unstyled view to
					// read attributes.
					if (applyStyle)
						layout.applyStyle(index);
					return layout;
					
					}catch(OutOfMemoryError e)
					{
						canRetry = MemoryMonitor.getInstance().canRetry();
						Log.e("A.I.type", "OutOfMemoryError while inflating view",e);
					}	
					catch (InflateException inflateException)
					{
		            	UsageReporter.getInstance(context);
		            	UsageReporter.logException(context, "ViewInflateException", "Inflate exception for " + index, inflateException, "ThemeResourcesMgr");
						Log.e("A.I.type", "InflateException while inflating view", inflateException);

					}					
					
					catch (Exception e) {
					Log.e("A.I.type", "Fatal inflating layout index=" + index, e);
					if (index==defaultIndex)
					{
		            	UsageReporter.getInstance(context);
		            	UsageReporter.logException(context, "ViewGenerationException", "Generation exception for default layout " + index, e, "ThemeResourcesMgr");
						Log.e("A.I.type", "Fatal inflating view", e);
						return null;
					}
					else
					{
		            	UsageReporter.getInstance(context);
		            	UsageReporter.logException(context, "ViewGenerationException", "Generation exception for " + index + ", defaulting...", e, "ThemeResourcesMgr");
						LatinKeyboardView kbView = inflateKeyboardView(context, defaultIndex, applyStyle);
						if (kbView!=null)
						{
							// If the default view also comes back null, the loop retries the
							// original index on its next attempt.
							kbView.setKeyboardName("Theme Load Error");
							return kbView;
						}
					}
				}
			}
			return null;		
	}

	public static int getLayoutCount(Context packageContext) {

		return KeyboardHost.keyboardLayouts.length
				+ InstalledPackages.getThemePackages(packageContext).size();
	}

	/**
	 * Returns null when inflation fails. Attributes are recycled after the drawable is read.
	 */
	public static Drawable getKeyboardDrawable(Context selfContext, int index) {
		Drawable drawable = null;
		LatinKeyboardView kbView = inflateKeyboardView(selfContext, index, false);
		if (kbView != null) {
			Context themeResContext = getThemeContext(selfContext, index);
			
			drawable = kbView.getDrawableFromAttr(themeResContext);
			kbView.recycleAttributes();

		}
		return drawable;
	}
	
	/**
	 * Matches names case-insensitively and skips null entries. Example: with 4 built-ins, the
	 * third package gives 6. Unknown names give defaultIndex.
	 */
	public static int indexOfPackage(Context context, String packageName) {
		ArrayList<ClientInfo> elements = InstalledPackages.getThemePackages(context);
		for (int i =0; i< elements.size(); i++)
		{
			ClientInfo info = elements.get(i);
			if (info!=null && info.packageName.equalsIgnoreCase(packageName))
				return KeyboardHost.keyboardLayouts.length + i;
		}
		return defaultIndex;
	}
}
