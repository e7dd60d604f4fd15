package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.ui.util.GeoUtils;

/**
 * Search result for a learned location; it is always marked as saved.
 */
public final class LearnedPlaceSearchResult extends SearchResult implements Parcelable {

    public static final Creator<LearnedPlaceSearchResult> CREATOR
            = new Creator<LearnedPlaceSearchResult>()
    {
        @Override
        public LearnedPlaceSearchResult createFromParcel(Parcel source)
        {
            return new LearnedPlaceSearchResult(source);
        }

        @Override
        public LearnedPlaceSearchResult[] newArray(int size)
        {
            return new LearnedPlaceSearchResult[size];
        }
    };

    public final LearnedLocation learnedLocation;

    /**
     * learnedLocation must be non-null; its name, point and address fill the title, coordinates
     * and address.
     */
    public LearnedPlaceSearchResult(LearnedLocation learnedLocation)
    {
        this.learnedLocation = learnedLocation;

        setTitle(this.learnedLocation.getName());
        setCoordinates(GeoUtils.geoPointToLatLng(this.learnedLocation.getGeoPoint()));
        setAddress(this.learnedLocation.getAddress());
        setSaved(true);
    }

    /**
     * Title, coordinates and address come only from the super state; only learnedLocation is read
     * after it.
     */
    public LearnedPlaceSearchResult(Parcel source)
    {
        super(source);

        this.learnedLocation = source.readParcelable(LearnedLocation.class.getClassLoader());
    }

    @Override
    public int getResultType()
    {
        return 1;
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
        // Super fields first, then learnedLocation, matching the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.learnedLocation, flags);
    }

}
