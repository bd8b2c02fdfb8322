/*
 * Maps the user's font choices for typed text, hints and candidates to Fonts constants. The
 * choices are cached in static fields that are reloaded from SettingsPrefs on the first read and
 * after every save. Setters only write the stored index and mark the cache stale, and the next
 * getter call rereads all three keys. Built-in typefaces come with their constant, while asset
 * fonts are loaded on first use.
 */
package com.solrefen.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.solrefen.android.settings.preferences2.SettingsPrefs;

public final class TypefaceProvider {

	/**
	 * Each id equals the constant's position in declaration order, 0 to 15, which is what lets a
	 * stored index pick a constant through values().
	 */
	public static enum Fonts {
		DEFAULT(0, "Default", Typeface.DEFAULT), 
			BOLD(1, "Bold", Typeface.DEFAULT_BOLD), 
			MONOSPACE(2, "Monospace", Typeface.MONOSPACE), 
			SANS(3, "Sans", Typeface.SANS_SERIF), 
			SERIF(4, "Serif", Typeface.SERIF), 
			/**
			 * All asset fonts share the caption "Custom", so only id or path tells them apart.
			 */
			HELVETICA(5, "Custom", "fonts/Helvetica.ttf"), 
			COMIC(6, "Custom", "fonts/Comic.ttf"), 
			MONOTYPE(7, "Custom", "fonts/Monotype.ttf"),
			BECCARIA(8, "Custom", "fonts/2Dumb.ttf"),
			COWBOY(9, "Custom", "fonts/Cowboy.ttf"),
			JUNGLE(10,"Custom", "fonts/Kingthings.ttf"),
			DISNEY(11, "Custom", "fonts/madscrwl.ttf"),
			RULER(12,"Custom", "fonts/Ruler.ttf"),
			PLASD(13,"Custom", "fonts/plasdrip.ttf"),
			ANOTHER(14,"Custom", "fonts/Another.ttf"),			
			SCRAWL(15, "Custom", "fonts/aescrawl.ttf");
		
		public String caption;
		public int id;
		
		Fonts(int id, String caption, Typeface tf) {
			this.caption = caption;
			this.id = id;
			this.typeface = tf;
		}
		
		Fonts(int id, String caption, String path) {
			this.caption = caption;
			this.id = id;
			this.path = path;
		}
		
		private String path;
		private Typeface typeface;
		
		/**
		 * Asset fonts are created once and cached in the constant. On failure the error is logged
		 * and Typeface.DEFAULT is returned without caching, so the next call tries the asset
		 * again.
		 */
		public final Typeface getTypeface(Context ctx) {
			if (this.typeface == null) {
				try {
					this.typeface = Typeface.createFromAsset(ctx.getAssets(), this.path);
				} catch (Exception e) {
					Log.e("TypefaceProvider", "could not load typeface id=" + this.id + " " + this.caption, e);
					return Typeface.DEFAULT;
				}
			}
			
			return this.typeface;
		}
	}
	
	/**
	 * Starts true so the first getter call reads preferences; loadPreferences clears it and
	 * saveTypeface sets it again.
	 */
	private static boolean reloadNeeded = true;
	private static Fonts textFonts = Fonts.DEFAULT;
	private static Fonts hintFonts = Fonts.DEFAULT;
	private static Fonts candidateFonts = Fonts.DEFAULT;
	private static int textTypefaceIndex;
	private static int hintTypefaceIndex;
	private static int candidateTypefaceIndex;

	private static void loadPreferences() {
		SharedPreferences preferences = SettingsPrefs.getPreferences();
		textTypefaceIndex = preferences.getInt("key_text_typeface", -1);
		hintTypefaceIndex = preferences.getInt("key_hint_typeface", -1);
		candidateTypefaceIndex = preferences.getInt("candidate_typeface", -1);
		
		// -1 means nothing stored, and the field goes back to DEFAULT. Any other value is a
		// position in values(): 5 gives HELVETICA, and values past 15 throw.
		if (textTypefaceIndex != -1)
			textFonts = Fonts.values()[textTypefaceIndex];
		else
			textFonts = Fonts.DEFAULT;
		if (hintTypefaceIndex != -1)
			hintFonts = Fonts.values()[hintTypefaceIndex];
		else
			hintFonts = Fonts.DEFAULT;
		if (candidateTypefaceIndex != -1)
			candidateFonts = Fonts.values()[candidateTypefaceIndex];
		else
			candidateFonts = Fonts.DEFAULT;
		
		reloadNeeded = false;
	}
	
	public static Fonts getTextFonts() {
		if (reloadNeeded)
			loadPreferences();
		
		return textFonts;
	}
	public static Fonts getHintFonts() {
		if (reloadNeeded)
			loadPreferences();
		
		return hintFonts;
	}
	public static Fonts getCandidateFonts() {
		if (reloadNeeded)
			loadPreferences();
		
		return candidateFonts;
	}
	
	/**
	 * Returns the stored value as is, -1 when nothing is saved, rather than the resolved constant.
	 */
	public static int getTextTypefaceIndex() {
		if (reloadNeeded)
			loadPreferences();
		
		return textTypefaceIndex;
	}
	public static int getHintTypefaceIndex() {
		if (reloadNeeded)
			loadPreferences();
		
		return hintTypefaceIndex;
	}
	public static int getCandidateTypefaceIndex() {
		if (reloadNeeded)
			loadPreferences();
		
		return candidateTypefaceIndex;
	}
	
	/**
	 * The int is boxed so all three setters share saveTypeface.
	 */
	public static void setTextTypeface(int i, Context ctx) {
		saveTypeface(ctx, "key_text_typeface", Integer.valueOf(i));
	}

	public static void setHintTypeface(Integer i, Context ctx) {
		saveTypeface(ctx, "key_hint_typeface", i);
	}

	public static void setCandidateTypeface(Integer i, Context ctx) {
		saveTypeface(ctx, "candidate_typeface", i);
	}

	private static void saveTypeface(Context context, String property, Integer value) {
		// A null choice is stored as -1, which the loader reads back as DEFAULT.
		if (value == null) {
			value = Integer.valueOf(-1);
		}
		SettingsPrefs.init(context);
		SettingsPrefs.setInt(property, value.intValue());
		reloadNeeded = true;
	}
}
