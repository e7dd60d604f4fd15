/*
 * Maps language choices to the fixed integer codes 0 to 7 and back. forInt throws
 * IllegalArgumentException for any code outside that set, e.g. forInt(8).
 */
package com.zentatec.ngx.util;

public enum SKLanguage {
    /**
     * Local language
     */
    LANGUAGE_LOCAL(0),
    /**
     * English
     */
    LANGUAGE_EN(1),
    /**
     * German
     */
    LANGUAGE_DE(2),
    /**
     * French
     */
    LANGUAGE_FR(3),
    /**
     * Italian
     */
    LANGUAGE_IT(4),
    /**
     * Spanish
     */
    LANGUAGE_ES(5),
    /**
     * Russian
     */
    LANGUAGE_RU(6),
    /**
     * Turkish
     */
    LANGUAGE_TR(7);

    public int value;

    SKLanguage(int value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order; the codes are distinct, so at most one constant can
     * match.
     */
    public static SKLanguage forInt(int value) {
        for (SKLanguage currentValue : SKLanguage.values()) {
            if (currentValue.value == value) {
                return currentValue;
            }
        }
        throw new IllegalArgumentException("Invalid SKLanguage id : " + value);
    }
    /**
     * int representation
     *
     * @return int value
     */
    public final int getValue() {
        return value;
    }
}
