/*
 * Memoises typefaces in a process-wide static map keyed by asset path, so each font file is read
 * from assets once and later calls get the same Typeface back.
 */
package com.fenradex.vouch365.Common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from src/main/assets, each loaded once. A missing asset gives null.
 */
public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String assetName, Context context) {
        Typeface typeface = fontCache.get(assetName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            } catch (Exception e) {
                // A failed load is not cached, so the next call tries the asset again.
                return null;
            }
            fontCache.put(assetName, typeface);
        }
        return typeface;
    }
}
