package com.jalteren.sdk.tools.leaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * Avatar Information.
 */
public final class AvatarInfo implements Parcelable {
    /**
     * Id of the resource.
     */
    public final String avatarId;
    /**
     * Size of the image.
     */
    public final AvatarSize size;
    /**
     * The primary color of the image.
     */
    public final String primaryColor;
    /**
     * If the image it is considered offensive and shouldn't be downloaded.
     */
    public final boolean offensive;
    /**
     * Url of the avatar.
     */
    public final String avatarUrl;

    /**
     * Constructor.
     * @param avatarId  {@link #avatarId}.
     * @param size  {@link #size}.
     * @param primaryColor  {@link #primaryColor}.
     * @param offensive {@link #offensive}.
     * @param avatarUrl {@link #avatarUrl}.
     */
    public AvatarInfo(final String avatarId,
                      final AvatarSize size,
                      final String primaryColor,
                      final boolean offensive,
                      final String avatarUrl) {
        this.avatarId = avatarId;
        this.size = size;
        this.primaryColor = primaryColor;
        this.offensive = offensive;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Id of the resource.
     * @return  id of the resource.
     */
    public String getAvatarId() {
        return avatarId;
    }

    /**
     * Url of the avatar.
     * @return  url of the avatar.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Primary color if any.
     * @return  primary color if any.
     */
    public String getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Size of the avatar.
     * @return  size of the avatar.
     */
    public AvatarSize getSize() {
        return size;
    }

    /**
     * If the avatar is offensive and shouldn't be downloaded.
     * @return  avatar is offensive, otherwise false.
     */
    public boolean isOffensive() {
        return offensive;
    }

    @Override
    public String toString() {
        return AvatarInfo.class.getSimpleName() + " = {avatarId='" + getAvatarId() + "', size='" + getSize() + "', primaryColor='" + getPrimaryColor() + "', isOffensive=" + isOffensive() + ", avatarUrl='" + getAvatarUrl() + "'}";
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks for equality.
     *
     * @param o the object to compare.
     * @return true if the same.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AvatarInfo that = (AvatarInfo) o;

        return getAvatarId().equals(that.getAvatarId()) &&
                getSize().getName().equals(that.getSize().getName()) &&
                (getPrimaryColor() == null ? that.getPrimaryColor() == null : getPrimaryColor().equals(that.getPrimaryColor())) &&
                (isOffensive() == that.isOffensive()) &&
                getAvatarUrl().equals(that.getAvatarUrl());
    }

    /**
     * Gets the hash code.
     *
     * @return hash code.
     */
    @Override
    public int hashCode() {
        int result = getAvatarId().hashCode();

        result = 31 * result + getSize().hashCode();
        result = 31 * result + (getPrimaryColor() != null ? getPrimaryColor().hashCode() : 0);
        result = 31 * result + (isOffensive() ? 1 : 0);
        result = 31 * result + getAvatarUrl().hashCode();

        return result;
    }

    /**
     * Implement the Parcelable interface
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelableUtils.writeString(dest, getAvatarId());
        ParcelableUtils.writeString(dest, getPrimaryColor());
        ParcelableUtils.writeBoolean(dest, isOffensive());
        ParcelableUtils.writeString(dest, getAvatarUrl());
        ParcelableUtils.writeString(dest, getSize().getName());
    }

    /**
     * Interface that must be implemented and provided as a public CREATOR
     * field that generates instances of your Parcelable class from a Parcel.
     */
    public static final Creator<AvatarInfo> CREATOR = new Creator<AvatarInfo>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * writeToParcel(Parcel, int).
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public AvatarInfo createFromParcel(final Parcel source) {
            return new AvatarInfo(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public AvatarInfo[] newArray(final int size) {
            return new AvatarInfo[size];
        }
    };

    /**
     * Constructor from a parcel.
     * @param p Parcel.
     */
    public AvatarInfo(final Parcel p) {
        this.avatarId = ParcelableUtils.readString(p);
        this.primaryColor = ParcelableUtils.readString(p);
        this.offensive = ParcelableUtils.readBoolean(p);
        this.avatarUrl = ParcelableUtils.readString(p);
        this.size = AvatarSize.fromString(ParcelableUtils.readString(p));
    }
}
