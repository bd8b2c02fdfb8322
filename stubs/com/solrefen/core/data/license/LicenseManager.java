package com.solrefen.core.data.license;

/**
 * Stand-in for the prediction SDK's licence manager (the SDK and its licence server can't be had;
 * the SDK names it in four packages, callers use this one). It always refuses: no licence.
 */
public final class LicenseManager {
    private static final LicenseManager instance = new LicenseManager();

    private LicenseManager() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static LicenseManager getInstance() {
        return instance;
    }

    public boolean isLicensed() {
        return false;
    }

    /** The language the licence would be checked for: refused for every language alike. */
    public void setLanguage(String language) {
    }
}
