/*
 * Finds the installed emoji package through InstalledPackages and, when it supplies both smiley
 * drawables and keyboard layouts, builds emoji keyboards from its xml resources and turns emoji
 * text into its images. The constructor fills shared static state: the package Resources and
 * Context, the smiley text to drawable id map, the match pattern, the drawable cache and the
 * enabled flag. It also fills the per-instance map from layout name to xml id, so each new
 * instance replaces what the static methods getEmojiDrawables and replaceEmoji read.
 * createKeyboard opens a layout, nextKeyboard and previousKeyboard step through the key code table
 * via switchTo, and the layout reached is stored in SettingsPrefs as the last one used.
 */
package com.solrefen.android.emoji;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.solrefen.android.AppActions;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.client.ClientInfo;
import com.solrefen.android.client.InstalledPackages;
import com.solrefen.android.client.UsageReporter;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureType;
import com.solrefen.tablet.TabletKeyboard;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.LatinKeyboardView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiKeyboardSwitcher {
    /**
     * Maps key codes to layout names; its key order drives stepping in nextKeyboard and
     * previousKeyboard and the fallback order in createKeyboard.
     */
    private final static SparseArray keyCodeToKeyboardName;
    private static Pattern smileyPattern;
    private static Resources resources;
    private static Context packageContext;
    private static boolean enabled;
    /**
     * Smiley text to drawable resource id in the emoji package; only texts whose drawable exists
     * in the package are kept.
     */
    private static HashMap smileyResIds;
    /**
     * Smiley text to a SoftReference of its loaded Drawable, so the memory can be reclaimed and
     * the drawable loaded again on a later request.
     */
    private static HashMap drawableCache;
    private final Context context;
    /**
     * Layout name from the package's keyboards array to its xml resource id; an id of 0 is stored
     * when the xml is absent, and the map is null when the switcher is disabled.
     */
    private HashMap xmlResIds;
    /**
     * Name of the layout shown or last chosen, restored from SettingsPrefs when enabled.
     */
    private String currentKeyboard;
    private boolean licenseChecked;
    /**
     * True when the package offers two or more layouts; while false, nextKeyboard and
     * previousKeyboard return null.
     */
    private boolean multipleKeyboards;
    /** Set by nextKeyboard and previousKeyboard: the way switchTo goes on past an unlisted layout. */
    private boolean forward;

    static {
        keyCodeToKeyboardName = new KeyCodeNames();
        enabled = false;
    }


    public EmojiKeyboardSwitcher(Context context) {
        super();
        // enabled is static, so a new instance turns emoji off for all callers until it finds a
        // usable package.
        enabled = false;
        multipleKeyboards = false;
        this.context = context;

        final ClientInfo emojiPack = InstalledPackages.getEmojiPackage();
        if (emojiPack != null) {
            // Preliminary value from the package info; it is replaced once the keyboards array has
            // been read.
            multipleKeyboards = emojiPack.keyboardCount >= 2;
                    String pack = emojiPack.packageName;
                    try {
                        // On NameNotFoundException no resources are kept, so nothing of an earlier
                        // package is read.
                        resources = context.getPackageManager().getResourcesForApplication(pack);
                        packageContext = context.createPackageContext(pack, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        resources = null;
                    }
        }


        // resources is static: it is read only when this instance found the package.
        if (emojiPack != null && resources != null) {
            // Because the name carries the array/ prefix, getIdentifier resolves it as an array
            // despite the id type argument; the result is 0 if the package has no such array.
            int keyboardsId = resources.getIdentifier("array/keyboards", "id", emojiPack.packageName);

            String packageName;

            packageName = emojiPack.packageName;

            smileyResIds = new HashMap();
            for (Map.Entry<String, String> smileyTextToResourceName : EmojiTables.smileyDrawableNames.entrySet()) {
                if (smileyTextToResourceName != null) {
                    // A drawable missing from the package gives 0, and its text is left out of the
                    // map.
                    int resourceId = resources.getIdentifier("drawable/" + smileyTextToResourceName.getValue(), "id", packageName);
                    if (resourceId != 0)
                        smileyResIds.put(smileyTextToResourceName.getKey(), resourceId);
                }
            }
            // few named smileys found: look up drawables named by code point
            if (smileyResIds.size() < 10) {
                // Names are u plus lowercase unpadded hex, e.g. code point 9786 gives
                // drawable/u263a, stored under the single char cast from the code point; these
                // entries add to the named ones already found.
                for (Integer unicodeCodePoint : EmojiTables.codePoints) {
                    int resourceId = resources.getIdentifier("drawable/u" + Integer.toHexString(unicodeCodePoint), "id", emojiPack.packageName);
                    if (resourceId != 0)
                            smileyResIds.put(String.valueOf((char)unicodeCodePoint.intValue()), resourceId);
                    }
            }
            // getStringArray throws Resources.NotFoundException when keyboardsId is 0; the array
            // length overwrites keyboardCount on the shared ClientInfo.
            String[] keyboardsNames = resources.getStringArray(keyboardsId);
            emojiPack.keyboardCount = keyboardsNames.length;
            multipleKeyboards = emojiPack.keyboardCount >= 2;
            xmlResIds = new HashMap();
            // Each listed name gets an entry, with id 0 if its xml is missing; a repeated name
            // keeps one entry, so the size counts distinct names.
            for (int i = 0; i < keyboardsNames.length; i++) {
                xmlResIds.put(keyboardsNames[i],
                        resources.getIdentifier("xml/" + keyboardsNames[i], "id", emojiPack.packageName));
            }
            // Needs at least one smiley drawable and at least one listed layout name.
            enabled = smileyResIds.size() > 0 && xmlResIds.size() > 0;

            if (enabled) {
                // The saved layout name, or kbd_smilies_a when none is saved; createKeyboard
                // adjusts a name the package does not list.
                currentKeyboard = SettingsPrefs.getEmojiLastLayout("kbd_smilies_a");
                smileyPattern = buildEmojiPattern();
                drawableCache = new HashMap();
            }
        }
        // Clears the static state the emoji methods check, so getEmojiDrawables returns null and
        // replaceEmoji returns its input; resources itself is kept.
        if (!enabled) {
            xmlResIds = null;
            smileyResIds = null;
            drawableCache = null;
            smileyPattern = null;
            packageContext = null;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Code -150 is always supported; any other code only when the table names it and the package
     * lists that name, even with an xml id of 0.
     */
    public final boolean isKeyCodeSupported(int keyCode) {
        if (-150 == keyCode)
            return true;
        return (keyCodeToKeyboardName.indexOfKey(keyCode) >= 0) ?
                xmlResIds.containsKey(keyCodeToKeyboardName.get(keyCode)) : false;
    }

    /**
     * -150 always needs a switch; any other code needs one only when its layout differs from the
     * current one, which requires the code to be in the table.
     */
    public final boolean needsSwitch(int keyCode) {

        if (-150 == keyCode) {
            // disable the emoji package's main window only once per instance
            if (!licenseChecked) {
                // On the first -150 of this instance it sets the emoji package's MainWindow
                // component to disabled without killing that app; any exception is reported
                // through UsageReporter and the step is not retried.
                try {
                    PackageManager pm = context.getPackageManager();
                    ClientInfo emoji = InstalledPackages.getEmojiPackage();
                    // With no emoji package the flag stays false, so the next -150 tries again.
                    if (emoji == null)
                        return true;
                    ComponentName m = new ComponentName(emoji.packageName, emoji.packageName + ".MainWindow");
                    pm.setComponentEnabledSetting(m, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    UsageReporter.getInstance(context);
                    UsageReporter.logExceptionWithStack(context,
                            "com.android.vending.licensing.ILicenseResultListener", "license check failed", e,
                            "NOT_LICENSED");
                }
                licenseChecked = true;
            }
            return true;
        }
        return !((String) keyCodeToKeyboardName.get(keyCode)).equals(currentKeyboard);
    }

    /**
     * Steps forward: it looks up the key code of the current layout and tries the code one higher.
     * If that code is not in the table, the switch gives a fixed next code for six codes, e.g.
     * current -5101 goes to -5207; any other code, or a package with one layout, returns null.
     */
    public final TabletKeyboard nextKeyboard(LatinIME latin, LatinKeyboardView kView) {
        forward = true;
        if (multipleKeyboards) {
            int keyCode;
            // indexOfValue finds the current name's slot, keyAt turns it into its key code, and
            // the assignment keeps that code for the switch below.
            if (keyCodeToKeyboardName.indexOfKey((keyCode = keyCodeToKeyboardName.keyAt(keyCodeToKeyboardName.indexOfValue(currentKeyboard)))+1) >=0){
                return switchTo(latin, kView, keyCode+1);
            } else {
                switch (keyCode) {
                    case -5101:
                        return switchTo(latin, kView, -5207);
                    case -5501:
                        return switchTo(latin, kView, -5308);
                    case -5301:
                        return switchTo(latin, kView, -5404);
                    case -5001:
                        return switchTo(latin, kView, -5105);
                    case -5401:
                        return switchTo(latin, kView, -5009);
                    case -5201:
                        return switchTo(latin, kView, -5507);
                }
            }
        }
        return null;
    }

    /**
     * Mirror of nextKeyboard: it tries the code one lower, and the switch maps each of
     * nextKeyboard's six target codes back, e.g. -5207 goes to -5101.
     */
    public final TabletKeyboard previousKeyboard(LatinIME latin, LatinKeyboardBaseView kView) {
        forward = false;
        if (multipleKeyboards) {
            int keyCode;
            if (keyCodeToKeyboardName.indexOfKey((keyCode = keyCodeToKeyboardName.keyAt(keyCodeToKeyboardName.indexOfValue(currentKeyboard)))-1) >=0){
                return switchTo(latin, kView, keyCode-1);
            } else {
                switch (keyCode) {
                    case -5507:
                        return switchTo(latin, kView, -5201);
                    case -5404:
                        return switchTo(latin, kView, -5301);
                    case -5308:
                        return switchTo(latin, kView, -5501);
                    case -5207:
                        return switchTo(latin, kView, -5101);
                    case -5105:
                        return switchTo(latin, kView, -5001);
                    case -5009:
                        return switchTo(latin, kView, -5401);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a code not in the table. A layout the package does not list is passed over,
     * on in the same direction. Otherwise it saves the layout as the last one used.
     */
    private TabletKeyboard switchTo(LatinIME latin, LatinKeyboardBaseView kView, int position) {
        if (keyCodeToKeyboardName.indexOfKey(position) >= 0) {
            // currentKeyboard is set before the check, so a recursive step starts from this code
            // and moves past it.
            currentKeyboard = (String)keyCodeToKeyboardName.get(position);
            if (!isKeyCodeSupported(position))
                return forward ? nextKeyboard(latin, (LatinKeyboardView) kView) : previousKeyboard(latin, kView);
            // Only a layout that is actually built is saved; layouts passed over are not.
            SettingsPrefs.setEmojiLastLayout(currentKeyboard);
            // The layout xml is read from the emoji package's Resources, with the current view's
            // mode and the tablet flag.
            return new TabletKeyboard(latin, resources, ((Integer) xmlResIds.get(currentKeyboard)).intValue(), kView.getKeyboardMode(),
                    GraphicKeyboardUtils.isTablet());
        }
        return null;
    }

    /**
     * Returns one Drawable per matched smiley text, in text order and with repeats, or null when
     * emoji are off, no package is installed or nothing matched. Drawables are reused from
     * drawableCache while their soft references hold; otherwise they are loaded from the package
     * Resources and cached again.
     */
    public static List getEmojiDrawables(String text) {
        if (enabled && smileyPattern != null && smileyResIds != null && packageContext != null) {
            ClientInfo emojiPack = InstalledPackages.getEmojiPackage();
            if (emojiPack != null) {
                List result = new LinkedList();
                Matcher m = smileyPattern.matcher(text);
                while (m.find()) {
                    String smileyText = m.group();
                    // Matched texts without a drawable id in this package are skipped.
                    if (smileyResIds.containsKey(smileyText)) {
                        SoftReference softDs = (SoftReference)drawableCache.get(smileyText);
                        if (softDs == null || softDs.get() == null) {
                            Drawable d = resources.getDrawable(((Integer)smileyResIds.get(smileyText)).intValue());
                            drawableCache.put(smileyText, new SoftReference(d));
                            result.add(d);
                        } else {
                            result.add((Drawable)softDs.get());
                        }
                    }
                }
                return result.size() > 0 ? result : null;
            }
        }
        return null;
    }

    /**
     * Builds one alternation of every smiley text, each quoted so regex characters match
     * literally; e.g. texts :) and ;( give (\Q:)\E|\Q;(\E). Where two texts start at the same
     * position, the one earlier in the map's iteration order that matches there wins, not the
     * longer one.
     */
    private static Pattern buildEmojiPattern() {
        StringBuilder builder = new StringBuilder(EmojiTables.smileyDrawableNames.size());
        builder.append('(');
        for (String emojiString : EmojiTables.smileyDrawableNames.keySet()) {
            builder.append(Pattern.quote(emojiString));
            builder.append('|');
        }
        // Turns the trailing | into the closing parenthesis.
        builder.replace(builder.length() - 1, builder.length(), ")");
        return Pattern.compile(builder.toString());
    }

    /**
     * When the emoji feature is off it shows the info dialog and returns null. Code -150 reopens
     * currentKeyboard without saving it; any other code opens that code's layout and saves it.
     */
    public final TabletKeyboard createKeyboard(Context context, LatinKeyboardBaseView view, int keyCode) {

        if (!FeatureManager.isEnabled(FeatureType.EMOJI)) {
            AppActions.showInfoDialog(view);
            return null;
        } else if (keyCode == -150) { //main key
            // When indexOfValue does not find currentKeyboard, the first table value equal to it
            // ignoring case takes its place.
            if (keyCodeToKeyboardName.indexOfValue(currentKeyboard) < 0) {
                //check for the same name but different case
                for (int x=0; x<keyCodeToKeyboardName.size(); x++) {
                    if (((String)keyCodeToKeyboardName.valueAt(x)).equalsIgnoreCase(currentKeyboard)) {
                        currentKeyboard = (String)keyCodeToKeyboardName.valueAt(x);
                        break;
                    }
                }
            }
            // A layout the package doesn't list: the first one it lists, in the table's order.
            for (int x = 0; !xmlResIds.containsKey(currentKeyboard) && x < keyCodeToKeyboardName.size(); x++)
                currentKeyboard = (String) keyCodeToKeyboardName.valueAt(x);
            return new TabletKeyboard(context, resources, ((Integer) xmlResIds.get(currentKeyboard)).intValue(), view.getKeyboardMode(),
                    GraphicKeyboardUtils.isTablet());
        } else {
            // keyCode must be in the table, or the xmlResIds lookup gets a null name.
            currentKeyboard = (String)keyCodeToKeyboardName.get(keyCode);
            SettingsPrefs.setEmojiLastLayout(currentKeyboard);
            return new TabletKeyboard(context, resources, ((Integer) xmlResIds.get(currentKeyboard)).intValue(), view.getKeyboardMode(),
                    GraphicKeyboardUtils.isTablet());
        }
    }

    /**
     * Replaces emoji text found in the sequence by images from the emoji package.
     * <p>
     * The output is a CharSequence with ImageSpans, thus it can be used for
     * everything a CharSequence can be used like TextView, EditText, etc.
     * </p>
     *
     * @param cs text whose emoji should be replaced
     * @return the text with ImageSpans set, or the input unchanged when emoji are unavailable
     */
    public static CharSequence replaceEmoji(CharSequence cs) {
        // TextUtils.isEmpty covers both null and zero-length input.
        if (smileyPattern == null || smileyResIds == null || packageContext == null || TextUtils.isEmpty(cs))
            return cs;
        Spannable spannable;
        // A Spannable argument gets its spans added in place, so the caller's object changes;
        // other text is copied into a SpannableString.
        if (cs instanceof Spannable)
            spannable = (Spannable)cs;
        else
            spannable = new SpannableString(cs);

        Matcher m = smileyPattern.matcher(cs);
        while (m.find()) {
            // A match without an id in this package is left as plain text.
            Integer smileyId = (Integer) smileyResIds.get(m.group());
            // packageContext resolves the id within the emoji package.
            if (smileyId != null && smileyId.intValue() != 0)
                spannable.setSpan(new ImageSpan(packageContext, smileyId.intValue(), ImageSpan.ALIGN_BASELINE), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

}
