/*
 * Records what the user did after searching on the map, under category "Search" and event
 * "SearchOnMap". The four factories fix the action to Cancel, AddParkingCancel, AddParkingRoute or
 * Route. The action is appended to toString and added to the JSON under "Action". The class
 * declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class SearchOnMapAnalyticsEvent extends AnalyticsEvent {

    /**
     * Each call builds a new instance, so setting enabled on one event does not affect another.
     */
    public static SearchOnMapAnalyticsEvent cancel(){
        return new SearchOnMapAnalyticsEvent("Cancel");
    }

    public static SearchOnMapAnalyticsEvent addParkingCancel(){
        return new SearchOnMapAnalyticsEvent("AddParkingCancel");
    }


    public static SearchOnMapAnalyticsEvent addParkingRoute(){
        return new SearchOnMapAnalyticsEvent("AddParkingRoute");
    }

    public static SearchOnMapAnalyticsEvent route(){
        return new SearchOnMapAnalyticsEvent("Route");
    }

    public final String action;

    /**
     * The public constructor takes any action string, not only the four factory values.
     */
    public SearchOnMapAnalyticsEvent(String action) {
        super("Search", "SearchOnMap");
        this.action = action;
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s+=":Action:"+ this.action;

        return s;
    }

    /**
     * Serializes this Object as JSON.
     *
     * @return json represenation
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        if (json==null){
            return null;
        }

        try{
            json.put("Action", this.action);
        }
        catch (JSONException ex){
            return null;
        }

        return json;
    }
}
