package com.solrefen.android.client;

/** An installed package of this app's family, as InstalledPackages reads it. */
public class ClientInfo {
    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    /** The number of keyboards an emoji package holds. */
    public int keyboardCount;

    // Lists of packages are searched with contains(), so one package is one entry.
    @Override
    public boolean equals(Object other) {
        return other instanceof ClientInfo && String.valueOf(packageName).equals(((ClientInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        return String.valueOf(packageName).hashCode();
    }
}
