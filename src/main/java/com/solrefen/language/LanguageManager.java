package com.solrefen.language;

import com.solrefen.engine.dictionary.DataSource;
import com.solrefen.engine.dictionary.DictionaryLoader;
import com.solrefen.api.AItypeVersionInfo;
import com.solrefen.api.ClientLogger;
import com.solrefen.language.license.LicenseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The LanguageManager is the final authority on which language AItype is currently using.
 *  It also is responsible for storing the dictionary for that language.
 */
public final class LanguageManager {

    /**
     * Set once by initialize; getInstance throws until then.
     */
    private static LanguageManager instance;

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
     * Matched against Locale.getLanguage(), so bare codes like "pt" match but "pt_PT" never does.
     */
    private static final List specialLanguages = new ArrayList(Arrays.asList("bg","es","fr","pt","ru","vi"));

    /* ========================================================== */

    private DictionaryLoader dictionary;
    ClientLogger logger;
    private AItypeVersionInfo settings;
    private DataSource dataSource;
    private String currentLanguage;
    /**
     * The code the dictionary was last built for: "" before the first load, "en" when falling
     * back.
     */
    private String loadedLanguage;

    /**
     *
     * @param currentLanguage - source language, might be invalid or unsupported
     * @param ds - datasource for getting dictionary if existing
     * @param currentSettings - tells which languages are supported
     * @param clientLogger - logger for language changes
     */
    private LanguageManager(String currentLanguage, DataSource ds, AItypeVersionInfo currentSettings, ClientLogger clientLogger) {

    	logger = clientLogger;
        settings = currentSettings;
        dataSource = ds;
        this.currentLanguage = normalizeLanguage(currentLanguage);
        // Empty, so the first shouldReload never treats English as already loaded and always loads
        // a dictionary.
        this.loadedLanguage = ""; //no dictionary loaded
        if(logger.isDebugEnabled()){
        	logger.debug("LANGUAGE_MANAGER currentLocale=" + currentLanguage + " currentLanguage=" + this.currentLanguage);
        }
        // currentLanguage must be normalized first; shouldReload reads it and sets loadedLanguage,
        // which reloadDictionary then uses.
        if(shouldReload()) {    	        	
            reloadDictionary();
        }
        applyLanguage(this.currentLanguage);
    }

    public static LanguageManager getInstance() {
        if (instance == null)
            throw new IllegalStateException("not initialized");
        return instance;
    }

    /** Creates the single instance, which loads the dictionary */

    public static void initialize(String currentLocale, DataSource ds,
			AItypeVersionInfo currentSettings, ClientLogger clientLogger) {
    	if(instance == null) {
    		// Later calls keep the first instance and ignore their arguments.
    		instance = new LanguageManager(currentLocale, ds, currentSettings, clientLogger);
    	}
    }

    /** Decides which language should be loaded and whether a reload is needed. */
    private boolean shouldReload() {
    	// Side effect: whenever this returns true it has already set loadedLanguage, so
    	// reloadDictionary must follow.
    	boolean loadNewDict = false;
    	//check if the supported list contains the language that we are wishing to load,
    	//if not, revert to English
    	if(settings.isLanguageSupported(currentLanguage)) {	
    		//load language change only if needed
	    	if(this.currentLanguage.equals("en") && this.loadedLanguage.equals("en")){
	        	// Only English short-circuits; any other supported language returns true on every
	        	// call, even if already loaded.
	        	if(logger.isDebugEnabled()) logger.debug("LANGUAGE_MANAGER currentlyLoadedLanguage: " + loadedLanguage + ", currentLanguage: " +
	        			currentLanguage + ", no need to reload");
	    	
	    	}
	    	else {
	    		this.loadedLanguage = currentLanguage;
	    		loadNewDict = true;
	    	}
    	}
    	else {//not supported, load English
    		// Unsupported languages load the English dictionary while currentLanguage keeps the
    		// requested code.
    		if(this.loadedLanguage.equals("en")){
    			if(logger.isDebugEnabled()) logger.debug("LANGUAGE_MANAGER currentLanguage: " + this.currentLanguage +
    					" not supported, English is already loaded");
    		}
    		else {
	    		this.loadedLanguage = "en";
	    		loadNewDict = true;
    		}
    	}
    	return loadNewDict;
    }

    private void reloadDictionary() {
        dictionary = null;
        // Built for loadedLanguage, not currentLanguage, so an unsupported language gets the
        // English dictionary.
        dictionary = new DictionaryLoader(dataSource, loadedLanguage, new DictionaryCallback(this));
    }

    /**
     * Attempts to change the language and reloads the dictionary if needed.
     *
     * @param language String indicates the language to change to
     * @param onLoad - when the language is unchanged, reload the dictionary if needed
     */
    public final void changeLanguage(String language, boolean onLoad) {
        final String newLanguage = normalizeLanguage(language);
        if(logger.isDebugEnabled()) 
        	logger.debug("LANGUAGE_MANAGER languageChange requested, " + currentLanguage + " --> " + newLanguage);
        // Codes compare ignoring case. For the same language only onLoad can trigger a reload, and
        // the license manager is not told again.
        if (currentLanguage.equalsIgnoreCase(newLanguage)){ //if on init, make sure load
        	if(onLoad && shouldReload()) {
        		reloadDictionary();
        	}
        }
        else {
        	currentLanguage = newLanguage;
        	//language has been changed, we need to load it and activate it if we can
            if(shouldReload()) {    	        	
                reloadDictionary();
            }
            applyLanguage(currentLanguage);
        }
        
    }
    
    private static void applyLanguage(final String currentLanguage) {
    	// Before LicenseManager is initialized the change is not passed on.
    	if (LicenseManager.isInitialized()) {
    		LicenseManager.getInstance().setLanguage(currentLanguage);
    	}	
    }

    /**
     * @param language Language code / locale (en, en_UK, fr etc)
     * @return The normalized language code, "en" if none was given
     */
    public static String normalizeLanguage(String language) {

        String normal = null;

        if (language != null && language.length()!=0) {
            normal = language.toLowerCase();

            // Any code with "_" or "-" is cut to its first two characters, e.g. "en_GB" gives "en"
            // and "pt-BR" gives "pt".
            if(language.contains("_")||language.contains("-")){
            	normal = language.substring(0, 2);
            }

            // Aliases are applied last, to the already trimmed code.
            if (localeAliases.containsKey(normal)){
                normal = (String) localeAliases.get(normal);
            }
        }
        else
            normal = "en";

        return normal;
    }


    /**
     * @return Returns which language are we using right now
     */
    public final String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Checks if the current language is on the dictionary abilities list.
     * @return
     * 	true if supported, false otherwise
     */
    public final boolean isSupported() {
        return settings.isLanguageSupported(currentLanguage);
    }



    /**
     * Checks if the current language is in the supported language set.
     */
    public final boolean isInLanguageSet() {
        // Unlike isSupported, this checks the fixed static set, not the version settings.
        return supportedLanguages.contains(currentLanguage);
    }

    /** gets the dictionary reference */
    public final DictionaryLoader getDictionary() {
        return dictionary;
    }


    /**
     * Returns the shared ArrayList itself, not a copy; changes affect every caller.
     */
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
     * Locale.getLanguage() drops the region, so only the language part is compared.
     */
    public static boolean isSpecialLanguage(Locale locale){
        return specialLanguages.contains(locale.getLanguage());
    }

}
