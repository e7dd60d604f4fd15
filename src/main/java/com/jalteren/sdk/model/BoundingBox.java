/*
 * A rectangle given by two GeoPoint corners, either of which may be null. The corners are
 * transient, so Gson skips them, but they are still written to and read from a Parcel. equals,
 * hashCode and toString each handle a null corner as a value of its own rather than failing.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rectangular geographical area defined by the coordinates of two corners.
 *
 */
public class BoundingBox implements Parcelable {

    //region members
    public transient GeoPoint corner1;
    public transient GeoPoint corner2;
    //endregion


    //region constructor
    public BoundingBox(GeoPoint corner1, GeoPoint corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }
    //endregion


    //region equals, hashcode
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using instanceof rather than a class comparison lets a subclass instance equal a
        // BoundingBox with the same corners.
        if (o == null || !(o instanceof BoundingBox)) {
            return false;
        }
        BoundingBox that = (BoundingBox) o;
        if (getCorner1() != null ? !getCorner1().equals(that.getCorner1()) : that.getCorner1() != null) {
            return false;
        }
        if (getCorner2() != null ? !getCorner2().equals(that.getCorner2()) : that.getCorner2() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = getCorner1() != null ? getCorner1().hashCode() : 0;
        // Combines the corner hashes as 31 times the first plus the second, with 0 for a null
        // corner; swapped corners generally give a different hash, and equals also treats them as
        // different.
        result = 31 * result + (getCorner2() != null ? getCorner2().hashCode() : 0);
        return result;
    }
    //endregion


    //region accessors

    /**
     * Gets corner1
     *
     * @return The corner 1 coordinate
     */
    public GeoPoint getCorner1() {
        return this.corner1;
    }

    /**
     * Gets corner2
     *
     * @return The corner 2 coordinate
     */
    public GeoPoint getCorner2() {
        return this.corner2;
    }

    //endregion


    //region Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // A null corner prints as empty text, so a box with only corner1 set prints corner1
        // followed by a trailing comma.
        return String.format("%s,%s"
                , (getCorner1() == null) ? "" : getCorner1()
                , (getCorner2() == null) ? "" : getCorner2());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null and readParcelable returns null for it, so missing corners
        // survive the round trip; the Parcel constructor must read the two corners in the order
        // written here.
        dest.writeParcelable(this.corner1, 0);
        dest.writeParcelable(this.corner2, 0);
    }

    public BoundingBox(Parcel in) {
        this.corner1 = in.readParcelable(GeoPoint.class.getClassLoader());
        this.corner2 = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    public static final Parcelable.Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {
        public BoundingBox createFromParcel(Parcel source) {
            return new BoundingBox(source);
        }

        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };
    //endregion
}
