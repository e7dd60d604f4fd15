package com.jalteren.sdk.ui.util;

/**
 * A colour in three shades: normal, light and dark.
 */
public class ColorSwatch {
    public final int colorNormal;
    public final int colorLight;
    public final int colorDark;

    public ColorSwatch(int colorNormal, int colorLight, int colorDark) {
        this.colorNormal = colorNormal;
        this.colorLight = colorLight;
        this.colorDark = colorDark;
    }
}
