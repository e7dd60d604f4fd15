/*
 * Pairs an integer activity type with a long count as an immutable value that can be parcelled,
 * compared and copied. The parcel constructor reads an int then a long, the same order
 * writeToParcel writes them, and CREATOR uses that constructor to rebuild instances.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

public final class Activity implements Parcelable,Cloneable{

    public final int type;
    public final long count;

    public Activity(){
        this.type = 0;
        this.count = 0;
    }

    public Activity(final int type, final long count){
        this.type = type;
        this.count = count;
    }

    public Activity(final Parcel source) {
        this.type = source.readInt();
        this.count = source.readLong();
    }

    public long getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        // Equality needs the exact same class and both fields equal, so an activity of type 3 with
        // count 12 equals only another of type 3 with count 12.
        if(o == null || getClass() != o.getClass()) return false;

        final Activity activity = (Activity) o;

        if(getCount() != activity.getCount()) return false;
        if(getType() != activity.getType()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type;
        // Folds the 64-bit count into 32 bits by XOR of its two halves before mixing it with the
        // type, using the same fields as equals.
        result = 31 * result + (int) (count ^ (count >>> 32));
        return result;
    }

    @Override
    public String toString(){
        return getType() + " -> " + getCount();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type);
        dest.writeLong(count);
    }

    public static final Creator<Activity> CREATOR = new Creator<Activity>(){
        public Activity createFromParcel(final Parcel source) {
            return new Activity(source);
        }

        public Activity[] newArray(final int size) {
            return new Activity[size];
        }
    };

    @Override
    public Activity clone() {
        // Both fields are primitives, so a new instance with the same values is a full copy.
        return new Activity(getType(),  getCount());
    }
}
