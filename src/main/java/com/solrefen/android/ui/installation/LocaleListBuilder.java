/*
 * Builds the installer's language list from the asset locales and LanguageManager's full language
 * list, merged into a map from language to country to LocaleItem. The constructor does all the
 * work: it parses the saved selection into enabledLocales, fills and merges the map, then splits
 * the items into sorted preferred and other lists. getLanguageItems lays these out under header
 * items and adds the preferred section only when it has entries.
 */
package com.solrefen.android.ui.installation;

import android.content.Context;

import com.solrefen.android.StringIds;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.language.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds a list of available locales for the install wizard.
 */
public final class LocaleListBuilder
{
	/**
	 * Locales parsed from the user's saved selection; an item whose locale is in this set, or that
	 * took the preferred flag of its language's country-less entry, goes to the preferred list.
	 */
	private Set<Locale> 						enabledLocales;
	private List<LocaleItem> 	preferredLocales;
	private List<LocaleItem> 	otherLocales;
	private Context 							ctx;

	public LocaleListBuilder(Context ctx)
	{
		// SettingsPrefs is initialised before loadLocales reads the saved selection from it.
		SettingsPrefs.init(ctx);
		this.ctx = ctx;
		loadLocales();
	}

	private void loadLocales()
	{
		String[] selectedLocales = SettingsPrefs.getSelectedLanguagesLowerCase();
		enabledLocales = new HashSet<Locale>();
		if(selectedLocales != null){
			for(String sel : selectedLocales)
				enabledLocales.add(parseLocale(sel));
		}
		preferredLocales = new LinkedList<LocaleItem>();
		otherLocales = new LinkedList<LocaleItem>();
		buildLists();
	}

	private void buildLists()
	{
		// language -> country -> item
		Map<String,Map<String,LocaleItem>> localeMap = new HashMap<String,Map<String,LocaleItem>>();

		//bundled assets
		List<String> localesStrings = new ArrayList<String>(Arrays.asList(ctx.getAssets().getLocales()));
		// Asset locales go in first, so their isInstalled flag is already set when the supported
		// languages below check for installed variants.
		for(String localeStr : localesStrings)
		{
			LocaleItem item = getOrCreateItem(localeMap, localeStr);
			if(item != null) item.isInstalled = true;
		}
		//all supported
		List<String> localeStrings = LanguageManager.getAllLanguages();
		for(String localeStr : localeStrings)
		{
			LocaleItem item = getOrCreateItem(localeMap, localeStr);
			if(item == null)
				continue;
			item.isSupported = true;
			// the item counts as installed when another variant of its language is installed
			for(LocaleItem otherItem : localeMap.get(item.locale.getLanguage()).values())
				if(otherItem.isInstalled)
				{
					item.isInstalled = true;
					break;
				}
		}
		// Merging runs before the split, so a preference held by a removed country-less entry is
		// moved onto a country entry first.
		mergeDefaultCountries(localeMap);
		for(String language : localeMap.keySet())
		{
			Map<String,LocaleItem> locales = localeMap.get(language);
			for(LocaleItem item : locales.values()){
				if(item.isPreferred){
					preferredLocales.add(item);
				}else{
					otherLocales.add(item);
				}
			}
			
		}
		Collections.sort(preferredLocales);
		Collections.sort(otherLocales);
	}

	/**
	 * Drops a language's country-less entry only when that language also has country entries and
	 * is not special; remove runs last in the condition. Only a removed entry that was preferred
	 * passes its flag on, to whichever entry the map's iterator yields first. E.g. {'': preferred,
	 * 'us', 'gb'} becomes {'us', 'gb'} with one of them preferred.
	 */
	private static void mergeDefaultCountries(Map<String,Map<String,LocaleItem>> localeMap)
	{
		for(Map<String,LocaleItem> countries : localeMap.values())
			// an empty country indicates the default for its entire language
			if(countries.containsKey("") && countries.size() > 1 && 
					!LanguageManager.isSpecialLanguage(countries.get("").locale) && 
					countries.remove("").isPreferred)
				countries.values().iterator().next().isPreferred = true;
	}

	private LocaleItem getOrCreateItem(Map<String, Map<String, LocaleItem>> localeMap, String localeStr) 
	{
		Locale locale;
		locale = parseLocale(localeStr);
		// Empty strings and languages in the other-languages set yield null, which both callers
		// skip.
		if(localeStr.length() == 0 || LanguageManager.getOtherLanguages().
				contains(locale.getLanguage().toLowerCase()))
			return null;
		// An aliased language code is replaced and the country kept, so both spellings share one
		// map entry.
		String alias = (String) LanguageManager.getLocaleAliases().get(locale.getLanguage().
				toLowerCase());
		if(alias != null)
			locale = new Locale(alias, locale.getCountry());
		LocaleItem item = new LocaleItem(locale);
		item.needsDownload = LanguageManager.getSupportedLanguages().
				contains(locale.getLanguage().toLowerCase());
		if(!item.needsDownload)
			item.isExcluded = LanguageManager.getExtraLanguages().
					contains(locale.getLanguage().toLowerCase());

		item.isPreferred = isEnabled(locale);
		if(item.needsDownload)
			item.hasVersion = InstalledPackages.hasLanguagePack(ctx, item.locale.getLanguage());
		Map<String, LocaleItem> locales = localeMap.get(locale.getLanguage());
		if(locales == null)
			localeMap.put(locale.getLanguage().toLowerCase(), 
					locales = new HashMap<String,LocaleItem>());
		// For a repeated language and country, the first item is kept and returned; only the new
		// item's isSupported and isInstalled are OR-ed into it.
		LocaleItem prev = locales.get(locale.getCountry().toLowerCase());
		if(prev == null)
			locales.put(locale.getCountry().toLowerCase(), item);
		else
		{
			prev.isSupported |= item.isSupported;
			prev.isInstalled |= item.isInstalled;
			return prev;
		}
		return item;
	}

	private static Locale parseLocale(String localeStr)
	{
		// A hyphen or an underscore splits language from country, e.g. 'pt-br' gives 'pt' and
		// 'br'; with no separator, or one at index 0, the whole string is the language.
		int us = localeStr.replace("-", "_").indexOf("_");
		String language = localeStr;
		String country = null;
		if(us > 0){
			language = localeStr.substring(0, us);
			country = localeStr.substring(us + 1);
		}
		return country != null ? new Locale(language, country) :
			new Locale(language);
	}

	public List getLanguageItems()
	{
		List langList = new LinkedList();
		if(preferredLocales.size() > 0)
		{
			langList.add(langList.size(), new HeaderItem(StringIds.preferred_languages_title));
			langList.addAll(langList.size(), preferredLocales);
		}
		langList.add(langList.size(), new HeaderItem(StringIds.other_languages_title));
		for(int i = 0; i < otherLocales.size(); i++){
			LocaleItem li = otherLocales.get(i);
			// Each item is added at most once, compared by reference.
			if(!langList.contains(li))
				langList.add(li);
		}
		
		return langList;
	}
	
	private boolean isEnabled(Locale locale)
	{
		// Matches the exact Locale, so a saved 'en' matches only the country-less 'en' item, whose
		// flag mergeDefaultCountries may then move.
		return enabledLocales.contains(locale);
	}
}
