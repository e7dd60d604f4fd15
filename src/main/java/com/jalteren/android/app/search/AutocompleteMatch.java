/*
 * Holds one autocomplete match as Gson maps it from the JSON keys named in the @SerializedName
 * annotations: a place id, a description, the matched substrings and the terms. The nested
 * MatchedString and Term types each carry an offset plus either a length or a text value. All
 * three types are Parcelable. The outer class writes its lists through ParcelableUtils and reads
 * them back with the nested CREATORs, so each type's Parcel constructor must read fields in the
 * exact order its writeToParcel writes them. Equality and hash codes compare every field by value.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.List;

public class AutocompleteMatch implements Parcelable {

    /**
     * Used by Android to rebuild a match from a Parcel, which goes through the Parcel constructor.
     */
    public static final Creator<AutocompleteMatch> CREATOR = new Creator<AutocompleteMatch>()
    {
        @Override
        public AutocompleteMatch createFromParcel(Parcel source)
        {
            return new AutocompleteMatch(source);
        }

        @Override
        public AutocompleteMatch[] newArray(int size)
        {
            return new AutocompleteMatch[size];
        }
    };
    @SerializedName("description")
    public String description;
    @SerializedName("matched_substrings")
    public List<MatchedString> matchedStrings;
    @SerializedName("place_id")
    public String placeId;
    @SerializedName("terms")
    public List<Term> terms;

    /**
     * Leaves every field null until Gson or a caller fills it.
     */
    public AutocompleteMatch()
    {
        super();
    }

    /**
     * Reads placeId, description, matched substrings and terms in that order, matching
     * writeToParcel. The lists come back as ArrayLists built with the nested CREATORs.
     */
    public AutocompleteMatch(Parcel source)
    {
        this.placeId = source.readString();
        this.description = source.readString();
        this.matchedStrings = ParcelableUtils.readTypedListIntoArrayList(source,
                MatchedString.CREATOR);
        this.terms = ParcelableUtils.readTypedListIntoArrayList(source, Term.CREATOR);
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean equals = false;
        if (this == o) {
            return true;
        }

        if (null != o && this.getClass() == o.getClass()) {
            final AutocompleteMatch match = (AutocompleteMatch) o;
            // placeId is dereferenced without a null check, so it must be set on this instance.
            // Matches with different place ids are unequal without comparing anything else.
            if (placeId.equals(match.placeId)) {
                // Each remaining field counts as equal when both sides are null or both hold equal
                // values, so a null description never equals a non-null one.
                equals = (null != description)
                        ? description.equals(match.description)
                        : null == match.description;

                equals = equals && ((null != matchedStrings)
                        ? matchedStrings.equals(match.matchedStrings)
                        : null == match.matchedStrings);

                equals = equals && (null != terms
                        ? terms.equals(match.terms)
                        : null == match.terms);
            }
        }

        return equals;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal matches hash alike; placeId must again be
        // non-null here.
        int result = placeId.hashCode();
        result = 31 * result + (null != description ? description.hashCode() : 0);
        result = 31 * result + (null != matchedStrings ? matchedStrings.hashCode() : 0);
        result = 31 * result + (null != terms ? terms.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Produces for example AutocompleteMatch = {placeId='x', description='y',
        // matchedStrings=[...], terms=[...]}, with the nested lists printed through their own
        // toString.
        final StringBuilder sb = new StringBuilder();
        sb.append(AutocompleteMatch.class.getSimpleName());
        sb.append(" = {");
        sb.append("placeId='").append(placeId).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", matchedStrings=").append(matchedStrings);
        sb.append(", terms=").append(terms);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.placeId);
        dest.writeString(this.description);
        ParcelableUtils.writeTypedList(dest, this.matchedStrings);
        ParcelableUtils.writeTypedList(dest, this.terms);
    }

    /**
     * Pairs an offset and a length, both ints that default to 0.
     */
    public static class MatchedString implements Parcelable {

        public static final Creator<MatchedString> CREATOR = new Creator<MatchedString>()
        {
            @Override
            public MatchedString createFromParcel(Parcel source)
            {
                return new MatchedString(source);
            }

            @Override
            public MatchedString[] newArray(int size)
            {
                return new MatchedString[size];
            }
        };
        @SerializedName("length")
        public int length;
        @SerializedName("offset")
        public int offset;

        public MatchedString()
        {
            super();
        }

        /**
         * Reads length before offset, mirroring writeToParcel.
         */
        public MatchedString(Parcel source)
        {
            this.length = source.readInt();
            this.offset = source.readInt();
        }

        @Override
        public boolean equals(final Object o)
        {
            boolean equal = false;
            if (this == o) {
                return true;
            }

            if (null != o && this.getClass() == o.getClass()) {
                final MatchedString string = (MatchedString) o;
                equal = length == string.length && offset == string.offset;
            }

            return equal;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public int hashCode()
        {
            // Combines the two ints with the usual 31 multiplier; length 3 and offset 0 give 3 ×
            // 31 + 0 = 93.
            int result = length;
            result = 31 * result + offset;
            return result;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(MatchedString.class.getSimpleName());
            sb.append(" = {length=").append(length);
            sb.append(", offset=").append(offset);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(this.length);
            dest.writeInt(this.offset);
        }

    }

    /**
     * Pairs a text value with its offset. The value may be null, and equals and hashCode handle
     * that case.
     */
    public static class Term implements Parcelable {

        public static final Creator<Term> CREATOR = new Creator<Term>()
        {
            @Override
            public Term createFromParcel(Parcel source)
            {
                return new Term(source);
            }

            @Override
            public Term[] newArray(int size)
            {
                return new Term[size];
            }
        };
        @SerializedName("offset")
        public int offset;
        @SerializedName("value")
        public String value;

        public Term()
        {
            super();
        }

        /**
         * Reads value before offset, the order writeToParcel uses.
         */
        public Term(Parcel source)
        {
            this.value = source.readString();
            this.offset = source.readInt();
        }

        @Override
        public boolean equals(final Object o)
        {
            boolean equals = false;
            if (this == o) {
                return true;
            }

            if (null != o && this.getClass() == o.getClass()) {
                final Term term = (Term) o;
                equals = offset == term.offset;
                equals = equals && ((null != value)
                        ? value.equals(term.value)
                        : null == term.value);
            }

            return equals;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public int hashCode()
        {
            // A null value contributes 0, so a term with a null value and offset 5 hashes to 0 ×
            // 31 + 5 = 5.
            int result = null != value ? value.hashCode() : 0;
            result = 31 * result + offset;
            return result;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(Term.class.getSimpleName());
            // The value is printed under the label term, e.g. Term = {term='abc', offset=2}.
            sb.append(" = {term='").append(value).append('\'');
            sb.append(", offset=").append(offset);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.value);
            dest.writeInt(this.offset);
        }

    }

}
