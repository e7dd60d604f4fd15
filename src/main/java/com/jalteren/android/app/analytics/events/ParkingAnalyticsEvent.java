/*
 * Records parking on the free map under category "map" and event "FreeMapParking". It carries an
 * On/Off type and whether routing was involved. Both values go into toString and into the JSON
 * under "Type" and "RouteTo". The class declares no CREATOR.
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ParkingAnalyticsEvent extends AnalyticsEvent {

    public final String type;

    public final boolean routeTo;

    /**
     * Here enabled only chooses the type label ("On" or "Off"); the inherited enabled field stays
     * true. routeTo defaults to true.
     */
    public ParkingAnalyticsEvent(boolean enabled) {
        this(enabled, true);
    }

    public ParkingAnalyticsEvent(boolean enabled, boolean routeTo) {
        super("map", "FreeMapParking");
        this.type = enabled ? "On" : "Off";
        this.routeTo=routeTo;
    }

    /**
     * Produces Type "Off" with RouteTo true, because it goes through the single-argument
     * constructor.
     */
    public static ParkingAnalyticsEvent createOff(){
        return new ParkingAnalyticsEvent(false);
    }
    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":Type:" + this.type;
        s+=":RouteTo:"+this.routeTo;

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
        if (json == null) {
            return null;
        }

        try {
            json.put("Type", this.type);
            json.put("RouteTo", this.routeTo);

        } catch (JSONException ex) {
            return null;
        }

        return json;
    }
}
