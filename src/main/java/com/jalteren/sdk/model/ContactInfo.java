package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.JalterenException;

/**
 * The contact information object.
 */
public class ContactInfo implements Parcelable {

    @SerializedName("name")
    public String contactName;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    /**
     * Creates a contact information instance
     *
     * @param phoneNumber The phoneNumber
     * @param name        The name
     */
    public ContactInfo(String phoneNumber, String name) {

        // TextUtils.isEmpty is true for both null and "", so a phone number is required. The name
        // may be null.
        if (TextUtils.isEmpty(phoneNumber)) {
            throw new JalterenException("phoneNumber can't be null.", 1003);
        }

        this.phoneNumber = phoneNumber;
        this.contactName = name;
    }

    /**
     * Returns instance equality
     *
     * @param o The compared object
     * @return bool True if objects are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ContactInfo.class != o.getClass()) {
            return false;
        }

        ContactInfo that = (ContactInfo)o;

        // Identity is the phone number alone, so two contacts with the same number and different
        // names are equal.
        return phoneNumber.equals(that.phoneNumber);

    }

    /**
     * Returns instance hash code
     *
     * @return int - Hash code
     */
    @Override
    public int hashCode() {
        // Hashes only the phone number, to stay consistent with equals.
        return phoneNumber.hashCode();
    }

    /**
     * Returns the contact's name
     *
     * @return string - The contact's name
     */
    public String getName() {
        return contactName;
    }

    /**
     * Returns the contact's phone number
     *
     * @return string - The contact's phone number
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the name and then the phone number. ContactInfo(Parcel) reads them back in this
        // same order.
        dest.writeString(this.contactName);
        dest.writeString(this.phoneNumber);
    }

    public ContactInfo(final Parcel in) {
        this.contactName = in.readString();
        this.phoneNumber = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a ContactInfo from a parcel.
     */
    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        /**
         * Create a new instance of the {@link Parcelable} class, instantiating it from the given
         * Parcel whose data had previously been written by {@link Parcelable#writeToParcel
         * Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return A new instance of the {@link Parcelable} class.
         */
        @Override
        public ContactInfo createFromParcel(final Parcel in) {

            return new ContactInfo(in);

        }

        /**
         * Create a new array of the {@link Parcelable} class.
         *
         * @param size Size of the array.
         * @return An array of the {@link Parcelable} class, with every entry initialized to null.
         */
        @Override
        public ContactInfo[] newArray(final int size) {

            return new ContactInfo[size];

        }
    };
}
