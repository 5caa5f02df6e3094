/*
 * Maps an integer font style to a Typeface. Bold loads a bundled asset font through a static cache
 * keyed by asset path, while light, medium and regular are created from system sans-serif families
 * each time they are asked for.
 */
package com.lanrilor.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

class TypefaceLoader
{
    static final int FONT_STYLE_BOLD = 1;
    static final int FONT_STYLE_LIGHT = 2;
    static final int FONT_STYLE_MEDIUM = 3;
    static final int FONT_STYLE_REGULAR = 4;
    private static final Map<String, Typeface> typefaceCache;

    static {
        typefaceCache = new HashMap<String, Typeface>();
    }

    /**
     * Checking and filling the cache inside one lock means concurrent callers create each asset
     * typeface only once. If createFromAsset throws, nothing is stored, so a later call tries
     * again.
     */
    static Typeface loadTypeface(final Context context, final String s) {
        synchronized (TypefaceLoader.typefaceCache) {
            if (!TypefaceLoader.typefaceCache.containsKey(s)) {
                TypefaceLoader.typefaceCache.put(s, Typeface.createFromAsset(context.getAssets(), s));
            }
            return TypefaceLoader.typefaceCache.get(s);
        }
    }

    /**
     * A style outside 1 to 4 leaves both the typeface and the asset path empty, so null comes
     * back. A failure while loading the bold asset is logged and also yields null, so callers must
     * handle null.
     */
    static Typeface getTypefaceForStyle(final Context context, final int n) {
        Typeface typeface = null;
        String s = "";
        switch (n) {
            case FONT_STYLE_BOLD: {
                s = "Roboto-Bold.ttf";
                break;
            }
            case FONT_STYLE_LIGHT: {
                typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                break;
            }
            case FONT_STYLE_MEDIUM: {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                break;
            }
            case FONT_STYLE_REGULAR: {
                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                break;
            }
        }
        try {
            if (typeface == null && !TextUtils.isEmpty(s)) {
                typeface = loadTypeface(context, s);
            }
        }
        catch (Exception exception) {
            AppLogger.error("Could not get typeface: " + exception.getMessage());
        }
        return typeface;
    }
}
