/*
 * Records what a user did with a learned place under category "places" and event "LearnedPlace".
 * It carries an action string and a place id. The four static factories fix the action to Route,
 * Save, Delete or Search. The place id and action are appended to toString and added to the JSON
 * under "Action" and "ID". writeToParcel and the Parcel constructor, reached through CREATOR,
 * write and read the two strings after the base fields.
 */
package com.jalteren.android.app.analytics.events;

import android.os.Parcel;

import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.sdk.utils.ParcelableUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnedPlaceEvent extends AnalyticsEvent {

    public final String action;
    public final String placeId;

    /**
     * Does not check the action, so any string passed here is reported as is, not only the four
     * factory values.
     */
    public LearnedPlaceEvent(String action, String placeId) {
        super("places", "LearnedPlace");
        this.action = action;
        this.placeId = placeId;
    }

    public static LearnedPlaceEvent forRoute(String placeId){
        return new LearnedPlaceEvent("Route", placeId);
    }

    public static LearnedPlaceEvent forSave(String placeId){
        return new LearnedPlaceEvent("Save", placeId);
    }

    public static LearnedPlaceEvent forDelete(String placeId){
        return new LearnedPlaceEvent("Delete", placeId);
    }

    public static LearnedPlaceEvent forSearch(String placeId){
        return new LearnedPlaceEvent("Search", placeId);
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":Action:" + this.action;
        s += ":ID:" + this.placeId;

        return s;
    }

    /**
     * Serializes this Object as JSON.
     *
     * @return json represenation
     */
    @Override
    public final JSONObject toJson() {
        // With the org.json library, putting a null value removes the key, so a null action or
        // placeId leaves that key out of the JSON rather than failing.
        JSONObject json = super.toJson();
        if (json == null) {
            return null;
        }

        try {
            json.put("Action", this.action);
            json.put("ID", this.placeId);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }

    //region Parcelable
    public LearnedPlaceEvent(Parcel source){
        // The base fields must be read first; then action and placeId follow in the order
        // writeToParcel writes them.
        super(source);
        this.action = ParcelableUtils.readString(source);
        this.placeId = ParcelableUtils.readString(source);
    }

    public static final Creator<LearnedPlaceEvent> CREATOR = new Creator<LearnedPlaceEvent>() {
        public LearnedPlaceEvent createFromParcel(Parcel source) {
            return new LearnedPlaceEvent(source);
        }

        public LearnedPlaceEvent[] newArray(int size) {
            return new LearnedPlaceEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the Parcel constructor: base fields first, then action, then
        // placeId.
        super.writeToParcel(parcel, i);
        ParcelableUtils.writeString(parcel, this.action);
        ParcelableUtils.writeString(parcel, this.placeId);
    }
    //endregion parcelable
}
