/*
 * A SearchResult with result type 1 and no parcel fields of its own, whose equality and hash
 * depend on title, address and coordinates. Besides the empty constructor, it can be built from a
 * parcel, by copying another SearchResult, or from an SDK Location. CREATOR rebuilds it through
 * the parcel constructor.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;

import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.ui.util.GeoUtils;

public class RecentSearchResult extends SearchResult{

    public RecentSearchResult(Parcel in) {
        super(in);
    }

    @Override
    public int getResultType() {
        return 1;
    }

    /**
     * Adds no fields, so RecentSearchResult(Parcel) only has to read the base layout back.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses the same fields as equals, so equal results hash alike. Type, saved and the route
        // point are left out. Each double is folded by XORing the high and low 32 bits of its bit
        // pattern.
        result = title != null ? title.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because of the exact-class check, a SavedPlaceSearchResult with the same title and
        // position is never equal to a recent result.
        if (obj == null || RecentSearchResult.class != obj.getClass()) return false;

        RecentSearchResult that = (RecentSearchResult) obj;

        if (Double.compare(that.lat, lat) != 0) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (Double.compare(lat, that.lat) != 0) return false;
        if (Double.compare(lng, that.lng) != 0) return false;

        return true;
    }

    public static final Creator<RecentSearchResult> CREATOR = new Creator<RecentSearchResult>() {
        @Override
        public RecentSearchResult createFromParcel(Parcel in) {
            return new RecentSearchResult(in);
        }

        @Override
        public RecentSearchResult[] newArray(int size) {
            return new RecentSearchResult[size];
        }
    };

    public RecentSearchResult(){
        super();
    }

    /**
     * Type is not copied. The route point copied is the source's getRoutePoint, which is its
     * coordinates when it has no separate route point.
     */
    public RecentSearchResult(SearchResult searchResult){
        super();
        setTitle(searchResult.getTitle());
        setCoordinates(searchResult.getLatLng());
        setAddress(searchResult.getAddress());
        setSaved(searchResult.isSaved());
        setRoutePoint(searchResult.getRoutePoint());
    }

    public RecentSearchResult(Location location){
        super();
        setTitle(location.getName());
        setCoordinates(GeoUtils.geoPointToLatLng(location.getGeoPoint()));
        setAddress(location.getAddress());
    }
}
