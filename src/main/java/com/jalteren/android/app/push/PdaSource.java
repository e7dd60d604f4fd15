/*
 * Holds the source and source id of a PreDriveNotification as a Parcelable value, so it can be
 * written to and rebuilt from a Parcel. equals and hashCode use both fields and accept null for
 * either. The parcel layout is the source as a Serializable, followed by the id as a String. The
 * reading constructor must follow that same order.
 */
package com.jalteren.android.app.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.PreDriveNotification;
import com.jalteren.sdk.model.PreDriveNotification.NotificationSource;

public class PdaSource implements Parcelable {
    public final NotificationSource source;
    public final String sourceId;

    public PdaSource(PreDriveNotification pdaNotification) {
        this.source = pdaNotification.getSource();
        this.sourceId = pdaNotification.getSourceId();
    }

    public PdaSource(Parcel in) {
        // Reads in the order writeToParcel writes: source first, then id.
        this.source = (NotificationSource) in.readSerializable();
        this.sourceId = in.readString();
    }

    public String getSourceId() {
        return sourceId;
    }

    public NotificationSource getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PdaSource.class != o.getClass()) return false;

        final PdaSource other = (PdaSource) o;
        // source is compared by reference, and sourceId by equals, with two null ids counting as
        // equal.
        return source == other.source &&
                (this.sourceId != null ? this.sourceId.equals(other.sourceId) : other.sourceId == null);
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0, then the hashes combine as 31 times the source hash plus
        // the id hash, matching the fields used by equals.
        int result = source != null ? source.hashCode() : 0;
        result = 31 * result + (this.sourceId != null ? this.sourceId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return PdaSource.class.getSimpleName() + "{" +
                "source=" + source +
                ", id='" + sourceId +
                "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.source);
        dest.writeString(this.sourceId);
    }

    public static final Creator<PdaSource> CREATOR = new Creator<PdaSource>() {
        @Override
        public PdaSource createFromParcel(Parcel source) {
            return new PdaSource(source);
        }

        @Override
        public PdaSource[] newArray(int size) {
            // A negative size gives an empty array instead of throwing NegativeArraySizeException;
            // for example, -3 gives length 0.
            return new PdaSource[Math.max(size, 0)];
        }
    };
}
