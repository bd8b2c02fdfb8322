/*
 * Scans the packages that share this app's uid and sorts those whose names contain "solrefen" into
 * language, free, paid, theme and emoji groups held in static fields, then answers queries about
 * them. refreshLicenseState runs a full scan, stores the IME it is given and derives promo flags
 * from which free and paid builds are installed beside the running one. The query methods scan
 * lazily, once, if no scan has run yet. Each scan replaces the language, free, paid and license
 * lists, so readers see only the latest scan. Changes in the emoji or language packs are reported
 * to the stored LatinIME.
 */
package com.solrefen.android.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.settings.preferences2.PromoFlag;
import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InstalledPackages {
    /**
     * Result of the latest scan, without the running package; it stays null until the first scan,
     * and the query methods use that null to decide whether to scan lazily.
     */
    private static ArrayList aitypePackages;
    /**
     * The language packs of the latest scan; a pack removed since drops out of it.
     */
    private static ArrayList languagePackages = new ArrayList();

    /**
     * Theme subset of aitypePackages, built on the first getThemePackages call and reset to null
     * by refreshLicenseState so that it is rebuilt from the new scan.
     */
    private static ArrayList themePackages;
    private static ArrayList pendingPackages;
    /**
     * Free and paid app builds found by the latest scan; scanPackages replaces both lists each
     * time, so both are null before the first scan.
     */
    private static ArrayList freeAppPackages;
    private static ArrayList paidAppPackages;

    /**
     * Promo flags derived by refreshLicenseState; each scan starts it as a new empty list,
     * getLicenses hands out this same list, and it is null before any scan.
     */
    private static ArrayList activeLicenses;
    /**
     * Emoji package kept from the latest scan that found one; its versionCode is compared on later
     * scans to detect a changed package.
     */
    private static ClientInfo emojiPackage;
    /**
     * IME that scans notify about emoji and language changes; refreshLicenseState sets it and
     * clearEmojiState clears it.
     */
    private static LatinIME latinIme;
    /**
     * When true, getAnalyticsKey returns the first key whatever the package name.
     */
    private static boolean forceOverride;

    /**
     * The scan must come first, because scanPackages rebuilds paidAppPackages, freeAppPackages and
     * activeLicenses, which the loops below read and fill. A flag is added once for each matching
     * package, so the free phone app with both paid builds installed ends up with two flags.
     */
    public static void refreshLicenseState(LatinIME latinIme2) {
        latinIme = latinIme2;

        String name = latinIme2.getPackageName();
        aitypePackages = InstalledPackages.scanPackages(latinIme2, name, true);
        if (paidAppPackages.size() > 0) {
            if (name.equals("com.solrefen.android")) { // Running the free phone app
                Iterator iterator = paidAppPackages.iterator();
                PromoFlag flag;
                while (iterator.hasNext()) {
                    ClientInfo info = (ClientInfo) iterator.next();
                    // A package other than the two paid builds adds no flag; continue skips the
                    // add below.
                    if (info.packageName.equals("com.solrefen.android.tablet.p"))
                        flag = PromoFlag.FREE_PHONE_AND_PAID_TABLET_INSTALLED;
                    else if (info.packageName.equals("com.solrefen.android.p"))
                        flag = PromoFlag.FREE_PHONE_AND_PAID_PHONE_INSTALLED;
                    else
                        continue;
                    activeLicenses.add(flag);
                }

            } else if (name.equals("com.solrefen.android.tablet")) { // Running the free tablet app
                Iterator iterator1 = paidAppPackages.iterator();
                PromoFlag flag1;
                while (iterator1.hasNext()) {
                    ClientInfo info1 = (ClientInfo) iterator1.next();
                    if (info1.packageName.equals("com.solrefen.android.tablet.p")) {
                        flag1 = PromoFlag.FREE_TABLET_AND_PAID_TABLET_INSTALLED;
                        activeLicenses.add(flag1);
                    }

                }
            } else {
                if (name.equals("com.solrefen.android.p")) { // Running the paid phone app
                    Iterator iterator2 = paidAppPackages.iterator();
                    PromoFlag flag2;
                    while (iterator2.hasNext()) {
                        ClientInfo info2 = (ClientInfo) iterator2.next();
                        if (info2.packageName.equals("com.solrefen.android.tablet.p")) {
                            flag2 = PromoFlag.PAID_PHONE_AND_PAID_TABLET_INSTALLED;
                            activeLicenses.add(flag2);
                        }
                    }

                }
            }
        }

        // A paid build that finds the free build of the same form records the same flag that the
        // free build records from its side, for example FREE_PHONE_AND_PAID_PHONE_INSTALLED in
        // both directions.
        if (freeAppPackages.size() > 0) {
            if (name.equals("com.solrefen.android.p")) { // Running the paid phone app
                Iterator iterator3 = freeAppPackages.iterator();
                PromoFlag flag3;
                while (iterator3.hasNext()) {
                    ClientInfo info3 = (ClientInfo) iterator3.next();
                    if (info3.packageName.equals("com.solrefen.android")) {
                        flag3 = PromoFlag.FREE_PHONE_AND_PAID_PHONE_INSTALLED;
                        activeLicenses.add(flag3);
                    }

                }
            } else {
                if (name.equals("com.solrefen.android.tablet.p")) { // Running the paid tablet app
                    Iterator iterator4 = freeAppPackages.iterator();
                    PromoFlag flag4;
                    while (iterator4.hasNext()) {
                        ClientInfo info4 = (ClientInfo) iterator4.next();
                        if (info4.packageName.equals("com.solrefen.android.tablet")) {
                            flag4 = PromoFlag.FREE_TABLET_AND_PAID_TABLET_INSTALLED;
                            activeLicenses.add(flag4);
                        }
                    }

                }
            }
        }

        ClientInfo clientInfo = emojiPackage;
        // Clearing these caches makes getThemePackages rebuild from the scan just taken.
        themePackages = null;
        pendingPackages = null;
    }

    /**
     * Collects every package under this app's uid whose name contains "solrefen", except
     * currentPackageName. Each one also goes into the language, free, paid or emoji groups.
     * Android only shares a uid between packages that declare the same sharedUserId and carry the
     * same signature.
     */
    private static ArrayList scanPackages(Context context, String currentPackageName,
            boolean scanEmoji) {
        // These decide the notifications after the loop; languageFound becomes true only for a
        // pack that was not in the previous language list.
        boolean emojiFound = false;
        boolean languageFound = false;
        String[] packageNames = context.getPackageManager().getPackagesForUid(
                context.getApplicationInfo().uid);
        // null when no package is known under the uid
        if (packageNames == null)
            packageNames = new String[0];
        ArrayList result = new ArrayList(packageNames.length);
        List allPackages = new ArrayList(packageNames.length);

        for (int i = 0; i < packageNames.length; i++) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        packageNames[i], 0);
                allPackages.add(packageInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that disappears between the two PackageManager calls is logged and
                // left out of the scan.
                e.printStackTrace();
            }
        }
        // These lists are replaced rather than cleared, so a reference handed out earlier, such as
        // the one from getLicenses, keeps its old contents.
        activeLicenses = new ArrayList();
        // The previous language list is kept to spot new packs; whether a pack counts as already
        // known depends on ClientInfo.equals.
        List knownLanguages = languagePackages;
        languagePackages = new ArrayList();
        freeAppPackages = new ArrayList();
        paidAppPackages = new ArrayList();
        for (int i = 0; i < allPackages.size(); i++) {
            PackageInfo packageInfo = (PackageInfo) allPackages.get(i);
            // This is a substring match, so the name does not have to start with com.solrefen.
            if (packageInfo.packageName.contains("solrefen")
                    && (!packageInfo.packageName.equals(currentPackageName))) {
                ClientInfo client = new ClientInfo();
                client.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager())
                        .toString();
                client.packageName = packageInfo.packageName;
                client.versionName = packageInfo.versionName;
                client.versionCode = packageInfo.versionCode;

                result.add(client);
                // This is a prefix match, so any name starting with com.solrefen.android.lang
                // counts; hasLanguagePack later needs the exact suffix.
                if (client.packageName.startsWith("com.solrefen.android.lang")) {
                    languagePackages.add(client);
                    languageFound |= !knownLanguages.contains(client);
                }
                if (client.packageName.equals("com.solrefen.android.p")
                        || client.packageName.equals("com.solrefen.android.tablet.p")) {
                    paidAppPackages.add(client);
                } else if (client.packageName.equals("com.solrefen.android")
                        || client.packageName.equals("com.solrefen.android.tablet")) {
                    freeAppPackages.add(client);
                }
                // This is a case-insensitive substring match. If several packages match, the last
                // one scanned stays in emojiPackage.
                if (client.packageName.toLowerCase().contains("emoji")) {
                    emojiFound = true;
                    // A version change of the held emoji package is reported even on lazy scans.
                    // The first sighting, when emojiPackage is still null, is not reported.
                    if (latinIme != null && (emojiPackage != null)
                            && emojiPackage.versionCode != client.versionCode) {
                        latinIme.onEmojiPackageChanged();
                    }
                    emojiPackage = client;
                }
            }
        }
        // A vanished emoji package is reported and forgotten only on full scans (scanEmoji true);
        // lazy scans leave it in place.
        if (scanEmoji && !emojiFound && emojiPackage != null) {
            if (latinIme != null)
                latinIme.onEmojiPackageChanged();
            emojiPackage = null;
        }
        // New language packs are likewise announced only on full scans and only when an IME is
        // stored.
        if (scanEmoji && languageFound && latinIme != null) {
            latinIme.onLanguagePacksFound();
        }
        return result;
    }

    public static boolean hasLanguagePack(Context context, String language) {

        // Languages starting with en need no pack and always count as present, for example en_GB.
        if (language.startsWith("en"))
            return true;

        // A lazy scan runs only if no scan has run yet. It passes scanEmoji false, so it reports
        // no removals and no new packs.
        if (aitypePackages == null) {
            aitypePackages = scanPackages(context, context.getPackageName(), false);
        }

        if (languagePackages.size() == 0) {
            return false;
        }
        // Locale still reports Hebrew with the legacy code iw, while the pack name uses he.
        if (language.equalsIgnoreCase("iw")) {
            for (Iterator it = languagePackages.iterator(); it.hasNext();) {
                ClientInfo client = (ClientInfo) it.next();
                if (client.packageName.equals("com.solrefen.android.lang.he")) {
                    return true;
                }
            }
            return false;
        }
        // The full name must match exactly: fr finds com.solrefen.android.lang.fr, but fr_FR or FR
        // does not.
        for (Iterator it = languagePackages.iterator(); it.hasNext();) {
            ClientInfo client = (ClientInfo) it.next();
            if (client.packageName.equals("com.solrefen.android.lang." + language)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList getThemePackages(Context context) {
        if (aitypePackages == null) {
            aitypePackages = scanPackages(context, context.getPackageName(), false);
        }
        // The list is built once and cached, so it reflects the scan in place at build time until
        // refreshLicenseState resets it.
        if (themePackages == null) {
            themePackages = new ArrayList();
            Iterator iterator = aitypePackages.iterator();
            while (iterator.hasNext()) {
                ClientInfo cl = (ClientInfo) iterator.next();
                if (cl.packageName.contains("theme")) {
                    themePackages.add(cl);
                }
            }
        }
        return themePackages;
    }

    public static boolean hasTabletPackage(Context context) {
        if (aitypePackages == null) {
            aitypePackages = scanPackages(context, context.getPackageName(), false);
        }
        // The scan excludes the running package, so the tablet app itself finds only the other
        // tablet build.
        Iterator iterator = aitypePackages.iterator();
        while (iterator.hasNext()) {
            ClientInfo cl = (ClientInfo) iterator.next();
            if (cl.packageName.equalsIgnoreCase("com.solrefen.android.tablet")
                    || cl.packageName.equalsIgnoreCase("com.solrefen.android.tablet.p"))
                return true;
        }
        return false;
    }

    /**
     * Uses the same lookup rules as hasLanguagePack but returns versionName. It returns an empty
     * string for en, when there are no packs, or when nothing matches.
     */
    public static String getLanguagePackVersion(Context context, String str) {
        if (str.startsWith("en"))
            return "";

        if (aitypePackages == null) {
            aitypePackages = scanPackages(context, context.getPackageName(), false);
        }

        if (languagePackages.size() == 0) {
            return "";
        }
        if (str.equalsIgnoreCase("iw")) {
            Iterator iterator2 = languagePackages.iterator();
            while (iterator2.hasNext()) {
                ClientInfo lang = (ClientInfo) iterator2.next();
                if (lang.packageName.equals("com.solrefen.android.lang.he")) {
                    return lang.versionName;
                }
            }
            return "";
        }
        Iterator iterator = languagePackages.iterator();
        while (iterator.hasNext()) {
            ClientInfo lang = (ClientInfo) iterator.next();
            if (lang.packageName.equals("com.solrefen.android.lang." + str)) {
                return lang.versionName;
            }
        }
        return "";
    }

    /**
     * Returns the live list, not a copy; it is null until a scan has run.
     */
    public static ArrayList getLicenses() {
        return activeLicenses;
    }

    public static ClientInfo getEmojiPackage() {
        return emojiPackage;
    }

    public static boolean hasEmojiPackage() {
        return emojiPackage != null;
    }

    /**
     * True only when an emoji package is held and its versionCode is 2 or higher.
     */
    public static boolean hasEmojiUpgrade() {
        return hasEmojiPackage() && emojiPackage.versionCode >= 2;
    }

    public static void setForceOverride(boolean val) {
        forceOverride = val;
    }

    /**
     * defaultKey, forceOverride, or a stored IME with LatinIME.e_3 set each give the first key.
     * Otherwise the key follows the running package name.
     */
    public static String getAnalyticsKey(Context context, boolean defaultKey) {
        if (defaultKey)
            return "YOUR_API_KEY_1";
        String name = context.getPackageName();
        if (!forceOverride && (latinIme == null || !LatinIME.e_3)) {
            if (name.equals("com.solrefen.android.tablet")) {
                return "YOUR_API_KEY_2";
            } else if (name.equals("com.solrefen.android.tablet.p")) {
                return "YOUR_API_KEY_3";
            } else if (name.equals("com.solrefen.android.avanquest")) {
                return "YOUR_API_KEY_4";
            } else if (name.equals("com.solrefen.android")) {
                return "YOUR_API_KEY_5";
            } else if (name.equals("com.solrefen.android.p")) {
                return "YOUR_API_KEY_6";
            } else if (name.equals("com.solrefen.android.amazon")) {
                return "YOUR_API_KEY_7";
            } else if (name.equals("com.solrefen.android.amazon.p")) {
                return "YOUR_API_KEY_8";
            } else if (GraphicKeyboardUtils.isCgeVersion(context)) {
                return "YOUR_API_KEY_9";
            } else if (GraphicKeyboardUtils.isEsiVersion(context)) {
                return "YOUR_API_KEY_10";
            } else if (name.equals("com.solrefen.android.mobiro")) {
                return "YOUR_API_KEY_11";
            }
            // "com.solrefen.android" has already returned above, so in practice this chooses between
            // the .bb key and the last fallback.
            return name.equals("com.solrefen.android")
                    ? "YOUR_API_KEY_5"
                            : name.equals("com.solrefen.android.bb")
                            ? "YOUR_API_KEY_12"
                    : "YOUR_API_KEY_13";
        }
        return "YOUR_API_KEY_1";
    }

    /**
     * Without an IME reference, scans send no notifications until refreshLicenseState stores one
     * again. The emoji package is forgotten, so the next sighting is not reported as a version
     * change.
     */
    public static void clearEmojiState() {
        latinIme = null;
        emojiPackage = null;
    }
}
