/*
 * Loads a Typeface from assets by file name on the first request and returns the same instance
 * afterwards; the method is synchronized, so concurrent first calls for one name create it only
 * once.
 */
package com.norribex.ui.myview;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体缓存: each font of the assets is loaded once.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized Typeface getFont(String name, Context context) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
