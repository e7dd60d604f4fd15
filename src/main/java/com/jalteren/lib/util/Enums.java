/*
 * Groups small nested enums: place, road-side, share and font choices, contact and favorite
 * labels, and list and edit modes. Several add a static valueOf(int) that turns a stored position
 * back into a constant and returns a fixed fallback instead of throwing when the number is out of
 * range; this overload sits beside the built-in valueOf(String). Others override toString to
 * return a label, and ETAFavoriteType can parse that label back.
 */
package com.jalteren.lib.util;

import android.text.TextUtils;

import com.jalteren.lib.debug.JalterenDebug;

public class Enums
{

    public enum ShareMethod {
        Facebook,
        Twitter,
        EMAIL,
        SMS,
        None;

        /**
         * Maps a position to a constant; a negative number returns None, e.g. valueOf(-2) gives
         * None and valueOf(1) gives Twitter.
         */
        public static ShareMethod valueOf(int ordinal) {
            ShareMethod result;
            if(ordinal < 0 || ordinal >RoadSide.values().length-1)
                result = None;
            else {
                try {
                    result = ShareMethod.values()[ordinal];
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    JalterenDebug.LogError(e);
                    result = None;
                }
            }
            return result;
        }
    }

    /**
     * Each constant carries a fontIndex separate from its position: Unknown sits at position 7 but
     * has fontIndex -1.
     */
    public enum RobotoFontTyperface
    {
        Lite(0),
        Thin(1),
        Condensed(2),
        Medium(3),
        Black(4),
        Bold_condensed(5),
        Light_italic(6),
        Unknown(-1);

        private final int fontIndex;
        RobotoFontTyperface(int fontIndex)
        {
            this.fontIndex = fontIndex;
        }

        public final int getFontIndex()
        {
            return fontIndex;
        }

        /**
         * Looks up by position, not by fontIndex: valueOf(3) gives Medium and valueOf(7) gives
         * Unknown, while -1 or 8 fall outside 0..7 and give Unknown as well.
         */
        public static RobotoFontTyperface valueOf(int ordinal) {
            RobotoFontTyperface result;
            if(ordinal < 0 || ordinal >RobotoFontTyperface.values().length-1)
                result = Unknown;
            else {
                try {
                    result = RobotoFontTyperface.values()[ordinal];
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    JalterenDebug.LogError(e);
                    result = Unknown;
                }
            }
            return result;
        }
    }

    public enum RoadSide
    {
        MySide,
        OtherSide,
        CrossLeft,
        CrossRight;

        /**
         * Out-of-range input falls back to MySide, e.g. valueOf(9) returns MySide while valueOf(2)
         * returns CrossLeft.
         */
        public static RoadSide valueOf(int ordinal) {
            RoadSide result;
            if(ordinal < 0 || ordinal >RoadSide.values().length-1)
                result = MySide;
            else {
                try {
                    result = RoadSide.values()[ordinal];
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    JalterenDebug.LogError(e);
                    result = MySide;
                }
            }
            return result;
        }
    }

    public enum ContactItemType
    {
        Home("Home"),
        Mobile("Mobile"),
        Work("Work"),
        Other("Other"),
        Custom("Custom");

        private final String label;

        private ContactItemType(String label)
        {
            this.label = label;
        }

        /**
         * Returns the label, which for every constant here matches its name.
         */
        @Override
        public String toString()
        {
            return label;
        }
    }

    /**
     * Single-letter labels written by toString and read back by getFromValue.
     */
    public enum ETAFavoriteType
    {
        Phone("P"),
        Email("E"),
        Unknown("F");

        protected final String label;

        ETAFavoriteType(String serilizedInfo)
        {
            label = serilizedInfo;
        }

        @Override
        public String toString()
        {
            return label;
        }

        /**
         * Trims and compares case-insensitively, so " p " gives Phone and "f" matches Unknown's
         * own label; null, empty or any other text also yields Unknown.
         */
        public static ETAFavoriteType getFromValue(String value)
        {           
            ETAFavoriteType type = Unknown;
            if(!TextUtils.isEmpty(value))
            {
                value = value.trim();

                for(ETAFavoriteType t : ETAFavoriteType.values())
                {
                    if(value.equalsIgnoreCase(t.label))
                    {
                        type = t;
                        break;
                    }
                }       
            }
            return type;
        }
    }

    public enum PlacesListMode
    {
        Edit,
        Display
    }

    public enum Action
    {
        Add, 
        Update,
        Delete
    }


    /**
     * valueOf(int) depends on declaration order, so inserting or reordering constants changes what
     * previously stored numbers map to.
     */
    public enum PlaceType
    {
        Other,
        Home,
        Work,
        Current; 

        /**
         * Same pattern with Other as the fallback: valueOf(3) gives Current, while valueOf(4) or
         * valueOf(-1) gives Other.
         */
        public static PlaceType valueOf(int ordinal) {
            PlaceType result;
            if(ordinal < 0 || ordinal >PlaceType.values().length-1)
                result = Other;
            else {
                try {
                    result = PlaceType.values()[ordinal];
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    JalterenDebug.LogError(e);
                    result = Other;
                }
            }
            return result;
        }
    }

    public enum LocationResultType
    {
        Unknown,
        Current,
        Contact,
        Business,
        Map,
        Address,
        Place;
    }

    public enum ContactDisplayMode
    {
        Address,
        Phone,
        Email,
        PhoneEMail;
    }
}
