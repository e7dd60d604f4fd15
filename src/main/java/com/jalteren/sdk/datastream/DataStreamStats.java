/*
 * Carries a list of integer pairs across Android Parcels. writeToParcel writes the count, then
 * each pair's first and second value, and the Parcel constructor reads them back in that same
 * order, so the two must stay in step.
 */
package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics for data streaming processing, stored as pairs of integers.
 */
public class DataStreamStats implements Parcelable {

    public final List<androidx.core.util.Pair<Integer, Integer>> entries;

    public DataStreamStats(List<androidx.core.util.Pair<Integer, Integer>> entries) {
        this.entries = entries;
    }

    /**
     * Reads back what writeToParcel wrote; e.g. a parcel holding 2, 1, 10, 3, 7 yields the pairs
     * (1,10) and (3,7).
     */
    public DataStreamStats(Parcel dest) {
        final int count = dest.readInt();
        this.entries = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            final int type = dest.readInt();
            final int value = dest.readInt();
            final androidx.core.util.Pair<Integer, Integer> e = new androidx.core.util.Pair<>(type, value);

            this.entries.add(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final int count = this.entries.size();
        dest.writeInt(count);

        for (int i = 0; i < count; i++) {
            androidx.core.util.Pair<Integer, Integer> entry = this.entries.get(i);

            // Values are unboxed here, so a null first or second throws NullPointerException.
            dest.writeInt(entry.first);
            dest.writeInt(entry.second);
        }
    }

    /**
     * Android uses this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DataStreamStats> CREATOR = new Parcelable.Creator<DataStreamStats>() {
        @Override
        public DataStreamStats createFromParcel(Parcel source) {
            return new DataStreamStats(source);
        }

        @Override
        public DataStreamStats[] newArray(int size) {
            return new DataStreamStats[size];
        }
    };
}
