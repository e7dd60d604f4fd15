/*
 * Pairs a stat parameter name with an optional converter. A null converter writes the value
 * unchanged into the data line.
 */
package com.jalteren.sdk.stats.adapter;

import android.support.annotation.NonNull;

public class DataField {

    final String name;
    final DataConverter dataConverter;

    DataField(@NonNull String name) {
        this(name, null);
    }

    DataField(@NonNull String name, DataConverter dataConverter) {
        this.name = name;
        this.dataConverter = dataConverter;
    }
}
