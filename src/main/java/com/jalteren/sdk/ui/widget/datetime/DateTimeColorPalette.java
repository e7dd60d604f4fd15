package com.jalteren.sdk.ui.widget.datetime;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Date/Time picker color palette.
 */
public final class DateTimeColorPalette implements Parcelable
{
    /**
     * Date/Time picker theme.
     */
    public final int theme;
    /**
     * Background color.
     */
    public final int backgroundColor;
    /**
     * Inverted background color.
     */
    public final int backgroundColorInverse;
    /**
     * Accent color.
     */
    public final int accentColor;
    /**
     * Accent lighter color.
     */
    public final int accentLightColor;
    /**
     * Accent darker color.
     */
    public final int accentDarkColor;
    /**
     * Primary text color.
     */
    public final int textColorPrimary;
    /**
     * Secondary text color.
     */
    public final int textColorSecondary;
    /**
     * Inverted primary text color.
     */
    public final int textColorPrimaryInverse;
    /**
     * Inverted secondary text color.
     */
    public final int textColorSecondaryInverse;
    /**
     * Disabled text color.
     */
    public final int textColorDisabled;

	/**
	 * Creates palette.
     *
	 * @param theme Date/Time picker theme.
	 * @param backgroundColor Background color.
	 * @param backgroundColorInverse Inverted background color.
	 * @param accentColor Accent color.
	 * @param accentLightColor Accent lighter color.
	 * @param accentDarkColor Accent darker color.
	 * @param textColorPrimary Primary text color.
	 * @param textColorSecondary Secondary text color.
	 * @param textColorPrimaryInverse Inverted primary text color.
	 * @param textColorSecondaryInverse Inverted secondary text color.
	 * @param textColorDisabled Disabled text color.
     */
	public DateTimeColorPalette(int theme, int backgroundColor, int backgroundColorInverse, int accentColor, int accentLightColor, int accentDarkColor, int textColorPrimary, int textColorSecondary, int textColorPrimaryInverse, int textColorSecondaryInverse, int textColorDisabled)
	{
		// The theme is stored with the colors so that a palette built for one theme is never
		// reused for another.
		this.theme = theme;
		this.backgroundColor = backgroundColor;
		this.backgroundColorInverse = backgroundColorInverse;
		this.accentColor = accentColor;
		this.accentLightColor = accentLightColor;
		this.accentDarkColor = accentDarkColor;
		this.textColorPrimary = textColorPrimary;
		this.textColorSecondary = textColorSecondary;
		this.textColorPrimaryInverse = textColorPrimaryInverse;
		this.textColorSecondaryInverse = textColorSecondaryInverse;
		this.textColorDisabled = textColorDisabled;
	}

    /**
     * Private constructor for Parcelable interface.
     */
    private DateTimeColorPalette(Parcel source)
    {
        // Fields are read in exactly the order writeToParcel writes them; adding, removing or
        // reordering a field means changing both methods together, or every later color is read
        // into the wrong field.
        theme = source.readInt();
        backgroundColor = source.readInt();
        backgroundColorInverse = source.readInt();
        accentColor = source.readInt();
        accentLightColor = source.readInt();
        accentDarkColor = source.readInt();
        textColorPrimary = source.readInt();
        textColorSecondary = source.readInt();
        textColorPrimaryInverse = source.readInt();
        textColorSecondaryInverse = source.readInt();
        textColorDisabled = source.readInt();
    }

    /**
     * Dummy describing contents method.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Saves state in Parcelable friendly way:
     * - keeps all fields
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is the wire format read back by the Parcel constructor, so the two lists must
        // stay in step.
        dest.writeInt(theme);
        dest.writeInt(backgroundColor);
        dest.writeInt(backgroundColorInverse);
        dest.writeInt(accentColor);
        dest.writeInt(accentLightColor);
        dest.writeInt(accentDarkColor);
        dest.writeInt(textColorPrimary);
        dest.writeInt(textColorSecondary);
        dest.writeInt(textColorPrimaryInverse);
        dest.writeInt(textColorSecondaryInverse);
        dest.writeInt(textColorDisabled);
    }

    /**
     * Parcelable requires this static field to be named CREATOR; without it a palette saved in a
     * Bundle cannot be read back.
     */
    public static final Creator<DateTimeColorPalette> CREATOR = new Creator<DateTimeColorPalette>() {
        @Override
        public DateTimeColorPalette createFromParcel(Parcel source) { return new DateTimeColorPalette(source); }

        @Override
        public DateTimeColorPalette[] newArray(int size) { return new DateTimeColorPalette[size]; }
    };
}
