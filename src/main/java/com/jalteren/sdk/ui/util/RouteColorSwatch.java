package com.jalteren.sdk.ui.util;

/**
 * The colours of a route quality: the three shades and the colour of text drawn in it.
 */
public class RouteColorSwatch extends ColorSwatch {
    public final int textColor;

    public RouteColorSwatch(int colorNormal, int colorLight, int colorDark, int textColor) {
        super(colorNormal, colorLight, colorDark);
        this.textColor = textColor;
    }
}
