/*
 * Base search result holding title, display address, icon, weight, distance and coordinates; it
 * sorts by title and travels between Android components as a Parcelable. A distance of -1.0 and
 * NaN coordinates mean unset, and both getGeoPoint and isValid check for NaN. Writing and reading
 * the parcel use the same fixed field order. CREATOR always rebuilds a plain SearchResult, so
 * subclass fields such as a business id or location id do not travel with it.
 */
package com.jalteren.lib.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;

public class SearchResult implements Comparable<SearchResult>, Parcelable {

    private String title;
    private String displayAddress = "";
    private int iconResourceId;
    private int weight;
    /**
     * -1.0 marks an unknown distance; BusinessSearchResult.compareTo only compares values above
     * it.
     */
    private double distance = -1.0;
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;


    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        public SearchResult createFromParcel(Parcel parcel) {
            SearchResult result = new SearchResult();
            result.readFromParcel(parcel);
            return result;
        }

        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    public SearchResult() {
        super();
    }

    public SearchResult(String title, String address, int resourceId) {
        super();
        setTitle(title);
        setDisplayAddress(address);
        setIconResourceId(resourceId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double lat) {
        this.latitude = lat;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double lon) {
        this.longitude = lon;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

    public int getWeight() {
        return this.weight;
    }

    /**
     * Converts to whole microdegrees by multiplying by 1E6 and truncating, so latitude 12.5
     * becomes 12500000. Returns null when either coordinate is NaN.
     */
    public GeoPoint getGeoPoint() {
        GeoPoint point = null;

        if (!Double.isNaN(this.latitude) && !Double.isNaN(this.longitude)) {
            point = new GeoPoint((int) (this.latitude * 1E6),
                    (int) (this.longitude * 1E6));
        }

        return point;
    }

    /**
     * A result is valid when both coordinates are set and the display address is not empty; no
     * title is needed.
     */
    public boolean isValid() {
        return !(Double.isNaN(this.latitude) || Double.isNaN(this.longitude)
                || TextUtils.isEmpty(getDisplayAddress()))
                ;
    }

    /**
     * Case-insensitive order by title; BusinessSearchResult replaces this with order by distance.
     */
    public int compareTo(SearchResult another) {
        return this.title.compareToIgnoreCase(another.getTitle());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match readFromParcel exactly, because a parcel stores values
     * without field names.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(displayAddress);
        dest.writeInt(iconResourceId);
        dest.writeDouble(distance);
        dest.writeInt(weight);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    private void readFromParcel(Parcel parcel) {
        this.title = parcel.readString();
        this.displayAddress = parcel.readString();
        this.iconResourceId = parcel.readInt();
        this.distance = parcel.readDouble();
        this.weight = parcel.readInt();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
    }
}
