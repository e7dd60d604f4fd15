package com.jalteren.lib.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Roboto typefaces of the app's text views. Roboto is the platform's sans-serif family, so
 * each weight is taken from the system by family name and cached.
 */
public final class FontHelper {

    private static Typeface normal;
    private static Typeface lite;
    private static Typeface bold;
    private static Typeface italic;
    private static Typeface black;

    private FontHelper() {
    }

    public static synchronized Typeface getNormalTypeface(Context context) {
        if (normal == null) {
            normal = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return normal;
    }

    public static synchronized Typeface getLiteTypeface(Context context) {
        if (lite == null) {
            lite = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return lite;
    }

    public static synchronized Typeface getBoldTypeface(Context context) {
        if (bold == null) {
            bold = Typeface.create("sans-serif", Typeface.BOLD);
        }
        return bold;
    }

    public static synchronized Typeface getItalicTypeface(Context context) {
        if (italic == null) {
            italic = Typeface.create("sans-serif", Typeface.ITALIC);
        }
        return italic;
    }

    public static synchronized Typeface getBlackTypeface(Context context) {
        if (black == null) {
            black = Typeface.create("sans-serif-black", Typeface.NORMAL);
        }
        return black;
    }
}
