package com.jalteren.sdk;

/**
 * A preferred gas station brand of a query; sent by its name.
 */
public class GasStationBrand {
    public final String name;

    public GasStationBrand(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
