/*
 * Builds a search result from an SDK location match, taking the title, address and coordinates
 * from it, and keeps a score for ordering. The match and the score are parcelled after the
 * superclass fields, in the order the Parcel constructor reads them back.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalteren.sdk.model.LocationMatchJalteren;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public final class CitySearchResult extends SearchResult implements Parcelable,
        Comparable<CitySearchResult> {

    public static final Creator<CitySearchResult> CREATOR
            = new Creator<CitySearchResult>()
    {
        @Override
        public CitySearchResult createFromParcel(Parcel source)
        {
            return new CitySearchResult(source);
        }

        @Override
        public CitySearchResult[] newArray(int size)
        {
            return new CitySearchResult[size];
        }
    };

    public LocationMatchJalteren locationMatch;
    public double score = Double.NaN;

    public CitySearchResult()
    {
    }

    public CitySearchResult(Parcel source)
    {
        super(source);

        this.score = source.readDouble();
        this.locationMatch = ParcelableUtils.readParcelable(
                source, LocationMatchGoogle.class.getClassLoader());
    }

    /**
     * Returns an empty result for a null match. The title prefers the location name and falls back
     * to the formatted address when the name is null or empty. A match without a name therefore
     * shows its address as both title and address.
     */
    public static CitySearchResult fromLocationMatch(final LocationMatchJalteren locationMatch)
    {
        final CitySearchResult result = new CitySearchResult();
        if (null != locationMatch) {
            result.locationMatch = locationMatch;
            result.setTitle(TextUtils.isEmpty(locationMatch.getLocationName()) ?
                    locationMatch.getFormattedAddress() : locationMatch.getLocationName());
            result.setAddress(locationMatch.getFormattedAddress());
            result.setCoordinates(GeoUtils.geoPointToLatLng(locationMatch.getLocation()));
        }

        return result;
    }

    @Override
    public int compareTo(CitySearchResult another)
    {
        // Sorts ascending with NaN last, as in the other scored results. Since score starts as NaN
        // and this class has no setter for it, unscored cities sort after scored ones.
        return Double.compare(this.getScore(), another.getScore());
    }

    /**
     * @return location info
     */
    public final LocationMatchJalteren getLocationMatch()
    {
        return locationMatch;
    }

    public final double getScore()
    {
        return score;
    }

    @Override
    public int getResultType()
    {
        // Result type code; the other result classes shown return 0, 1 and 10.
        return 2;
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
        super.writeToParcel(dest, flags);

        dest.writeDouble(this.score);
        ParcelableUtils.writeParcelable(dest, flags, this.getLocationMatch());
    }

}
