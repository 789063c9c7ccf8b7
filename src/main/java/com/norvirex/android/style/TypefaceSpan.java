package com.norvirex.android.style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws and measures its text in the typeface of an asset font file (e.g. "fonts/x.ttf"). Fonts
 * are loaded once per path and kept; a missing font leaves the text in its own typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * Shared by every span and touched only inside the synchronized load. A path that failed is
     * stored as null, so a missing font is tried only once.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private final Typeface typeface;

    public TypefaceSpan(Context context, String typefacePath) {
        typeface = load(context, typefacePath);
    }

    private static synchronized Typeface load(Context context, String path) {
        if (CACHE.containsKey(path)) {
            return CACHE.get(path);
        }
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
        } catch (RuntimeException e) {
            // no such font in the assets
        }
        // Also caches a null result.
        CACHE.put(path, typeface);
        return typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring and drawing use the same font, so the text is laid out at the width it is
        // drawn.
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Subpixel positioning keeps the custom font's glyph spacing right.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
