/*
 * Replaces the app's own smiley texts in a CharSequence with ImageSpans of its bundled drawables.
 * One shared instance is created by init or getInstanceFor, which read the text array from
 * resources, pair it by index with the 18 drawable ids gathered from SmileyResources, and build
 * one regex over the texts. replaceSmileys then uses that map and pattern, and getInstance returns
 * null before init or after release.
 */
package com.solrefen.android.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.solrefen.android.ResourceIdsB;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyReplacer {
    /**
     * Drawable ids at indexes 0 to 17; index i belongs to the text at index i of the smileyTexts
     * array.
     */
    public static final int[] smileyIds;
    public static final int smileyIdsResId;
    public static final int smileyTextsResId;

    /**
     * Created once by init; release only drops this reference, so the next init builds a fresh
     * instance.
     */
    private static SmileyReplacer instance = null;

    private final Context context;
    private final String[] smileyTexts;
    private final HashMap smileyMap;
    private final Pattern smileyPattern;

    static {
        smileyIds = new int[]{SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_0), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_1), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_2), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_3), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_4), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_5), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_6), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_7), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_8), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_9), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_10), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_11), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_12), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_13), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_14), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_15), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_16), SmileyResources.getDrawableId(SmileyResources.SMILEY_INDEX_17)};
        smileyTextsResId = ResourceIdsB.smileyTexts;
        smileyIdsResId = ResourceIdsB.smileyIds;
    }

    public static SmileyReplacer getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SmileyReplacer(context);
        }
    }

    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    private SmileyReplacer(Context context) {
        super();
        // The application context is kept because the instance is static and can outlive any
        // caller's context.
        this.context = context.getApplicationContext();
        this.smileyTexts = this.context.getResources().getStringArray(smileyTextsResId);
        this.smileyMap = buildSmileyMap();
        this.smileyPattern = buildSmileyPattern();
    }

    private HashMap buildSmileyMap() {
        // The arrays must have equal length, 18 here; otherwise construction fails with
        // IllegalStateException and no instance is stored.
        if (smileyIds.length != this.smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap map = new HashMap(this.smileyTexts.length);
        // A text listed twice maps to its later id.
        for (int i = 0; i < this.smileyTexts.length; ++i)
            map.put(this.smileyTexts[i], smileyIds[i]);
        return map;
    }

    /**
     * Each text is quoted, joined with | and wrapped in parentheses; the capacity of 3 per text is
     * only a starting size.
     */
    private Pattern buildSmileyPattern() {
        StringBuilder builder = new StringBuilder(3 * this.smileyTexts.length);
        builder.append('(');
        int count = this.smileyTexts.length;
        for (int i = 0; i < count; ++i) {
            String smileyText = this.smileyTexts[i];
            builder.append(Pattern.quote(smileyText));
            builder.append('|');
        }
        builder.replace(-1 + builder.length(), builder.length(), ")");
        return Pattern.compile(builder.toString());
    }

    /**
     * Spans are added in place to a Spannable argument; other text is copied first. ImageSpan here
     * uses its default bottom alignment.
     */
    public final CharSequence replaceSmileys(CharSequence text) {
        Object spannable;
        if ((text instanceof Spannable))
            spannable = (Spannable) text;
        else
            spannable = new SpannableString(text);
        Matcher matcher = this.smileyPattern.matcher(text);
        while (matcher.find()) {
            // Every match is a key of smileyMap because the pattern is built from the same texts.
            int smileyId = ((Integer) this.smileyMap.get(matcher.group())).intValue();
            ((Spannable) spannable).setSpan(new ImageSpan(this.context, smileyId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return (CharSequence) spannable;
    }

    /**
     * Creates the instance on first use with this context; later calls ignore the argument.
     */
    public static SmileyReplacer getInstanceFor(Context context) {
        init(context);
        return instance;
    }
}
