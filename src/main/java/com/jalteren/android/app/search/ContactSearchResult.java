/*
 * Search result for a contact that adds a contact name, a score that stays NaN until set, and a
 * selection flag. All three are parcelled after the superclass fields, in the order the Parcel
 * constructor reads them. The boolean goes through the ParcelableUtils helpers.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ParcelableUtils;

public class ContactSearchResult extends SearchResult {

    public static final Parcelable.Creator<ContactSearchResult> CREATOR
            = new Parcelable.Creator<ContactSearchResult>()
    {
        @Override
        public ContactSearchResult createFromParcel(Parcel source)
        {
            return new ContactSearchResult(source);
        }

        @Override
        public ContactSearchResult[] newArray(int size)
        {
            return new ContactSearchResult[size];
        }
    };

    public String contactName;
    public double score = Double.NaN;
    /**
     * Has no accessor here, so it is read and written through the public field; it survives
     * parcelling.
     */
    public boolean selected;

    public ContactSearchResult()
    {
    }

    public ContactSearchResult(Parcel source)
    {
        super(source);

        this.contactName = source.readString();
        this.score = source.readDouble();
        this.selected = ParcelableUtils.readBoolean(source);
    }

    public final String getContactName()
    {
        return contactName;
    }

    public final double getScore()
    {
        return score;
    }

    public final void setContactName(final String contactName)
    {
        this.contactName = contactName;
    }

    public final void setScore(final double score)
    {
        this.score = score;
    }

    @Override
    public int getResultType()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link
     *              #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Writes contactName, score and selected in that order, matching the constructor's reads;
        // changing one side alone shifts every later field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.contactName);
        dest.writeDouble(this.score);
        ParcelableUtils.writeBoolean(dest, this.selected);
    }

}
