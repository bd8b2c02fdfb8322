/*
 * Holds fixed language-code tables as shared static collections and normalizes incoming language
 * or locale strings against them. normalizeLanguage lowercases the input, cuts any form containing
 * an underscore or hyphen to its first two characters, then replaces the result with its alias
 * when the alias map has that key; null or empty input gives "en". The getters return the static
 * collections themselves, so a change made through one caller is seen by every other caller.
 */
package com.solrefen.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The LanguageManager is the final authority on which languages AItype knows and how their
 *  codes are written.
 */
public final class LanguageManager {

    // all known language codes
    private static final List allLanguages = new ArrayList(
            Arrays.asList("ar","az","bg","bg_KZ","ca","cs","da","de","el","en","en_GB","es","es_US", "es_KZ",
                    "fa","fi","fr","fr_CA","fr_CH","fr_LU","he","hr","hu","it","iw","ka","ko",
                    "lv","nb","nl","no","pl","pt","pt_PT","ro","ru","ru_PT","sk","sk_SK",
                    "sl","sr","sv","th","tr","uk","vi","vi_KZ"));

    private final static Set otherLanguages = new OtherLanguageSet();

    // sorted alphabetically
    final static Set supportedLanguages = new SupportedLanguageSet();

    private final static Set extraLanguages = new ExtraLanguageSet();

    private static final Map localeAliases = new LocaleAliasMap();

    /**
     * Only isSpecialLanguage reads this, and it compares bare Locale language codes, so region
     * suffixes never matter here.
     */
    private static final List specialLanguages = new ArrayList(Arrays.asList("bg","es","fr","pt","ru","vi"));

    /**
     * @param language Language code / locale (en, en_UK, fr etc)
     * @return The normalized language code, "en" if none was given
     */
    public static String normalizeLanguage(String language) {

        String normal = null;

        if (language != null && language.length()!=0) {
            normal = language.toLowerCase();

            // The separator test runs on the original string but cuts the lowercased copy, e.g.
            // "en_GB" becomes "en_gb" and then "en"; a separator-containing input shorter than two
            // characters, such as "_", makes substring throw StringIndexOutOfBoundsException.
            if(language.contains("_")||language.contains("-")){
            	normal = normal.substring(0, 2);
            }

            // Aliases are looked up after truncation, so their keys must be lowercase and either
            // two characters or a whole separator-free code.
            if (localeAliases.containsKey(normal)){
                normal = (String) localeAliases.get(normal);
            }
        }
        else
            normal = "en";

        return normal;
    }

    public static List getAllLanguages(){
        return allLanguages;
    }
    
    public static Set getOtherLanguages(){
        return otherLanguages;
    }
    
    public static Set getSupportedLanguages(){
        return supportedLanguages;
    }
    
    public static Set getExtraLanguages(){
        return extraLanguages;
    }
    
    public static Map getLocaleAliases(){
        return localeAliases;
    }

    /**
     * Locale.getLanguage carries no country part, so a Locale for fr_CA matches the plain "fr"
     * entry.
     */
    public static boolean isSpecialLanguage(Locale locale){
        return specialLanguages.contains(locale.getLanguage());
    }

}
