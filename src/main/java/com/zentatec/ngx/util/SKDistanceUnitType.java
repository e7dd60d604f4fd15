package com.zentatec.ngx.util;

/**
 * Distance unit types
 */
public enum SKDistanceUnitType {

    /**
     * kilometers and meters
     */
    DISTANCE_UNIT_KILOMETER_METERS(0),
    /**
     * miles and feet
     */
    DISTANCE_UNIT_MILES_FEET(1),
    /**
     * miles and yards
     */
    DISTANCE_UNIT_MILES_YARDS(2);

    /**
     * Numeric id used as the int form of the unit, 0 to 2 in declaration order.
     */
    public int value;

    SKDistanceUnitType(int value) {
        this.value = value;
    }
    /**
     * Looks up by id, not by ordinal; ids outside 0..2 throw IllegalArgumentException.
     */
    public static SKDistanceUnitType forInt(int value) {
        for (SKDistanceUnitType currentValue : SKDistanceUnitType.values()) {
            if (currentValue.value == value) {
                return currentValue;
            }
        }
        throw new IllegalArgumentException("Invalid SKDistanceUnitType id : " + value);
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
