/*
 * Holds the data every search result shares: title, address, coordinates, a saved flag, a free
 * type value and an optional route point. Its chainable setters skip null strings. Subclasses fix
 * getResultType and extend the base parcel layout. setPlace and setLocationMatch load coordinates
 * from outside sources and then reset the route point.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchResult implements Parcelable{

    public int type;
    public String title;
    public String address;
    public double lat;
    public double lng;
    public boolean saved;
    public double routeLat;
    public double routeLng;

    /**
     * Because these start as empty strings and the setters skip null, the setters never make title
     * or address null.
     */
    public SearchResult(){
        title = "";
        address = "";
    }

    public int getType(){
        return type;
    }

    /**
     * Fixed per subclass, unlike the type field, which any caller can set.
     */
    public abstract int getResultType();

    public SearchResult setType(int type){
        this.type = type;
        return this;
    }

    public final String getTitle(){
        return title;
    }

    public SearchResult setTitle(String title){
        if (title != null){
            this.title = title;
        }

        return this;
    }

    public final String getAddress(){
        return address;
    }

    public final SearchResult setAddress(String address){
        if (address != null){
            this.address = address;
        }

        return this;
    }

    public final LatLng getLatLng(){
        // A value of exactly 0 on either axis counts as unset, so lat 0 with lng 10, or the
        // default fields, both give null.
        if (lat != 0 && lng != 0) {
            return new LatLng(lat, lng);
        }

        return null;
    }

    /**
     * Falls back to getLatLng when no route point is stored, so it still returns null when neither
     * is set.
     */
    public LatLng getRoutePoint(){
        if (routeLat != 0 && routeLng != 0){
            return new LatLng(routeLat, routeLng);
        }

        return getLatLng();
    }

    public SearchResult setRoutePoint(LatLng routePoint ){
        if (routePoint != null) {
            routeLat = routePoint.latitude;
            routeLng = routePoint.longitude;
        } else{
            // Zero is the unset marker that getRoutePoint checks.
            routeLat = 0;
            routeLng = 0;
        }

        return this;
    }

    public final SearchResult setCoordinates(LatLng latLng){
        if (latLng != null){
            lat = latLng.latitude;
            lng = latLng.longitude;
        }
        else{
            lat = 0;
            lng = 0;
        }

        return this;
    }

    public boolean isSaved(){
        return saved;
    }

    public SearchResult setSaved(boolean saved){
        this.saved = saved;

        return this;
    }

    public void setPlace(Place place){
        setCoordinates(place.getLatLng());
        // Runs after setCoordinates so a route point left from an earlier place is dropped and
        // getRoutePoint follows the new coordinates.
        updateRouteFromGeoPoints();
    }

    public void setLocationMatch(LocationMatch locationMatch){
        setCoordinates(GeoUtils.geoPointToLatLng(locationMatch.getLocation()));
        updateRouteFromGeoPoints();
    }

    public final void updateRouteFromGeoPoints(){
        // No entry points are collected, so the route point is cleared and falls back to the coordinates.
        List<GeoPoint> routePoints = new ArrayList<>();
        GeoPoint entryPoint = !routePoints.isEmpty() ? routePoints.get(0) : null;
        setRoutePoint(GeoUtils.geoPointToLatLng(entryPoint));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads these in the same order. A subclass that writes more must
        // append after calling this.
        dest.writeString(title);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(type);
        ParcelableUtils.writeBoolean(dest, saved);
        dest.writeDouble(routeLat);
        dest.writeDouble(routeLng);
    }

    public SearchResult (Parcel in){
        this.title = in.readString();
        this.address = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.type = in.readInt();
        this.saved = ParcelableUtils.readBoolean(in);
        this.routeLat = in.readDouble();
        this.routeLng = in.readDouble();
    }
}
