/*
 * Reads one theme attribute as a color, falling back to the defaultColor resource when the theme
 * leaves it unset; the typed array is recycled even if reading throws.
 */
package com.jalteren.sdk.ui.graphics;

import android.content.Context;
import android.content.res.TypedArray;

public class ColorUtils {
    public static int resolveColor(Context context, int drawableRes, int defaultColor) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[] { drawableRes });
        try {
            return styledAttributes.getColor(0, context.getResources().getColor(defaultColor));
        } finally {
            styledAttributes.recycle();
        }
    }

}
