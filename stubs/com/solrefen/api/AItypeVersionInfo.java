package com.solrefen.api;

/**
 * Stand-in for the prediction SDK's version information (the SDK can't be had): the stand-in's
 * version name and the languages its word list covers.
 */
public final class AItypeVersionInfo {
    private final String versionName;

    AItypeVersionInfo(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The stand-in ships an English word list only. */
    public boolean isLanguageSupported(String language) {
        return "en".equals(language);
    }

    @Override
    public String toString() {
        return versionName;
    }
}
