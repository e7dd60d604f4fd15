/*
 * Fuel types matched by exact name; Unknown is the fallback for unmatched names.
 */
package com.jalteren.lib.mapitems.gasstations;

public enum GasStationProductType {
        Unknown,
        Diesel,
        Regular,
        MidGrade,
        Premium,
        E85,
        LPG,
        SU,
        U,
        UD
}
